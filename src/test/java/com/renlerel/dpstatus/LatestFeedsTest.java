/*
 * Pages through Latest DPs and the users' feed. pagesToTheEnd scrolls a list until its loading
 * footer goes and checks that all 45 seeded DPs arrive newest first with no repeats. The Latest
 * test also makes one page request fail and then pulls to refresh, and the feed test checks the
 * move-to-top button.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.*;

import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.renlerel.activity.*;
import java.util.*;
import models.DpItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Latest DPs and the users' feed, opened from the home page, page as the user scrolls. */
@RunWith(RobolectricTestRunner.class)
public class LatestFeedsTest {
    /** All 45 seeded DPs, newest first, each once; the footer gone after the last page. */
    static void pagesToTheEnd(RecyclerView list) throws Exception {
        assertTrue(Loopers.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        // rows is read again after scrolling, so it must track the adapter's data as pages arrive.
        List<?> rows = DpScreens.rows(list);
        assertEquals(26, DpScreens.dps(list).size());
        // A null last row is the loading footer, shown while more pages remain.
        assertNull(rows.get(rows.size() - 1));
        DpScreens.scrollUntil(list, () -> rows.get(rows.size() - 1) != null);
        List<DpItem> dps = DpScreens.dps(list);
        assertEquals(45, dps.size());
        // Ids run downwards from 45: index 0 holds 45 and index 44 holds 1, so both order and the
        // absence of duplicates are checked.
        for (int i = 0; i < 45; i++) assertEquals(45 - i, dps.get(i).getId());
    }

    @Test
    public void latestPagesOnScrollAndRefreshStartsOver() throws Exception {
        DpScreens.home().findViewById(R.id.view_more_latest).performClick();
        LatestActivity latest = DpScreens.opened(LatestActivity.class);
        RecyclerView list = latest.findViewById(R.id.list);
        // a page that fails is asked for again on a later scroll
        assertTrue(Loopers.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        Backend.start().setFailing("latest2", true);
        try {
            // A 20000 px scroll reaches the end and asks for the next page while latest2 fails;
            // the 1 s idle lets that failure land before the switch is reset.
            list.scrollBy(0, 20000);
            Loopers.idleUntil(() -> false, 1000);
        } finally {
            Backend.start().setFailing("latest2", false);
        }
        pagesToTheEnd(list);

        // pulled at the top of the list
        list.scrollToPosition(0);
        // Gives the scroll to the top time to settle before the pull.
        Loopers.idleUntil(() -> false, 300);
        SwipeRefreshLayout swipe = latest.findViewById(R.id.swipeRefreshLayout);
        Screens.pullToRefresh(swipe);
        assertTrue(Loopers.idleUntil(() -> !swipe.isRefreshing(), 10000));
        // After the refresh, the list is back to its first 26 DPs.
        assertEquals(26, DpScreens.dps(list).size());
        pagesToTheEnd(list);
    }

    @Test
    public void feedPagesOnScrollAndMovesToTop() throws Exception {
        DpScreens.home().findViewById(R.id.view_more_feeds).performClick();
        FeedsActivity feeds = DpScreens.opened(FeedsActivity.class);
        assertEquals("Users Feed", DpScreens.text(feeds, R.id.title));
        RecyclerView list = feeds.findViewById(R.id.list);
        pagesToTheEnd(list);

        View top = feeds.findViewById(R.id.movetotop);
        assertTrue(top.isShown());
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // At the end of the list the first visible position is past 0, so the move-to-top click
        // has something to do.
        assertTrue(grid.findFirstVisibleItemPosition() > 0);
        top.performClick();
        assertTrue(Loopers.idleUntil(() -> grid.findFirstVisibleItemPosition() == 0, 10000));
    }
}
