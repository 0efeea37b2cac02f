/*
 * Robolectric tests of StatusListActivity2, both for one category's statuses fetched from the
 * Backend and for the saved list that MainActivity's saved button opens from the local
 * AppDataManager database. Helpers open a category with the extras the category grid sends, read
 * rows and the adapter count, query the database, and tap views through real touch events. The
 * first test runs copy, share and save, then opens the saved list, where edit and unsave act on
 * the saved row. The other tests check that the bookmark icon follows the database and that the
 * reload button recovers from a server error or a refused request.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renlerel.activity.EditStatusActivity;
import com.renlerel.activity.MainActivity;
import com.renlerel.activity.StatusListActivity2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The status list of a category (copy, share, save, edit) and the saved list (fav). */
@RunWith(RobolectricTestRunner.class)
public class StatusListTest {
    @Before
    public void server() throws Exception {
        Backend.start();
    }

    /** With the extras the category grid gives. */
    static StatusListActivity2 openCategory(int id, String name) {
        // Uses the same extras that a tap on the category grid sends: an int "id", a "name" and a
        // "lang".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusListActivity2.class)
                .putExtra("id", id).putExtra("name", name).putExtra("lang", "english");
        return Robolectric.buildActivity(StatusListActivity2.class, intent).setup().get();
    }

    static View row(StatusListActivity2 activity, int position) {
        // getChildAt indexes the views that are laid out, which match adapter positions only while
        // the list sits at its top.
        return ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(position);
    }

    static String text(StatusListActivity2 activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.placeName)).getText().toString();
    }

    static int count(StatusListActivity2 activity) {
        // The adapter's count includes rows that are not laid out, unlike the child count.
        return ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    static boolean isSaved(int id) {
        // try-with-resources closes the database after each single query, so every check sees what
        // the activity has committed.
        try (AppDataManager db = new AppDataManager(RuntimeEnvironment.getApplication())) { return db.isStatusSaved(id); }
    }

    static int icon(View row) {
        // Returns the drawable resource the save icon was created from, so the filled and the
        // border bookmark can be told apart.
        return shadowOf(((ImageView) row.findViewById(R.id.save)).getDrawable()).getCreatedFromResId();
    }

    /** A finger's tap on the middle of the view, through its window as a real touch goes. */
    static void touch(View view) {
        // touch sends a DOWN and an UP through the root view at the view's centre, so a view drawn
        // on top would receive them instead, which performClick would hide. Example: a 48x48 view
        // at (0,100) in its window is tapped at x=24, y=124.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click that UP triggers is posted to the main looper, so idling here lets it run
        // before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void copySharesSaveAndTheSavedListShowsEditsAndUnsavesIt() throws Exception {
        StatusListActivity2 list = openCategory(3, "Friendship");
        // Category 3 has four statuses; the first row's text is kept to compare against what each
        // action hands out.
        assertTrue(Loopers.idleUntil(() -> count(list) == 4, 10000));
        String first = text(list, 0);

        row(list, 0).findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(first, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(list, 0).findViewById(R.id.share).performClick();
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(first, share.getStringExtra(Intent.EXTRA_TEXT));

        row(list, 0).findViewById(R.id.save).performClick();
        // Saving the first row stores status id 32, which is that row's status.
        assertTrue(isSaved(32));
        // the main screen's saved button opens the saved list from the local database
        MainActivity main = StatusCategoriesTest.openCategories();
        main.findViewById(R.id.saved_status).performClick();
        Intent savedIntent = shadowOf(main).getNextStartedActivity();
        // The saved list is built from the intent the saved button started, because Robolectric
        // does not launch started activities on its own.
        StatusListActivity2 saved = Robolectric.buildActivity(StatusListActivity2.class, savedIntent).setup().get();
        assertEquals(1, count(saved));
        assertEquals(first, text(saved, 0));

        // edit hands the editor the status's own category, not the saved list's default id 1
        // by real touches: nothing covers the saved rows
        touch(row(saved, 0).findViewById(R.id.edit));
        Intent edit = shadowOf(saved).getNextStartedActivity();
        assertEquals(EditStatusActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(first, edit.getStringExtra("text"));
        // "cid" is sent as a string; the expected "3" is the Friendship category the status was
        // saved from.
        assertEquals("3", edit.getStringExtra("cid"));

        // Unsaving from the saved list removes the row at once and shows the empty-list toast; the
        // database loses id 32 as well.
        touch(row(saved, 0).findViewById(R.id.save));
        assertEquals(0, count(saved));
        assertEquals("No Liked Status", ShadowToast.getTextOfLatestToast());
        assertFalse(isSaved(32));
    }

    @Test
    public void savedFlagComesFromTheDatabaseAndATapUnsaves() throws Exception {
        // Status 28 is stored as saved before the list opens, so its icon can only come from the
        // database; the stored text "x" is not what the row shows.
        try (AppDataManager db = new AppDataManager(RuntimeEnvironment.getApplication())) { db.insertStatus(28, "x", 2); }
        StatusListActivity2 list = openCategory(2, "Sad");
        assertTrue(Loopers.idleUntil(() -> count(list) == 5, 10000));
        // The first two rows may come in either order, so the position of "Some goodbyes" is found
        // first and 1 - position selects the other row (0 gives 1, 1 gives 0).
        int position = text(list, 0).startsWith("Some goodbyes") ? 0 : 1;
        assertEquals("Some goodbyes hurt more than others.", text(list, position));
        assertEquals(R.drawable.ic_baseline_bookmark_24, icon(row(list, position)));
        assertEquals(R.drawable.ic_baseline_bookmark_border_24, icon(row(list, 1 - position)));
        // A tap on an already saved status unsaves it: the row is deleted from the database and
        // its icon switches to the border.
        row(list, position).findViewById(R.id.save).performClick();
        assertFalse(isSaved(28));
        assertEquals(R.drawable.ic_baseline_bookmark_border_24, icon(row(list, position)));
    }

    @Test
    public void serverErrorOrRefusalShowsReloadWhichLoadsTheList() throws Exception {
        // A failing getStatus request makes the screen show reload together with the
        // unable_to_load_data text.
        Backend.start().setFailing("getStatus", true);
        StatusListActivity2 list;
        try {
            list = openCategory(2, "Sad");
            assertTrue(Loopers.idleUntil(() -> list.findViewById(R.id.reload).getVisibility() == View.VISIBLE, 10000));
        } finally {
            Backend.start().setFailing("getStatus", false);
        }
        assertEquals(list.getString(R.string.unable_to_load_data),
                ((TextView) list.findViewById(R.id.error_text)).getText().toString());
        // A refused request on retry also ends at the reload button; the flag is cleared in
        // finally before the last, successful reload.
        Backend.start().setRefusing("getStatus", true);
        try {
            list.findViewById(R.id.reload).performClick();
            assertTrue(Loopers.idleUntil(() -> list.findViewById(R.id.reload).getVisibility() == View.VISIBLE, 10000));
        } finally {
            Backend.start().setRefusing("getStatus", false);
        }
        list.findViewById(R.id.reload).performClick();
        assertTrue(Loopers.idleUntil(() -> count(list) == 5, 10000));
        // Once the five Sad statuses have loaded, the loading overlay is gone.
        assertEquals(View.GONE, list.findViewById(R.id.loading_layout).getVisibility());
    }
}
