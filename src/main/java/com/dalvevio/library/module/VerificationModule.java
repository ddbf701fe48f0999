/*
 * Identity verification and phone binding screens, opened through the app's implementation.
 */
package com.dalvevio.library.module;

import android.content.Context;

public abstract class VerificationModule {
    public abstract void goVerification(Context context);

    public abstract void goBindPhone(Context context);
}
