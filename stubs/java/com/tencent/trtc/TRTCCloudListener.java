// Stand-in for Tencent's TRTC SDK (com.tencent.trtc.TRTCCloudListener): the callbacks the app overrides.
package com.tencent.trtc;

public abstract class TRTCCloudListener {

    /**
     * elapsed > 0: milliseconds taken to enter the room; < 0: an error code.
     */
    public void onEnterRoom(long elapsed) {
    }
}
