/*
 * Robolectric tests of the trending screens, which list four groups of DPs from the Backend and
 * open a group's detail, its paged DP list or its "view all" screen. The group helper waits for
 * all four groups and for the requested row to be bound, then returns that row's view. The
 * DpScreens helpers open the screens and read DP rows; Fixtures builds the reply that the last
 * test changes to put a broken image inside a refresh.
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
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.BackendServer;

/** Trending groups (TrendingActivity2, TrendingCategoryActivity) open their DPs. */
@RunWith(RobolectricTestRunner.class)
public class TrendingTest {
    static View group(RecyclerView list, int n) throws Exception {
        // All four groups must be in the adapter first, and then the wanted position must be bound
        // to a view holder, because an unbound position has no view.
        assertTrue(Loopers.idleUntil(() -> list.getAdapter().getItemCount() == 4, 10000));
        assertTrue(Loopers.idleUntil(() -> list.findViewHolderForAdapterPosition(n) != null, 3000));
        // Returns the group's row, from which its title, image strip and "view all" button are
        // read.
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    @Test
    public void groupOpensItsDpsPageByPage() throws Exception {
        DpScreens.home().findViewById(R.id.view_more_trending).performClick();
        TrendingActivity2 groups = DpScreens.opened(TrendingActivity2.class);
        View love = group(groups.findViewById(R.id.list), 0);
        assertEquals("Love DPs", DpScreens.text(love, R.id.title));

        // a DP of the strip opens its detail
        ((ViewGroup) love.findViewById(R.id.images)).getChildAt(0).performClick();
        DpScreens.opened(FullScreenActivity.class);
        // The first image of the Love strip is DP 10; the tap stores it in App as the selected
        // item.
        assertEquals(10, App.getInstance().getItem().getId());

        love.findViewById(R.id.viewall).performClick();
        TrendingActivity trending = DpScreens.opened(TrendingActivity.class);
        // The "view all" screen takes its action bar title from the group.
        assertEquals("Love DPs", trending.getSupportActionBar().getTitle().toString());
        RecyclerView list = trending.findViewById(R.id.list);
        assertTrue(Loopers.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        // The first page holds exactly AdConfig.pageSize DPs; further pages load while scrolling.
        assertEquals(AdConfig.pageSize, DpScreens.dps(list).size());
        List<?> rows = DpScreens.rows(list);
        // Scrolls until the last entry of rows is filled, so every page has loaded before the DPs
        // are checked.
        DpScreens.scrollUntil(list, () -> rows.get(rows.size() - 1) != null);
        HashSet<Integer> ids = new HashSet<>();
        for (DpItem dp : DpScreens.dps(list)) {
            assertEquals("Love", dp.getCategoryName());
            ids.add(dp.getId());
        }
        // Across all pages there are 28 distinct DPs, all from the Love category.
        assertEquals(28, ids.size());
    }

    @Test
    public void trendingCategoryScreenListsTheGroups() throws Exception {
        Backend.start();
        // turned, the screen keeps its one restored fragment
        TrendingCategoryActivity screen = Robolectric.buildActivity(TrendingCategoryActivity.class).setup().recreate().get();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        // Position 3, the last of the four groups, is "Most Downloaded", and its "view all" opens
        // the list of type "downloads".
        View last = group(screen.findViewById(R.id.list), 3);
        assertEquals("Most Downloaded", DpScreens.text(last, R.id.title));
        last.findViewById(R.id.viewall).performClick();
        assertEquals("downloads", DpScreens.opened(TrendingActivity.class).getIntent().getStringExtra("type"));
    }

    @Test
    public void aRefreshWithABrokenImageShowsTheGroupsReadBeforeIt() throws Exception {
        BackendServer server = Backend.start();
        TrendingCategoryActivity screen = Robolectric.buildActivity(TrendingCategoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        group(list, 3);
        JSONObject reply = Fixtures.post("trending_categories", "userid=");
        // The first image of the second group (index 1) loses its "userid" field, which makes that
        // group unreadable.
        reply.getJSONArray("data").getJSONObject(1).getJSONArray("images").getJSONObject(0).remove("userid");
        server.setReply("trending_categories", reply.toString());
        try {
            SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
            Screens.pullToRefresh(swipe);
            assertTrue(Loopers.idleUntil(() -> !swipe.isRefreshing(), 10000));
        } finally {
            // Setting the reply to null restores the server's normal answer, even when an
            // assertion fails.
            server.setReply("trending_categories", null);
        }
        // Only the group read before the broken one is shown after the refresh: one row instead of
        // four.
        assertTrue(Loopers.idleUntil(() -> list.getChildCount() == 1, 3000));
    }
}
