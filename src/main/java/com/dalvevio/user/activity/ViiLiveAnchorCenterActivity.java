/*
 * A plain screen titled 主播中心. createIntent builds the explicit Intent that opens it, with no
 * extras.
 */
package com.dalvevio.user.activity;

import android.content.Context;
import android.content.Intent;

import com.dalvevio.live.ViiPlainScreenActivity;

/**
 * The anchor center.
 */
public class ViiLiveAnchorCenterActivity extends ViiPlainScreenActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ViiLiveAnchorCenterActivity.class);
    }

    @Override
    protected CharSequence setTitle() {
        return "主播中心";
    }
}
