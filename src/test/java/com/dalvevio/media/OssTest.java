/*
 * Tests the "oss" channel call from the Flutter page in the main activity's space tab. oss finds
 * that page's Dart executor, calls "oss" as Dart would and taps a way in the photo sheet; the
 * picker or camera then runs, and the reply Dart gets is a JSON object with a code and the urls of
 * what was uploaded. Uploads are checked by downloading each url and comparing the bytes with the
 * local files.
 */
package com.dalvevio.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvevio.image.photo.PhotoHelper;
import com.dalvevio.library.R;
import com.dalvevio.library.interfaces.ActivityStack;
import com.dalvevio.liveguo.ViiMainActivity;
import com.dalvevio.user.fragment.ViiMeFlutterFragment;
import com.ypx.imagepicker.PickerActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class OssTest extends MediaTestBase {

    /** The space tab's page calls "oss" as Dart does; the photo sheet shows and the chosen way is tapped. */
    private static DartExecutor.Reply oss(int way) {
        ViiMainActivity main = Robolectric.buildActivity(ViiMainActivity.class).setup().get();
        main.findViewById(com.dalvevio.liveguo.R.id.main_tab_space).performClick();
        // Draining the main looper lets the tab's fragment work run before the fragments are
        // listed.
        shadowOf(Looper.getMainLooper()).idle();
        DartExecutor dart = null;
        // If several fragments match, the last one's executor is used.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ViiMeFlutterFragment) {
                dart = ((ViiMeFlutterFragment) fragment).getFlutterEngine().getDartExecutor();
            }
        }
        // The reply is filled in later; tests wait on its answered flag before reading value.
        DartExecutor.Reply reply = dart.callFromDart("dalvevio.flutter.io", "oss", null);
        PhotoHelper sheet = (PhotoHelper) ShadowDialog.getLatestDialog();
        sheet.findViewById(way).performClick();
        // The sheet closes itself when a way is tapped.
        assertFalse(sheet.isShowing());
        return reply;
    }

    private static void done(PickerActivity picker) {
        // The done button is found by its text, since no id is used.
        find(picker.getWindow().getDecorView(), v -> v instanceof TextView
                && "完成".contentEquals(((TextView) v).getText())).performClick();
    }

    private static String bytes(byte[] data) {
        // ISO_8859_1 maps each byte to exactly one char, so files with equal bytes give equal
        // strings and can be compared inside a HashSet.
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void albumPhotosAreUploadedToOssAndDartGetsTheirUrls() throws Exception {
        Set<String> chosen = new HashSet<>();
        chosen.add(bytes(Files.readAllBytes(picture("a.png", 300, 200).toPath())));
        chosen.add(bytes(Files.readAllBytes(picture("b.jpg", 200, 300).toPath())));
        // The gif is written but not counted in chosen; the grid count of 2 below shows that the
        // picker lists only the other two.
        picture("c.gif", 50, 50);
        DartExecutor.Reply reply = oss(R.id.ll_photo);
        PickerActivity picker = pick(0, 1);
        View grid = find(picker.getWindow().getDecorView(), v -> v instanceof GridView);
        assertEquals(2, ((GridView) grid).getCount());
        done(picker);
        idleUntil(() -> reply.answered);

        JSONObject answer = new JSONObject((String) reply.value);
        assertEquals(0, answer.getInt("code"));
        JSONArray urls = answer.getJSONArray("urls");
        Set<String> stored = new HashSet<>();
        for (int i = 0; i < urls.length(); i++) {
            stored.add(bytes(get(urls.getString(i))));
        }
        // Compared as sets, so the order of the urls does not matter, only that each upload holds
        // exactly the bytes of a picked file.
        assertEquals(chosen, stored);
    }

    @Test
    public void anEmptyPickUploadsNothingAndAnswersWithNoUrls() throws Exception {
        picture("a.png", 100, 100);
        DartExecutor.Reply reply = oss(R.id.ll_photo);
        PickerActivity picker = pick();
        done(picker);
        // With nothing picked, done still closes the picker, and the reply is read at once with no
        // wait, holding an empty urls array.
        assertTrue(picker.isFinishing());
        assertEquals(0, new JSONObject((String) reply.value).getJSONArray("urls").length());
    }

    @Test
    public void cameraPhotoIsCroppedAndUploaded() throws Exception {
        DartExecutor.Reply reply = oss(R.id.ll_camera);
        // The camera opens once the user grants it in the system's dialog.
        Activity main = ActivityStack.getAppStack().currentActivity();
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // Robolectric shows the permission request as a started activity; the grant is then handed
        // back to the activity by hand.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        PickerActivity picker = startedActivity(PickerActivity.class);
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File shot = picture("shot.jpg", 300, 200);
        // The camera app writes the file behind the provider's Uri (its "imagepicker" root is the cache's folder).
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(shot.toPath(), new File(app().getCacheDir(), output.getPath()).toPath());
        // Reports the capture as done, after the file already sits behind the output Uri.
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idleUntil(() -> reply.answered);

        BufferedImage cropped = image(get(new JSONObject((String) reply.value).getJSONArray("urls").getString(0)));
        // The 300×200 shot comes back as a 200×200 square, so the crop kept the full height of its
        // shorter side.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }
}
