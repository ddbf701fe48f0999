package com.dalvevio.library;

import android.app.Activity;
import android.content.Intent;

import com.dalvevio.bean.LiveItemModel;
import com.dalvevio.live.ViiLivePlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry to the live module.
 */
public class ViiLiveManage {

    /**
     * Opens the live room of items[index]; type tells where the room was opened from.
     */
    public static void goLivePlay(Activity activity, List<LiveItemModel> items, int index, int type) {
        Intent intent = new Intent(activity, ViiLivePlayerActivity.class);
        intent.putExtra(ViiLivePlayerActivity.EXTRA_ITEMS, new ArrayList<>(items));
        intent.putExtra(ViiLivePlayerActivity.EXTRA_INDEX, index);
        intent.putExtra(ViiLivePlayerActivity.EXTRA_TYPE, type);
        activity.startActivity(intent);
    }
}
