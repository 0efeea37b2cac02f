/*
 * Checks the home page of MainActivity. It waits for the home reply to fill the category, latest,
 * feeds, trending and users lists, the status line and the slider, then taps each button and the
 * first item of several lists and checks the intent that follows. The Screens helpers build the
 * activity, find page 0 and read started intents. started(main) is called before the taps so each
 * later check sees only what a tap starts. Other tests make the homeData reply fail or be refused,
 * or leave the screen before its replies come, resetting the switches in finally.
 */
package com.renlerel.dpstatus;

import static com.renlerel.dpstatus.Screens.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.daimajia.slider.library.SliderLayout;
import com.renlerel.activity.*;
import com.renlerel.fragments.CategoryDPActivity;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import server.BackendServer;

/** The home page (HomeFragment, page 0 of MainActivity) and the adapters of its lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    /**
     * The status that the backend's home reply puts on the page; copy, share and edit must all
     * carry it.
     */
    private static final String STATUS = "Be yourself; everyone else is already taken.";
    private BackendServer server;

    @Before
    public void server() throws Exception {
        server = Backend.start();
    }

    private static int count(View home, int listId) {
        return ((RecyclerView) home.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * The page counts as loaded only when the latest list has items and the loading overlay is
     * gone.
     */
    private static boolean loaded(View home) {
        return count(home, R.id.recyclerview_latest) > 0 && home.findViewById(R.id.loading_layout).getVisibility() == View.GONE;
    }

    /**
     * Clicks the item view at adapter position 0, which must already be laid out or the view
     * holder is null.
     */
    private static void tapFirst(View home, int listId) {
        ((RecyclerView) home.findViewById(listId)).findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void homeFillsItsListsAndItsButtonsOpenWhatTheyShould() throws Exception {
        MainActivity main = main(new Intent());
        View home = page(main, 0);
        // Waits up to 15 s for the home reply.
        assertTrue(Loopers.idleUntil(() -> loaded(home), 15000));
        assertEquals(STATUS, ((TextView) home.findViewById(R.id.status)).getText().toString());
        int[] lists = {R.id.recyclerview_category, R.id.recyclerview_latest, R.id.recyclerview_feeds, R.id.recyclerview_trending};
        int[] sizes = {6, 10, 10, 10};
        // Expected sizes pair with lists by index: 6 categories and 10 each of latest, feeds and
        // trending.
        for (int i = 0; i < lists.length; i++) assertEquals(sizes[i], count(home, lists[i]));
        assertTrue(count(home, R.id.recyclerview_users) >= 6); // other tests add users to the shared stand-in
        SliderLayout slider = home.findViewById(R.id.slider);
        Set<String> slides = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Jumps to each of the three slides without animation and collects their names; using
            // a set makes the check independent of slide order.
            slider.setCurrentPosition(i, false);
            slides.add(slider.getCurrentSlider().getBundle().getString("name"));
        }
        assertEquals(Set.of("Welcome to DP Status", "New Love DPs", "Share your DP"), slides);
        started(main);

        home.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the status on the clipboard as the first item of the primary clip.
        assertEquals(STATUS, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        home.findViewById(R.id.share).performClick();
        Intent share = next(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STATUS, share.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(R.id.edit_status).performClick();
        assertEquals(STATUS, opened(main, EditStatusActivity.class).getStringExtra("text"));

        // Each button here pairs by index with the activity it must open.
        int[] more = {R.id.view_more_latest, R.id.view_more_feeds, R.id.view_more_trending, R.id.view_all_categories, R.id.search};
        Class<?>[] opens = {LatestActivity.class, FeedsActivity.class, TrendingActivity2.class, CategoryDPActivity.class,
                SearchActivity.class};
        for (int i = 0; i < more.length; i++) {
            home.findViewById(more[i]).performClick();
            opened(main, opens[i]);
        }

        tapFirst(home, R.id.recyclerview_category);
        Intent category = opened(main, CategoryActivity.class);
        // The first category is Love with id 1; the default 0 would show that the extra was
        // missing.
        assertEquals(1, category.getIntExtra("id", 0));
        assertEquals("Love", category.getStringExtra("title"));
        tapFirst(home, R.id.recyclerview_latest);
        opened(main, FullScreenActivity.class);
        // Tapping a latest DP also stores it in App for the full-screen viewer.
        assertNotNull(App.getInstance().getItem());
        tapFirst(home, R.id.recyclerview_users);
        // The first user in the list has id "1".
        assertEquals("1", opened(main, UserProfileActivity.class).getStringExtra("userid"));
    }

    @Test
    public void aFailedOrRefusedLoadShowsTheReloadButtonAndReloadingFillsThePage() throws Exception {
        // homeData fails first, so the first load ends with the reload button and error text
        // showing and no items in the list.
        server.setFailing("homeData", true);
        View home;
        try {
            home = page(main(new Intent()), 0);
            View reload = home.findViewById(R.id.reload);
            assertTrue(Loopers.idleUntil(() -> reload.getVisibility() == View.VISIBLE, 15000));
            assertEquals(View.VISIBLE, home.findViewById(R.id.error_text).getVisibility());
            assertEquals(0, count(home, R.id.recyclerview_latest));
            server.setFailing("homeData", false);
            // A refused reply is a second kind of bad answer, and a reload must end the same way.
            server.setRefusing("homeData", true);
            reload.performClick();
            // Tapping reload hides the button at once, before the reply arrives.
            assertEquals(View.GONE, reload.getVisibility());
            assertTrue(Loopers.idleUntil(() -> reload.getVisibility() == View.VISIBLE, 15000));
            assertEquals(View.VISIBLE, home.findViewById(R.id.error_text).getVisibility());
        } finally {
            server.setFailing("homeData", false);
            server.setRefusing("homeData", false);
        }
        // With both switches off, the reload fills the page.
        home.findViewById(R.id.reload).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.reload).getVisibility());
        assertTrue(Loopers.idleUntil(() -> loaded(home), 15000));
    }

    @Test
    public void leavingBeforeTheHomePageArrivesIsQuiet() throws Exception {
        // An ad banner URL gives the page one more picture to fetch, a reply that may arrive after
        // the close.
        server.setSetting("ad_banner", server.baseUrl() + "ads/ad_1.png");
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
            // The screen is closed before its replies come; the test passes if nothing throws when
            // they arrive.
            closeBeforeReplies(main, main::setup);
            // A never-true condition just runs the looper for 2 s so that late replies are
            // delivered after the close.
            Loopers.idleUntil(() -> false, 2000);
        } finally {
            server.setSetting("ad_banner", "");
        }
    }
}
