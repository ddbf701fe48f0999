/*
 * A plain screen titled 实名认证. createIntent builds the explicit Intent that opens it, with no
 * extras.
 */
package com.dalvevio.user.activity;

import android.content.Context;
import android.content.Intent;

import com.dalvevio.live.ViiPlainScreenActivity;

/**
 * Real-name verification.
 */
public class ViiMeVerificationActivity extends ViiPlainScreenActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ViiMeVerificationActivity.class);
    }

    @Override
    protected CharSequence setTitle() {
        return "实名认证";
    }
}
