package com.dalvevio.user.fragment;

import android.app.Activity;

import com.dalvevio.image.photo.IOSSListener;

/**
 * Passes the upload response JSON back as the reply to the pending "oss" call.
 */
class ViiMeFlutterFragment$1$1 implements IOSSListener {
        final ViiMeFlutterFragment$1 pictureListener;

        ViiMeFlutterFragment$1$1(ViiMeFlutterFragment$1 pictureListener) {
            this.pictureListener = pictureListener;
        }

        @Override
        public void uploadResponse(Activity appCompatActivity, String responseJson) {
            // A channel result may be answered only once, and this is its single reply.
            this.pictureListener.result.success(responseJson);
        }
    }
