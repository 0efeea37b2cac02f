/*
 * Downloads a url into the app's Movies folder while showing a percentage, then returns the file's
 * path as the activity result. onCreate derives the file name and starts a plain thread running
 * download. That method streams into a ".part" file and posts progress with runOnUiThread. On
 * success it renames the file and finishes with the result. Back sets the cancelled flag that the
 * download thread checks on each read.
 */
package com.renlerel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.DownloadProgressBinding;

import com.renlerel.dpstatus.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the "url" extra to a file on a background thread, showing the percentage, and returns
 * RESULT_OK with "path" plus the "share" and "pkg" extras it was given. A failure returns
 * RESULT_CANCELED.
 */
public class DownloadProgressActivity extends AppCompatActivity {
    DownloadProgressBinding binding;
    String url;
    boolean share;
    String pkg;
    /**
     * It is volatile because onBackPressed writes it on the UI thread while the download thread
     * reads it.
     */
    volatile boolean cancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DownloadProgressBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Touching outside the window does not close it; back is the way to cancel.
        setFinishOnTouchOutside(false);

        url = getIntent().getStringExtra("url");
        share = getIntent().getBooleanExtra("share", false);
        pkg = getIntent().getStringExtra("pkg");
        binding.progressText.setText("Downloading 0%");

        final File folder = getSaveFolder();
        String name = fileNameOf(url);
        final File file = new File(folder, name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, file);
            }
        }).start();
    }

    /**
     * The file name is the last part of the url's path.
     */
    String fileNameOf(String url) {
        // Example: "media/v/clip.mp4?x=1" loses everything from '?' and keeps the part after the
        // last '/', giving "clip.mp4". A url with no '/' is kept whole.
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    File getSaveFolder() {
        // Falls back to the internal files/Movies folder when shared storage is unavailable.
        File folder = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (folder == null) {
            folder = new File(getFilesDir(), "Movies");
        }
        folder.mkdirs();
        return folder;
    }

    void download(String address, final File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(18000);
            connection.setReadTimeout(18000);
            connection.connect();
            // Any status other than 200 goes to the failure path, like a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length, and the text then stays at 0% until the
            // end.
            final int length = connection.getContentLength();
            // Writing to a ".part" file means the final name only appears once the stream has been
            // read to the end.
            File part = new File(file.getAbsolutePath() + ".part");
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long total = 0;
            int lastPercent = -1;
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (cancelled) {
                    break;
                }
                out.write(buffer, 0, count);
                total += count;
                if (length > 0) {
                    // total is a long, so total * 100 cannot overflow; 3,000,000 of 6,000,000
                    // bytes gives 50.
                    final int percent = (int) (total * 100 / length);
                    // A UI update is posted only when the percentage changes, not once per 8 KB
                    // read.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                binding.progressText.setText("Downloading " + percent + "%");
                            }
                        });
                    }
                }
            }
            out.flush();
            out.close();
            in.close();
            // A cancelled download removes its partial file and posts no result; onBackPressed
            // already set RESULT_CANCELED.
            if (cancelled) {
                part.delete();
                return;
            }
            // An earlier file of the same name is replaced.
            if (file.exists()) {
                file.delete();
            }
            part.renameTo(file);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    binding.progressText.setText("Downloading 100%");
                    Intent data = new Intent();
                    data.putExtra("path", file.getAbsolutePath());
                    // share and pkg are passed back unchanged so the caller can decide what to do
                    // with the file.
                    data.putExtra("share", share);
                    data.putExtra("pkg", pkg);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("download", "failed: " + e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After back the activity is already finishing, so no message or second result
                    // follows.
                    if (cancelled) {
                        return;
                    }
                    AppUtils.showMessage(DownloadProgressActivity.this, "Unable to download video");
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        } finally {
            if (connection != null) {
                // The connection is closed on every path, including cancellation and errors.
                connection.disconnect();
            }
        }
    }

    @Override
    public void onBackPressed() {
        cancelled = true;
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
