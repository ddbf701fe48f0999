/*
 * Tests of the start flow and shared base behaviour. The splash countdown goes to pre-login or
 * main depending on the stored session, and skip leaves at once with no second start. BaseActivity
 * toasts from a thread without a Looper and shows the soft keyboard. A refused permission brings a
 * dialog that opens the app's settings or quits. The pre-login screen offers login or browsing.
 * DalvevioLogin's state and the UserModule calls are exercised before and after a login.
 */
package com.dalvevio.liveguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.dalvevio.AppTestBase;
import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.library.module.ModuleMaster;
import com.dalvevio.library.module.UserModule;
import com.dalvevio.login.DalvevioLogin;
import com.dalvevio.login.ViiLoginActivity;
import com.dalvevio.user.activity.ViiGiftActivity;
import com.dalvevio.user.activity.ViiLiveAnchorCenterActivity;
import com.dalvevio.user.activity.ViiMeModifyNickNameActivity;
import com.dalvevio.user.activity.ViiMeUserInfoActivity;
import com.dalvevio.user.activity.ViiMeYouthInputPasswordActivity;
import com.dalvevio.user.activity.ViiMeYouthModeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends AppTestBase {

    /**
     * The five runtime permissions splash asks for. Tests not about the permission flow grant them
     * so splash goes straight to its countdown.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    private ViiSplashActivity splash() {
        // Each call builds a new splash. The countdown test uses it twice so the second run reads
        // the session stored in between.
        return Robolectric.buildActivity(ViiSplashActivity.class).setup().get();
    }

    @Test
    public void countdownGoesToPreLoginWhenLoggedOutAndToMainWithAToken() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        ViiSplashActivity splash = splash();
        assertNull(nextStarted());
        // Three simulated seconds run the countdown out. With no session splash finishes and has
        // started pre-login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        startedActivity(ViiPreLoginActivity.class);

        // loginAs stores a session, so a second splash's countdown starts main instead.
        loginAs("13900000101");
        splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ViiMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void skipLeavesAtOnceAndOnlyOnce() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        ViiSplashActivity splash = splash();
        splash.findViewById(R.id.sb_skip).performClick();
        assertEquals(ViiPreLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Running the countdown's time after skip starts nothing further, so leaving happens only
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted());
    }

    /** A toast asked for on a thread without a Looper shows and lets it go on; the keyboard shows for the field. */
    @Test
    public void baseScreenToastsFromAnyThreadAndShowsTheKeyboard() throws Exception {
        // Nulls the static fields named toast and toastCenter through reflection, so nothing left
        // by earlier tests carries into the toast count.
        setStatic(BaseActivity.class, "toast", null);
        setStatic(BaseActivity.class, "toastCenter", null);
        ViiMeModifyNickNameActivity screen = Robolectric.buildActivity(ViiMeModifyNickNameActivity.class).setup().get();
        Thread worker = new Thread(() -> {
            screen.showToast("甲");
            screen.showToastCenter("乙");
        });
        worker.start();
        // The bounded join and the isAlive check show both calls returned on the worker rather
        // than blocking.
        worker.join(5000);
        assertFalse(worker.isAlive());
        // Idling the main looper lets the toasts be shown. The count of 2 and latest text 乙 show
        // both calls produced a toast, in order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("乙", ShadowToast.getTextOfLatestToast());

        // Robolectric hands the focused view to the activity through its shadow.
        shadowOf(screen).setCurrentFocus(screen.findViewById(com.dalvevio.user.R.id.et_nick_name));
        // showSoftInput acts on the focused view set through the shadow above.
        screen.showSoftInput();
        assertTrue(shadowOf((InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void refusedPermissionShowsHelpDialogThatQuitsOrOpensSettings() {
        ActivityController<ViiSplashActivity> controller = Robolectric.buildActivity(ViiSplashActivity.class).setup();
        ViiSplashActivity splash = controller.get();
        // With no permissions granted, splash asks for them during setup. A null request would
        // mean it never asked.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        // The result array matches the requested permissions in length and marks every one as
        // denied.
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens this app's details page in the system settings, addressed as
        // package:com.dalvevio.liveguo.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalvevio.liveguo", settings.getDataString());
        // After three more simulated seconds splash is still open, so the countdown does not take
        // the user away while permissions are refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isFinishing());

        // The negative button quits by finishing splash.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void preLoginOffersLoginOrBrowsing() {
        ViiPreLoginActivity preLogin = Robolectric.buildActivity(ViiPreLoginActivity.class).setup().get();
        // The login button starts the login screen. The browse button starts main and also
        // finishes pre-login.
        preLogin.findViewById(R.id.tv_prelogin_login).performClick();
        assertEquals(ViiLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        preLogin.findViewById(R.id.tv_prelogin_look).performClick();
        assertEquals(ViiMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(preLogin.isFinishing());
    }

    @Test
    public void loginStateAndUserModuleCalls() {
        // Logged-out defaults: no login, no model, sex 1, privacy status false.
        assertFalse(DalvevioLogin.isLogin());
        assertNull(DalvevioLogin.getLoginModel());
        assertEquals(1, DalvevioLogin.getGeneralSex());
        assertFalse(DalvevioLogin.isPrivacyStatus());
        // Privacy status follows the first-enter flag: setting it true makes isPrivacyStatus true.
        DalvevioLogin.setIsFirstEnter(true);
        assertTrue(DalvevioLogin.isPrivacyStatus());

        // loginAs returns the new session's user id, which DalvevioLogin then reports, along with
        // the model's token matching its own.
        long userId = loginAs("13900000102");
        assertTrue(DalvevioLogin.isLogin());
        assertEquals(userId, DalvevioLogin.getUserId());
        assertEquals(DalvevioLogin.getToken(), DalvevioLogin.getLoginModel().getToken());
        assertTrue(ModuleMaster.getInstance().getLoginModule().isLogin(app()));

        UserModule userModule = ModuleMaster.getInstance().getUserModule();
        // The host is only an Activity to start screens from.
        Activity host = Robolectric.buildActivity(ViiGiftActivity.class).setup().get();
        UserInfoModel info = new UserInfoModel();
        info.setNickName("小明");
        userModule.setUserInfo(info);
        assertEquals("小明", userModule.getUserInfo().getNickName());
        // The edit screen gets the user info set just before as a parcelable extra named userInfo,
        // so its nick name 小明 arrives with it.
        userModule.goUserInfoEditActivity(host);
        Intent edit = nextStarted();
        assertEquals(ViiMeUserInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("小明", ((UserInfoModel) edit.getParcelableExtra("userInfo")).getNickName());
        userModule.goProtection(host);
        assertEquals(ViiMeYouthModeActivity.class.getName(), nextStarted().getComponent().getClassName());
        userModule.goExitProtection(host);
        assertEquals(ViiMeYouthInputPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        userModule.goAnchorCenterActivity(host);
        assertEquals(ViiLiveAnchorCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
