/*
 * Hosts a Flutter chat dialog screen and links it to native code through method channels. onCreate
 * registers a receiver for CMD_ACTION_CHAT broadcasts that passes each chat message to Dart as
 * JSON, and onDestroy removes it. configureFlutterEngine registers plugins, then
 * initFlutterChannel sets up the io, navigator, router and lifecycle channels; onResume uses
 * navMethodChannel, so that setup must already have run. When Dart reports "loaded", the group and
 * target user ids from the starting intent are sent over the router channel to open the dialog
 * route.
 */
package com.dalvevio.message.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.dalvevio.api.http.ViiDeviceInfo;
import com.dalvevio.library.module.LoginModule;
import com.dalvevio.library.module.ModuleMaster;
import com.dalvevio.library.util.GsonUtils;
import com.dalvevio.library.util.JSON;
import com.dalvevio.library.util.Log;
import com.dalvevio.library.util.MD5Util;
import com.dalvevio.login.DalvevioLogin;
import com.dalvevio.netty.client.bean.BaseMessage;
import com.dalvevio.netty.client.bean.ChatMessage;
import com.dalvevio.netty.server.NettyBroadcastManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.Map;

public class ViiDialogBoxFlutterActivity extends FlutterActivity {

    private static final String CHANNEL_LIFECYCLE = "dalvevio.flutter.lifecycle";
    private static final String CHANNEL_ROUTER = "dalvevio.flutter.router";
    private static final String CHANNEL_IO = "dalvevio.flutter.io";
    private static final String CHANNEL_IM = "dalvevio.flutter.im";
    private static final String CHANNEL_NAVIGATOR = "dalvevio.flutter.navigator";
    private MethodChannel navMethodChannel;
    private MethodChannel routerMethodChannel;
    private MethodChannel lifecycleMethodChannel;

    /**
     * The same array goes to addAction and to destroyActions, so the receiver registered in
     * onCreate is the one removed in onDestroy.
     */
    private String[] actions = {"CMD_ACTION_CHAT"};

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NettyBroadcastManager.getInstance().addAction(getContext(), actions, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.e("action====>",action+"");
                if ("CMD_ACTION_CHAT".equals(action)) {
                    BaseMessage msg = intent.getParcelableExtra("CMD_DATA");
                    // Broadcasts without a "CMD_DATA" parcelable are ignored; any message present
                    // is cast to ChatMessage.
                    if (msg != null) {
                        ChatMessage message = (ChatMessage) msg;
                        // The im channel is created anew for every message.
                        MethodChannel imMethodChannel = new MethodChannel(getFlutterEngine().getDartExecutor(),
                                CHANNEL_IM);
                        // The message is serialized with Gson and handed to Dart's "private_chat"
                        // method as a JSON string.
                        String cmdJson = GsonUtils.toJson(message);
                        imMethodChannel.invokeMethod("private_chat",cmdJson);
                    }
                }
            }
        });
    }

    @Override public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // 注册插件库。
        GeneratedPluginRegistrant.registerWith(getFlutterEngine());
        // Channels are created after plugins are registered, on the engine this activity is
        // configured with.
        initFlutterChannel(getFlutterEngine());
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Removes the chat receiver added in onCreate, so broadcasts stop reaching a destroyed
        // activity.
        NettyBroadcastManager.getInstance().destroyActions(actions);
    }

    @Override protected void onResume() {
        super.onResume();
        // Tells Dart the screen is visible, on the first resume as well as on later ones.
        navMethodChannel.invokeMethod("viewWillAppear", null);
    }

    @Override public RenderMode getRenderMode() {
        // Flutter draws into an image-backed view here instead of a surface or texture.
        return RenderMode.image;
    }

    private void initFlutterChannel(FlutterEngine flutterEngine) {
        MethodChannel methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                CHANNEL_IO);
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                // Each io method answers once; a name not listed gets notImplemented, which Dart
                // sees as a missing plugin method.
                switch (call.method) {
                    case "getClientInfo":
                        result.success(ViiDeviceInfo.sortMapByKey(ViiDeviceInfo.getClientInfo(getActivity()), true));
                        break;
                    case "getUserInfo":
                        result.success(JSON.parseObject(DalvevioLogin.getLoginModel()));
                        break;
                    case "md5":
                        // Dart must send a String argument; any other type makes the cast throw
                        // inside the handler.
                        result.success(MD5Util.MD5((String) call.arguments));
                        break;
                    case "isReleaseEnvironment":
                        // Always answers the string "1", not a boolean.
                        result.success("1");
                        break;
                    case "getDefaultSex":
                        result.success(DalvevioLogin.getGeneralSex());
                        break;
                    default:
                        result.notImplemented();
                }
            }
        });
        navMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAVIGATOR);
        navMethodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                switch (call.method) {
                    case "open":
                        // Dart must send a map holding an int under "type"; a missing key makes
                        // the unboxing throw.
                        Map<String, Object> map = (Map<String, Object>) call.arguments;
                        int type = (int) map.get("type");
                        LoginModule loginModule = ModuleMaster.getInstance().getLoginModule();
                        // The login check runs only if a login module is registered; either way
                        // Dart gets a null success.
                        if (loginModule != null) {
                            loginModule.isLogin(getContext());
                        }
                        result.success(null);
                        break;
                    case "close":
                        // Closing finishes this activity, then replies null to Dart.
                        ViiDialogBoxFlutterActivity.this.getActivity().finish();
                        result.success(null);
                        break;
                    default:
                        result.notImplemented();
                }
            }
        });

        // The router channel gets no handler; it is only used to send the dialog route out in the
        // "loaded" case.
        routerMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_ROUTER);
        lifecycleMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
                CHANNEL_LIFECYCLE);
        lifecycleMethodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                switch (call.method) {
                    case "loaded":
                        // The ids are read as int extras and widened to long; -1 stands for an
                        // extra that is absent.
                        long groupId = getIntent().getIntExtra("group_id", -1);
                        long toUserId = getIntent().getIntExtra("toUserId", -1);
                        JSONObject json = new JSONObject();
                        json.put("groupId", groupId);
                        json.put("toUserId", toUserId);
                        // Sent only in answer to "loaded", so the route reaches Dart after it has
                        // said it is ready.
                        routerMethodChannel.invokeMethod(
                                "/private_chat/dialog_box",
                                json
                        );
                        result.success(null);
                        break;
                    default:
                        result.notImplemented();
                }
            }
        });
    }
}
