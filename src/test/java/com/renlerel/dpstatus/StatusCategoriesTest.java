/*
 * Robolectric tests of the main screen's categories page, which open MainActivity, tap its
 * Categories tab and poll the main looper until each language's CategoriesFragment has loaded its
 * list from the local Backend. openCategories, page and names are shared helpers: page finds the
 * fragment for a language by its "lang" argument, and names reads the row labels that fragment
 * shows. The tests check the English and Hindi names, the intent a tap on a category starts, and
 * the error and Retry path. Refusing and failing flags are set on the backend and always cleared
 * in finally blocks, so later tests see a working server.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.renlerel.activity.MainActivity;
import com.renlerel.activity.StatusListActivity2;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Page 1 of the main screen, English and Hindi status categories → status list. */
@RunWith(RobolectricTestRunner.class)
public class StatusCategoriesTest {
    @Before
    public void server() throws Exception {
        // Each test begins with the backend running, since the fragments fetch their categories as
        // soon as they are created.
        Backend.start();
    }

    /** The main screen with its bottom bar's "Categories" tab tapped (R.id.status is also a home page view). */
    static MainActivity openCategories() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.text_categories).getParent()).performClick();
        return main;
    }

    /** The view of the CategoriesFragment of that language, once created. */
    static View page(MainActivity main, String lang) {
        // Searches two levels, the activity's fragments and then their child fragments, because
        // the language pages live in a child fragment manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                // The first child fragment whose "lang" argument matches wins; fragments without
                // arguments are skipped.
                if (c.getArguments() != null && lang.equals(c.getArguments().getString("lang"))) return c.getView();
            }
        }
        // Null while the page has not been created yet, for example before the Hindi tab is first
        // selected, so polling callers simply try again.
        return null;
    }

    static List<String> names(View page) {
        List<String> out = new ArrayList<>();
        // A missing page or missing list gives an empty list rather than an exception, which lets
        // idleUntil keep polling.
        RecyclerView list = page == null ? null : page.findViewById(R.id.list);
        // Only rows the RecyclerView has laid out are read, so rows scrolled off screen would not
        // be counted.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return out;
    }

    @Test
    public void englishAndHindiTabsListTheirCategoriesAndOpenTheirStatuses() throws Exception {
        MainActivity main = openCategories();
        // Polls within the 10000 limit until the English page shows its three rows; the order of
        // the names is then checked exactly.
        assertTrue(Loopers.idleUntil(() -> names(page(main, "english")).size() == 3, 10000));
        assertEquals(List.of("Love", "Sad", "Friendship"), names(page(main, "english")));

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals("हिंदी", tabs.getTabAt(1).getText().toString());
        // Selecting the second tab brings up the Hindi page, and that page loads its own two
        // categories.
        tabs.getTabAt(1).select();
        assertTrue(Loopers.idleUntil(() -> names(page(main, "hindi")).size() == 2, 10000));
        assertEquals(List.of("प्यार", "दोस्ती"), names(page(main, "hindi")));
        ((RecyclerView) page(main, "hindi").findViewById(R.id.list)).getChildAt(1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StatusListActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("id", 0));
        assertEquals("दोस्ती", started.getStringExtra("name"));
        assertEquals("hindi", started.getStringExtra("lang"));
    }

    @Test
    public void refusedOrFailedLoadShowsRetryWhichLoadsTheCategories() throws Exception {
        // With the categories request refused, the English page shows its reload button and error
        // text instead of rows.
        Backend.start().setRefusing("statuscategories", true);
        MainActivity main;
        View english;
        try {
            main = openCategories();
            assertTrue(Loopers.idleUntil(() -> page(main, "english") != null
                    && page(main, "english").findViewById(R.id.reload).getVisibility() == View.VISIBLE, 10000));
            english = page(main, "english");
            assertEquals(View.VISIBLE, english.findViewById(R.id.error_text).getVisibility());
            // The retry is made to fail in a different way; the page then reports it with a toast
            // instead of the refusal's error layout.
            Backend.start().setFailing("statuscategories", true);
            english.findViewById(R.id.reload).performClick();
            assertTrue(Loopers.idleUntil(() -> "Unable to connect to server".equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            // Both flags are cleared even when an assertion fails, so the next test starts with a
            // normal server.
            Backend.start().setRefusing("statuscategories", false);
            Backend.start().setFailing("statuscategories", false);
        }
        // After the failed retry the error text is still showing, so the same Retry button can be
        // used again.
        assertEquals(View.VISIBLE, english.findViewById(R.id.error_text).getVisibility());
        english.findViewById(R.id.reload).performClick();
        // With the server working again, one more tap loads all three categories and hides the
        // loading overlay.
        assertTrue(Loopers.idleUntil(() -> names(english).size() == 3, 10000));
        assertEquals(View.GONE, english.findViewById(R.id.loading_layout).getVisibility());
    }
}
