/*
 * Robolectric tests of DownloadVideoActivity, the sheet a video opens, and of the
 * DownloadProgressActivity it starts with request code 10. openFirstVideo taps the first video in
 * VideoListActivity and builds the sheet from the intent that tap started. runDownload runs the
 * progress screen and hands its result back to the sheet, and downloads reads the video's download
 * count from the backend's state. Together they check download, share to each app, the failure
 * path, the report button and the storage permission flow under a forced SDK_INT of 23, which is
 * always put back in a finally block.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.renlerel.activity.DownloadProgressActivity;
import com.renlerel.activity.DownloadVideoActivity;
import com.renlerel.activity.ReportActivity;
import com.renlerel.activity.VideoListActivity;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A video's download/share sheet (DownloadVideoActivity) and its download (DownloadProgressActivity). */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {
    @Before
    public void server() throws Exception {
        Backend.start();
        // FileProvider keeps each authority's roots in a static cache; every test here has new storage folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Download saves the file and counts it; then the share buttons send that file to their apps. */
    @Test
    public void downloadThenShareToEachApp() throws Exception {
        DownloadVideoActivity sheet = openFirstVideo();
        // The tap in openFirstVideo stored the video in App; its id links the sheet's actions to
        // the server's counts.
        int id = App.getInstance().getSelectedVideo().getId();
        int before = downloads(id);
        sheet.findViewById(R.id.download).performClick();
        // A plain download sends share=false and an empty package.
        File file = runDownload(sheet, false, "");
        // The server counts the download asynchronously, so the count is polled until it has grown
        // by one.
        assertTrue(Loopers.idleUntil(() -> downloads(id) == before + 1, 10000));
        assertNull(shadowOf(sheet).getNextStartedActivity()); // download only: nothing shared

        sheet.findViewById(R.id.download).performClick();
        // A second download of the saved file only shows a toast and starts nothing.
        assertEquals("Video is already downloaded", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sheet).getNextStartedActivity());

        // Buttons and package names are paired by index; "more" has no package, so its share is
        // not aimed at any one app.
        int[] buttons = {R.id.whatsapp, R.id.facebook, R.id.messenger, R.id.instagram, R.id.more};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.facebook.orca", "com.instagram.android", null};
        for (int i = 0; i < buttons.length; i++) {
            sheet.findViewById(buttons[i]).performClick();
            assertSharesFile(shadowOf(sheet).getNextStartedActivity(), apps[i], file);
        }
        assertEquals(before + 1, downloads(id)); // the saved copy is shared, not downloaded again

        sheet.findViewById(R.id.report).performClick();
        Intent report = shadowOf(sheet).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(id, report.getIntExtra("id", 0));
    }

    /** A share button on a video not yet saved downloads it first, then shares it to that app. */
    @Test
    public void shareBeforeDownloadDownloadsThenShares() throws Exception {
        DownloadVideoActivity sheet = openFirstVideo();
        sheet.findViewById(R.id.whatsapp).performClick();
        // A share on a video that is not yet saved goes through the download with share=true and
        // the app's package, and only then shares.
        File file = runDownload(sheet, true, "com.whatsapp");
        assertSharesFile(shadowOf(sheet).getNextStartedActivity(), "com.whatsapp", file);
    }

    /** A failed download (a video the server doesn't hold) ends in "Unable to download video": nothing is shared or counted. */
    @Test
    public void failedDownloadSharesNothing() throws Exception {
        DownloadVideoActivity sheet = openFirstVideo();
        int id = App.getInstance().getSelectedVideo().getId();
        int before = downloads(id);
        // The video URL is pointed at a file the server does not have, so the download fails.
        App.getInstance().getSelectedVideo().setVideoUrl(Backend.start().baseUrl() + "videos/video_999.mp4"); // a video it doesn't hold
        sheet.findViewById(R.id.facebook).performClick();
        // An activity started for a result is also queued among plain started activities; popping
        // that entry keeps the final null check about shares only.
        shadowOf(sheet).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(sheet).getNextStartedActivityForResult();
        DownloadProgressActivity progress = Robolectric.buildActivity(DownloadProgressActivity.class, request.intent).setup().get();
        // The progress screen finishes by itself once the download fails; it is given up to 15000
        // to do so.
        assertTrue(Loopers.idleUntil(progress::isFinishing, 15000));
        assertEquals("Unable to download video", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
        // The cancelled result goes back to the sheet, which must then neither share nor count
        // anything.
        shadowOf(sheet).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(progress).getResultIntent());
        // The condition is never true, so this runs the looper for the whole 500 to let any
        // delayed share be posted before the check.
        Loopers.idleUntil(() -> false, 500);
        assertNull(shadowOf(sheet).getNextStartedActivity());
        assertEquals(before, downloads(id));
    }

    /**
     * Android 6 (API 23): the storage permission is asked first; a denial offers to ask again or cancel.
     * Once granted and saved, WhatsApp gets the file (a file:// stream below API 24) addressed to its package.
     */
    @Test
    public void android6AsksForStorageThenSharesToTheApp() throws Exception {
        DownloadVideoActivity sheet = openFirstVideo();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 through reflection, so the sheet takes the runtime-permission
        // path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            sheet.findViewById(R.id.whatsapp).performClick();
            // The permission request uses code 2, and Robolectric records it as a start of
            // ACTION_REQUEST_PERMISSIONS for a result.
            assertEquals(2, shadowOf(sheet).getLastRequestedPermission().requestCode);
            shadowOf(sheet).getNextStartedActivity();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(sheet).getNextStartedActivityForResult().intent.getAction());
            String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // A denial is fed in by hand; the dialog offers to ask again, and its negative button
            // cancels with a toast.
            sheet.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_DENIED});
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Provide Permission to download videos", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Video will not be downloaded", ShadowToast.getTextOfLatestToast());

            // Once granted, the download itself runs at the real SDK level and the share runs at
            // 23 again.
            shadowOf(sheet.getApplication()).grantPermissions(storage);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk); // for Robolectric's result hand-off
            sheet.findViewById(R.id.download).performClick();
            File file = runDownload(sheet, false, "");
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
            sheet.findViewById(R.id.whatsapp).performClick();
            Intent share = shadowOf(sheet).getNextStartedActivity();
            assertEquals("com.whatsapp", share.getPackage());
            assertEquals("video/*", share.getType());
            assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Opens VideoListActivity and taps its first video, as a user does. */
    static DownloadVideoActivity openFirstVideo() throws Exception {
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.list);
        // The grid loads from the server, so this waits up to 15000 for position 0 to be bound
        // before tapping it.
        assertTrue(Loopers.idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null, 15000));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadVideoActivity.class, intent).setup().get();
    }

    /** Runs the DownloadProgressActivity the sheet started and hands its result back; returns the saved file. */
    private static File runDownload(DownloadVideoActivity sheet, boolean share, String pkg) throws Exception {
        // Drops the plain started entry of the same request, so the for-result queue and later
        // share checks stay in step.
        shadowOf(sheet).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(DownloadProgressActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(10, request.requestCode);
        assertEquals(App.getInstance().getSelectedVideo().getVideoUrl(), request.intent.getStringExtra("url"));
        // The default is the opposite of the expected value, so a missing "share" extra fails this
        // check.
        assertEquals(share, request.intent.getBooleanExtra("share", !share));
        assertEquals(pkg, request.intent.getStringExtra("pkg"));
        DownloadProgressActivity progress = Robolectric.buildActivity(DownloadProgressActivity.class, request.intent).setup().get();
        // The progress screen downloads and finishes by itself; the test only waits for it and
        // then reads its result.
        assertTrue(Loopers.idleUntil(progress::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        Intent data = shadowOf(progress).getResultIntent();
        // The result reports where the file was saved as a "path" extra.
        File file = new File(data.getStringExtra("path"));
        // ISO-8859-1 maps each byte to one character, so the text marker is found however the rest
        // of the file's bytes look.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("stand-in video video_"));
        shadowOf(sheet).receiveResult(request.intent, Activity.RESULT_OK, data);
        return file;
    }

    private static void assertSharesFile(Intent share, String pkg, File file) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(pkg, share.getPackage());
        assertEquals("video/*", share.getType());
        // The receiving app needs read permission on the content URI, so the grant flag must be
        // set.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renlerel.dpstatus.provider", stream.getAuthority());
        // The URI's last segment is the saved file's name, which shows the shared file is the
        // downloaded copy.
        assertEquals(file.getName(), stream.getLastPathSegment());
    }

    private static int downloads(int id) {
        // The backend's state is parsed again on each call, so polling always sees the latest
        // count.
        try {
            JSONArray videos = new JSONObject(Backend.start().state()).getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                if (videos.getJSONObject(i).getInt("id") == id) return videos.getJSONObject(i).getInt("downloads");
            }
            // -1 marks a video id that is not in the server's state.
            return -1;
        } catch (Exception e) {
            // JSON errors are rethrown unchecked so this can be called from the polling lambdas,
            // which cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
