/*
 * Each method starts one screen straight from the given context.
 */
package com.dalvevio.liveguo.module;

import android.content.Context;

import com.dalvevio.library.module.VerificationModule;
import com.dalvevio.user.activity.ViiMeBindPhoneActivity;
import com.dalvevio.user.activity.ViiMeVerificationActivity;

/**
 * Implements VerificationModule by opening the verification and bind-phone screens.
 */
public class VerificationModuleImp extends VerificationModule {

    @Override
    public void goVerification(Context context) {
        // Unlike LoginModuleImp.Login, no new-task flag is added here, so the context is expected
        // to be an activity; the same holds for goBindPhone.
        context.startActivity(ViiMeVerificationActivity.createIntent(context));
    }

    @Override
    public void goBindPhone(Context context) {
        context.startActivity(ViiMeBindPhoneActivity.createIntent(context));
    }
}
