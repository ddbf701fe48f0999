/*
 * Tests the message tab: switching between the private chat list and the system list, the red dot
 * raised by chat pushes, paging of the lists from the stub server, and the screens their rows
 * open. openMessagesTab logs in as seeded user 10001 and keeps the shown tab page in messages.
 * child, click and state read that field, so it must run before them. row is shared with
 * MeAndFollowsTest.
 */
package com.dalvevio.lists;

import static com.dalvevio.lists.PeopleListTest.colour;
import static com.dalvevio.lists.PeopleListTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevio.AppTestBase;
import com.dalvevio.bean.MessageHomeModel;
import com.dalvevio.liveguo.R;
import com.dalvevio.liveguo.ViiMainActivity;
import com.dalvevio.message.activity.ViiMessageSystemActivity;
import com.dalvevio.message.fragment.ViiDialogBoxFlutterActivity;
import com.dalvevio.message.fragment.ViiMessageFragmentManager;
import com.dalvevio.message.fragment.ViiPrivateChatMessageFragment;
import com.dalvevio.message.fragment.ViiSystemMessageFragment;
import com.dalvevio.netty.client.bean.ChatMessage;
import com.dalvevio.netty.server.NettyBroadcastManager;
import com.dalvevio.user.activity.ViiMeSettlementProtocoltActivity;
import com.dalvevio.netty.ImTest;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MessagesTest extends AppTestBase {

    /**
     * The colours the state string expects for the chosen and the unchosen word.
     */
    private static final int ON = Color.rgb(251, 67, 105), OFF = Color.rgb(102, 102, 102);
    private ViiMessageFragmentManager messages;

    private void openMessagesTab() {
        loginAs(10001L);
        ViiMainActivity main = Robolectric.buildActivity(ViiMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        messages = (ViiMessageFragmentManager) MainTabsTest.shownTab(main);
    }

    /**
     * Returns null when the manager holds no list of that type, as in the red dot test after
     * removal.
     */
    private <T extends Fragment> T child(Class<T> type) {
        for (Fragment f : messages.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The row's view once the list has laid it out. */
    static View row(RecyclerView rv, int position) {
        // A row outside the laid-out range has no holder until the list binds it, so this waits,
        // and idleUntil fails after its timeout if the row never appears.
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int id) {
        messages.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the chat list and the system list are hidden, then the two words' colours. */
    private String state() {
        // For example, after choosing system the string is true false, then OFF and ON: the chat
        // list hidden and the system word coloured.
        View v = messages.getView();
        return child(ViiPrivateChatMessageFragment.class).isHidden() + " " + child(ViiSystemMessageFragment.class).isHidden()
                + " " + colour(v, R.id.tv_private_chat) + " " + colour(v, R.id.tv_system);
    }

    @Test
    public void switchingPrivateChatAndSystemRecoloursWordsAndSwapsLists() {
        openMessagesTab();
        // The tab's view is made again while the fragment stays.
        messages.getFragmentManager().beginTransaction().detach(messages).commitNow();
        messages.getFragmentManager().beginTransaction().attach(messages).commitNow();
        // Clicks must still work on the remade view.
        click(R.id.tv_system);
        assertEquals("true false " + OFF + " " + ON, state());
        click(R.id.tv_private_chat);
        assertEquals("false true " + ON + " " + OFF, state());

        click(R.id.tv_hello);
        // The hello word starts a screen with its route as a string extra.
        assertEquals("/private_chat/hello", nextStarted().getStringExtra("route"));
    }

    /**
     * The manager adds the chat list in the same step as it starts listening, so the list is
     * taken out here to reach the state before it is added.
     */
    @Test
    public void chatPushRaisesRedDotOnlyBeforeTheChatListIsAddedAndLoadingClearsIt() {
        openMessagesTab();
        View dot = messages.getView().findViewById(R.id.tv_red_chat);
        // With the chat list present, the push leaves the dot hidden.
        NettyBroadcastManager.getInstance().sendMessage("CMD_ACTION_CHAT", new ChatMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());

        messages.getChildFragmentManager().beginTransaction().remove(child(ViiPrivateChatMessageFragment.class)).commitNow();
        NettyBroadcastManager.getInstance().sendMessage("CMD_ACTION_CHAT", new ChatMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Choosing private chat adds the list again and hides the dot.
        click(R.id.tv_private_chat);
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void chatListFirstOpenPagesTwentyFortyFortyFive() throws Exception {
        // A fresh user gets 45 chat sessions, one per new sender, so the pages arrive as 20, then
        // 40, then a last 5.
        long me = loginAs("13900000201");
        for (int i = 0; i < 45; i++) {
            ImTest.chat(server.createUser(null, "发送者" + i, 1, ""), me, "你好");
        }
        ViiMainActivity main = Robolectric.buildActivity(ViiMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        messages = (ViiMessageFragmentManager) MainTabsTest.shownTab(main);
        RecyclerView rv = child(ViiPrivateChatMessageFragment.class).getView().findViewById(R.id.rv_message);
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        PeopleListTest.failedNextPageIsAskedAgain(rv, 40);
        // Scrolling to the fortieth row asks for the third page, which brings the count to 45.
        rv.scrollToPosition(39);
        idleUntil(() -> rv.getAdapter().getItemCount() == 45);
    }

    @Test
    public void privateChatRowsOpenTheDialogBoxWithBothIds() {
        openMessagesTab();
        RecyclerView rv = child(ViiPrivateChatMessageFragment.class).getView().findViewById(R.id.rv_message);
        idleUntil(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("阿泽", text(row(rv, 0), R.id.tv_title));
        row(rv, 0).performClick();
        Intent dialog = nextStarted();
        assertEquals(ViiDialogBoxFlutterActivity.class.getName(), dialog.getComponent().getClassName());
        // Both ids go as int extras: group_id 1 and toUserId 10002 for the first row, 阿泽.
        assertEquals(1, dialog.getIntExtra("group_id", -1));
        assertEquals(10002, dialog.getIntExtra("toUserId", -1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void systemSessionOpensItsDetailAndOtherTypesToast() throws Exception {
        openMessagesTab();
        click(R.id.tv_system);
        ViiSystemMessageFragment system = child(ViiSystemMessageFragment.class);
        RecyclerView rv = system.getView().findViewById(R.id.rv_message);
        idleUntil(() -> rv.getAdapter().getItemCount() == 3);
        row(rv, 0).performClick();
        // startedActivity consumes this intent, so the later null check sees only what the added
        // row starts.
        ViiMessageSystemActivity detail = startedActivity(ViiMessageSystemActivity.class);
        assertEquals("系统通知", text(detail.getWindow().getDecorView(), R.id.tv_title));

        // The server sends only 6002 sessions; any other action type is not opened.
        ((List<MessageHomeModel.ItemsBean>) field(ViiSystemMessageFragment.class, "mMessageList").get(system))
                .add(new Gson().fromJson("{\"actionType\":6003,\"nickName\":\"活动\"}", MessageHomeModel.ItemsBean.class));
        // The row is appended by reflection straight into the fragment's list. Notifying the
        // adapter then shows it as a fourth row, at position 3.
        rv.getAdapter().notifyDataSetChanged();
        row(rv, 3).performClick();
        assertEquals("还未实现该跳转", ShadowToast.getTextOfLatestToast());
        // The 6003 row only shows a toast and starts nothing.
        assertEquals(null, nextStarted());
    }

    @Test
    public void systemDetailPagesAndOpensOnlyNoticesWithAUrl() throws Exception {
        loginAs(10001L);
        // The session is built by hand with actionType 6002 and with sessionId, sessionType and
        // title as its actionParams.
        MessageHomeModel.ItemsBean session = new Gson().fromJson("{\"actionType\":6002,\"actionParams\":"
                + "{\"sessionId\":1,\"sessionType\":1,\"title\":\"系统通知\"}}", MessageHomeModel.ItemsBean.class);
        ViiMessageSystemActivity detail = Robolectric.buildActivity(ViiMessageSystemActivity.class,
                ViiMessageSystemActivity.createIntent(app(), session)).setup().get();
        RecyclerView rv = detail.findViewById(R.id.rv_message_system);
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        // Notices come 20 and then the last 5, so the helper ends with all 25.
        PeopleListTest.failedNextPageIsAskedAgain(rv, 25);

        // Row 0 is off screen after paging, so the list is scrolled back before its row is read.
        rv.scrollToPosition(0);
        row(rv, 0).performClick();
        Intent page = nextStarted();
        assertEquals(ViiMeSettlementProtocoltActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("版本更新说明 第9期", page.getStringExtra("title"));
        // A notice with a url opens the protocol page with its title and that url under the stub
        // server's base address.
        assertEquals(server.baseUrl() + "/notice/125.html", page.getStringExtra("url"));
        // Row 2 has an empty url and only shows a toast. Row 1 shows the 还未实现该跳转 toast. Neither
        // starts a screen.
        row(rv, 2).performClick();
        assertEquals("url is empty", ShadowToast.getTextOfLatestToast());
        row(rv, 1).performClick();
        assertEquals("还未实现该跳转", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }
}
