/*
 * Checks the main screen's tabs. A TAB_SELECT broadcast or a tab click decides which single
 * top-level page is shown, and a LOGINOUT broadcast returns the me tab to its logged-out look. The
 * match tab starts the match screen, and recreation restores the pages without adding them twice.
 * shownTab is shared with the other list tests.
 */
package com.dalvevio.lists;

import static com.dalvevio.lists.PeopleListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvevio.AppTestBase;
import com.dalvevio.library.util.ConstantUtil;
import com.dalvevio.liveguo.R;
import com.dalvevio.liveguo.ViiMainActivity;
import com.dalvevio.match.DalvevioMatchActivity;
import com.dalvevio.message.fragment.ViiMessageFragmentManager;
import com.dalvevio.user.fragment.ViiMeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTabsTest extends AppTestBase {

    /** The one tab page of the main screen that is not hidden. */
    static Fragment shownTab(ViiMainActivity main) {
        // Returns null when every page is hidden. The assertion on a second visible page catches a
        // switch that shows the new page without hiding the old one.
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertTrue("two tabs shown", shown == null);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void tabSelectShowsMessagesLogoutShowsLoggedOutMeTabAndMatchItemOpensMatch() {
        loginAs(10001L);
        ViiMainActivity main = Robolectric.buildActivity(ViiMainActivity.class).setup().get();
        // Local broadcasts reach receivers through the main looper, so the tab change is awaited
        // rather than checked at once. Position 2 is the message tab.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(ConstantUtil.TAB_SELECT).putExtra("position", 2));
        idleUntil(() -> shownTab(main) instanceof ViiMessageFragmentManager);

        main.findViewById(R.id.main_tab_me).performClick();
        // The tab's own profile request is answered before the logout, so no late reply shows the user again.
        idleUntil(() -> callsAnswered() && shownTab(main) instanceof ViiMeFragment && text(shownTab(main).getView(), R.id.tv_name).equals("小鹿"));
        // After logout the name asks to log in and the counts read 0 0 0, with no server reply
        // needed.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(ConstantUtil.LOGINOUT));
        shadowOf(Looper.getMainLooper()).idle();
        View me = shownTab(main).getView();
        assertEquals("点击登录", text(me, R.id.tv_name));
        assertEquals("0 0 0", MeAndFollowsTest.counts(me));

        main.findViewById(R.id.main_tab_match).performClick();
        Intent match = nextStarted();
        assertEquals(DalvevioMatchActivity.class.getName(), match.getComponent().getClassName());
        // The extra key currnetState is read as it is spelled, and the match tab passes 1 in it.
        assertEquals(1, match.getIntExtra("currnetState", 0));
    }

    /** Recreated (as on rotation), main takes back the tabs it had, each once, 新人 still the new people. */
    @Test
    public void recreatedMainTakesBackItsTabsOnce() {
        ActivityController<ViiMainActivity> controller = Robolectric.buildActivity(ViiMainActivity.class).setup();
        controller.get().findViewById(R.id.main_tab_new).performClick();
        controller.get().findViewById(R.id.main_tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() saves and restores state as on rotation, and the new people list must still
        // show its first row.
        ViiMainActivity main = controller.recreate().get();
        assertEquals("夜航", text(PeopleListTest.row(PeopleListTest.newPeople(main), 0), R.id.tv_nick_name));
        main.findViewById(R.id.main_tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the restored message tab must reuse the restored page: there are still three
        // top-level pages and two child lists, not copies added on top.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        assertEquals(2, shownTab(main).getChildFragmentManager().getFragments().size());
    }
}
