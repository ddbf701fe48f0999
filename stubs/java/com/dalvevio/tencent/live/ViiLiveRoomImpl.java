// Stand-in for the Tencent live SDK's initialisation behind com.dalvevio.tencent.live.ViiLiveRoomImpl. The SDK is
// a player/pusher engine that is not served; this plain stand-in only records that the app initialised it.
package com.dalvevio.tencent.live;

import android.content.Context;
import android.util.Log;

public class ViiLiveRoomImpl {

    private static Context appContext;

    public static void initViiLiveRoom(Context context) {
        appContext = context.getApplicationContext();
        Log.i("ViiLiveRoomImpl", "live SDK initialised");
    }
}
