/*
 * Login state, the login step and the user id, all supplied by the app.
 */
package com.dalvevio.library.module;

import android.content.Context;

public abstract class LoginModule {
    public abstract boolean isLogin(Context context);

    public abstract void Login(Context context);

    public abstract long getUserId(Context context);
}
