// Stand-in for Tencent's TRTC SDK (com.tencent.trtc.TRTCCloud). The real one is an audio/video engine; this
// plain stand-in keeps the call state (room, local audio, route, mute) and answers enterRoom
// through the listener later on the main thread, as the SDK does. No audio is captured or sent.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class TRTCCloud {

    private static TRTCCloud sInstance;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    /**
     * Drops the process-wide instance; the next sharedInstance starts clean.
     */
    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.exitRoom();
            sInstance = null;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams params;
    private boolean inRoom;
    private boolean localAudio;
    private boolean muted;
    private int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;

    private TRTCCloud() {
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /**
     * Remembers the room and answers onEnterRoom on the main thread afterwards, to the listener set by
     * then. Leaving the room (or entering another) before that cancels the answer.
     */
    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        this.params = params;
        this.inRoom = false;
        final long start = SystemClock.elapsedRealtime();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TRTCCloud.this.params != params) return;
                inRoom = true;
                if (listener != null) {
                    listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    public void exitRoom() {
        params = null;
        inRoom = false;
    }

    public void startLocalAudio() {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void startPublishing(String streamId, int type) {
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void muteLocalAudio(boolean mute) {
        muted = mute;
    }

    public boolean isInRoom() {
        return inRoom;
    }

    /**
     * The room asked for by the last enterRoom, or 0 when none.
     */
    public int getRoomId() {
        return params == null ? 0 : params.roomId;
    }

    public boolean isLocalAudioStarted() {
        return localAudio;
    }

    public boolean isLocalAudioMuted() {
        return muted;
    }

    public int getAudioRoute() {
        return audioRoute;
    }
}
