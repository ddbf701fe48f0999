/*
 * A plain screen titled 青少年模式. createIntent builds the explicit Intent that opens it, with no
 * extras.
 */
package com.dalvevio.user.activity;

import android.content.Context;
import android.content.Intent;

import com.dalvevio.live.ViiPlainScreenActivity;

/**
 * Turns the youth protection mode on.
 */
public class ViiMeYouthModeActivity extends ViiPlainScreenActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ViiMeYouthModeActivity.class);
    }

    @Override
    protected CharSequence setTitle() {
        return "青少年模式";
    }
}
