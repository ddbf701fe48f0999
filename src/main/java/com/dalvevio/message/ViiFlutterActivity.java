/*
 * Hosts a Flutter screen and answers Dart method calls on named channels. The io channel returns
 * sorted client info, an MD5 of a string argument or a fixed release flag, and the navigator
 * channel's close call finishes the activity. initChannels runs from both configureFlutterEngine
 * and onCreate; setting a handler for a channel name replaces any earlier one, so the second run
 * leaves the same handlers in place.
 */
package com.dalvevio.message;

import android.os.Bundle;

import com.dalvevio.api.http.ViiDeviceInfo;
import com.dalvevio.library.util.MD5Util;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.Map;

public class ViiFlutterActivity extends FlutterActivity {
    /**
     * These names must match the channel names used on the Dart side, or calls never reach these
     * handlers.
     */
    private static final String CHANNEL_IO = "dalvevio.flutter.io";
    private static final String CHANNEL_NETTY = "dalvevio.flutter.im";
    private static final String CHANNEL_NAVIGATOR = "dalvevio.flutter.navigator";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initChannels();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        GeneratedPluginRegistrant.registerWith(getFlutterEngine());
        initChannels();
    }

    private void initChannels() {
        MethodChannel ioChannel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), CHANNEL_IO);
        ioChannel.setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "getClientInfo":
                    result.success(ViiDeviceInfo.sortMapByKey(ViiDeviceInfo.getClientInfo(getApplicationContext()),true));
                    break;
                case "md5":
                    // A non-String argument makes this cast throw ClassCastException inside the
                    // handler.
                    String md5 = (String) call.arguments;
                    result.success(MD5Util.MD5(md5));
                    break;
                case "isReleaseEnvironment":
                    // The reply is the String "1", not a boolean, so Dart receives a string.
                    result.success("1");
                    break;
                // notImplemented makes the Dart caller get a MissingPluginException.
                default:result.notImplemented();
            }
        });

        MethodChannel navigatorChannel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), CHANNEL_NAVIGATOR);
        navigatorChannel.setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "open":{
                    Map<String,Object> map = (Map<String, Object>) call.arguments;
                    result.success(null);
                    break;
                }
                case "close":{
                    finish();
                    result.success(null);
                    break;
                }
                default:result.notImplemented();
            }
        });

        MethodChannel nettyChannel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), CHANNEL_NETTY);

    }
}
