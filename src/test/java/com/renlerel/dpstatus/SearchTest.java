/*
 * Tests the search screen opened from the home page. search() taps the home search button and
 * returns the SearchActivity it opened, and type() sets a box's text and fires the keyboard's
 * search action the way the user would. The DP tab is checked for keyword chips, paging across
 * every result, the three-character minimum and a query with no results. The status tab at pager
 * index 1 gets the same checks for statuses. A last test destroys the screen while both tabs'
 * requests are still pending.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;
import androidx.recyclerview.widget.*;
import androidx.viewpager.widget.ViewPager;
import app.fragments.SearchFragment2;
import com.renlerel.activity.*;
import java.util.*;
import models.DpItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The search screen, opened from the home page, finds DPs and statuses by keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    static SearchActivity search() throws Exception {
        DpScreens.home().findViewById(R.id.search).performClick();
        return DpScreens.opened(SearchActivity.class);
    }

    static void type(EditText box, String text) {
        box.setText(text);
        // The search runs from the editor action and not from each text change, so both steps are
        // needed.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void keywordFindsEveryTaggedDpPageByPage() throws Exception {
        SearchActivity s = search();
        RecyclerView chips = s.findViewById(R.id.keyword_list);
        // Six keyword chips load, and the first one is "love".
        assertTrue(Loopers.idleUntil(() -> chips.getAdapter().getItemCount() == 6, 10000));
        DpScreens.tapRow(chips, 0);
        assertEquals("love", DpScreens.text(s, R.id.search_edit));

        RecyclerView list = s.findViewById(R.id.list);
        assertTrue(Loopers.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        // The first page holds exactly AdConfig.pageSize DPs, so more results mean more requests.
        assertEquals(AdConfig.pageSize, DpScreens.dps(list).size());
        List<?> rows = DpScreens.rows(list);
        // Keeps scrolling, which loads further pages, until the list's last row is no longer null.
        DpScreens.scrollUntil(list, () -> rows.get(rows.size() - 1) != null);
        // the 28 DPs tagged "love" (ids 28 down to 1), each once: the next page starts after the
        // results, not after the ad rows and the footer
        List<DpItem> dps = DpScreens.dps(list);
        assertEquals(28, dps.size());
        // The list must hold every id once and in descending order, so a page that started at the
        // wrong offset would show a skipped or repeated id.
        for (int i = 0; i < 28; i++) assertEquals(28 - i, dps.get(i).getId());
    }

    @Test
    public void typedSearchNeedsThreeCharacters() throws Exception {
        SearchActivity s = search();
        EditText box = s.findViewById(R.id.search_edit);
        RecyclerView list = s.findViewById(R.id.list);
        // " sa " is refused: trimmed, it has only two characters.
        type(box, " sa ");
        assertEquals("Please enter some keyword of atleast 3 characters", ShadowToast.getTextOfLatestToast());
        // A second of idling with an empty list shows that no request was sent.
        Loopers.idleUntil(() -> false, 1000);
        assertEquals(0, list.getAdapter().getItemCount());

        type(box, "sad");
        // the 4 Sad DPs: one page, one ad row after the 2nd, no footer
        assertTrue(Loopers.idleUntil(() -> list.getAdapter().getItemCount() == 5, 10000));
        assertEquals(4, DpScreens.dps(list).size());
        type(box, "zzzz");
        // A query with no matches only toasts "No Images".
        assertTrue(Loopers.idleUntil(() -> "No Images".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // the old results go (laying out stale rows would throw)
        list.requestLayout();
        // Only the laid-out children are checked, after a new layout pass.
        assertTrue(Loopers.idleUntil(() -> list.getChildCount() == 0, 3000));
    }

    @Test
    public void statusTabFindsStatuses() throws Exception {
        SearchActivity s = search();
        ((ViewPager) s.findViewById(R.id.pager)).setCurrentItem(1);
        // Half a second of idling lets the pager create the second page's view.
        Loopers.idleUntil(() -> false, 500);
        View page = s.getSupportFragmentManager().getFragments().get(1).getView();
        assertTrue(s.getSupportFragmentManager().getFragments().get(1) instanceof SearchFragment2);
        EditText box = page.findViewById(R.id.search_edit);
        RecyclerView list = page.findViewById(R.id.list);
        type(box, "friends");
        assertTrue(Loopers.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        assertTrue(Loopers.idleUntil(() -> list.getChildCount() > 0, 3000));
        // The first result's placeName text contains "friend", case ignored.
        assertTrue(DpScreens.text(list.getChildAt(0), R.id.placeName).toLowerCase().contains("friend"));

        type(box, "zzzz");
        assertTrue(Loopers.idleUntil(() -> "No Status Found".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // On the status tab, no matches clears the adapter at once.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeTheResultsArriveIsQuiet() throws Exception {
        DpScreens.home().findViewById(R.id.search).performClick();
        // The intent from the home tap is taken from the application's record of started
        // activities.
        ActivityController<SearchActivity> s = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ((ViewPager) s.get().findViewById(R.id.pager)).setCurrentItem(1);
        Loopers.idleUntil(() -> false, 500);
        // One request is sent from each tab, then the screen is destroyed before either reply.
        Screens.closeBeforeReplies(s, () -> {
            type(s.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.search_edit), "love");
            type(s.get().getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.search_edit), "zzzz");
        });
        // Idles two seconds so both replies arrive after destruction; the test passes if handling
        // them throws nothing.
        Loopers.idleUntil(() -> false, 2000);
    }
}
