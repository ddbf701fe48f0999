/*
 * Live-room operations the app supplies; openFollowDialog reports its outcome through
 * onFollowListener.
 */
package com.dalvevio.library.module;

import android.app.Activity;

import com.dalvevio.library.interfaces.onFollowListener;

public abstract class LiveModule {
    public abstract void openFollowDialog(Activity activity, String userId, String source, int position, onFollowListener listener);
}
