/*
 * Test helpers for media flows. picture writes a real image file into the shared Pictures folder
 * for the picker to list, get downloads what the server stored, image decodes it, find walks a
 * view tree, and pick drives the grid of a picker activity the app has already started.
 */
package com.dalvevio.media;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalvevio.AppTestBase;
import com.ypx.imagepicker.PickerActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** Real images in the device's Pictures folder, the picker's grid, and files fetched back from the server. */
abstract class MediaTestBase extends AppTestBase {

    /** An image of that size in Pictures, in the format its name ends with. */
    static File picture(String name, int width, int height) throws IOException {
        // mkdirs makes sure the folder exists before the first write.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // A TYPE_INT_RGB image starts black, so the fill leaves the left half orange and the right
        // half black; tests rely on this to check which part survived a crop.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, width / 2, height);
        g.dispose();
        // The format is the text after the last dot: "b.jpg" gives "jpg".
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }

    static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static BufferedImage image(byte[] bytes) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    /**
     * Depth-first, parent before children: returns the first view that passes the test, or null
     * when none does.
     */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Brings up the picker the app started and taps the images at those positions. */
    static PickerActivity pick(int... positions) {
        PickerActivity picker = startedActivity(PickerActivity.class);
        GridView grid = (GridView) find(picker.getWindow().getDecorView(), v -> v instanceof GridView);
        for (int position : positions) {
            // Taps the grid cell at that position, passing the position as the item id too; with
            // no positions, nothing is tapped.
            grid.performItemClick(null, position, position);
        }
        return picker;
    }
}
