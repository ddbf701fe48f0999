/*
 * Hosts a Flutter page that opens at "/space/my" and links it to native code over two method
 * channels. The io channel answers Dart's requests for device info, the login model, an MD5 hash,
 * an environment flag and an image pick-and-upload; the navigator channel opens native screens by
 * an integer type and can finish the host activity. Plugins are registered on the engine in
 * onAttach, and the channels are built in onViewCreated; onResume then sends "viewWillAppear" over
 * the navigator channel, so that channel has to exist before the first resume.
 */
package com.dalvevio.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvevio.api.http.ViiDeviceInfo;
import com.dalvevio.bean.LoginModel;
import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.image.photo.IOSSListener;
import com.dalvevio.image.photo.IPictureListener;
import com.dalvevio.image.photo.OSSHelper;
import com.dalvevio.image.photo.PhotoHelper;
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
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViiMeFlutterFragment extends FlutterFragment {

    /**
     * Method channel names have to match the names the Dart side uses, or calls never reach these
     * handlers.
     */
    private static final String CHANNEL_NAVIGATOR = "dalvevio.flutter.navigator";
    private static final String CHANNEL_IO = "dalvevio.flutter.io";

    /**
     * Kept in a field because onResume sends on it; the io channel stays a local, since its
     * handler stays registered with the messenger.
     */
    private MethodChannel navMethodChannel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the route the Flutter app starts on, so the first page is "/space/my".
        getFlutterEngine().getNavigationChannel().setInitialRoute("/space/my");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        GeneratedPluginRegistrant.registerWith(getFlutterEngine());
    }

    @Override
    public RenderMode getRenderMode() {
        // Image mode draws Flutter frames into an image-backed view instead of a surface, which
        // lets the page be layered with other Android views.
        return RenderMode.image;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onResume, which is what lets onResume use the navigator channel.
        initFlutterChannel(getFlutterEngine());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the Dart page it is visible again; the call carries no arguments.
        navMethodChannel.invokeMethod("viewWillAppear", null);
    }

    private void initFlutterChannel(FlutterEngine flutterEngine) {
        MethodChannel ioMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_IO);
        ioMethodChannel.setMethodCallHandler(
                (methodCall, result) -> {
                    switch (methodCall.method) {
                        case "getClientInfo": {
                            Map<String, String> clientInfo = ViiDeviceInfo.getClientInfo(getActivity());
                            // Replies with the device info map after ViiDeviceInfo.sortMapByKey
                            // has ordered it.
                            result.success(ViiDeviceInfo.sortMapByKey(clientInfo, true));
                        }
                        break;
                        case "getUserInfo": {
                            LoginModel loginModel = DalvevioLogin.getLoginModel();
                            // The login model is turned into a map, so Dart gets a map rather
                            // than an object.
                            result.success(JSON.parseObject(loginModel));
                        }
                        break;
                        case "md5": {
                            // The arguments must be a String; any other type makes the cast throw
                            // inside the handler.
                            result.success(MD5Util.MD5((String) methodCall.arguments));
                        }
                        break;

                        case "isReleaseEnvironment": {
                            // Replies with the same "1" on every call.
                            result.success("1");

                        }
                        break;

                        case "oss": {
                            //发送图片到oss

                            PhotoHelper photoHelper = new PhotoHelper(getActivity());
                            photoHelper.show();
                            // The reply is sent later, when the upload finishes, or at once
                            // with no urls if the picker returns no files.
                            photoHelper.setPictureListener(new OssPictureListener(this, result));
                        }
                        break;


                        default:
                            // Unknown method names get notImplemented, which Dart sees as a
                            // MissingPluginException.
                            result.notImplemented();
                            break;
                    }
                });

        navMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAVIGATOR);
        navMethodChannel.setMethodCallHandler(
                (methodCall, result) -> {
                    switch (methodCall.method) {
                        case "open": {
                            // The arguments must be a map with an integer "type". Codes 6005 and
                            // 6006 open the follow screen with true and false, the same flags the
                            // native tab uses for its follows and fans tiles; a code not listed
                            // below opens nothing but still gets a success reply.
                            Map<String,Integer> mapType = (Map<String,Integer>) methodCall.arguments;
                            int type = mapType.get("type");
                            // Login is checked once per call; with no login module the user counts
                            // as logged out and no login screen can be shown.
                            boolean isLogin = false;
                            LoginModule loginModule = ModuleMaster.getInstance().getLoginModule();
                            if (loginModule != null) {
                                isLogin = loginModule.isLogin(getContext());
                            }
                            switch (type) {
                                case 6004:
                                    // This is the only code that opens a screen with no login
                                    // check.
                                    startActivity(ViiMeSettingActivity.createIntent(getContext()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    break;
                                case 6005:
                                    if (isLogin){
                                        startActivity(ViiMeMyFollowActivity.createIntent(getContext(),true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    } else {
                                        if (loginModule != null) {
                                            loginModule.Login(getContext());
                                        }
                                    }
                                    break;
                                case 6006:
                                    if (isLogin){
                                        startActivity(ViiMeMyFollowActivity.createIntent(getContext(),false).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    } else {
                                        if (loginModule != null) {
                                            loginModule.Login(getContext());
                                        }
                                    }
                                    break;
                                case 6007:
                                    Map<String, String> umengMap = new HashMap<>();
                                    umengMap.put("source", "tab_my");
                                    // The event is logged before the login check, so it is counted
                                    // even when the user is sent to log in.
                                    DalvevioUmeng.onEvent("dalvevio_user_center", umengMap);
                                    if (isLogin) {
                                        UserInfoModel userInfoModel = UserInfoHelp.getInstance().getUserInfo();
                                        if (userInfoModel!=null) {
                                            // With no cached user info nothing opens, even when
                                            // logged in; request code 101 is returned to this
                                            // fragment's onActivityResult.
                                            startActivityForResult(ViiMeUserInfoActivity.createIntent(getContext(),userInfoModel).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),101);
                                        }
                                    } else {
                                        if (loginModule != null) {
                                            loginModule.Login(getContext());
                                        }
                                    }
                                    break;
                                case 6010:
                                    if (isLogin) {
                                        startActivity(new Intent(getContext(), ViiGiftActivity.class));
                                    } else {
                                        if (loginModule != null) {
                                            loginModule.Login(getContext());
                                        }
                                    }
                                    break;
                            }
                            // The reply goes out at once, not when the opened screen closes.
                            result.success(null);
                        }
                        break;
                        case "close": {
                            // Finishes the whole host activity, not just this fragment.
                            getActivity().finish();
                            result.success(null);
                        }
                        break;
                        default:
                            result.notImplemented();
                            break;
                    }
                });
    }

    @Override
    public boolean shouldAttachEngineToActivity() {
        // Attaching the engine to the host activity is what lets plugins reach that activity.
        return true;
    }

    /**
     * Holds the pending Result of an "oss" call until the picker hands back files; a Result takes
     * one reply, given here for an empty pick or by OssUploadListener after an upload.
     */
    static class OssPictureListener implements IPictureListener {
        final ViiMeFlutterFragment fragment;
        final MethodChannel.Result result;

        OssPictureListener(ViiMeFlutterFragment fragment, MethodChannel.Result result) {
            this.fragment = fragment;
            this.result = result;
        }

        @Override
        public void uploadPhoto(Activity activity, List<File> list, List<String> photoStrPaths) {
            // A null or empty selection answers at once, as an upload of nothing would.
            if (list == null || list.size() == 0) {
                // The empty reply is JSON text rather than a map, matching the text form of the
                // upload's response.
                result.success("{\"code\":0,\"urls\":[]}");
                return;
            }


            // The upload's response reaches Dart through OssUploadListener.
            OSSHelper.getInstance().ossUpload(activity, list, new OssUploadListener(this));
        }

    }

    /**
     * Forwards the uploader's JSON response through the Result stored in the picture listener.
     */
    static class OssUploadListener implements IOSSListener {
        final OssPictureListener pictureListener;

        OssUploadListener(OssPictureListener pictureListener) {
            this.pictureListener = pictureListener;
        }

        @Override
        public void uploadResponse(Activity activity, String responseJson) {
            // The response text goes to Dart unchanged; Dart parses it.
            this.pictureListener.result.success(responseJson);
        }
    }
}
