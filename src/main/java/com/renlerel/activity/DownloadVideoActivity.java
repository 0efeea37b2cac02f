/*
 * Shows a full-screen, transparent-backed screen for the currently selected video, where the user
 * can save it or share it to a chosen app. Every save or share button goes through downloadVideo,
 * which checks storage permission first. It then either reuses savedFile or starts
 * DownloadProgressActivity with request code 10. onActivityResult stores the returned path, shares
 * it if the returned extras ask for that, and reports the download to the server with a Volley
 * POST. An interstitial ad is loaded in onCreate and shown on back press only once a file exists,
 * and a banner ad is loaded with a fallback unit.
 */
package com.renlerel.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.binding.DownloadVideoBinding;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;

import models.VideoInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import settings.SettingsStore;

public class DownloadVideoActivity extends AppCompatActivity {


    App app;

    DownloadVideoBinding binding;

    VideoInfo videoInfo;

    /**
     * Path returned by the progress screen. It stays null until the first successful download, and
     * it is checked with exists() so a file deleted from disk is downloaded again.
     */
    File savedFile;

    private AdHelper adHelper;

    private SettingsStore settings;

    /**
     * Target package and share flag of the latest request. They are written on every downloadVideo
     * call, even when permission is still missing.
     */
    String pendingPackage;

    boolean pendingShare;

    // Only API 23-31 need a runtime grant for writing to external storage
    private boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 ||(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Both branches request with code 2, which onRequestPermissionsResult matches. The rationale
     * branch only adds a toast first.
     */
    private void requestStoragePermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Please Provide Permission for loading video.", Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Fire-and-forget POST that records one download of the given video id. The response is only
     * logged and errors are only printed, so a failure never reaches the user.
     */
    void registerDownload(final String id){
        Log.d("app","package="+app.getPackageName());
        String url=app.getBaseUrl()+"api/addvideodownload.php";
        Log.d("fullscreen","download url="+url);

        // Marks any cached entry under Volley's method-dash-url key as fully expired, so the queue
        // cannot answer from the cache.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        StringRequest downloadRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    public void logResponse(String response){
                        Log.d("ondownload","response="+response);
                    }
                    @Override
                    public void onResponse(String response) {
                        logResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                params.put("id", id);
                return params;
            }

        };
        // Allows 18000 ms per attempt, with Volley's default retry count and backoff multiplier.
        downloadRequest.setRetryPolicy(new DefaultRetryPolicy(18000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(downloadRequest);
    }

    /**
     * An empty pkg means no specific target app, and share false means only save. With the file
     * present, share true shares it at once and share false only shows a toast.
     */
    void downloadVideo(String pkg,boolean share){

        pendingPackage=pkg;
        pendingShare=share;

        if (hasStoragePermission()) {

            if (savedFile==null || !savedFile.exists()) {
                Intent i = new Intent(this, DownloadProgressActivity.class);
                i.putExtra("url", videoInfo.getVideoUrl());
                i.putExtra("share", share);
                i.putExtra("pkg",pkg);
                // The share flag and pkg travel as extras and come back in the result data, where
                // onActivityResult reads them.
                startActivityForResult(i, 10);
            } else if (share) {
                shareVideo(pkg, savedFile);
            } else {
                Toast.makeText(getApplicationContext(), "Video is already downloaded", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Nothing here replays the click after a grant, because the grant handler only shows a
            // message, so the user has to tap again.
            requestStoragePermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result code on to this activity's caller, whatever the request code.
        setResult(resultCode);

        if (requestCode==10 && resultCode== RESULT_OK){
            savedFile=new File(data.getStringExtra("path"));
            Log.d("download","path="+savedFile.getAbsolutePath());
            if (data.getBooleanExtra("share",false) && savedFile.exists()) {
                shareVideo(data.getStringExtra("pkg"), savedFile);
            }


            // Runs after every successful download, shared or not. Concatenating with "" turns the
            // id into the string the POST parameter needs.
            registerDownload(videoInfo.getId()+"");
        }

    }

    @Override
    public void onBackPressed() {
        // The activity is finished first, and the interstitial, if ready, is shown afterwards.
        super.onBackPressed();

        if (savedFile!=null && savedFile.exists()) {

            if (adHelper.isInterstitialLoaded()) {
                adHelper.showInterstitial();

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before content is set, so this has to stay ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding= DownloadVideoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Must be created before loadInterstitialAd, which uses this helper.
        adHelper=new AdHelper(this);

        loadInterstitialAd();
        app=App.getInstance();
        settings=app.getSettings();

        // Stretches the window to full size over a transparent background, so the layout draws as
        // an overlay.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        videoInfo=app.getSelectedVideo();

        binding.crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        binding.whatsappText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share button passes the target app's package name, which shareVideo sets on
                // the intent.
                downloadVideo("com.whatsapp",true);
            }
        });

        binding.facebookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadVideo("com.facebook.katana",true);
            }
        });

        binding.messengerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadVideo("com.facebook.orca",true);
            }
        });

        binding.instagramText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadVideo("com.instagram.android",true);
            }
        });

        binding.downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty package with share false only saves the file.
                downloadVideo("",false);
            }
        });

        binding.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty package with share true leaves the send intent open to any app that can
                // handle it.
                downloadVideo("",true);
            }
        });

        binding.reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(DownloadVideoActivity.this, ReportActivity.class);
                // Passes the video id so the report screen knows which video it concerns.
                i.putExtra("id", videoInfo.getId());
                startActivity(i);
            }
        });


        // Banner ad, falling back to the second ad unit when the first fails
        AdHelper bannerHelper=new AdHelper(this);
        RelativeLayout bannerLayout=findViewById(R.id.banner_container);
        bannerHelper.loadBanner(bannerLayout, AdConfig.primaryBannerId, AdConfig.bannerAdSize, new AdHelper.BannerAdListener() {
            @Override
            public void onAdFailed() {
                // Falls back to the secondary banner unit in the same container when the primary
                // one fails.
                bannerHelper.loadFallbackBanner(bannerLayout,AdConfig.secondaryBannerId,AdConfig.bannerAdSize,false);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode==2){

            // An empty results array, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Thank you for providing permission.", Toast.LENGTH_SHORT).show();
            }
            else {

                new AlertDialog.Builder(this).setTitle("Permission")
                        .setMessage("Provide Permission to download videos")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Provide Permission", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Asks again through the same code-2 request, which brings the
                                // result back here.
                                requestStoragePermission();

                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(),"Video will not be downloaded",Toast.LENGTH_SHORT).show();
                    }
                }).show();

            }
        }
    }

    /**
     * Both callbacks are empty. The ad is only shown from onBackPressed, which checks
     * isInterstitialLoaded itself.
     */
    void loadInterstitialAd(){
        adHelper.loadInterstitial(AdConfig.interstitialAdId, true, new AdHelper.AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {

            }

        });
    }

    void shareVideo(String pkg,File file){

        Intent share = new Intent(Intent.ACTION_SEND);
        // NEW_TASK lets the receiving app open in its own task.
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setType("video/*");

            if (!pkg.equals("")) {
                share.setPackage(pkg);
            }
        // Below Android N a plain file URI is used. From N on, a file URI passed to another app
        // throws, so a FileProvider content URI is built instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        else
        {
           // The authority is this app's package name plus ".provider".
           Uri uri= FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName()+".provider", file);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Gives the receiving app read access to the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Starting the intent fails when the target package is not installed, and the catch turns
        // that into a toast instead of a crash.
        try {
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"App is not installed",Toast.LENGTH_SHORT).show();
        }
    }

}
