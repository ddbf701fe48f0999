/*
 * Answers LoginModule's login state and user id from DalvevioLogin, and opens the login screen on
 * request.
 */
package com.dalvevio.liveguo.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalvevio.library.module.LoginModule;
import com.dalvevio.login.DalvevioLogin;
import com.dalvevio.login.ViiLoginActivity;

public class LoginModuleImp extends LoginModule {

    @Override
    public boolean isLogin(Context context) {
        return DalvevioLogin.isLogin();
    }

    @Override
    public void Login(Context context) {
        Intent intent = ViiLoginActivity.createIntent(context);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public long getUserId(Context context) {
        return DalvevioLogin.getUserId();
    }
}
