/*
 * Robolectric tests of the voice-match screen, each run against the test server: open logs one
 * user in, waits for its IM client to connect and builds the activity, then clicks drive the
 * screen while a second user acts through direct server calls. Assertions cover view visibility,
 * the shared TRTCCloud room, the server's pushes, MatchHelper's stored messages and the float
 * windows held by the window manager. open sets me, myToken and controller and must run first;
 * otherQueues sets other and otherToken, and pair needs the screen that open built. settle runs
 * after each click, so every assertion sees finished API calls and their main-thread callbacks.
 */
package com.dalvevio.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevio.AppTestBase;
import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.library.util.GsonUtils;
import com.dalvevio.library.util.SP;
import com.dalvevio.live.activity.ViiLiveUserReportActivity;
import com.dalvevio.match.view.ViiMatchFloatView;
import com.dalvevio.netty.client.bean.AudioMatchSuccessMessage;
import com.dalvevio.netty.server.ViiNettyClient;
import com.dalvevio.user.UserInfoHelp;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

public class MatchTest extends AppTestBase {

    /**
     * User ids returned by server.createUser; me is set by open and other by otherQueues, so a
     * test sees them only after those helpers ran.
     */
    private long me, other;
    private String myToken, otherToken;
    /**
     * Kept so a test can drive the first screen's lifecycle (pause, stop, destroy) after the
     * activity has finished itself.
     */
    private ActivityController<DalvevioMatchActivity> controller;

    /** Logs in a user of that sex with its IM client joined and opens the select view. */
    private DalvevioMatchActivity open(int sex) {
        // The token, id and user info are all stored before reconnect and before the activity is
        // built, so both start as this user.
        me = server.createUser("13900000001", "我", sex, "1995-06-12");
        myToken = server.login(me);
        SP.apply("dalvevio_loginToken", myToken);
        SP.apply("dalvevio_userId", me);
        UserInfoHelp.getInstance().setUserInfo(GsonUtils.fromJson(server.userInfo(me), UserInfoModel.class));
        ViiNettyClient.getInstance().reconnect();
        // Waits for the client to report connected, so the screen starts with the IM link up.
        idleUntil(() -> ViiNettyClient.getInstance().getConnectStatus());
        // setup runs create, start and resume, so the returned activity is on screen with its
        // views laid out.
        controller = Robolectric.buildActivity(DalvevioMatchActivity.class, DalvevioMatchActivity.createIntent(app(), 1)).setup();
        return controller.get();
    }

    /** Waits until every API call made so far is answered and its callback has run. */
    private static void settle() {
        // Answered calls alone are not enough: their callbacks may still be queued on the main
        // looper, which the next line drains.
        idleUntil(AppTestBase::callsAnswered);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(DalvevioMatchActivity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private static int visibility(DalvevioMatchActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Selects voice and has a second user queue: both are paired and this side enters the room. */
    private TRTCCloud pair(DalvevioMatchActivity a) {
        click(a, R.id.tv_voice_match);
        return otherQueues();
    }

    /** A second user queues: this side, waiting in the queue, is paired and enters the room. */
    private TRTCCloud otherQueues() {
        // Queues a second user through the server directly; since this side is already waiting,
        // the server pairs the two.
        other = server.createUser("13900000002", "小雨", 2, "1996-01-01");
        otherToken = server.login(other);
        server.call(otherToken, "match/audioMatch", "{}");
        // sharedInstance is the same TRTCCloud the app uses, so the test can watch its room state.
        TRTCCloud trtc = TRTCCloud.sharedInstance(app());
        idleUntil(trtc::isInRoom);
        settle();
        return trtc;
    }

    private static String chat(AudioMatchSuccessMessage m) {
        // Builds the body that audioReady and audioStop take, carrying the chatId of the pairing.
        return "{\"chatId\":\"" + m.chatId + "\"}";
    }

    private static List<ImageView> floatWindows() {
        // The shadow window manager lists every view added to it; float windows are told apart by
        // being ImageView roots, and every other root is filtered out.
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews().stream().filter(v -> v instanceof ImageView).map(v -> (ImageView) v).collect(Collectors.toList());
    }

    @Test
    public void voiceMatchPairsCallsAndHangsUpBackToSelection() {
        DalvevioMatchActivity a = open(2);
        // Sex 2 here, so the put-up buttons are offered while matching.
        click(a, R.id.tv_voice_match);
        assertEquals(View.VISIBLE, visibility(a, R.id.matching_view));
        assertEquals(View.GONE, visibility(a, R.id.match_view));
        click(a, R.id.tv_putup);
        assertEquals(View.VISIBLE, visibility(a, R.id.tv_cancel_putup));
        // Asks the server itself, so the test checks the put-up flag was stored and not only
        // shown.
        assertTrue(server.call(myToken, "match/getPutUp", "{}").contains("\"putUp\":true"));
        click(a, R.id.tv_cancel_putup);
        assertEquals(View.VISIBLE, visibility(a, R.id.tv_putup));
        assertTrue(server.call(myToken, "match/getPutUp", "{}").contains("\"putUp\":false"));

        TRTCCloud trtc = pair(a);
        AudioMatchSuccessMessage m = MatchHelper.getInstance().getMatchSuccessMessage();
        assertEquals(View.VISIBLE, visibility(a, R.id.matched_view));
        assertEquals("小雨", ((TextView) a.findViewById(R.id.tv_other_name)).getText().toString());
        // The room entered is the one named in the success message, whose tencentChatRoomId is a
        // numeric string.
        assertEquals(Integer.parseInt(m.tencentChatRoomId), trtc.getRoomId());
        assertTrue(trtc.isLocalAudioStarted());

        // this side's audioReady went out on entering: the other side's makes the call start
        server.call(otherToken, "match/audioReady", chat(m));
        // The other side got audioMatchStart once both sides had sent audioReady.
        assertTrue(server.pushes(other).stream().anyMatch(p -> p.contains("audioMatchStart")));
        TextView status = a.findViewById(R.id.tv_match_status);
        idleUntil(() -> "通话中".contentEquals(status.getText()));

        click(a, R.id.tv_report);
        Intent report = nextStarted();
        assertEquals(ViiLiveUserReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the other user's id as a String extra.
        assertEquals(String.valueOf(other), report.getStringExtra("userId"));

        server.call(otherToken, "match/audioStop", chat(m));
        // Once the other side stops, the status text changes but the screen stays in the matched
        // view until this side hangs up.
        idleUntil(() -> "对方已挂断".contentEquals(status.getText()));
        click(a, R.id.tv_hangup);
        assertEquals(View.VISIBLE, visibility(a, R.id.match_view));
        assertEquals(View.GONE, visibility(a, R.id.matched_view));
        assertFalse(trtc.isInRoom());
    }

    @Test
    public void fateOpensItsScreenSexOneCannotPutUpAndBackWhileMatchingAsksThenCancels() {
        DalvevioMatchActivity a = open(1);
        click(a, R.id.tv_fate);
        assertEquals(ViiFateActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(a, R.id.tv_voice_match);
        assertEquals(View.GONE, visibility(a, R.id.tv_putup));
        assertEquals(View.GONE, visibility(a, R.id.tv_cancel_putup));

        click(a, R.id.iv_back_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在匹配，确认要退出吗？", shadowOf(dialog).getMessage().toString());
        // Confirming does not finish the activity; it leaves the queue and returns to the
        // selection view.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, visibility(a, R.id.match_view));
        assertEquals(View.GONE, visibility(a, R.id.matching_view));
        // left the queue: a second user who queues now is not paired
        other = server.createUser("13900000002", "小雨", 2, "1996-01-01");
        server.call(server.login(other), "match/audioMatch", "{}");
        // No push at all reached this user, so the server no longer held it in the queue.
        assertTrue(server.pushes(me).isEmpty());
    }

    @Test
    public void backInCallWithoutOverlayPermissionEndsTheCall() {
        DalvevioMatchActivity a = open(2);
        TRTCCloud trtc = pair(a);
        click(a, R.id.iv_back_layout);
        // Back opens the system's overlay permission screen and ends everything: the room is left,
        // the other side is told to stop, the stored message is cleared and no float window is
        // added.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
        assertTrue(a.isFinishing());
        assertFalse(trtc.isInRoom());
        assertTrue(server.pushes(other).stream().anyMatch(p -> p.contains("audioMatchStop")));
        assertNull(MatchHelper.getInstance().getMatchSuccessMessage());
        assertTrue(floatWindows().isEmpty());
    }

    @Test
    public void backInCallWithOverlayPermissionGoesToFloatWindowThatFollowsTheApp() {
        // With overlay permission, back finishes the screen but keeps the call running in one
        // float window.
        ShadowSettings.setCanDrawOverlays(true);
        DalvevioMatchActivity a = open(2);
        TRTCCloud trtc = pair(a);
        click(a, R.id.iv_back_layout);
        assertTrue(a.isFinishing());
        assertTrue(trtc.isInRoom());
        assertEquals(1, floatWindows().size());

        // The window hides while no app activity is in the foreground and comes back when another
        // app activity is resumed.
        controller.pause().stop();
        assertTrue(floatWindows().isEmpty());
        Robolectric.buildActivity(ViiLiveUserReportActivity.class).setup();
        assertEquals(1, floatWindows().size());

        floatWindows().get(0).performClick();
        Intent call = nextStarted();
        // A tap on the window starts the match screen with currnetState 3, and that screen opens
        // straight into the matched view.
        assertEquals(3, call.getIntExtra("currnetState", 0));
        DalvevioMatchActivity reopened = Robolectric.buildActivity(DalvevioMatchActivity.class, call).setup().get();
        assertEquals(View.VISIBLE, visibility(reopened, R.id.matched_view));
        assertEquals("小雨", ((TextView) reopened.findViewById(R.id.tv_other_name)).getText().toString());
        // The reopened screen takes the call back from the float window, so the window is removed.
        assertTrue(floatWindows().isEmpty());
    }

    /**
     * After 收起 and 返回, a pairing goes on in the float window; reopened, the running call shows as it
     * stands; the other side's stop ends it when only the float window holds it.
     */
    @Test
    public void pairingAfterPutUpShowsTheFloatWindowWhoseCallKeepsRunningUntilTheOtherSideStops() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        DalvevioMatchActivity a = open(2);
        click(a, R.id.tv_voice_match);
        click(a, R.id.tv_putup);
        click(a, R.id.iv_back_layout);
        assertTrue(a.isFinishing());
        // The first screen is fully destroyed; a second activity keeps the app in the foreground
        // so the float window can show.
        controller.pause().stop().destroy();
        Robolectric.buildActivity(ViiLiveUserReportActivity.class).setup();

        // This side is still queued after put up and back, so the pairing lands with no match
        // screen open.
        TRTCCloud trtc = otherQueues();
        assertEquals(1, floatWindows().size());
        AudioMatchSuccessMessage m = MatchHelper.getInstance().getMatchSuccessMessage();
        server.call(otherToken, "match/audioReady", chat(m));
        // Waits until MatchHelper has stored the start message, which shows the call is running.
        idleUntil(() -> MatchHelper.getInstance().getMatchStartMessage() != null);
        // The object in TRTCCloud's params field is captured by reflection so the test can check
        // later that reopening did not replace it.
        Object params = field(TRTCCloud.class, "params").get(trtc);

        floatWindows().get(0).performClick();
        ActivityController<DalvevioMatchActivity> reopened = Robolectric.buildActivity(DalvevioMatchActivity.class, nextStarted()).setup();
        settle();
        assertEquals("通话中", ((TextView) reopened.get().findViewById(R.id.tv_match_status)).getText().toString());
        // Same params object: the reopened screen shows the call as it stands instead of entering
        // the room again.
        assertSame(params, field(TRTCCloud.class, "params").get(trtc));
        assertTrue(trtc.isInRoom());

        click(reopened.get(), R.id.iv_back_layout);
        reopened.pause().stop().destroy();
        assertEquals(1, floatWindows().size());
        server.call(otherToken, "match/audioStop", chat(m));
        // The other side's stop ends the call while only the float window holds it: the window
        // goes and the room is left.
        idleUntil(() -> floatWindows().isEmpty() && !trtc.isInRoom());
        assertFalse(trtc.isLocalAudioStarted());
        // With no call, bringing the app to the front adds no window.
        ViiMatchFloatView.getInstance().back2Front();
        assertTrue(floatWindows().isEmpty());
    }

    @Test
    public void audioRouteAndMuteActOnlyInACall() {
        // Before any call, both helper methods leave TRTC as it was: the route stays speaker and
        // audio is not muted.
        TRTCCloud trtc = TRTCCloud.sharedInstance(app());
        MatchHelper.getInstance().setAudioRoute(false);
        MatchHelper.getInstance().muteLocalAudio(true);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER, trtc.getAudioRoute());
        assertFalse(trtc.isLocalAudioMuted());

        pair(open(2));
        // Once the call starts, the route is the earpiece; setAudioRoute(true) picks speaker and
        // false picks earpiece.
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, trtc.getAudioRoute());
        MatchHelper.getInstance().setAudioRoute(true);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER, trtc.getAudioRoute());
        MatchHelper.getInstance().setAudioRoute(false);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, trtc.getAudioRoute());
        MatchHelper.getInstance().muteLocalAudio(true);
        assertTrue(trtc.isLocalAudioMuted());
    }
}
