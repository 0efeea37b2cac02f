package com.renlerel.dpstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renlerel.activity.CategoryActivity;
import com.renlerel.fragments.CategoryDPActivity;
import java.util.HashSet;
import java.util.List;
import models.DpItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the DP categories grid opens a category's DPs, paged. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    @Test
    public void categoryOpensItsDpsPageByPage() throws Exception {
        DpScreens.home().findViewById(R.id.view_all_categories).performClick();
        CategoryDPActivity grid = DpScreens.opened(CategoryDPActivity.class);
        RecyclerView tiles = grid.findViewById(R.id.list);
        assertTrue(Loopers.idleUntil(() -> tiles.getAdapter().getItemCount() == 6, 10000));
        DpScreens.tapRow(tiles, 0);
        CategoryActivity love = DpScreens.opened(CategoryActivity.class);
        assertEquals("Love", ((TextView) love.findViewById(R.id.title)).getText().toString());

        RecyclerView list = love.findViewById(R.id.list);
        assertTrue(Loopers.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        assertEquals(26, DpScreens.dps(list).size());
        // the tile names the DP's category
        View tile = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Love", ((TextView) tile.findViewById(R.id.category)).getText().toString());

        List<?> rows = DpScreens.rows(list);
        DpScreens.scrollUntil(list, () -> rows.get(rows.size() - 1) != null);
        HashSet<Integer> ids = new HashSet<>();
        for (DpItem dp : DpScreens.dps(list)) {
            assertEquals(1, dp.getCategoryId());
            ids.add(dp.getId());
        }
        assertEquals(28, ids.size());
    }

    @Test
    public void categoriesFailureSaysSo() throws Exception {
        DpScreens.home().findViewById(R.id.categories).performClick();
        Backend.start().setFailing("categories", true);
        try {
            CategoryDPActivity grid = DpScreens.opened(CategoryDPActivity.class);
            assertTrue(Loopers.idleUntil(() -> "Unable to connect to server".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertEquals(0, DpScreens.count(grid, R.id.list));
        } finally {
            Backend.start().setFailing("categories", false);
        }
    }
}
