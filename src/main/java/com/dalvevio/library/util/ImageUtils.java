/*
 * withLs copies the list and queues one task on a single background thread that compresses the
 * files in order. For each file it posts onStart, then onSuccess or onError, to the main looper,
 * and a failing file does not stop the rest. compress decodes twice: first only the size, to pick
 * a power-of-two sample, then the pixels. It then scales exactly to the limit and writes a new
 * temp JPEG in a cache subfolder.
 */
package com.dalvevio.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import top.zibin.luban.OnCompressListener;

/**
 * Compresses images for upload: each is scaled down to at most MAX_SIDE pixels on its longer side
 * and written as JPEG into the cache dir, off the main thread; results arrive on the main thread.
 */
public class ImageUtils
{
    /**
     * Smaller images keep their size; only larger ones are shrunk.
     */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;
    private static final ImageUtils INSTANCE = new ImageUtils();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ImageUtils getInstance()
    {
        return INSTANCE;
    }

    /**
     * Per file: onStart, then onSuccess(compressed file) or onError(cause).
     */
    public void withLs(Context context, List<File> files, OnCompressListener listener)
    {
        File dir = new File(context.getCacheDir(), "luban");
        List<File> sources = new ArrayList<>(files);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            for (File source : sources) {
                // Posted before the work, and the main queue keeps order, so each file's onStart
                // arrives ahead of its result.
                mainHandler.post(listener::onStart);
                try {
                    File out = compress(source, dir);
                    mainHandler.post(() -> listener.onSuccess(out));
                } catch (Exception e) {
                    mainHandler.post(() -> listener.onError(e));
                }
            }
        });
    }

    /**
     * Puts the compressed file in the list in place of the original at index.
     */
    public void getThumbResultArg(List<File> files, File compressed, int index)
    {
        // An out-of-range index leaves the list unchanged.
        if (index >= 0 && index < files.size()) {
            files.set(index, compressed);
        }
    }

    private static File compress(File source, File dir) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("无法读取图片: " + source.getName());
        }
        int sample = 1;
        // E.g. a 5000 px side: 5000/2 = 2500 ≥ 1280 gives 2; 5000/4 = 1250 < 1280 stops, so it
        // decodes at about 2500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options so the real decode is not bounds-only.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + source.getName());
        }
        // E.g. 2500x1875 gives 1280/2500 = 0.512 and an output of 1280x960.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建目录: " + dir);
        }
        // A unique name per output, so results never overwrite each other.
        File out = File.createTempFile("luban_", ".jpg", dir);
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } finally {
            // Runs after the stream closes, even when writing fails.
            bitmap.recycle();
        }
        return out;
    }
}
