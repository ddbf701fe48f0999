package com.dalvevio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dalvevio.AppTestBase;
import com.dalvevio.bean.event.HomeBackEvent;
import com.dalvevio.library.R;
import com.dalvevio.library.module.ModuleMaster;
import com.dalvevio.library.module.VerificationModule;
import com.dalvevio.live.activity.ViiLiveUserReportActivity;
import com.dalvevio.liveguo.ViiMainActivity;
import com.dalvevio.liveguo.ViiSplashActivity;
import com.dalvevio.user.activity.ViiMeBindPhoneActivity;
import com.dalvevio.user.activity.ViiMeVerificationActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LiveTest extends AppTestBase {

    private static Intent link(String uri) {
        // Builds the link as a browser would send it: ACTION_VIEW with the BROWSABLE category and
        // the URI as data.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    private static String extras(Activity screen) {
        // The text view id comes from the library's R class, and it is read on both the player and
        // the report screen.
        return ((TextView) screen.findViewById(R.id.fl_tv_extras)).getText().toString();
    }

    @Test
    public void liveLinkOpensTheAnchorsRoomAndALinkWithoutAnchorNone() {
        // Granting these permissions up front keeps splash from stopping at its permission
        // request, so it goes on to handle the link.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        Intent view = link("dalvevio://live?anchorId=7");
        // Checks the manifest's intent filter routes this link to the splash screen.
        assertEquals(ViiSplashActivity.class.getName(),
                app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The same link, made explicit with setClass, is handed to splash so it sees the link's
        // data.
        Robolectric.buildActivity(ViiSplashActivity.class, view.setClass(app(), ViiSplashActivity.class)).setup();
        // Splash reads anchorId=7 from the link and starts the player, which shows it as 主播ID：7.
        assertEquals("主播ID：7", extras(startedActivity(ViiLivePlayerActivity.class)));

        // A link carrying room but no anchorId leads splash to start no screen at all.
        Robolectric.buildActivity(ViiSplashActivity.class,
                link("dalvevio://live?room=7").setClass(app(), ViiSplashActivity.class)).setup();
        assertNull(nextStarted());
    }

    @Test
    public void homeBackOpensMainAndModulesOpenTheirScreens() {
        // Some subscriber on the default bus reacts to this event by starting the main screen.
        EventBus.getDefault().post(new HomeBackEvent());
        Intent main = nextStarted();
        assertEquals(ViiMainActivity.class.getName(), main.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_NEW_TASK checks just that bit, whatever other flags the
        // intent carries.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The host is only an Activity to start screens from.
        Activity host = Robolectric.buildActivity(ViiMeVerificationActivity.class).setup().get();
        VerificationModule verification = ModuleMaster.getInstance().getVerificationModule();
        verification.goVerification(host);
        assertEquals(ViiMeVerificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        verification.goBindPhone(host);
        assertEquals(ViiMeBindPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());

        Activity report = Robolectric.buildActivity(ViiLiveUserReportActivity.class,
                ViiLiveUserReportActivity.createIntent(app(), "10002")).setup().get();
        assertEquals("userId：10002", extras(report));
    }
}
