/*
 * Uploads files to object storage as one queued task per call on a single background thread, so
 * calls run one after another and files go up in list order. Each object key is images/ plus a
 * random UUID plus the file's extension, and one public URL is collected per file. The first
 * exception ends the loop, drops the URLs gathered so far and marks the answer as failed. Gson
 * writes the ordered map as JSON, which is posted to the main looper for the listener.
 */
package com.dalvevio.image.photo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dalvevio.library.util.ConstantUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads files to OSS (endpoint and bucket from ConstantUtil) one by one off the main thread and
 * answers {"code":0,"urls":[...]} on the main thread, or {"code":-1,"msg":...,"urls":[]} when an
 * upload fails. An IP endpoint makes the SDK address the bucket path style (/bucket/key).
 */
public class OSSHelper
{
    private static final String ACCESS_KEY_ID = System.getProperty("dalvevio.oss.ak", "dalvevio");
    private static final String ACCESS_KEY_SECRET = System.getProperty("dalvevio.oss.sk", "dalvevio");
    private static final OSSHelper INSTANCE = new OSSHelper();

    /**
     * One thread, so a later call's files wait until the earlier call has finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static OSSHelper getInstance()
    {
        return INSTANCE;
    }

    public void ossUpload(Activity activity, List<File> files, IOSSListener listener)
    {
        OSSClient client = new OSSClient(activity.getApplicationContext(), ConstantUtil.OSS_ENDPOINT,
                new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET));
        // Copied so the queued task is unaffected by later changes to the caller's list.
        List<File> uploads = new ArrayList<>(files);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            List<String> urls = new ArrayList<>();
            try {
                for (File file : uploads) {
                    String name = file.getName();
                    int dot = name.lastIndexOf('.');
                    // E.g. photo.2.png gives images/<uuid>.png, while a name without a dot gets a
                    // key with no extension.
                    String key = "images/" + UUID.randomUUID() + (dot >= 0 ? name.substring(dot) : "");
                    client.putObject(new PutObjectRequest(ConstantUtil.OSS_BUCKET, key, file.getAbsolutePath()));
                    urls.add(client.presignPublicObjectURL(ConstantUtil.OSS_BUCKET, key));
                }
                answer.put("code", 0);
            } catch (Exception e) {
                urls.clear();
                answer.put("code", -1);
                answer.put("msg", "上传失败: " + e.getMessage());
            }
            answer.put("urls", urls);
            String json = new Gson().toJson(answer);
            mainHandler.post(() -> {
                if (listener != null) listener.uploadResponse(activity, json);
            });
        });
    }
}
