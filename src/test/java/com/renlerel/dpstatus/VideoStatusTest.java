/*
 * Robolectric tests that open the video status list, first as page 2 of MainActivity and then in
 * VideoListActivity, and check paging, ad rows, refresh, tapping and server failure. Each test
 * first starts Backend. Loopers.idleUntil runs the main looper until a condition holds or the time
 * in milliseconds runs out, and its result is asserted where the test depends on it. videos()
 * counts only rows of view type 1, so ad and footer rows do not skew the video counts.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.renlerel.activity.DownloadVideoActivity;
import com.renlerel.activity.MainActivity;
import com.renlerel.activity.VideoListActivity;
import fragments.StatusFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Video statuses on MainActivity's page 2 and in VideoListActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoStatusTest {
    @Before
    public void server() throws Exception {
        // The activities start loading their lists as soon as they are set up, so the backend is
        // started before any of them is built.
        Backend.start();
    }

    /** The seed has 26 videos: a page of 20 (3 ads, a footer), then the last 6 on scrolling to the end. */
    @Test
    public void pageTwoListsVideosPagesOnScrollAndOpensTheTappedOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.video_status).performClick();
        Fragment page = null;
        // The loop keeps the last StatusFragment it finds; if there is none, page stays null and
        // the next line fails the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof StatusFragment) page = f;
        RecyclerView list = page.getView().findViewById(R.id.list);
        // 24 is 20 videos + 3 ads + 1 footer; childCount > 0 also waits until rows are laid out,
        // not just counted.
        assertTrue(Loopers.idleUntil(() -> list.getAdapter().getItemCount() == 24 && list.getChildCount() > 0, 15000));
        assertEquals(20, videos(list));
        // Position 23 is the footer of the first page, and reaching it loads the next page.
        list.scrollToPosition(23);
        assertTrue(Loopers.idleUntil(() -> videos(list) == 26, 15000));
        assertEquals(30, list.getAdapter().getItemCount()); // 4 ads, no footer after the last page
        list.scrollToPosition(0);
        // Scrolling only takes effect after layout, so this waits until position 0 is bound again
        // before it is read.
        Loopers.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The test expects the highest-numbered video at the top, so position 0 is video 26.
        assertEquals("Sad Video 26", ((TextView) first.itemView.findViewById(R.id.title)).getText().toString());
        first.itemView.performClick();
        // Robolectric records the Intent from the click without launching the activity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadVideoActivity.class.getName(), started.getComponent().getClassName());
        // Tapping a row also stores that video in the App singleton, which the download screen
        // reads.
        assertEquals(26, App.getInstance().getSelectedVideo().getId());
    }

    /** VideoListActivity pages the same way; pull-to-refresh starts again from the first page instead of appending. */
    @Test
    public void videoListPagesAndRefreshStartsOver() throws Exception {
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // Waiting on the spinner as well keeps the pull below from starting while the first load
        // is still running.
        assertTrue(Loopers.idleUntil(() -> list.getAdapter().getItemCount() == 24 && !swipe.isRefreshing(), 15000));
        list.scrollToPosition(23);
        assertTrue(Loopers.idleUntil(() -> videos(list) == 26, 15000));
        list.scrollToPosition(0); // a pull starts at the top
        Loopers.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
        Screens.pullToRefresh(swipe);
        assertTrue(Loopers.idleUntil(() -> !swipe.isRefreshing(), 15000));
        // Appending would give 46 videos (26 + 20); 20 shows the list was replaced by the first
        // page.
        assertEquals(20, videos(list));
    }

    /** A failing videostatus.php stops the spinner and leaves the list empty. */
    @Test
    public void serverErrorStopsTheSpinner() throws Exception {
        Backend.start().setFailing("videostatus", true);
        try {
            VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
            SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
            assertTrue(Loopers.idleUntil(() -> !swipe.isRefreshing(), 15000));
            // Zero means not even a footer row is added when the request fails.
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());
        } finally {
            // The flag is reset in finally so it is cleared even when an assertion above fails.
            Backend.start().setFailing("videostatus", false);
        }
    }

    /**
     * Ads and the footer have view types other than 1, so n counts videos only.
     */
    static int videos(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 1) n++;
        }
        return n;
    }
}
