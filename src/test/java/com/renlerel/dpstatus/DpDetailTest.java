package com.renlerel.dpstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.renlerel.activity.*;
import java.io.File;
import models.DpItem;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A DP tapped on the home page opens its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class DpDetailTest {
    static int downloads(int id) {
        JSONArray images = DpScreens.state("images");
        for (int i = 0; i < images.length(); i++) if (images.optJSONObject(i).optInt("id") == id) return images.optJSONObject(i).optInt("downloads");
        return -1;
    }

    static FullScreenActivity newestDp() throws Exception {
        DpScreens.tapRow(DpScreens.home().findViewById(R.id.recyclerview_latest), 0);
        return DpScreens.opened(FullScreenActivity.class);
    }

    @Test
    public void detailShowsTheDpItsRelatedImagesDownloadsAndOpensItsCategory() throws Exception {
        FullScreenActivity fs = newestDp();
        // the newest seeded DP: id 45, category 3 "Friendship", by user 1 Asha Verma
        assertEquals("Asha Verma", DpScreens.text(fs, R.id.name));
        assertEquals("Friendship", DpScreens.text(fs, R.id.cname));
        RecyclerView related = fs.findViewById(R.id.relatedimages);
        // Three related DPs are expected, each from category 3 and none the DP itself.
        assertTrue(Loopers.idleUntil(() -> related.getAdapter().getItemCount() == 3, 10000));
        for (DpItem dp : DpScreens.dps(related)) assertTrue(dp.getCategoryId() == 3 && dp.getId() != 45);
        DpItem first = DpScreens.dps(related).get(0);
        DpScreens.tapRow(related, 0);
        DpScreens.opened(FullScreenActivity.class);
        // DpItem does not override equals, so this checks that App holds the very same object that
        // was in the related list.
        assertEquals(first, App.getInstance().getItem());

        int before = downloads(45);
        assertEquals("" + before, DpScreens.text(fs, R.id.downloads));
        View download = fs.findViewById(R.id.download);
        // the download waits for the picture itself to load
        assertTrue(Loopers.idleUntil(() -> {
            // The click is repeated until an activity start is recorded, since clicks made while
            // the picture is still loading start nothing.
            download.performClick();
            return shadowOf(fs).peekNextStartedActivity() != null;
        }, 10000));
        assertEquals("" + (before + 1), DpScreens.text(fs, R.id.downloads));
        DownloadActivity saving = DpScreens.opened(DownloadActivity.class);
        assertTrue(Loopers.idleUntil(() -> downloads(45) == before + 1, 5000));
        String path = DpScreens.text(saving, R.id.path);
        // substring(9) drops the 9-character "Saved to " prefix; File.length is 0 for a missing
        // file, so this also checks the file exists.
        assertTrue(path, path.startsWith("Saved to ") && new File(path.substring(9)).length() > 0);

        fs.findViewById(R.id.cname).performClick();
        CategoryActivity category = DpScreens.opened(CategoryActivity.class);
        assertEquals("Friendship", DpScreens.text(category, R.id.title));
        // The category screen for Friendship is expected to reach four adapter items.
        assertTrue(Loopers.idleUntil(() -> DpScreens.count(category, R.id.list) == 4, 10000));

        fs.findViewById(R.id.name).performClick();
        // Read from the application shadow; the profile intent carries the uploader's id as the
        // string "1".
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.getStringExtra("userid"));
    }

    @Test
    public void relatedImagesReloadAfterAFailureAndReportNeedsLogin() throws Exception {
        // The backend is shared by every test in the JVM, so failing is switched off in finally
        // even when the wait below fails.
        Backend.start().setFailing("relatedimages", true);
        FullScreenActivity fs;
        try {
            fs = newestDp();
            View reload = fs.findViewById(R.id.reload);
            assertTrue(Loopers.idleUntil(() -> reload.getVisibility() == View.VISIBLE, 10000));
        } finally {
            Backend.start().setFailing("relatedimages", false);
        }
        RecyclerView related = fs.findViewById(R.id.relatedimages);
        // The failed load leaves the related list empty.
        assertEquals(0, related.getAdapter().getItemCount());
        fs.findViewById(R.id.reload).performClick();
        assertTrue(Loopers.idleUntil(() -> related.getAdapter().getItemCount() == 3, 10000));
        // After a good reload the button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, fs.findViewById(R.id.reload).getVisibility());

        // logged out, report opens the phone login instead
        fs.findViewById(R.id.report).performClick();
        DpScreens.opened(PhoneLoginActivity.class);
    }
}
