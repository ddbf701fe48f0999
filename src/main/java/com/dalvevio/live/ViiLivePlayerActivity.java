package com.dalvevio.live;

import android.widget.TextView;

import com.dalvevio.bean.LiveItemModel;
import com.dalvevio.library.R;

import java.util.List;

/**
 * The live room: the anchor of the item at "index" of "items" (put by ViiLiveManage.goLivePlay). The video
 * would be drawn by the player SDK into fl_video_view.
 */
public class ViiLivePlayerActivity extends ViiPlainScreenActivity {

    public static final String EXTRA_ITEMS = "items";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_TYPE = "type";

    @Override
    protected int initLayout() {
        return R.layout.fl_activity_live_player;
    }

    @Override
    protected void initView() {
        List<LiveItemModel> items = (List<LiveItemModel>) getIntent().getSerializableExtra(EXTRA_ITEMS);
        LiveItemModel item = items.get(getIntent().getIntExtra(EXTRA_INDEX, 0));
        TextView tvAnchor = findViewById(R.id.fl_tv_extras);
        tvAnchor.setText("主播ID：" + item.getAnchorId());
    }

    @Override
    protected CharSequence setTitle() {
        return "直播间";
    }
}
