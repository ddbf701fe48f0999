/*
 * Drives each Flutter host screen and fragment by sending it method calls as if from Dart through
 * its engine's DartExecutor. Each test then checks what the host answers, what it sends back to
 * Dart and which activity it starts. Channel names are dalvevio.flutter plus a short name, so
 * tests pass only the suffix. A host pushes its route and arguments on the router channel only
 * after Dart's loaded lifecycle call, so loadedPushes makes that call before reading them. Login
 * gating reacts to a session stored with loginAs even after the host was built.
 */
package com.dalvevio.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvevio.AppTestBase;
import com.dalvevio.bean.LoginModel;
import com.dalvevio.liveguo.R;
import com.dalvevio.liveguo.ViiFillLoginInfoActivity;
import com.dalvevio.liveguo.ViiMainActivity;
import com.dalvevio.login.DalvevioLogin;
import com.dalvevio.login.ViiLoginActivity;
import com.dalvevio.match.ViiFateActivity;
import com.dalvevio.message.ViiFlutterActivity;
import com.dalvevio.message.fragment.ViiDialogBoxFlutterActivity;
import com.dalvevio.near.ViiUserSpaceFlutterActivity;
import com.dalvevio.near.fragment.ViiFateFlutterFragment;
import com.dalvevio.user.activity.ViiGiftActivity;
import com.dalvevio.user.activity.ViiMeMyFollowActivity;
import com.dalvevio.user.activity.ViiMeSettingActivity;
import com.dalvevio.user.fragment.ViiMeFlutterFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlutterHostsTest extends AppTestBase {

    /**
     * Returns the host's reply record, whose answered, value and notImplemented fields tell a
     * handled call, its result and an unknown method apart.
     */
    private static DartExecutor.Reply dart(FlutterEngine engine, String channel, String method, Object args) {
        return engine.getDartExecutor().callFromDart("dalvevio.flutter." + channel, method, args);
    }

    /**
     * Only the latest message matters to callers. With nothing sent, get(-1) throws
     * IndexOutOfBoundsException, which fails the test.
     */
    private static DartExecutor.Sent lastSent(FlutterEngine engine) {
        List<DartExecutor.Sent> sent = engine.getDartExecutor().getSentToDart();
        return sent.get(sent.size() - 1);
    }

    /**
     * The push must be the very last message sent right after the loaded call. The returned map
     * holds the arguments the route was pushed with.
     */
    private static Map<?, ?> loadedPushes(FlutterEngine engine, String route) {
        assertTrue(dart(engine, "lifecycle", "loaded", null).answered);
        DartExecutor.Sent push = lastSent(engine);
        assertEquals("dalvevio.flutter.router", push.channel);
        assertEquals(route, push.method);
        return (Map<?, ?>) push.arguments;
    }

    /**
     * The type number alone picks the screen. For example, 6004 starts the settings screen, and
     * 6010 starts the gift screen, but only with a session.
     */
    private static void open(FlutterEngine engine, int type) {
        dart(engine, "navigator", "open", Collections.singletonMap("type", type));
    }

    /**
     * findFirst().get() throws NoSuchElementException when the main screen holds no such fragment,
     * so callers click the fate tab and idle first.
     */
    private static ViiFateFlutterFragment fate(ViiMainActivity main) {
        return (ViiFateFlutterFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ViiFateFlutterFragment).findFirst().get();
    }

    /**
     * Two fragment classes share the simple name ViiFateFlutterFragment. This one is the match
     * package's, found in ViiFateActivity's fl_fate_container, hence the fully qualified cast.
     */
    private static FlutterEngine matchFate() {
        ViiFateActivity host = Robolectric.buildActivity(ViiFateActivity.class).setup().get();
        return ((com.dalvevio.match.ViiFateFlutterFragment) host.getSupportFragmentManager()
                .findFragmentById(com.dalvevio.match.R.id.fl_fate_container)).getFlutterEngine();
    }

    /**
     * Throws NullPointerException when nothing was started, which fails the test as plainly as a
     * wrong class would.
     */
    private static String started() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void fillInfoPushesTheLoginModelAndOpensMainWhenCompleted() {
        // Logging in on the stub server with the SMS code it just issued yields the LoginModel
        // that fill-info is given as its login_model extra.
        server.call(null, "user/sendSmsCode", "{\"phone\":\"13900000009\",\"type\":1}");
        String answer = server.call(null, "auth/login",
                "{\"phone\":\"13900000009\",\"code\":\"" + server.lastSmsCode("13900000009") + "\"}");
        LoginModel model = new Gson().fromJson(JsonParser.parseString(answer).getAsJsonObject().get("data"), LoginModel.class);
        ActivityController<ViiFillLoginInfoActivity> controller = Robolectric.buildActivity(ViiFillLoginInfoActivity.class,
                new Intent(app(), ViiFillLoginInfoActivity.class).putExtra("login_model", model)).setup();
        FlutterEngine engine = controller.get().getFlutterEngine();
        // setup() resumes once and pause().resume() resumes a second time, so viewWillAppear must
        // reach Dart on every resume: two in all.
        controller.pause().resume();
        assertEquals(2, engine.getDartExecutor().getSentToDart().stream().filter(sent ->
                sent.channel.equals("dalvevio.flutter.navigator") && sent.method.equals("viewWillAppear")).count());

        Map<?, ?> pushed = loadedPushes(engine, "/login/perfect_info");
        assertEquals(model.getToken(), pushed.get("token"));
        assertEquals(model.getUserId(), pushed.get("userId"));
        assertEquals(1, pushed.get("isFillUserInfo"));

        // Dart's loginCompleted both starts the main screen and finishes fill-info.
        dart(engine, "business", "loginCompleted", null);
        assertEquals(ViiMainActivity.class.getName(), started());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void ioChannelAnswersInEveryHost() {
        // A session is stored first so that getUserInfo later has a token to return.
        loginAs("13900000103");
        ViiMainActivity main = Robolectric.buildActivity(ViiMainActivity.class).setup().get();
        // The fate and space tab clicks add the Flutter fragments read below, and idling lets
        // their fragment transactions run.
        main.findViewById(R.id.main_tab_fate).performClick();
        main.findViewById(R.id.main_tab_space).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<FlutterEngine> engines = new ArrayList<>();
        engines.add(fate(main).getFlutterEngine());
        engines.add(((ViiMeFlutterFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ViiMeFlutterFragment).findFirst().get()).getFlutterEngine());
        // Engine order matters. Index 3 is the fill-info host, built here without a login_model
        // extra, and the code after the loop reuses it.
        engines.add(matchFate());
        for (Class<? extends FlutterActivity> host : List.of(ViiFillLoginInfoActivity.class,
                ViiUserSpaceFlutterActivity.class, ViiDialogBoxFlutterActivity.class, ViiFlutterActivity.class)) {
            engines.add(Robolectric.buildActivity(host).setup().get().getFlutterEngine());
        }
        for (FlutterEngine engine : engines) {
            // Keys are copied in the map's own iteration order. Comparing that list with a sorted
            // copy checks that client info comes back with its keys in sorted order.
            List<String> keys = new ArrayList<>(((Map<String, ?>) dart(engine, "io", "getClientInfo", null).value).keySet());
            assertTrue(keys.contains("platform"));
            List<String> sorted = new ArrayList<>(keys);
            Collections.sort(sorted);
            assertEquals(sorted, keys);
            // Every host answers the same io calls. md5 of abc gives the fixed hex string,
            // isReleaseEnvironment answers the string 1, an unknown method is reported as not
            // implemented, and opening type 0 is still answered.
            assertEquals("900150983cd24fb0d6963f7d28e17f72", dart(engine, "io", "md5", "abc").value);
            assertEquals("1", dart(engine, "io", "isReleaseEnvironment", null).value);
            assertTrue(dart(engine, "io", "nothing", null).notImplemented);
            assertTrue(dart(engine, "navigator", "open", Collections.singletonMap("type", 0)).answered);
        }
        FlutterEngine fillInfo = engines.get(3);
        // Only fill-info is checked for getDefaultSex, which answers 1, and for getUserInfo, whose
        // token equals the one loginAs stored.
        assertEquals(1, dart(fillInfo, "io", "getDefaultSex", null).value);
        assertEquals(DalvevioLogin.getToken(), ((Map<?, ?>) dart(fillInfo, "io", "getUserInfo", null).value).get("token"));
    }

    @Test
    public void fateHomeTabOpensScreensWithLoginGatingAndCloses() {
        ViiMainActivity main = Robolectric.buildActivity(ViiMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_fate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FlutterEngine engine = fate(main).getFlutterEngine();
        // Nobody is logged in yet, so this test sees the gating both ways on the same engine.
        assertEquals("/match/home_fate", engine.getNavigationChannel().getInitialRoute());

        // 6004 opens settings with no session, while 6005 sends the user to login first.
        open(engine, 6004);
        assertEquals(ViiMeSettingActivity.class.getName(), started());
        open(engine, 6005);
        assertEquals(ViiLoginActivity.class.getName(), started());

        loginAs("13900000103");
        // After loginAs, 6005 opens the follow list with isFollow true. 6006 opens it with
        // isFollow false, read with a default of true so a missing extra would fail.
        open(engine, 6005);
        Intent follows = nextStarted();
        assertEquals(ViiMeMyFollowActivity.class.getName(), follows.getComponent().getClassName());
        assertTrue(follows.getBooleanExtra("isFollow", false));
        open(engine, 6006);
        assertFalse(nextStarted().getBooleanExtra("isFollow", true));
        open(engine, 6010);
        assertEquals(ViiGiftActivity.class.getName(), started());

        // Closing from Dart finishes the whole main activity that hosts the fragment.
        dart(engine, "navigator", "close", null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void matchFateInitialRouteAndLoginGating() {
        // The match fate host starts on its own route and gates 6010 but not 6004, the same as the
        // fate tab.
        FlutterEngine engine = matchFate();
        assertEquals("/match/fate", engine.getNavigationChannel().getInitialRoute());
        open(engine, 6010);
        assertEquals(ViiLoginActivity.class.getName(), started());
        open(engine, 6004);
        assertEquals(ViiMeSettingActivity.class.getName(), started());
        loginAs("13900000103");
        open(engine, 6010);
        assertEquals(ViiGiftActivity.class.getName(), started());
    }

    @Test
    public void userSpaceAndDialogBoxPushTheirRoutesWithTheIds() {
        FlutterEngine space = Robolectric.buildActivity(ViiUserSpaceFlutterActivity.class,
                new Intent(app(), ViiUserSpaceFlutterActivity.class).putExtra("user_id", 10002L)).setup().get().getFlutterEngine();
        // The long user_id extra comes back as the Long userId argument.
        assertEquals(10002L, loadedPushes(space, "/space/user").get("userId"));

        FlutterEngine box = Robolectric.buildActivity(ViiDialogBoxFlutterActivity.class,
                new Intent(app(), ViiDialogBoxFlutterActivity.class).putExtra("group_id", 5).putExtra("toUserId", 10002))
                .setup().get().getFlutterEngine();
        // group_id and toUserId are put as int extras but pushed as Long values. assertEquals on
        // boxed numbers treats Integer and Long as unequal, so 5L and 10002L check the widening.
        Map<?, ?> ids = loadedPushes(box, "/private_chat/dialog_box");
        assertEquals(5L, ids.get("groupId"));
        assertEquals(10002L, ids.get("toUserId"));
    }

    @Test
    public void helloOpensTheHelloPageThatCloses() {
        ViiMainActivity main = Robolectric.buildActivity(ViiMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // tv_hello exists only once the message tab's view is made, hence the click and idle
        // before it.
        main.findViewById(R.id.tv_hello).performClick();
        ViiFlutterActivity hello = startedActivity(ViiFlutterActivity.class);
        assertEquals("/private_chat/hello", hello.getFlutterEngine().getNavigationChannel().getInitialRoute());
        // Close finishes this hosting activity itself.
        dart(hello.getFlutterEngine(), "navigator", "close", null);
        assertTrue(hello.isFinishing());
    }
}
