/*
 * Hosts a Flutter screen for one user's space page and connects four method channels between Dart
 * and native code. configureFlutterEngine registers the generated plugins and then creates the
 * channels. The io channel answers Dart queries for client, user, hash, environment and sex data.
 * The navigator channel lets Dart close the screen or trigger the login check. The lifecycle
 * channel waits for Dart's "loaded" call, then sends the "/space/user" route with the user id from
 * the launching intent over the router channel. Native code also calls "viewWillAppear" on the
 * navigator channel on every resume.
 */
package com.dalvevio.near;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dalvevio.api.http.ViiDeviceInfo;
import com.dalvevio.library.module.LoginModule;
import com.dalvevio.library.module.ModuleMaster;
import com.dalvevio.library.util.JSON;
import com.dalvevio.library.util.MD5Util;
import com.dalvevio.login.DalvevioLogin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.Map;

public class ViiUserSpaceFlutterActivity extends FlutterActivity {

    /**
     * Channel names must match the ones used on the Dart side, or calls on either end go
     * unanswered.
     */
    private static final String CHANNEL_NAVIGATOR = "dalvevio.flutter.navigator";
    private static final String CHANNEL_ROUTER = "dalvevio.flutter.router";
    private static final String CHANNEL_LIFECYCLE = "dalvevio.flutter.lifecycle";
    private static final String CHANNEL_IO = "dalvevio.flutter.io";

    /**
     * Assigned in initFlutterChannel; onResume calls through it, so it must exist before the first
     * resume.
     */
    private MethodChannel navMethodChannel;
    private MethodChannel routerMethodChannel;
    private MethodChannel lifecycleMethodChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Plugins are registered before the channels are created; both use the engine returned by
        // getFlutterEngine().
        GeneratedPluginRegistrant.registerWith(getFlutterEngine());
        initFlutterChannel(getFlutterEngine());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells Dart the page is visible, on every resume including the first.
        navMethodChannel.invokeMethod("viewWillAppear", null);
    }

    @Override
    public RenderMode getRenderMode() {
        // Draws Flutter output in image render mode rather than FlutterActivity's default surface
        // mode.
        return RenderMode.image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void initFlutterChannel(FlutterEngine flutterEngine) {
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_IO)
                .setMethodCallHandler((call, result) -> {
                    switch (call.method) {
                        case "getClientInfo":
                            // 获取客户端信息
                            result.success(ViiDeviceInfo.sortMapByKey(ViiDeviceInfo.getClientInfo(getActivity()), true));
                            break;
                        case "getUserInfo":
                            // 获取用户信息
                            result.success(JSON.parseObject(DalvevioLogin.getLoginModel()));
                            break;
                        case "md5":
                            // md5
                            String text = (String) call.arguments;
                            result.success(MD5Util.MD5(text));
                            break;
                        case "isReleaseEnvironment":
                            // 是否正式环境
                            result.success("1");
                            break;
                        case "getDefaultSex":
                            // 获取默认性别
                            final int generalSex = DalvevioLogin.getGeneralSex();
                            result.success(generalSex);
                            break;
                        default:
                            // Unknown method names get notImplemented, so the Dart call ends with
                            // an error instead of waiting for a reply.
                            result.notImplemented();
                            break;
                    }
                });

        navMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAVIGATOR);
        navMethodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                switch (call.method) {
                    case "close":
                        getActivity().finish();
                        result.success(null);
                        break;
                    case "open":
                        Map<String, Object> args = (Map<String, Object>) call.arguments;
                        // Unboxes the "type" entry; a missing entry or a non-Integer value throws
                        // here.
                        int type = (int) args.get("type");  // Flutter页面的跳转类型
                        LoginModule loginModule = ModuleMaster.getInstance().getLoginModule();
                        // The login check runs only when a login module is registered; the reply
                        // is sent either way.
                        if (loginModule != null) {
                            loginModule.isLogin(getContext());
                        }
                        result.success(null);
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });

        // No handler is set, because native code only uses this channel to push routes into Dart.
        routerMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_ROUTER);

        lifecycleMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_LIFECYCLE);
        lifecycleMethodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                switch (call.method) {
                    case "loaded":
                        // Falls back to -1 when the intent has no long "user_id" extra;
                        // ViiPeopleAdapter sets that extra when it opens this screen.
                        final long userId = getIntent().getLongExtra("user_id", -1);
                        final JSONObject parameters = new JSONObject();
                        parameters.put("userId", userId);
                        // The route is sent only after Dart reports "loaded", not during engine
                        // setup.
                        routerMethodChannel.invokeMethod("/space/user", parameters);
                        result.success(null);
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });
    }
}
