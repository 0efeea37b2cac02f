/*
 * Lists the image and video files in the hidden .Statuses media folder on external storage, newest
 * first, with banner ads mixed in, once write-storage permission is held. onCreate wires the
 * permission and open-app buttons and then calls setupStatusList. That method either shows the
 * permission layout or attaches an adapter over statusList and starts a StatusLoadTask. The task
 * scans the folder on a worker thread through loadStatuses, then refills statusList on the UI
 * thread and notifies the adapter; swipe-to-refresh starts the same task again. A denied
 * permission request leads to a dialog that can ask again, and a granted one reruns
 * setupStatusList.
 */
package com.renlerel.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.StatusAdapter2;
import app.binding.StatusSaverBinding;

import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AdHelper2;
import com.renlerel.dpstatus.AppUtils;
import com.google.android.gms.ads.AdView;

import models.StatusItem2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class StatusSaverActivity extends androidx.appcompat.app.AppCompatActivity {
    private StatusSaverBinding binding;
    private StatusAdapter2 adapter;
    /**
     * Shared by the adapter and StatusLoadTask and holding both StatusItem2 entries and AdView
     * banners, so it stays raw-typed; the task clears and refills this same instance so the
     * adapter's reference stays valid.
     */
    ArrayList statusList = new ArrayList();
    /**
     * Written by loadStatuses on the task's worker thread and read only inside that method.
     */
    private File[] files;
    App app;

    /**
     * Below Android 6.0 storage permission is granted at install time, so only newer versions
     * check WRITE_EXTERNAL_STORAGE at run time; read permission is not checked separately.
     */
    private boolean hasStoragePermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Runs on StatusLoadTask's worker thread. If the folder is missing or unreadable, listFiles
     * returns null, the sort throws, and the catch leaves the list empty, which makes the task
     * show the no-media layout.
     */
    private ArrayList loadStatuses() {
        // A new list each load; onPostExecute puts it in place of the shown one on the UI thread,
        // which also drops the banner views that the previous load inserted.
        ArrayList found = new ArrayList();
        this.files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses").listFiles();
        try {
            // newest first
            Arrays.sort(this.files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // Ties return 0, and the object sort in Arrays.sort is stable, so files with
                    // equal timestamps keep their listFiles order.
                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        return -1;
                    }
                    if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                        return 1;
                    }
                    return 0;
                }
            });
            int i = 0;
            while (true) {
                File[] fileArr = this.files;
                if (i >= fileArr.length) {
                    break;
                }
                File file = fileArr[i];
                // The suffix test is case-sensitive and has no dot, so any name ending in
                // lowercase jpg or mp4 becomes an item and all other files are skipped.
                if (file.getName().endsWith("jpg") || file.getName().endsWith("mp4")) {
                    StatusItem2 item = new StatusItem2();
                    // Numbering uses the sorted index, so skipped files leave gaps: if the second
                    // file is neither jpg nor mp4, the titles run 1, 3, 4.
                    item.setTitle("Story Saver: " + (i + 1));
                    item.setUri(Uri.fromFile(file));
                    item.setPath(this.files[i].getAbsolutePath());
                    item.setFileName(file.getName());
                    found.add(item);
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }
    /**
     * Both branches send the same request with code 2, which onRequestPermissionsResult matches;
     * when the system says an explanation is due, a toast appears first.
     */
    private void requestStoragePermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Please Provide Permission for loading images.", Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    /**
     * The up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = StatusSaverBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        AppUtils.prepareActivity(this);
        this.app = App.getInstance();
        this.app.logScreenView("StorySaver");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Status Saver");
        // allowStorage sits in the permission layout that setupStatusList shows while permission
        // is missing.
        this.binding.allowStorage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StatusSaverActivity.this.requestStoragePermission();
            }
        });
        this.binding.openWhatsapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When the package has no launch intent the start call fails, and the catch turns
                // that into the not-installed message.
                try {
                    StatusSaverActivity.this.startActivity(StatusSaverActivity.this.getPackageManager().getLaunchIntentForPackage("com.whatsapp"));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(StatusSaverActivity.this, "WhatsApp is not installed");
                }
            }
        });
        // Called last, after the listeners and action bar are set, so either the first load or the
        // permission layout appears right away.
        setupStatusList();
    }

    /**
     * Other request codes are ignored. An empty result array, which comes back when the request is
     * interrupted, counts as a denial.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The positive button calls requestStoragePermission again, so the user can go
                // round dialog and request until they grant or cancel.
                new AlertDialog.Builder(this).setTitle("Permission").setMessage("Provide Permission to load images").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Provide Permission", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        StatusSaverActivity.this.requestStoragePermission();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(StatusSaverActivity.this.getApplicationContext(), "Images will not be loaded", Toast.LENGTH_SHORT).show();
                    }
                }).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Thank you for providing permission.", Toast.LENGTH_SHORT).show();
            // Reruns the setup so the permission layout hides and the first load starts.
            setupStatusList();
        }
    }

    /**
     * Each call builds a new StatusAdapter2 over the same statusList and starts a load; without
     * permission it shows the permission layout and disables swipe-to-refresh so no load can be
     * triggered.
     */
    void setupStatusList() {
        // Stays hidden until a finished load finds nothing.
        this.binding.noMediaLayout.setVisibility(View.GONE);
        if (hasStoragePermission()) {
            this.binding.permissionLayout.setVisibility(View.GONE);
            this.binding.list.setHasFixedSize(true);
            this.binding.list.setLayoutManager(new LinearLayoutManager(this));
            this.adapter = new StatusAdapter2(this, this.statusList);
            this.binding.swipeRefreshLayout.setRefreshing(false);
            this.binding.list.setAdapter(this.adapter);
            this.binding.swipeRefreshLayout.setEnabled(true);
            // execute() runs AsyncTasks one after another by default, so overlapping swipes queue
            // up, and each finished task replaces the list in turn.
            this.binding.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new StatusLoadTask().execute();
                }
            });
            new StatusLoadTask().execute();
            return;
        }
        this.binding.permissionLayout.setVisibility(View.VISIBLE);
        this.binding.swipeRefreshLayout.setEnabled(false);
    }

    /**
     * doInBackground and onPostExecute delegate to loadStatusesInBackground and
     * showLoadedStatuses, so the folder scan runs off the UI thread and the list update runs on
     * it.
     */
    class StatusLoadTask extends AsyncTask<Void, Void, ArrayList> {
        protected ArrayList loadStatusesInBackground(Void... voids) {
            return StatusSaverActivity.this.loadStatuses();
        }

        protected void showLoadedStatuses(ArrayList loaded) {
            super.onPostExecute(loaded);
            StatusSaverActivity.this.statusList.clear();
            StatusSaverActivity.this.statusList.addAll(loaded);
            // Collects only the newly created banners so loadAdViews requests ads for them alone.
            ArrayList list = new ArrayList();
            // insert a banner after every few statuses
            for (int i = 0; i < StatusSaverActivity.this.statusList.size(); i++) {
                // The list grows while it is walked, so banners land at 4, 8, 12 and so on; with 9
                // statuses the result is 4 statuses, a banner, 3 statuses, a banner, then 2
                // statuses, 11 entries in all.
                if (i > 0 && i % 4 == 0) {
                    AdView view = AdHelper2.createAdView(StatusSaverActivity.this, false);
                    list.add(view);
                    StatusSaverActivity.this.statusList.add(i, view);
                }
            }
            AdHelper2.loadAdViews(list);
            StatusSaverActivity.this.binding.progress.setVisibility(View.GONE);
            StatusSaverActivity.this.binding.swipeRefreshLayout.setRefreshing(false);
            StatusSaverActivity.this.binding.noMediaLayout.setVisibility(View.GONE);
            // Banners are inserted only at index 4 and above, so an empty list here means no
            // matching files were found.
            if (StatusSaverActivity.this.statusList.size() == 0) {
                StatusSaverActivity.this.binding.noMediaLayout.setVisibility(View.VISIBLE);
            }
            StatusSaverActivity.this.adapter.notifyDataSetChanged();
        }

        @Override
        protected ArrayList doInBackground(Void... voids) {
            return loadStatusesInBackground(voids);
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            showLoadedStatuses(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When a swipe started this load, its own spinner is already showing, so the central
            // progress view stays hidden.
            if (StatusSaverActivity.this.binding.swipeRefreshLayout.isRefreshing()) {
                StatusSaverActivity.this.binding.progress.setVisibility(View.GONE);
            } else {
                StatusSaverActivity.this.binding.progress.setVisibility(View.VISIBLE);
            }
        }
    }
}
