/*
 * Shows one matched call: the other user's avatar, name and call state, plus speaker, mute,
 * hang-up and report controls. readyData fills the view from a match-success message and joins the
 * call through MatchHelper. After that, readyAudioStart and readyAudioStop only change the state
 * text. Speaker and mute are local flags, passed both to MatchHelper and to the button labels, and
 * each readyData resets them. Hang-up only closes the call through MatchHelper, and report hands
 * the other user's id to MatchHelper's view listener.
 */
package com.dalvevio.match.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.library.util.ImageViewUtil;
import com.dalvevio.match.MatchHelper;
import com.dalvevio.match.R;
import com.dalvevio.match.listener.MatchViewListener;
import com.dalvevio.netty.client.bean.AudioMatchStartMessage;
import com.dalvevio.netty.client.bean.AudioMatchStopMessage;
import com.dalvevio.netty.client.bean.AudioMatchSuccessMessage;

/**
 * 匹配成功页面: the other user, the call state and the call controls.
 */
public class MatchedView extends RelativeLayout implements View.OnClickListener {

    private ImageView iv_other_icon;
    private TextView tv_other_name;
    private TextView tv_match_status;
    private View ll_match_controls;
    private TextView tv_speaker;
    private TextView tv_mute;

    /**
     * Id of the user shown, kept for the report button; it stays 0 until readyData sets it.
     */
    private long otherUserId;
    // 免提, 静音
    private boolean speaker = false;
    private boolean mute = false;

    public MatchedView(Context context) {
        super(context);
        initView(context);
    }

    public MatchedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.match_matched_layout, this, true);

        iv_other_icon = findViewById(R.id.iv_other_icon);
        tv_other_name = findViewById(R.id.tv_other_name);
        tv_match_status = findViewById(R.id.tv_match_status);
        ll_match_controls = findViewById(R.id.ll_match_controls);
        tv_speaker = findViewById(R.id.tv_speaker);
        tv_mute = findViewById(R.id.tv_mute);
        tv_speaker.setOnClickListener(this);
        tv_mute.setOnClickListener(this);
        findViewById(R.id.tv_hangup).setOnClickListener(this);
        findViewById(R.id.tv_report).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_speaker) {
            // The flag is flipped first and the new value is then passed on, so MatchHelper and
            // the label agree: going from false to true turns the speaker on and changes the label
            // to 关闭免提.
            speaker = !speaker;
            MatchHelper.getInstance().setAudioRoute(speaker);
            updateControls();
        } else if (id == R.id.tv_mute) {
            mute = !mute;
            MatchHelper.getInstance().muteLocalAudio(mute);
            updateControls();
        } else if (id == R.id.tv_hangup) {
            // 挂断, matchFinished follows the audioStop answer
            MatchHelper.getInstance().trtcCloudClose();
        } else if (id == R.id.tv_report) {
            MatchViewListener listener = MatchHelper.getInstance().getMatchViewListener();
            if (null != listener) {
                listener.report(otherUserId);
            }
        }
    }

    private void updateControls() {
        tv_speaker.setText(speaker ? "关闭免提" : "免提");
        tv_mute.setText(mute ? "取消静音" : "静音");
    }

    private void setAllVisibility(int visibility) {
        iv_other_icon.setVisibility(visibility);
        tv_other_name.setVisibility(visibility);
        tv_match_status.setVisibility(visibility);
        ll_match_controls.setVisibility(visibility);
    }

    public void hiddenAllView() {
        setAllVisibility(GONE);
    }

    /**
     * Shows the other user and joins the call, or the call as it stands when it is already joined;
     * the controls start on the earpiece, unmuted.
     */
    public void readyData(AudioMatchSuccessMessage message) {
        if (null == message) return;

        UserInfoModel otherUser = message.otherUser;
        // otherUser is read without a null check, so the message has to carry one.
        otherUserId = otherUser.getUserId();
        ImageViewUtil.getInstance().loadCircleImage(getContext(), otherUser.getUserIcon(), iv_other_icon);
        tv_other_name.setText(otherUser.getNickName());
        AudioMatchStartMessage started = MatchHelper.getInstance().getMatchStartMessage();
        // When MatchHelper already holds a start message with the same chat id, the call is under
        // way and the text reads 通话中; otherwise, including when there is no start message, it
        // reads 正在接通.
        tv_match_status.setText(null != started && message.chatId.equals(started.chatId) ? "通话中" : "匹配成功，正在接通…");
        // Resetting to earpiece and unmuted keeps the labels in line with the audio settings sent
        // to MatchHelper below.
        speaker = false;
        mute = false;
        updateControls();
        setAllVisibility(VISIBLE);

        // The route and mute values are sent after joining, and they match the flags that were
        // just reset.
        MatchHelper.getInstance().trtcCloudHelper(message);
        MatchHelper.getInstance().setAudioRoute(false);
        MatchHelper.getInstance().muteLocalAudio(false);
    }

    // 双方已进入通话
    public void readyAudioStart(AudioMatchStartMessage startMessage) {
        // Visibility is set as well, since hiddenAllView may have hidden the state text.
        tv_match_status.setVisibility(VISIBLE);
        tv_match_status.setText("通话中");
    }

    // 对方结束通话
    public void readyAudioStop(AudioMatchStopMessage stopMessage) {
        tv_match_status.setVisibility(VISIBLE);
        tv_match_status.setText("对方已挂断");
    }
}
