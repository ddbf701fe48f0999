package com.dalvevio.live.activity;

import android.content.Context;
import android.content.Intent;

import com.dalvevio.live.ViiPlainScreenActivity;

/**
 * Report a user; shows the id of the reported user ("userId").
 */
public class ViiLiveUserReportActivity extends ViiPlainScreenActivity {

    public static Intent createIntent(Context context, String userId) {
        return new Intent(context, ViiLiveUserReportActivity.class).putExtra("userId", userId);
    }

    @Override
    protected CharSequence setTitle() {
        return "举报";
    }
}
