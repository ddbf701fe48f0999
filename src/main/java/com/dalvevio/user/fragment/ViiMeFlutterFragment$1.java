package com.dalvevio.user.fragment;

import android.app.Activity;

import com.dalvevio.image.photo.IPictureListener;
import com.dalvevio.image.photo.OSSHelper;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.List;

/**
 * Holds the pending "oss" result until the chosen picture has been uploaded.
 */
class ViiMeFlutterFragment$1 implements IPictureListener {
    final ViiMeFlutterFragment fragment;
    final MethodChannel.Result result;

    ViiMeFlutterFragment$1(ViiMeFlutterFragment fragment, MethodChannel.Result result) {
            this.fragment = fragment;
            this.result = result;
        }

        @Override
        public void uploadPhoto(Activity AppCompatActivity, List<File> list, List<String> photoStrPaths) {
            // A null or empty selection answers at once, as an upload of nothing would.
            if (list == null || list.size() == 0) {
                result.success("{\"code\":0,\"urls\":[]}");
                return;
            }


            // The upload's response reaches Dart through ViiMeFlutterFragment$1$1.
            OSSHelper.getInstance().ossUpload(AppCompatActivity, list, new ViiMeFlutterFragment$1$1(this));
        }

}
