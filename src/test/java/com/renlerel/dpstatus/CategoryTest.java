package com.renlerel.dpstatus;

import static org.junit.Assert.*;

import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.renlerel.activity.*;
import com.renlerel.fragments.CategoryDPActivity;
import java.util.*;
import models.DpItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DP categories grid opens a category's DPs, paged. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    @Test
    public void categoryOpensItsDpsPageByPage() throws Exception {
        DpScreens.home().findViewById(R.id.view_all_categories).performClick();
        CategoryDPActivity grid = DpScreens.opened(CategoryDPActivity.class);
        RecyclerView tiles = grid.findViewById(R.id.list);
        // Waits until all six tiles are in the adapter before tapping the first.
        assertTrue(Loopers.idleUntil(() -> tiles.getAdapter().getItemCount() == 6, 10000));
        DpScreens.tapRow(tiles, 0);
        CategoryActivity love = DpScreens.opened(CategoryActivity.class);
        assertEquals("Love", DpScreens.text(love, R.id.title));

        RecyclerView list = love.findViewById(R.id.list);
        assertTrue(Loopers.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        assertEquals(26, DpScreens.dps(list).size());
        // the tile names the DP's category
        View tile = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Love", DpScreens.text(tile, R.id.category));

        List<?> rows = DpScreens.rows(list);
        // The last row stays the null footer while more pages remain, so scrolling goes on until
        // the final page has loaded.
        DpScreens.scrollUntil(list, () -> rows.get(rows.size() - 1) != null);
        HashSet<Integer> ids = new HashSet<>();
        for (DpItem dp : DpScreens.dps(list)) {
            assertEquals(1, dp.getCategoryId());
            ids.add(dp.getId());
        }
        // Ids go into a set, so this counts distinct DPs across all loaded pages.
        assertEquals(28, ids.size());

        DpScreens.tapRow(list, 0);
        DpScreens.opened(FullScreenActivity.class);
        // Tapping row 0 opens the detail screen, and App keeps the tapped DP as its current item,
        // here id 28.
        assertEquals(28, App.getInstance().getItem().getId());
    }
}
