/*
 * Holds a process-wide singleton that owns one voice match call. registerMatching subscribes to
 * the "CMD_ACTION_AUDIOMATCH" broadcast and routes success, start and stop messages into stored
 * fields and the current MatchingListener. trtcCloudHelper joins the TRTC room for a success
 * message and reports readiness once the room is entered. trtcCloudClose leaves the room and asks
 * the server to stop, then tells the MatchViewListener that the match is finished. destroy closes
 * the call, drops both listeners and the broadcast, and clears the singleton; screens set and
 * clear the listeners, and the helper calls them from broadcast and API callbacks.
 */
package com.dalvevio.match;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.qqtheme.framework.util.LogUtils;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.MatchApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.event.MatchEvent;
import com.dalvevio.library.interfaces.ActivityStack;
import com.dalvevio.library.module.AppMaster;
import com.dalvevio.login.DalvevioLogin;
import com.dalvevio.match.listener.MatchViewListener;
import com.dalvevio.match.listener.MatchingListener;
import com.dalvevio.match.view.ViiMatchFloatView;
import com.dalvevio.netty.client.bean.AudioMatchStartMessage;
import com.dalvevio.netty.client.bean.AudioMatchStopMessage;
import com.dalvevio.netty.client.bean.AudioMatchSuccessMessage;
import com.dalvevio.netty.client.bean.BaseMessage;
import com.dalvevio.netty.server.NettyBroadcastManager;
import com.dalvevio.widget.notification.MatchNotification;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 匹配通话管理者
 */
public class MatchHelper {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile MatchHelper mInstance;
    public static MatchHelper getInstance() {
        if (mInstance == null) {
            synchronized (MatchHelper.class) {
                if (mInstance == null) {
                    mInstance = new MatchHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Id of the joined call. It is empty until trtcCloudHelper sets it, and trtcCloudClose reads
     * empty as no server-side call to stop.
     */
    private String chatId = "";

    private TRTCCloud trtcCloud;

    // 匹配事件监听
    private MatchViewListener matchViewListener;
    private MatchingListener matchingListener;

    // 匹配成功数据
    private AudioMatchSuccessMessage matchSuccessMessage;
    // 通话开始数据, kept so a reopened call screen shows the call as it stands
    private AudioMatchStartMessage matchStartMessage;

    private MatchNotification matchNotification;

    /**
     * The one action this helper listens for; the same array is registered in registerMatching and
     * removed in destroy.
     */
    private String[] actions = new String[] {
            "CMD_ACTION_AUDIOMATCH"
    };

    /**
     * 销毁事件
     */
    public void destroy() {
        LogUtils.error("match", "match------->destroy");

        trtcCloudClose();
        matchingListener = null;
        matchViewListener = null;
        matchSuccessMessage = null;

        // 销毁广播
        NettyBroadcastManager.getInstance().destroyActions(actions);

        // After this, getInstance builds a new helper, while code still holding the old reference
        // keeps using the old one.
        mInstance = null;
    }

    public MatchViewListener getMatchViewListener() {
        return matchViewListener;
    }

    public void setMatchViewListener(MatchViewListener matchViewListener) {
        this.matchViewListener = matchViewListener;
    }

    public void setMatchingListener(MatchingListener matchingListener) {
        this.matchingListener = matchingListener;
    }

    public AudioMatchSuccessMessage getMatchSuccessMessage() {
        return matchSuccessMessage;
    }

    public void setMatchSuccessMessage(AudioMatchSuccessMessage matchSuccessMessage) {
        this.matchSuccessMessage = matchSuccessMessage;
    }

    public AudioMatchStartMessage getMatchStartMessage() {
        return matchStartMessage;
    }

    /**
     * 加入语音通话
     */
    public TRTCCloud trtcCloudHelper(AudioMatchSuccessMessage message) {
        // A null message joins nothing and returns null.
        if (null == message) return null;
        // The call reopened from the float window is already joined and keeps running.
        if (null != trtcCloud && message.chatId.equals(chatId)) return trtcCloud;

        // Stored before entering the room, so onEnterRoom and trtcCloudClose use this call's id.
        chatId = message.chatId;

        // 参数
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        // sdkAppId and tencentChatRoomId arrive as strings; a non-numeric value throws
        // NumberFormatException before the room is entered, though chatId is already set.
        trtcParams.sdkAppId = Integer.parseInt(message.sdkAppId);
        trtcParams.userSig = message.userSig;
        trtcParams.userId = String.valueOf(DalvevioLogin.getUserId());
        trtcParams.roomId = Integer.parseInt(message.tencentChatRoomId);
        // In the live scene, only the anchor role can publish, which this side needs to send its
        // microphone.
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;

        // sharedInstance gives the same process-wide object each time, which is why trtcCloudClose
        // clears its listener.
        trtcCloud = TRTCCloud.sharedInstance(AppMaster.getInstance().getAppContext());
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);

        // 打开本地麦克风采集
        trtcCloud.startLocalAudio();
        // 上推本地音频
        trtcCloud.startPublishing(message.trtcStreamId, 0);
        // 切换听筒
        trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);

        trtcCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long elapsed) {
                super.onEnterRoom(elapsed);
                // A negative value is an error code: the room was not entered.
                if (elapsed < 0) return;

                // Tells the server this side is in the room, using the chatId field as it stands
                // when the callback fires; both results are ignored.
                MatchApi.audioReady(chatId, new ApiCallBack<Object>() {
                    @Override
                    public void apiSuccess(ViiApiResponse<Object> response) {
                        System.out.println();
                    }

                    @Override
                    public void apiFailed(String errMsg) {

                    }
                });
            }
        });


        return trtcCloud;
    }

    public void trtcCloudClose() {
        // Leaves the room and stops the microphone only if trtcCloudHelper has run.
        if (null != trtcCloud) {
            trtcCloud.exitRoom();
            trtcCloud.stopLocalAudio();
            // The shared instance outlives this helper and keeps no callback into it.
            trtcCloud.setListener(null);
        }

        if (TextUtils.isEmpty(chatId)) return;

        // Both outcomes call matchFinished, so the screen returns to the type page even when the
        // stop request fails.
        MatchApi.audioStop(chatId, new ApiCallBack<Object>() {
            @Override
            public void apiSuccess(ViiApiResponse<Object> response) {
                if (null != matchViewListener) {
                    matchViewListener.matchFinished();
                }
            }

            @Override
            public void apiFailed(String errMsg) {
                if (null != matchViewListener) {
                    matchViewListener.matchFinished();
                }
            }
        });
    }

    /**
     * Does nothing before a call is joined; true routes audio to the speaker, false to the
     * earpiece.
     */
    public void setAudioRoute(boolean speaker) {
        if (null != trtcCloud) {
            if (speaker) {
                trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
            } else {
                trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
            }
        }
    }

    public void muteLocalAudio(boolean mute) {
        if (null != trtcCloud) {
            trtcCloud.muteLocalAudio(mute);
        }
    }

    // 绑定广播收信息
    public void registerMatching() {

        // Registered with the application context, so the receiver is not tied to any one screen.
        NettyBroadcastManager.getInstance().addAction(AppMaster.getInstance().getAppContext(), actions, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtils.error("match", "match------->" + action);
                if ("CMD_ACTION_AUDIOMATCH".equals(action)) {
                    // The message rides in the "CMD_DATA" extra; a missing payload is ignored.
                    BaseMessage dataParcelable = intent.getParcelableExtra("CMD_DATA");
                    if (null == dataParcelable) {
                        return;
                    }
                    if (dataParcelable instanceof AudioMatchSuccessMessage) {
                        // Stored before the listener is told, so a screen opened later can read it
                        // through getMatchSuccessMessage.
                        matchSuccessMessage = (AudioMatchSuccessMessage) dataParcelable;
                        if (null != matchingListener) {
                            matchingListener.matchSuccessMessage(matchSuccessMessage);
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("avatar", matchSuccessMessage.otherUser.getUserIcon());
                        // Posts the other user's icon under "avatar", with enterMatch false, to
                        // EventBus subscribers outside this flow.
                        MatchEvent matchEvent = new MatchEvent();
                        matchEvent.params = params;
                        matchEvent.enterMatch = false;
                        EventBus.getDefault().post(matchEvent);
                    } else if (dataParcelable instanceof  AudioMatchStartMessage) {
                        AudioMatchStartMessage startMessage = (AudioMatchStartMessage) dataParcelable;
                        // Stored for getMatchStartMessage as well as passed to the current screen.
                        matchStartMessage = startMessage;
                        if (null != matchingListener) {
                            matchingListener.matchStartMessage(startMessage);
                        }
                    } else if (dataParcelable instanceof  AudioMatchStopMessage) {
                        // The stop goes to the screen first; the float window is then closed in
                        // every case.
                        AudioMatchStopMessage stopMessage = (AudioMatchStopMessage) dataParcelable;
                        if (null != matchingListener) {
                            matchingListener.matchStopMessage(stopMessage);
                        }
                        // 关闭浮窗
                        ViiMatchFloatView.getInstance().destroy();
                        // With no match screen to hang up from, this side leaves the call too,
                        // and the float window does not come back for it.
                        if (!(ActivityStack.getAppStack().currentActivity() instanceof DalvevioMatchActivity)) {
                            matchSuccessMessage = null;
                            trtcCloudClose();
                        }

                    }
                }
            }
        });
    }

}
