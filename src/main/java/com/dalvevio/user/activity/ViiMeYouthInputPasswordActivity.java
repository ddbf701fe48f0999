package com.dalvevio.user.activity;

import android.content.Context;
import android.content.Intent;

import com.dalvevio.live.ViiPlainScreenActivity;

/**
 * Asks the youth mode password to leave the youth protection mode.
 */
public class ViiMeYouthInputPasswordActivity extends ViiPlainScreenActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ViiMeYouthInputPasswordActivity.class);
    }

    @Override
    protected CharSequence setTitle() {
        return "输入青少年模式密码";
    }
}
