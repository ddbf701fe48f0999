/*
 * Runs the app as a user would. It grants the permissions, builds the launcher's splash screen,
 * and then advances the main looper one simulated second at a time for six seconds. At each step
 * it builds whatever screen was started, passing it the started intent so extras arrive. Each
 * screen shown is laid out, drawn into an ARGB bitmap under native graphics mode, and saved as a
 * numbered PNG.
 */
package com.dalvevio.liveguo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dalvevio.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not part of the test run): starts the stub server, runs the app from
 * its launcher activity, lets the countdown run, and prints and saves each screen that comes to the top.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    /**
     * Counts the screens saved so far, giving files an order prefix such as
     * 1-ViiSplashActivity.png then 2-….
     */
    private int shot;

    @Test
    public void start() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Activity top = show(Robolectric.buildActivity(ViiSplashActivity.class).setup().get());
        for (int second = 0; second < 6; second++) {
            // One simulated second per step. Six steps reach past the splash countdown, which
            // StartTest shows ends within three seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = nextStarted();
            if (next != null) {
                // asSubclass throws ClassCastException if the started component is not an
                // Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The started intent is passed to the new screen so it gets the extras it was
                // started with.
                top = show(Robolectric.buildActivity(type, next).setup().get());
            }
        }
        System.out.println("Top screen: " + top.getClass().getSimpleName());
    }

    private Activity show(Activity activity) throws Exception {
        // Idling first runs pending layout and posted work. A decor view not yet laid out would
        // have width or height 0, and createBitmap throws on that.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not affect the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " -> " + file);
        return activity;
    }
}
