/*
 * Tests the user info screen against the test server: what it shows for a user's model, copying
 * the id, which rows open other screens, the avatar path from album through crop, compression and
 * upload, saved edits to nickname, birthday and area, and refusals. open builds the screen from
 * the server's model of that user, and back presses back and returns the model the screen hands to
 * its caller.
 */
package com.dalvevio.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.library.dialog.SelectPhotoDialog;
import com.dalvevio.library.dialog.UpFileDialog;
import com.dalvevio.user.R;
import com.dalvevio.user.activity.ViiMeBindPhoneActivity;
import com.dalvevio.user.activity.ViiMeModifyNickNameActivity;
import com.dalvevio.user.activity.ViiMeUserInfoActivity;
import com.dalvevio.user.activity.ViiMeVerificationActivity;
import com.dalvevio.user.dialog.SelectAreaDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class UserInfoTest extends MediaTestBase {

    /**
     * Parses the server's user info JSON into the same model class the screen takes.
     */
    private static UserInfoModel model(long userId) {
        return new Gson().fromJson(server.userInfo(userId), UserInfoModel.class);
    }

    private static ViiMeUserInfoActivity open(long userId) {
        return Robolectric.buildActivity(ViiMeUserInfoActivity.class,
                ViiMeUserInfoActivity.createIntent(app(), model(userId))).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Back always sets RESULT_OK with the current model under "userInfo", so edits can be checked
     * in what the caller would get.
     */
    private static UserInfoModel back(ViiMeUserInfoActivity activity) {
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra("userInfo");
    }

    @Test
    public void showsTheModelCopiesTheIdAndOpensVerifyOrBindOnlyWhenNotDone() {
        // User 10028 is one the server has verified and has no phone bound, so the verify row does
        // nothing and the bind row opens binding.
        ViiMeUserInfoActivity verifiedNoPhone = open(10028);
        assertEquals("10028", text(verifiedNoPhone, R.id.tv_userId));
        assertEquals(model(10028).getNickName(), text(verifiedNoPhone, R.id.tv_nick_name));
        assertEquals("男", text(verifiedNoPhone, R.id.tv_gender));
        // The birthday is shown with its star sign after the date.
        assertEquals("1999-04-18 白羊座", text(verifiedNoPhone, R.id.tv_birthday));
        assertEquals("浙江省杭州市滨江区", text(verifiedNoPhone, R.id.tv_area));
        assertEquals("未绑定", text(verifiedNoPhone, R.id.tv_phone));
        assertEquals("已认证", text(verifiedNoPhone, R.id.tv_verify));
        verifiedNoPhone.findViewById(R.id.rr_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10028", clipboard.getText().toString());
        verifiedNoPhone.findViewById(R.id.rr_verify).performClick();
        assertNull(nextStarted());
        verifiedNoPhone.findViewById(R.id.rr_bind_phone).performClick();
        assertEquals(ViiMeBindPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());

        ViiMeUserInfoActivity unverified = open(loginAs("13900000009"));
        // A bound phone shows only its first three and last four digits.
        assertEquals("139****0009", text(unverified, R.id.tv_phone));
        assertEquals("未认证", text(unverified, R.id.tv_verify));
        // The value ends before its arrow, and with no arrow still inside the row's padding.
        assertTrue(unverified.findViewById(R.id.tv_verify).getRight() <= unverified.findViewById(R.id.img_verify_arrow).getLeft());
        View phoneRow = unverified.findViewById(R.id.rr_bind_phone);
        assertTrue(unverified.findViewById(R.id.tv_phone).getRight() <= phoneRow.getWidth() - phoneRow.getPaddingLeft());
        unverified.findViewById(R.id.rr_bind_phone).performClick();
        assertNull(nextStarted());
        unverified.findViewById(R.id.rr_verify).performClick();
        assertEquals(ViiMeVerificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumAvatarIsCroppedCompressedUploadedAndShown() throws Exception {
        long userId = loginAs("13900000001");
        // A 2000×1500 picture, wider than tall, so it has to be cropped to a square.
        picture("wide.png", 2000, 1500);
        ViiMeUserInfoActivity activity = open(userId);
        activity.findViewById(R.id.rr_avatar).performClick();
        ((SelectPhotoDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ll_photo).performClick();
        pick(0);
        UpFileDialog upload = (UpFileDialog) ShadowDialog.getLatestDialog();
        idleUntil(() -> !upload.isShowing());
        // The progress text reads 100% once the dialog closes after the upload.
        assertEquals("100%", ((TextView) upload.findViewById(R.id.tv_up_file_progress)).getText().toString());

        // Glide shows the new icon fitted to the view; the placeholder is smaller.
        ImageView avatar = activity.findViewById(R.id.img_avatae);
        // Waits for the loaded bitmap to be as wide as the view, which the smaller placeholder is
        // not.
        idleUntil(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == avatar.getWidth());
        String url = back(activity).getUserIcon();
        assertEquals(model(userId).getUserIcon(), url);
        BufferedImage icon = image(get(url));
        // The icon is stored as a 1280×1280 square.
        assertEquals(1280, icon.getWidth());
        assertEquals(1280, icon.getHeight());
        // The mask keeps the top four bits of each channel, so small shifts from compression still
        // match; a pixel near the left edge is still orange.
        assertEquals(Color.ORANGE.getRGB() & 0xF0F0F0, icon.getRGB(100, 640) & 0xF0F0F0);
    }

    @Test
    public void nicknameBirthdayAndAreaAreSavedThroughTheServerAndShown() {
        ViiMeUserInfoActivity activity = open(loginAs("13900000002"));
        activity.findViewById(R.id.rr_nick_name).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The nickname screen is started for a result with request code 101.
        assertEquals(101, request.requestCode);
        ViiMeModifyNickNameActivity nick = Robolectric.buildActivity(ViiMeModifyNickNameActivity.class,
                request.intent).setup().get();
        ((EditText) nick.findViewById(R.id.et_nick_name)).setText("小新");
        nick.findViewById(R.id.tv_save).performClick();
        idleUntil(nick::isFinishing);
        // The nickname screen's result is passed back by hand, as Android would on its return.
        shadowOf(activity).receiveResult(request.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("小新", text(activity, R.id.tv_nick_name));

        activity.findViewById(R.id.rr_birthday).performClick();
        Dialog birthday = ShadowDialog.getLatestDialog();
        ((DatePicker) birthday.findViewById(R.id.dp_birthday)).updateDate(2001, 2, 25);
        birthday.findViewById(R.id.tv_dialog_confirm).performClick();
        idleUntil(() -> text(activity, R.id.tv_birthday).equals("2001-03-25 白羊座"));

        activity.findViewById(R.id.rr_area).performClick();
        SelectAreaDialog area = (SelectAreaDialog) ShadowDialog.getLatestDialog();
        // setData picks the province, city and district in the dialog as if the user had chosen
        // them.
        area.setData("湖北省", "武汉市", "洪山区");
        area.findViewById(R.id.tv_dialog_confirm).performClick();
        idleUntil(() -> text(activity, R.id.tv_area).equals("湖北省武汉市洪山区"));

        UserInfoModel result = back(activity);
        assertEquals("小新", result.getNickName());
        assertEquals("2001-03-25", result.getBirthday());
        // The area choice is saved as the city code 420111.
        assertEquals(420111, result.getCityCode());
    }

    @Test
    public void refusalsShowTheirReasonAndChangeNothing() throws Exception {
        picture("small.png", 100, 100);
        // No loginAs here, so the upload is refused and the toast gives the reason.
        ViiMeUserInfoActivity activity = open(10028);
        activity.findViewById(R.id.rr_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_photo).performClick();
        pick(0);
        UpFileDialog upload = (UpFileDialog) ShadowDialog.getLatestDialog();
        idleUntil(() -> !upload.isShowing());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rr_nick_name).performClick();
        ViiMeModifyNickNameActivity nick = startedActivity(ViiMeModifyNickNameActivity.class);
        ((EditText) nick.findViewById(R.id.et_nick_name)).setText(" ");
        nick.findViewById(R.id.tv_save).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        // After both refusals the icon the caller gets is still the one the server holds.
        assertEquals(model(10028).getUserIcon(), back(activity).getUserIcon());
    }
}
