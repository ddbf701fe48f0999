/*
 * A plain screen titled 绑定手机号. createIntent builds the explicit Intent that opens it, with no
 * extras.
 */
package com.dalvevio.user.activity;

import android.content.Context;
import android.content.Intent;

import com.dalvevio.live.ViiPlainScreenActivity;

/**
 * Binds a phone number to the account.
 */
public class ViiMeBindPhoneActivity extends ViiPlainScreenActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ViiMeBindPhoneActivity.class);
    }

    @Override
    protected CharSequence setTitle() {
        return "绑定手机号";
    }
}
