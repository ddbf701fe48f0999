/*
 * Robolectric tests of the IM push path, run against the test server from AppTestBase. chat plays
 * a second user over a raw socket and returns only after the server has handled the chat. listen
 * collects the app's ChatMessage broadcasts, and forwarded reads what a dialog box sent to Dart.
 * Each test logs in with its own phone number, drives screens through their lifecycle and polls
 * with idleUntil. All of the tests share the one client taken from ViiNettyClient.getInstance.
 */
package com.dalvevio.netty;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalvevio.AppTestBase;
import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.MessageApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.MessagePrivateChatModel;
import com.dalvevio.library.util.ConstantUtil;
import com.dalvevio.liveguo.R;
import com.dalvevio.liveguo.ViiMainActivity;
import com.dalvevio.message.fragment.ViiDialogBoxFlutterActivity;
import com.dalvevio.message.fragment.ViiMessageFragmentManager;
import com.dalvevio.netty.client.bean.ChatMessage;
import com.dalvevio.netty.server.NettyBroadcastManager;
import com.dalvevio.netty.server.ViiNettyClient;
import com.dalvevio.user.activity.ViiMeSettingActivity;
import com.google.gson.Gson;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ImTest extends AppTestBase {

    private static final ViiNettyClient client = ViiNettyClient.getInstance();

    /** Sends a chat as that user through the IM socket and returns once the server has handled it. */
    public static void chat(long from, long to, String content) throws Exception {
        try (Socket s = new Socket(ConstantUtil.IM_HOST, ConstantUtil.IM_PORT)) {
            Writer out = new OutputStreamWriter(s.getOutputStream(), UTF_8);
            // Three newline-separated commands go out in order: join with a token for user from,
            // the chat with groupId 0, then a ping. content is inserted as it is, so it must hold
            // no quote, backslash or line break.
            out.write("{\"cmd\":\"join\",\"token\":\"" + server.login(from) + "\"}\n{\"cmd\":\"chat\",\"toUserId\":" + to
                    + ",\"groupId\":0,\"content\":\"" + content + "\"}\n{\"cmd\":\"ping\"}\n");
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
            // The ping went last, so a line holding pong means the join and the chat were answered
            // first. Any line holding error fails the test, with that line as the message. If the
            // socket closes before a pong, readLine gives null and the loop throws.
            for (String line = in.readLine(); !line.contains("pong"); line = in.readLine()) {
                assertFalse(line, line.contains("error"));
            }
        }
    }

    private static List<ChatMessage> listen() {
        List<ChatMessage> got = new ArrayList<>();
        // The list fills later, as CMD_ACTION_CHAT broadcasts are delivered, so callers poll it
        // with idleUntil or check it after settle. The receiver is not removed here.
        NettyBroadcastManager.getInstance().addAction(app(), new String[]{"CMD_ACTION_CHAT"}, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getParcelableExtra("CMD_DATA"));
            }
        });
        return got;
    }

    /** What the dialog box sent to Dart as "private_chat" on the im channel. */
    private static List<String> forwarded(ViiDialogBoxFlutterActivity box) {
        List<String> chats = new ArrayList<>();
        for (DartExecutor.Sent sent : box.getFlutterEngine().getDartExecutor().getSentToDart()) {
            // The arguments of private_chat calls on this channel are taken as a chat's JSON
            // string.
            if ("dalvevio.flutter.im".equals(sent.channel) && "private_chat".equals(sent.method)) {
                chats.add((String) sent.arguments);
            }
        }
        return chats;
    }

    /** Gives a push or connection that should not come the time to arrive. */
    private static void settle() throws InterruptedException {
        // This is for tests that check that something did not happen, where there is no event to
        // wait for: it waits a fixed 300 ms of real time, then calls idleUntil with a condition
        // that already holds.
        Thread.sleep(300);
        idleUntil(() -> true);
    }

    private static long connectedAs(String phone) {
        long me = loginAs(phone);
        // Reconnects after the login so that the connection belongs to the user just logged in,
        // and returns that user's id once getConnectStatus is true.
        client.reconnect();
        idleUntil(client::getConnectStatus);
        return me;
    }

    @Test
    public void comingToTheFrontReconnectsADroppedConnection() {
        loginAs("13800000101");
        ActivityController<ViiMeSettingActivity> screen = Robolectric.buildActivity(ViiMeSettingActivity.class).setup();
        idleUntil(client::getConnectStatus);
        screen.pause().stop();
        // Resetting the server and logging in again while the screen is stopped drops the
        // connection. Seeing it go down first means the last wait proves that resuming the screen
        // reconnected it.
        server.reset();
        loginAs("13800000101");
        idleUntil(() -> !client.getConnectStatus());
        screen.restart().resume();
        idleUntil(client::getConnectStatus);
    }

    @Test
    public void afterLogoutNoPushArrivesAndTheFrontStaysDisconnected() throws Exception {
        long me = connectedAs("13800000102");
        ActivityController<ViiMeSettingActivity> screen = Robolectric.buildActivity(ViiMeSettingActivity.class).setup();
        List<ChatMessage> got = listen();
        screen.get().findViewById(R.id.tv_logout).performClick();
        // The chat is sent after logout, so this push must not reach the app. The restart and
        // resume then check that coming to the front does not reconnect.
        chat(10002, me, "还在吗");
        screen.pause().stop();
        screen.restart().resume();
        settle();
        assertTrue(got.isEmpty());
        assertFalse(client.getConnectStatus());
    }

    @Test
    public void chatFromAnotherUserIsBroadcastAndListedInSessions() throws Exception {
        long me = connectedAs("13800000103");
        List<ChatMessage> got = listen();
        chat(10002, me, "你好呀");
        idleUntil(() -> !got.isEmpty());
        ChatMessage message = got.get(0);
        assertEquals(10002, message.fromUserId);
        assertEquals(me, message.toUserId);
        assertEquals("你好呀", message.content);
        List<MessagePrivateChatModel> list = new ArrayList<>();
        MessageApi.getImSessionList(1, 1, 20, new ApiCallBack<MessagePrivateChatModel>() {
            @Override
            public void apiSuccess(ViiApiResponse<MessagePrivateChatModel> response) {
                list.add(response.data);
            }

            @Override
            public void apiFailed(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        idleUntil(() -> !list.isEmpty());
        // The first session must be the pushed chat's: it has the same groupId, and its toUserId
        // names the other party, user 10002, rather than the logged-in user.
        MessagePrivateChatModel.ItemsBean session = list.get(0).items.get(0);
        assertEquals(message.groupId, session.groupId);
        assertEquals(10002, session.toUserId);
        assertEquals("你好呀", session.content);
    }

    @Test
    public void chatPushRaisesTheMessagesTabDotAndTheDialogBoxForwardsItToDart() throws Exception {
        long me = connectedAs("13800000104");
        ViiMainActivity main = Robolectric.buildActivity(ViiMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        idleUntil(() -> main.findViewById(R.id.tv_red_chat) != null);
        // The tab adds the chat list in the step it starts listening: the list is taken out to
        // reach the state before it is added (as MessagesTest does).
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ViiMessageFragmentManager) {
                FragmentManager children = tab.getChildFragmentManager();
                children.beginTransaction().remove(children.getFragments().get(0)).commitNow();
            }
        }
        ViiDialogBoxFlutterActivity box = Robolectric.buildActivity(ViiDialogBoxFlutterActivity.class).setup().get();
        chat(10002, me, "第一句");
        idleUntil(() -> !forwarded(box).isEmpty());
        // This is checked after Dart got the chat, by which time the push has already reached the
        // app.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_red_chat).getVisibility());
        ChatMessage message = new Gson().fromJson(forwarded(box).get(0), ChatMessage.class);
        assertEquals(10002, message.fromUserId);
        assertEquals("第一句", message.content);
    }

    @Test
    public void aLaterScreenClosingLeavesAnEarlierOneReceivingTheSameAction() throws Exception {
        long me = connectedAs("13800000105");
        ViiDialogBoxFlutterActivity first = Robolectric.buildActivity(ViiDialogBoxFlutterActivity.class).setup().get();
        // The wait ends only when the first box has forwarded exactly one chat, so destroying the
        // later box must leave the earlier one receiving the action.
        Robolectric.buildActivity(ViiDialogBoxFlutterActivity.class).setup().pause().stop().destroy();
        chat(10002, me, "第二句");
        idleUntil(() -> forwarded(first).size() == 1);
    }
}
