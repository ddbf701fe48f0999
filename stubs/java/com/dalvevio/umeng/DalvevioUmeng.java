// Stands in for Umeng analytics and QQ/WeChat/Weibo sign-in (not served). Events are written to the
// log; a sign-in completes with the account that system properties name
// (dalvevio.umeng.<qq|weixin|sina>.accessToken and .openid), else it is cancelled.
package com.dalvevio.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.dalvevio.umeng.login.AuthCallback;
import com.dalvevio.umeng.login.QQInfo;
import com.dalvevio.umeng.login.SinaInfo;
import com.dalvevio.umeng.login.WeixinInfo;

import java.util.HashMap;
import java.util.Map;

public class DalvevioUmeng {

    private static final String TAG = "DalvevioUmeng";
    public static final int PLATFORM_QQ = 1;
    public static final int PLATFORM_WEIXIN = 2;
    public static final int PLATFORM_SINA = 3;

    private static Handler handler;
    private static boolean debug;

    public static void init(Context context, boolean isDebug) {
        debug = isDebug;
        Log.i(TAG, "init debug=" + isDebug);
    }

    public static void onEvent(String eventId) {
        onEvent(eventId, new HashMap<>());
    }

    public static void onEvent(String eventId, Map<String, String> params) {
        Log.i(TAG, "event " + eventId + " " + params);
    }

    public static void analysisOnResume(Activity activity) {
        if (debug) Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void analysisOnPause(Activity activity) {
        if (debug) Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Sign-ins here do not go through another app, so there is no result to take.
    }

    public static void onDestroy(Activity activity) {
        // Answers still pending for a closed screen are dropped.
        handler().removeCallbacksAndMessages(activity);
    }

    public static void loginByQQ(Activity activity, AuthCallback<QQInfo> callback) {
        String token = setting("qq", "accessToken");
        String openid = setting("qq", "openid");
        QQInfo info = null;
        if (token != null && openid != null) {
            info = new QQInfo();
            info.accessToken = token;
            info.openid = openid;
        }
        answer(activity, PLATFORM_QQ, info, callback);
    }

    public static void loginByWeixin(Activity activity, AuthCallback<WeixinInfo> callback) {
        String token = setting("weixin", "accessToken");
        String openid = setting("weixin", "openid");
        WeixinInfo info = null;
        if (token != null && openid != null) {
            info = new WeixinInfo();
            info.accessToken = token;
            info.openid = openid;
        }
        answer(activity, PLATFORM_WEIXIN, info, callback);
    }

    public static void loginBySina(Activity activity, AuthCallback<SinaInfo> callback) {
        String token = setting("sina", "accessToken");
        SinaInfo info = null;
        if (token != null) {
            info = new SinaInfo();
            info.accessToken = token;
        }
        answer(activity, PLATFORM_SINA, info, callback);
    }

    private static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static String setting(String platform, String name) {
        String value = System.getProperty("dalvevio.umeng." + platform + "." + name);
        return value == null || value.isEmpty() ? null : value;
    }

    private static <T> void answer(Activity activity, int platform, T info, AuthCallback<T> callback) {
        handler().postAtTime(() -> {
            // Only onComplete or onCancel is ever called here. Umeng's sign-in also reports
            // failures through onError, which this stub never calls.
            if (info != null) {
                callback.onComplete(platform, info);
            } else {
                callback.onCancel(platform);
            }
        }, activity, SystemClock.uptimeMillis());
    }
}
