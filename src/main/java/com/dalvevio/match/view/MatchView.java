/*
 * Inflates the match-type layout into itself and turns taps on its two choices into matchType(1)
 * or matchType(2) on whatever listener MatchHelper holds at that moment. The host hides the
 * content with hiddenAllView and shows it again with readyData, which can also reload the user's
 * round avatar from the cached profile.
 */
package com.dalvevio.match.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.library.util.ImageViewUtil;
import com.dalvevio.match.MatchHelper;
import com.dalvevio.match.R;
import com.dalvevio.match.listener.MatchViewListener;
import com.dalvevio.user.UserInfoHelp;

/**
 * 选择匹配类型页面: 语音匹配 (type 1) or 缘分 (type 2), handed to MatchHelper's view listener.
 */
public class MatchView extends RelativeLayout implements View.OnClickListener {

    private ImageView iv_my_icon;
    private TextView tv_voice_match;
    private TextView tv_fate;

    public MatchView(Context context) {
        super(context);
        initView(context);
    }

    public MatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.match_type_layout, this, true);

        iv_my_icon = findViewById(R.id.iv_my_icon);
        tv_voice_match = findViewById(R.id.tv_voice_match);
        tv_fate = findViewById(R.id.tv_fate);
        tv_voice_match.setOnClickListener(this);
        tv_fate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is looked up on every tap, so the one MatchHelper holds now receives it;
        // when there is none, the tap is ignored.
        MatchViewListener listener = MatchHelper.getInstance().getMatchViewListener();
        if (null == listener) return;
        if (v.getId() == R.id.tv_voice_match) {
            listener.matchType(1);
        } else if (v.getId() == R.id.tv_fate) {
            listener.matchType(2);
        }
    }

    /**
     * Hides the avatar and both choices; the view itself keeps its own visibility.
     */
    public void hiddenAllView() {
        iv_my_icon.setVisibility(GONE);
        tv_voice_match.setVisibility(GONE);
        tv_fate.setVisibility(GONE);
    }

    /**
     * Shows the choices; with isReadyData the user's avatar is loaded again.
     */
    public void readyData(boolean isReadyData) {
        iv_my_icon.setVisibility(VISIBLE);
        tv_voice_match.setVisibility(VISIBLE);
        tv_fate.setVisibility(VISIBLE);
        // With false, the avatar loaded earlier stays as it is; with true, it is loaded again from
        // the profile UserInfoHelp holds.
        if (isReadyData) {
            ImageViewUtil.getInstance().loadCircleImage(getContext(), UserInfoHelp.getInstance().getUserInfo().getUserIcon(), iv_my_icon);
        }
    }
}
