/*
 * Robolectric tests of the people list on the main screen's shown tab. They cover paging of the
 * default list, the status, verified, city and tag views on the 新人 tab's cards, and rebinding a
 * card holder onto a user without an avatar. They also cover the retry view after a failed first
 * load. The helpers bind a chosen position into a newly created holder instead of going through
 * layout, so any row's views can be read directly. Binding the last row is also how the paging
 * helper asks for the next page.
 */
package com.dalvevio.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvevio.AppTestBase;
import com.dalvevio.library.view.EmptyStatusView;
import com.dalvevio.liveguo.R;
import com.dalvevio.liveguo.ViiMainActivity;
import com.dalvevio.near.ViiUserSpaceFlutterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PeopleListTest extends AppTestBase {

    /** Row position bound into a fresh row view, as the list does. */
    static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Creating the holder with the view type for this position gives it the layout that
        // position needs, even when the list mixes row types such as the retry row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        // Binding fills the holder from the adapter's data at this position. For the last row this
        // binding is also what asks for another page, as the paging helper relies on.
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static boolean shown(View row, int id) {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden. An id missing
        // from the row makes findViewById return null and this throws.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(View row, int id) {
        // Throws ClassCastException when the view with this id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int colour(View root, int id) {
        // Takes any root rather than a row, and returns the ARGB colour for the view's current
        // state.
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    private static RecyclerView people(ViiMainActivity main) {
        // The list is looked up in the view of whatever MainTabsTest.shownTab returns, so after a
        // tab switch the same call finds the other tab's list.
        return MainTabsTest.shownTab(main).getView().findViewById(R.id.people_rv);
    }

    /** The next page fails once, as when the network is down; the last row bound again asks again. */
    static void failedNextPageIsAskedAgain(RecyclerView rv, int count) throws Exception {
        // The last index is fixed before the failure is armed. With 20 rows loaded it is 19, and
        // that same row is rebound on every round.
        int last = rv.getAdapter().getItemCount() - 1;
        failNextCalls(1);
        // The first rebinding's request fails. A later rebinding asks again, and the condition
        // holds once the count reaches the expected total, e.g. 20 then 29.
        idleUntil(() -> {
            row(rv, last);
            return rv.getAdapter().getItemCount() == count;
        });
    }

    @Test
    public void nearbyLoadsTwoPagesThenStopsLoadingMore() throws Exception {
        RecyclerView rv = people(Robolectric.buildActivity(ViiMainActivity.class).setup().get());
        // The first page brings 20 rows.
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        // The second page brings 9 more, to 29. That is fewer than a full page of 20.
        failedNextPageIsAskedAgain(rv, 29);
        // Scrolls to the last row, index 28, to give the list every chance to ask for a third
        // page.
        rv.scrollToPosition(28);
        shadowOf(Looper.getMainLooper()).idle();
        // Wall-clock time lets any request running off the main looper finish. The second idle
        // then delivers its result, and a count still at 29 shows no third page came.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(29, rv.getAdapter().getItemCount());
    }

    /** The 新人 tab of this main screen, once its first page is in. */
    static RecyclerView newPeople(ViiMainActivity main) {
        // Switching tabs must be followed by an idle so the switch runs before people() looks up
        // the now shown tab's list.
        main.findViewById(R.id.main_tab_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView fresh = people(main);
        // The 新人 tab's own first page also holds 20 rows.
        idleUntil(() -> fresh.getAdapter().getItemCount() == 20);
        return fresh;
    }

    @Test
    public void newPeopleCardsShowStatesAndOpenUserSpace() {
        RecyclerView fresh = newPeople(Robolectric.buildActivity(ViiMainActivity.class).setup().get());

        // Newest first: 夜航 offline, active 1小时前, verified.
        View card = row(fresh, 0);
        assertEquals("夜航", text(card, R.id.tv_nick_name));
        assertFalse(shown(card, R.id.tv_live) || shown(card, R.id.tv_online));
        assertEquals("1小时前", text(card, R.id.tv_last_active));
        assertTrue(shown(card, R.id.tv_last_active) && shown(card, R.id.tv_verified));
        assertEquals("杭州市", text(card, R.id.tv_location));
        // 芒果 offline with no last-active time: no status word at all.
        card = row(fresh, 1);
        assertFalse(shown(card, R.id.tv_live) || shown(card, R.id.tv_online) || shown(card, R.id.tv_last_active));
        // 鲸鱼 online, not verified.
        card = row(fresh, 2);
        assertTrue(shown(card, R.id.tv_online));
        assertFalse(shown(card, R.id.tv_last_active) || shown(card, R.id.tv_verified));
        // 西瓜 has no city.
        assertFalse(shown(row(fresh, 9), R.id.tv_location));
        // 柠檬 is live: only the live word; tags in order.
        card = row(fresh, 16);
        assertTrue(shown(card, R.id.tv_live));
        assertFalse(shown(card, R.id.tv_online) || shown(card, R.id.tv_last_active));
        // Child 2 of the tag container is the third tag, so this checks both the tags' order and
        // their text.
        assertEquals("咖啡", text(((ViewGroup) card.findViewById(R.id.ll_tags)).getChildAt(2), R.id.tv_tag));

        // Clicking 柠檬's card starts the user space screen. The default of -1 makes a missing
        // user_id extra fail rather than pass.
        card.performClick();
        Intent space = nextStarted();
        assertEquals(ViiUserSpaceFlutterActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(10015L, space.getLongExtra("user_id", -1));
    }

    @Test
    public void cardReusedForAUserWithoutAvatarShowsTheDefaultIcon() {
        RecyclerView fresh = newPeople(Robolectric.buildActivity(ViiMainActivity.class).setup().get());
        RecyclerView.Adapter adapter = fresh.getAdapter();
        // The holder is created once and reused for two positions, as a scrolled RecyclerView
        // would reuse it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(fresh, adapter.getItemViewType(0));
        ImageView icon = holder.itemView.findViewById(R.id.img_user_icon);
        adapter.bindViewHolder(holder, 0);
        // Row 0 has an avatar. The condition holds once the image view has a drawable, so the
        // holder carries a loaded picture before it is rebound.
        idleUntil(() -> icon.getDrawable() != null);
        // Position 7 (白桃) has no avatar. The icon must be switched to vii_default_icon rather than
        // keep row 0's picture, which getCreatedFromResId proves by the drawable's resource id.
        adapter.bindViewHolder(holder, 7);
        assertEquals("白桃", text(holder.itemView, R.id.tv_nick_name));
        assertEquals(R.drawable.vii_default_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * The first request fails as when the network is down, so the list shows the retry view; the
     * retry goes out normally and fills the list.
     */
    @Test
    public void failedFirstLoadShowsRetryViewAndRetryLoads() throws Exception {
        // The failure is armed before the activity is built, so it hits the screen's very first
        // request.
        failNextCalls(1);
        RecyclerView rv = people(Robolectric.buildActivity(ViiMainActivity.class).setup().get());
        // After the failure the list holds a single row, the retry row.
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        // The retry view is the first child of that row, read through MessagesTest's row helper.
        View retry = ((ViewGroup) MessagesTest.row(rv, 0)).getChildAt(0);
        assertTrue(retry instanceof EmptyStatusView);
        retry.performClick();
        // A click on the retry view loads a normal first page of 20 rows.
        idleUntil(() -> rv.getAdapter().getItemCount() == 20);
    }
}
