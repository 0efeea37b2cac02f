/*
 * Robolectric tests of StatusSaverActivity, which lists the .jpg and .mp4 files in WhatsApp's
 * statuses folder on external storage, newest first, and lets one be saved to Pictures or shared.
 * The file helper writes a file there with a chosen modified time, and the order of the list comes
 * from that time. The first test grants storage permission first; the second starts without it and
 * goes through the ask, deny and grant steps. Both pull to refresh after adding a file, and the
 * new list appears only after the main looper runs.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.renlerel.activity.StatusSaverActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The WhatsApp status saver over <external storage>/WhatsApp/Media/.Statuses. */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {
    /**
     * The one permission the screen asks for and the tests grant.
     */
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    static void file(String name, byte[] content, long modified) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // mkdirs is harmless when the folder already exists, so the helper can be called once for
        // each file.
        folder.mkdirs();
        File f = new File(folder, name);
        Files.write(f.toPath(), content);
        // The modified time decides the order of the list, so each test gives its files distinct
        // times.
        f.setLastModified(modified);
    }

    static int count(StatusSaverActivity saver) {
        RecyclerView list = saver.findViewById(R.id.list);
        // -1 means no adapter has been set yet, which keeps it apart from a loaded but empty list
        // at 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void listsTheStatusFilesNewestFirstSavesAndSharesOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        file("old.jpg", new byte[]{1, 2, 3}, 1_000_000L);
        file("new.mp4", new byte[]{4, 5}, 2_000_000L);
        // notes.txt is the newest file, yet the expected count of 2 shows that only image and
        // video files are listed.
        file("notes.txt", new byte[]{6}, 3_000_000L);
        StatusSaverActivity saver = Robolectric.buildActivity(StatusSaverActivity.class).setup().get();
        assertTrue(Loopers.idleUntil(() -> count(saver) == 2, 10000));
        RecyclerView list = saver.findViewById(R.id.list);
        // new.mp4 (2,000,000) is newer than old.jpg (1,000,000), so the video comes first and the
        // image second.
        View video = list.getChildAt(0), image = list.getChildAt(1);
        // Only video rows show the play icon.
        assertEquals(View.VISIBLE, video.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.play).getVisibility());

        image.findViewById(R.id.save).performClick();
        // Saving copies the file under Pictures/Status Saver with its own name, and the bytes must
        // match.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Status Saver/old.jpg");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved.toPath()));
        assertEquals("Saved to " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        video.findViewById(R.id.share).performClick();
        // The started activity is a chooser; the actual ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(saver).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The stream is a FileProvider content URI under the app's authority whose path ends with
        // the original status file.
        assertEquals("com.renlerel.dpstatus.provider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/WhatsApp/Media/.Statuses/new.mp4"));

        // a pull scans off the UI thread; the shown list changes only back on it
        file("newer.jpg", new byte[]{8}, 3_000_000L);
        Screens.pullToRefresh(saver.findViewById(R.id.swipeRefreshLayout));
        // During the sleep the main looper is not idled, so the count must still be the old 2 even
        // though the folder scan may have finished.
        Thread.sleep(500);
        assertEquals(2, count(saver));
        // Idling the looper delivers the new scan: three files, newer.jpg included.
        assertTrue(Loopers.idleUntil(() -> count(saver) == 3, 10000));
    }

    @Test
    public void withoutPermissionAsksThenAnEmptyFolderShowsNoMediaUntilARefreshFindsOne() throws Exception {
        StatusSaverActivity saver = Robolectric.buildActivity(StatusSaverActivity.class).setup().get();
        // No permission has been granted, so the permission layout is shown instead of a list.
        assertEquals(View.VISIBLE, saver.findViewById(R.id.permission_layout).getVisibility());
        saver.findViewById(R.id.allow_storage).performClick();
        assertEquals(WRITE, shadowOf(saver).getLastRequestedPermission().requestedPermissions[0]);
        // The result is passed in by hand with request code 2; a denial brings up a dialog titled
        // "Permission".
        saver.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission", ((TextView) denied.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // After the grant the folder is scanned; it is empty, so the no-media layout replaces the
        // permission layout.
        saver.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Loopers.idleUntil(() -> saver.findViewById(R.id.no_media_layout).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, saver.findViewById(R.id.permission_layout).getVisibility());
        saver.findViewById(R.id.open_whatsapp).performClick();
        // WhatsApp is not installed under Robolectric, so the button only shows a toast.
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());

        // back from WhatsApp with a status viewed, a pull on the list shows it
        file("seen.jpg", new byte[]{7}, 4_000_000L);
        Screens.pullToRefresh(saver.findViewById(R.id.swipeRefreshLayout));
        // One file and a pull to refresh turn the no-media layout into a one-row list.
        assertTrue(Loopers.idleUntil(() -> count(saver) == 1, 10000));
        assertEquals(View.GONE, saver.findViewById(R.id.no_media_layout).getVisibility());
    }
}
