/*
 * Hosts a Flutter screen that opens at the route "/match/home_fate" and links it to native code
 * through two method channels on the fragment's engine. The io channel answers Dart's questions
 * about client info, the login model, MD5 hashes, the environment and the default sex. The
 * navigator channel lets Dart open native activities or finish the host activity, and native code
 * uses it to send viewWillAppear on each resume. The order is onAttach to register plugins,
 * onCreate to set the route, and onViewCreated to build the channels; onResume relies on the
 * navigator channel already existing.
 */
package com.dalvevio.near.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

public class ViiFateFlutterFragment extends FlutterFragment {

    /**
     * Method channels route calls by name, so these strings have to match the names the Dart side
     * uses.
     */
    private static final String CHANNEL_NAVIGATOR = "dalvevio.flutter.navigator";
    private static final String CHANNEL_IO = "dalvevio.flutter.io";

    /**
     * Kept as a field because onResume sends on it; it is assigned in initFlutterChannel.
     */
    private MethodChannel navMethodChannel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the first route on the engine's navigation channel, so Dart opens the fate page
        // rather than the default route.
        NavigationChannel navigationChannel = getFlutterEngine().getNavigationChannel();
        navigationChannel.setInitialRoute("/match/home_fate");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Placed after super.onAttach, where FlutterFragment sets up its engine, so
        // getFlutterEngine returns that engine here.
        GeneratedPluginRegistrant.registerWith(getFlutterEngine());
    }

    @Override
    public RenderMode getRenderMode() {
        // Image mode has Flutter draw its frames into an image view instead of a surface or
        // texture view.
        return RenderMode.image;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFlutterChannel(getFlutterEngine());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tells Dart each time the fragment comes back to the foreground; navMethodChannel was
        // created in onViewCreated.
        navMethodChannel.invokeMethod("viewWillAppear", null);
    }

    private void initFlutterChannel(@NonNull FlutterEngine flutterEngine){
        // Both channels use the same engine messenger; only their names keep their calls apart.
        MethodChannel ioMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_IO);
        ioMethodChannel.setMethodCallHandler((call, result) -> {
            String method = call.method;
            switch (method) {
                case "getClientInfo":
                    result.success(ViiDeviceInfo.sortMapByKey(ViiDeviceInfo.getClientInfo(getActivity()), true));
                    break;
                case "getUserInfo":

                    result.success(JSON.parseObject(DalvevioLogin.getLoginModel()));
                    break;
                case "md5":
                    // The argument is cast to String, so Dart has to send a string to hash.
                    result.success(MD5Util.MD5((String)call.arguments));
                    break;
                case "isReleaseEnvironment":
                    // Replies with the string "1" on every call.
                    result.success("1");
                    break;
                case "getDefaultSex":
                    result.success(DalvevioLogin.getGeneralSex());
                    break;
                // notImplemented makes the Dart call fail with MissingPluginException instead of
                // hanging.
                default:
                    result.notImplemented();
                    break;
            }
        });

        navMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAVIGATOR);
        navMethodChannel.setMethodCallHandler((call, result) -> {
            String method = call.method;
            switch (method) {
                case "open":
                    // "open" expects a map whose "type" entry is an int; that value selects which
                    // native screen to show.
                    Map map = (Map<String, Object>)call.arguments;
                    int type = (int)map.get("type");
                    LoginModule loginModule = ModuleMaster.getInstance().getLoginModule();
                    // Stays false when no login module is registered, so the gated cases below
                    // open nothing and start no login.
                    boolean isLogin = false;
                    if (loginModule != null) {
                        isLogin = loginModule.isLogin(getContext());
                    }
                    // Cases 6005, 6006, 6007 and 6010 open their screen only for a logged-in user
                    // and otherwise start the login flow. Case 6004 opens settings without a login
                    // check, and 6005 and 6006 open the same follow activity with true or false.
                    switch (type) {
                        case 6003:
                            if (!isLogin && loginModule != null) {
                                loginModule.Login(getContext());
                            }
                            break;
                        case 6004:
                            Intent intent = ViiMeSettingActivity.createIntent(getContext());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break;
                        case 6005:
                            if (!isLogin) {
                                if (loginModule != null) {
                                    loginModule.Login(getContext());
                                }
                            } else {
                                Intent focusIntent = ViiMeMyFollowActivity.createIntent(getContext(), true);
                                focusIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(focusIntent);
                            }
                            break;
                        case 6006:
                            if (!isLogin) {
                                if (loginModule != null) {
                                    loginModule.Login(getContext());
                                }
                            } else {
                                Intent fansIntent = ViiMeMyFollowActivity.createIntent(getContext(), false);
                                fansIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(fansIntent);
                            }
                            break;
                        case 6007:
                            // The event is recorded before the login check, so it is counted even
                            // when the user is sent to log in.
                            Map<String, String> umengMap = new HashMap<>();
                            umengMap.put("source", "tab_my");
                            DalvevioUmeng.onEvent("dalvevio_user_center", umengMap);
                            if (!isLogin) {
                                if (loginModule != null) {
                                    loginModule.Login(getContext());
                                }
                            } else {
                                // 进入个人资料页面
                                UserInfoModel userInfoModel = UserInfoHelp.getInstance().getUserInfo();
                                if (userInfoModel != null) {
                                    Intent userInfoIntent = ViiMeUserInfoActivity.createIntent(getContext(), userInfoModel);
                                    userInfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(userInfoIntent, 101);
                                }
                            }
                            break;
                        case 6010: {
                            if (!isLogin) {
                                if (loginModule != null) {
                                    loginModule.Login(getContext());
                                }
                            } else {
                                Intent giftIntent = new Intent(getContext(), ViiGiftActivity.class);
                                startActivity(giftIntent);
                            }
                        }
                            break;
                        default:
                            break;
                    }
                    // Every type, including ones no case handles, gets a null success, so the Dart
                    // future always completes.
                    result.success(null);
                    break;
                case "close":
                    // Finishes the whole host activity rather than just removing this fragment.
                    getActivity().finish();
                    result.success(null);
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        });
    }

    @Override
    public boolean shouldAttachEngineToActivity() {
        // Returning true attaches the engine to the host activity, so plugins that need an
        // activity receive it.
        return true;
    }

}
