/*
 * Shows the Flutter route "/match/fate" in a FlutterFragment and links it to native code over two
 * method channels. "dalvevio.flutter.io" answers Dart's data queries: md5, user info, client info,
 * an environment flag and the default sex. "dalvevio.flutter.navigator" opens native screens
 * chosen by a numeric type or closes the host activity, and native code calls "viewWillAppear" on
 * it each time the fragment resumes. Plugins are registered on attach, the route is set on create
 * and the channels are built in onViewCreated; onResume relies on the navigator channel already
 * existing.
 */
package com.dalvevio.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvevio.api.http.ViiDeviceInfo;
import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.library.module.LoginModule;
import com.dalvevio.library.module.ModuleMaster;
import com.dalvevio.library.util.JSON;
import com.dalvevio.library.util.MD5Util;
import com.dalvevio.login.DalvevioLogin;
import com.dalvevio.umeng.DalvevioUmeng;
import com.dalvevio.user.UserInfoHelp;
import com.dalvevio.user.activity.ViiGiftActivity;
import com.dalvevio.user.activity.ViiMeMyFollowActivity;
import com.dalvevio.user.activity.ViiMeSettingActivity;
import com.dalvevio.user.activity.ViiMeUserInfoActivity;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

public class ViiFateFlutterFragment extends FlutterFragment {

    /**
     * The channel names must match the ones the Dart side opens, character for character.
     */
    private static final String CHANNEL_IO = "dalvevio.flutter.io";
    private static final String CHANNEL_NAVIGATOR = "dalvevio.flutter.navigator";

    /**
     * Kept as a field because onResume sends through it, after onViewCreated has built it.
     */
    private MethodChannel navMethodChannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Flutter初始页面
        getFlutterEngine().getNavigationChannel().setInitialRoute("/match/fate");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers the generated plugins on this fragment's engine.
        GeneratedPluginRegistrant.registerWith(this.getFlutterEngine());
    }

    @Override
    public RenderMode getRenderMode() {
        // Image mode draws Flutter frames into an image instead of a surface, so the view layers
        // like an ordinary Android view.
        return RenderMode.image;
    }

    @Override
    public boolean shouldAttachEngineToActivity() {
        // Attaching the engine to the host activity gives plugins access to that activity and its
        // lifecycle.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFlutterChannel(getFlutterEngine());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment lifecycle runs onViewCreated before onResume, so the channel is set here;
        // Dart uses the call to refresh when the page comes back into view.
        navMethodChannel.invokeMethod("viewWillAppear", null);
    }

    private void initFlutterChannel(FlutterEngine engine) {
        new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), CHANNEL_IO).setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                switch (call.method) {
                    case "md5":
                        // The argument is cast to String; any other type throws
                        // ClassCastException.
                        result.success(MD5Util.MD5((String) call.arguments));
                        break;
                    case "getUserInfo":
                        result.success(JSON.parseObject(DalvevioLogin.getLoginModel()));
                        break;
                    case "getClientInfo":
                        result.success(ViiDeviceInfo.sortMapByKey(ViiDeviceInfo.getClientInfo(getActivity()), true));
                        break;
                    case "isReleaseEnvironment": {
                        // Always answers with the string "1", not a boolean.
                        result.success("1");
                        break;
                    }
                    case "getDefaultSex": {
                        result.success(DalvevioLogin.getGeneralSex());
                        break;
                    }
                    default:
                        // Dart sees an unknown method as a MissingPluginException.
                        result.notImplemented();
                        break;
                }
            }

        });
        navMethodChannel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAVIGATOR);
        navMethodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                switch (call.method) {
                    case "open": {
                        // The arguments must be a Map with an integer "type"; a missing type fails
                        // when it is unboxed to int.
                        Map arg = (Map) call.arguments;
                        int type = (Integer) arg.get("type");
                        LoginModule loginModule = ModuleMaster.getInstance().getLoginModule();
                        // Stays false when there is no login module, so the login-gated types then
                        // do nothing at all.
                        boolean isLogin = false;
                        if (null != loginModule) {
                            isLogin = loginModule.isLogin(getContext());
                        }
                        switch (type) {
                            // Opens the gift screen when logged in and starts the login flow
                            // otherwise.
                            case 6010:
                                if (isLogin) {
                                    Intent startIntent = new Intent(getContext(), ViiGiftActivity.class);
                                    startActivity(startIntent);
                                } else {
                                    if (null != loginModule) {
                                        loginModule.Login(getContext());
                                    }
                                }
                                break;
                            case 6004:
                                // Opens settings with no login check.
                                startActivity(ViiMeSettingActivity.createIntent(getContext()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                break;
                            case 6005:
                                if (isLogin) {
                                    // 6005 and 6006 open the same follow screen, with true and
                                    // false respectively, both only when logged in.
                                    startActivity(ViiMeMyFollowActivity.createIntent(getContext(), true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                } else {
                                    if (null != loginModule) {
                                        loginModule.Login(getContext());
                                    }
                                }
                                break;
                            case 6006:
                                if (isLogin) {
                                    startActivity(ViiMeMyFollowActivity.createIntent(getContext(), false).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                } else {
                                    if (null != loginModule) {
                                        loginModule.Login(getContext());
                                    }
                                }
                                break;
                            case 6007: {
                                Map<String, String> map = new HashMap<>();
                                map.put("source", "tab_my");
                                // The analytics event is sent before the login check, so it counts
                                // taps from logged-out users too; the profile opens for result
                                // with request code 101 only when cached user info exists.
                                DalvevioUmeng.onEvent("dalvevio_user_center", map);
                                if (isLogin) {
                                    UserInfoModel userInfoModel = UserInfoHelp.getInstance().getUserInfo();
                                    if (null != userInfoModel) {
                                        startActivityForResult(ViiMeUserInfoActivity.createIntent(getContext(), userInfoModel).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 101);
                                    }
                                } else {
                                    if (null != loginModule) {
                                        loginModule.Login(getContext());
                                    }
                                }
                                break;
                            }
                            // Unknown types are ignored but still answered with success below.
                            default:
                                break;
                        }
                        // Every "open" call succeeds, whatever the type did.
                        result.success(null);
                        break;
                    }
                    case "close": {
                        // Closes the whole host activity, not only the Flutter route.
                        getActivity().finish();
                        result.success(null);
                        break;
                    }
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });
    }

}
