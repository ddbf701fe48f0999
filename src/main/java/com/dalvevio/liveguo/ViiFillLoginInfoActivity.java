/*
 * Hosts the Flutter screen where a newly logged-in user fills in their profile, and connects it to
 * native code over five method channels. configureFlutterEngine registers the plugins first and
 * then the channels. The io channel answers device, user, md5, environment and default-sex
 * queries; the navigator channel closes the screen or runs the login check; the business channel
 * opens the main screen when Flutter reports loginCompleted. When Flutter sends loaded on the
 * lifecycle channel, the LoginModel from the launching intent is pushed to Dart on the router
 * channel. Each onResume tells Flutter the page is about to appear.
 */
package com.dalvevio.liveguo;

import android.content.Intent;
import android.os.Bundle;

import com.dalvevio.api.http.ViiDeviceInfo;
import com.dalvevio.bean.LoginModel;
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

public class ViiFillLoginInfoActivity extends FlutterActivity {

    /**
     * Kept as fields because onResume calls the navigator channel and the loaded handler calls the
     * router channel after setup has returned.
     */
    private MethodChannel navMethodChannel;
    private MethodChannel routerMethodChannel;
    private MethodChannel lifecycleMethodChannel;
    // 注册方法通道,和客户端(Android、iOS)相互调用。
    private static final String CHANNEL_IO = "dalvevio.flutter.io";
    /**
     * Each name must equal the one the Dart side opens; a call on a name with no handler
     * registered here gets no native answer.
     */
    private static final String CHANNEL_NAVIGATOR = "dalvevio.flutter.navigator";
    private static final String CHANNEL_ROUTER = "dalvevio.flutter.router";
    private static final String CHANNEL_LIFECYCLE = "dalvevio.flutter.lifecycle";
    private static final String CHANNEL_BUSINESS = "dalvevio.flutter.business";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // FlutterActivity calls this while the activity is being created, so navMethodChannel is
        // assigned before onResume first uses it.
        super.configureFlutterEngine(flutterEngine);
        // Flutter插件关联
        GeneratedPluginRegistrant.registerWith(getFlutterEngine());

        //放在插件注册之后
        initFlutterChannel(getFlutterEngine());
    }

    @Override
    protected void onResume() {
        super.onResume();
        //通知Flutter页面即将显示
        navMethodChannel.invokeMethod("viewWillAppear", null);
    }

    @Override
    public RenderMode getRenderMode() {
        return RenderMode.image;
    }

    private void initFlutterChannel(FlutterEngine flutterEngine) {

        //IO相关，通用函数，包括获取设备信息，获取用户信息等
        MethodChannel ioMethodChannel =
                new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_IO);
        // 处理Flutter发送过来的调用Native请求
        ioMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {


                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                        switch (call.method) {
                            //获取native层客户端信息
                            case "getClientInfo":
                                // The device info map is passed through sortMapByKey before it is
                                // returned, so Flutter receives it in key order.
                                result.success(ViiDeviceInfo.sortMapByKey(ViiDeviceInfo.getClientInfo(getActivity()),true));
                                break;
                            case "getUserInfo":
                                // The current login model is converted into a map, which the
                                // channel codec can send to Dart.
                                result.success(JSON.parseObject(DalvevioLogin.getLoginModel()));
                                break;
                            case "md5":
                                // The argument must be a String; any other type fails this cast
                                // with ClassCastException.
                                String content = (String) call.arguments;
                                result.success(MD5Util.MD5(content));
                                break;
                            case "isReleaseEnvironment":
                                // Answers "1" when IS_DEBUG is false, as in this build, and "0"
                                // when it is true.
                                result.success(BuildConfig.IS_DEBUG ? "0" : "1");
                                break;
                            case "getDefaultSex":
                                result.success(DalvevioLogin.getGeneralSex());
                                break;
                            default:
                                // Unknown method names get notImplemented, so the Dart call fails
                                // with a not-implemented error instead of never completing.
                                result.notImplemented();
                        }
                    }
                });

        //open close相关函数
        navMethodChannel =
                new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAVIGATOR);
        // 处理Flutter发送过来的调用Native请求
        navMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {

                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

                        switch (call.method) {
                            //关闭当前页面
                            case "close":
                                // Finishes the activity, then answers with null so the Dart future
                                // completes.
                                getActivity().finish();
                                result.success(null);
                                break;
                            case "open":
                                Map<String, Object> map = (Map<String, Object>) call.arguments;
                                // Arguments must be a map holding an Integer under "type"; a
                                // missing value fails unboxing with NullPointerException.
                                int routeType = (Integer) map.get("type");
                                // The call then asks the login module's isLogin with this context,
                                // and answers success even when ModuleMaster has no login module.
                                LoginModule loginModule = ModuleMaster.getInstance().getLoginModule();
                                if (loginModule != null) {
                                    loginModule.isLogin(getContext());
                                }
                                result.success(null);
                                break;
                            default:
                                result.notImplemented();
                        }
                    }
                });

        //router相关
        routerMethodChannel =
                new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_ROUTER);

        //lifecycle 相关
        lifecycleMethodChannel =
                new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_LIFECYCLE);
        // 处理Flutter发送过来的调用Native请求
        lifecycleMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {

                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                        switch (call.method) {
                            case "loaded": //main-ready消息，flutter main准备就绪的标志
                                // Reads the extra that ViiApplication's LoginEvent handler put
                                // under "login_model"; the route is sent only after Flutter
                                // reports it is ready, so the Dart side has its handlers in place
                                // to receive it.
                                LoginModel loginModel = getIntent().getParcelableExtra("login_model");

                                Map map = JSON.parseObject(loginModel);
                                routerMethodChannel.invokeMethod("/login/perfect_info", map);
                                result.success(null);
                                break;
                            default:
                                result.notImplemented();
                        }

                    }
                });

        MethodChannel businessMethodChannel =
                new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_BUSINESS);
        // 处理Flutter发送过来的调用Native请求
        businessMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {

                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                        switch (call.method) {
                            //登录完成，进入主页
                            case "loginCompleted":
                                // Opens the main screen with CLEAR_TOP and finishes this one, so
                                // the profile screen does not stay in the back stack.
                                startActivity(ViiMainActivity.createIntent(getBaseContext()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                                result.success(null);
                                break;
                            default:
                                result.notImplemented();
                        }
                    }
                });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only delegates; FlutterActivity passes the result on to plugins that registered for it.
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
