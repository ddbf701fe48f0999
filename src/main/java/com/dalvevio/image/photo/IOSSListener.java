package com.dalvevio.image.photo;

import android.app.Activity;

/**
 * Receives, on the main thread, the JSON answer of an OSSHelper upload.
 */
public interface IOSSListener
{
    void uploadResponse(Activity activity, String responseJson);
}
