/*
 * Tests the me tab and the follow and fan list screen against the stub server's seeded user 10001
 * and fresh users. meTab and follows build the screen, keep it in the main and page fields, and
 * wait until the server's answer is on screen before a test taps anything. tap clicks, runs the
 * main looper, and returns the intent that click started, or null. The list tests also check that
 * late or failed answers leave the shown list alone. They also check that rows the RecyclerView
 * reuses do not keep text from a row they showed before.
 */
package com.dalvevio.lists;

import static com.dalvevio.lists.MainTabsTest.shownTab;
import static com.dalvevio.lists.MessagesTest.row;
import static com.dalvevio.lists.PeopleListTest.colour;
import static com.dalvevio.lists.PeopleListTest.shown;
import static com.dalvevio.lists.PeopleListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevio.AppTestBase;
import com.dalvevio.bean.RecentPlayModel;
import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.liveguo.R;
import com.dalvevio.liveguo.ViiMainActivity;
import com.dalvevio.login.ViiLoginActivity;
import com.dalvevio.message.fragment.ViiMessageFragmentManager;
import com.dalvevio.user.activity.ViiMeMyFollowActivity;
import com.dalvevio.user.activity.ViiMeUserInfoActivity;
import com.dalvevio.user.activity.ViiMeVerificationActivity;
import com.dalvevio.user.adapter.ViiMeRecentPlayListAdapter;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MeAndFollowsTest extends AppTestBase {

    private ViiMainActivity main;
    private View page;

    /**
     * The wait on the name is what tells that the profile answer has arrived. A name that never
     * shows fails after idleUntil's timeout.
     */
    private View meTab(String name) {
        main = Robolectric.buildActivity(ViiMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        idleUntil(() -> text(shownTab(main).getView(), R.id.tv_name).equals(name));
        return shownTab(main).getView();
    }

    /**
     * Joins the follow, fan and message counts with spaces, for example 22 7 3 for user 10001.
     * MainTabsTest reuses it.
     */
    static String counts(View me) {
        return text(me, R.id.tv_follow_num) + " " + text(me, R.id.tv_fans_num) + " " + text(me, R.id.tv_message_num);
    }

    private static Intent tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    @Test
    public void loggedOutMeTabShowsZerosAndEveryCountAsksToLogIn() {
        // Logged out, the name reads 点击登录 without any server answer.
        View me = meTab("点击登录");
        assertEquals("0 0 0", counts(me));
        assertFalse(shown(me, R.id.tv_live_num) || shown(me, R.id.img_verified) || shown(me, R.id.ll_unverified));
        assertEquals(ViiLoginActivity.class.getName(), tap(me, R.id.ll_fans).getComponent().getClassName());
    }

    @Test
    public void loggedInMeTabShowsServerCountsAndOpensItsPages() {
        loginAs(10001L);
        View me = meTab("小鹿");
        assertEquals("22 7 3", counts(me));
        assertEquals("3直播", text(me, R.id.tv_live_num));
        assertTrue(shown(me, R.id.tv_live_num) && shown(me, R.id.img_verified));
        assertFalse(shown(me, R.id.ll_unverified) || shown(me, R.id.ll_completed));

        Intent follows = tap(me, R.id.ll_follows);
        assertEquals(ViiMeMyFollowActivity.class.getName(), follows.getComponent().getClassName());
        assertTrue(follows.getBooleanExtra("isFollow", false));
        assertFalse(tap(me, R.id.ll_fans).getBooleanExtra("isFollow", true));

        Intent edit = tap(me, R.id.rr_go_userinfo);
        assertEquals(ViiMeUserInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The result is fed back by hand. The edited model returned with RESULT_OK renames the tab
        // at once, with no server call.
        UserInfoModel edited = edit.getParcelableExtra("userInfo");
        edited.setNickName("小鹿鹿");
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("userInfo", edited));
        assertEquals("小鹿鹿", text(me, R.id.tv_name));

        // The messages count switches to the message tab in place rather than starting an
        // activity.
        tap(me, R.id.ll_messages);
        assertTrue(shownTab(main) instanceof ViiMessageFragmentManager);
    }

    @Test
    public void unverifiedUserSeesCompletionAndGoesToVerification() {
        // loginAs names a fresh user from the phone digits after the seventh, so 13800000077 gives
        // 用户0077.
        loginAs("13800000077");
        View me = meTab("用户0077");
        assertEquals("完善资料66%", text(me, R.id.tv_completed));
        assertTrue(shown(me, R.id.ll_unverified));
        assertFalse(shown(me, R.id.img_verified) || shown(me, R.id.tv_live_num));
        assertEquals(ViiMeVerificationActivity.class.getName(), tap(me, R.id.ll_unverified).getComponent().getClassName());
    }

    /**
     * isFollow false opens the fans list and true the follows list. rows is the first page's count
     * to wait for. The decor view is kept in page so that the tab words can be read.
     */
    private RecyclerView follows(boolean isFollow, int rows) {
        loginAs(10001L);
        page = Robolectric.buildActivity(ViiMeMyFollowActivity.class, ViiMeMyFollowActivity.createIntent(app(), isFollow))
                .setup().get().getWindow().getDecorView();
        RecyclerView rv = page.findViewById(R.id.rv_my_follow);
        idleUntil(() -> rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    @Test
    public void tabsSwitchListsAndColoursAndFollowsPageInTwo() throws Exception {
        // 10001 has 7 fans, all on one page. The chosen word takes main_font_select_color and the
        // other word takes font1.
        RecyclerView rv = follows(false, 7);
        String selectedPlain = app().getColor(R.color.main_font_select_color) + " " + app().getColor(R.color.font1);
        assertEquals(selectedPlain, colour(page, R.id.tv_fans) + " " + colour(page, R.id.tv_follows));
        assertEquals("取消关注", text(row(rv, 0), R.id.tv_cancel_follow));
        assertEquals("相互关注", text(row(rv, 2), R.id.tv_cancel_follow));

        page.findViewById(R.id.tv_follows).performClick();
        // Follows come 20 at a time, out of 22.
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals(selectedPlain, colour(page, R.id.tv_follows) + " " + colour(page, R.id.tv_fans));
        // The first follows are not mutual: rows reused from the fans list must not keep 相互关注.
        for (int i = 0; i < 5; i++) {
            assertEquals("取消关注", text(row(rv, i), R.id.tv_cancel_follow));
        }
        // The shared helper ends with all 22 follows in the list.
        PeopleListTest.failedNextPageIsAskedAgain(rv, 22);

        // The fans page answered after 关注 is chosen again (whose own call fails) is dropped.
        page.findViewById(R.id.tv_fans).performClick();
        // awaitCalls waits without running the main looper, so the fans answer is held back as a
        // posted callback.
        awaitCalls();
        // Only the next call fails, which is the follows request made below.
        failNextCalls(1);
        page.findViewById(R.id.tv_follows).performClick();
        awaitCalls();
        // Both held callbacks now run, the failed follows call and the fans answer. The list must
        // still hold the 22 follows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22, rv.getAdapter().getItemCount());
    }

    @Test
    public void cancelFollowRemovesTheRowOnlyWhenTheServerAgrees() {
        RecyclerView rv = follows(false, 7);
        // 10025 is a fan that 10001 does not follow.
        row(rv, 0).findViewById(R.id.tv_cancel_follow).performClick();
        // The server refuses and the toast carries its message, so the row stays and there are
        // still 7 rows.
        idleUntil(() -> "尚未关注该用户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, rv.getAdapter().getItemCount());

        page.findViewById(R.id.tv_follows).performClick();
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        row(rv, 0).findViewById(R.id.tv_cancel_follow).performClick();
        // Cancelling the first follow leaves 19 rows, and the server's count drops from 22 to 21.
        idleUntil(() -> rv.getAdapter().getItemCount() == 19);
        assertTrue(server.userInfo(10001).contains("\"myFollowNum\":21"));
    }

    @Test
    public void followDialogUnfollowRemovesTheRowAndFollowingAgainPutsItBack() {
        RecyclerView rv = follows(true, 20);
        // Tapping a row opens the dialog. Its one button unfollows and then, tapped again on the
        // same dialog, follows again.
        row(rv, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.lists_follow_btn).performClick();
        idleUntil(() -> rv.getAdapter().getItemCount() == 19);
        assertEquals("大雄", text(row(rv, 0), R.id.tv_name));

        dialog.findViewById(R.id.lists_follow_btn).performClick();
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        // The refollowed user is back at the top, and the server count returns to 22.
        assertEquals("西瓜", text(row(rv, 0), R.id.tv_name));
        assertTrue(server.userInfo(10001).contains("\"myFollowNum\":22"));
    }

    @Test
    public void recentPlayRowsMarkOnlyLiveAnchors() {
        // The second row has only liveStatus 0, so its other fields stay null and the adapter must
        // still bind it.
        RecentPlayModel[] rows = new Gson().fromJson("[{\"nickName\":\"晴天\",\"liveStatus\":1,\"viewHistoryTime\":\"10:20\"},"
                + "{\"liveStatus\":0}]", RecentPlayModel[].class);
        RecyclerView rv = new RecyclerView(app());
        rv.setLayoutManager(new LinearLayoutManager(app()));
        ViiMeRecentPlayListAdapter adapter = new ViiMeRecentPlayListAdapter();
        rv.setAdapter(adapter);
        adapter.setNewData(Arrays.asList(rows));
        View live = PeopleListTest.row(rv, 0);
        View gone = PeopleListTest.row(rv, 1);
        assertEquals("晴天10:20", text(live, R.id.tv_name) + text(live, R.id.tv_time));
        assertTrue(shown(live, R.id.tv_status) && shown(live, R.id.img_live));
        // A live anchor's head gets the vii_live_circle drawable, while a row that is not live
        // gets a transparent ColorDrawable.
        assertEquals(R.drawable.vii_live_circle, shadowOf(live.findViewById(R.id.rr_head).getBackground()).getCreatedFromResId());
        assertFalse(shown(gone, R.id.tv_status) || shown(gone, R.id.img_live));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) gone.findViewById(R.id.rr_head).getBackground()).getColor());
    }
}
