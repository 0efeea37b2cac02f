/*
 * Shows a splash screen that waits for an interstitial ad to load or fail, runs the initial data
 * load in the background, and then reveals a Next button that opens MainActivity with the screen,
 * title, id and lang extras this activity was started with. If the intent carries a launch_url
 * extra, that URL is opened in a viewing activity instead and the splash finishes at once. On the
 * normal path it also subscribes or unsubscribes three notification topics from preferences and
 * fetches the FCM token, uploading it when the app has an id. The click listener reads fields that
 * onCreate fills in later, which works because the button stays invisible until the data task
 * ends.
 */
package com.renlerel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.binding.SplashBinding;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppDataManager;
import com.renlerel.dpstatus.AppUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends androidx.appcompat.app.AppCompatActivity {

    App app;
    private String language;
    boolean started = false, fromNotification;
    int itemId, adState;
    String screenName, screenTitle;
    int launchCount = 0;
    SharedPreferences prefs;
    private SplashBinding binding;
    private AdHelper adManager;

    /**
     * Requests the token asynchronously; on failure it only logs, leaving any stored token as it
     * was, and on success it stores the token and uploads it only when the app already has an id.
     */
    void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("Main", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                app.setFcmToken(token);
                // Clearing the flag before the upload means a failed or skipped upload leaves it
                // false, so the check in onCreate fetches and retries on a later launch.
                app.setFcmTokenSent(false);
                if (app.hasAppId()) {
                    sendFcmTokenToServer(token);
                }
                AppUtils.log("fcm token=" + token);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        MobileAds.initialize(this);
        app = App.getInstance();
        prefs = app.getPreferences();
        // By the time this button can be tapped, adManager and the extras below are set: it is
        // made invisible further down in onCreate and shown only after SplashDataTask, which
        // starts from an ad callback.
        binding.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("screen", screenName);
                intent.putExtra("title", screenTitle);
                intent.putExtra("id", itemId);
                intent.putExtra("lang", language);
                startActivity(intent);
                finish();
                // The ad is shown only after MainActivity has been started and the splash
                // finished, and only if one has loaded.
                if (adManager.isInterstitialLoaded()) {
                    adManager.showInterstitial();
                }
            }
        });
        //check if has launch_url
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("launch_url")) {
            String url = getIntent().getExtras().getString("launch_url");
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                finish();
                // Returning here skips the ad, the data load, the topic subscriptions and the
                // token fetch.
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.d("hindi", "activity hindi splash=" + app.getApiKey() + " showads=" + app.shouldShowAds());
        screenName = getIntent().getStringExtra("screen");
        screenTitle = getIntent().getStringExtra("title");
        itemId = getIntent().getIntExtra("id", 0);
        language = getIntent().getStringExtra("lang");
        adManager = new AdHelper(this);
        // The data task starts only from these callbacks, so the loading state lasts until the ad
        // either loads or fails. adState records the result, 1 for loaded and 2 for failed.
        adManager.loadInterstitial(AdConfig.interstitialAdId, false, new AdHelper.AdListener() {
            @Override
            public void onAdFailed() {
                AppUtils.log("ad failed");
                adState = 2;
                new SplashDataTask().execute();
            }

            @Override
            public void onAdLoaded() {
                AppUtils.log("ad loaded");
                new SplashDataTask().execute();
                adState = 1;
            }
        });


        binding.loading.setVisibility(View.VISIBLE);
        binding.next.setVisibility(View.INVISIBLE);


        /*Subscribe or unsubscribe each notification topic as set in the preferences*/
        if (prefs.getBoolean("dp_noti", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("dp_noti");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dp_noti");
        }

        if (prefs.getBoolean("status_noti", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("status_noti");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("status_noti");
        }
        if (prefs.getBoolean("status_day_noti", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("status_day_noti");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("status_day_noti");
        }

        //notification
        fetchFcmToken();
        // Since && binds tighter than ||, this reads as: no stored token yet, or an app id exists
        // and the token is not marked as sent.
        if (app.getFcmToken().isEmpty() || app.hasAppId() && !app.isFcmTokenSent()) {
            fetchFcmToken();
        }
    }

    /**
     * Stores the token, then POSTs it with the API key, package, app id and access token. Only a
     * successful response marks it as sent; an error is printed and the flag stays false.
     */
    void sendFcmTokenToServer(String fcm) {
        app.setFcmToken(fcm);
        String updateUrl = app.getBaseUrl() + "dp2019/api2/updatefcm.php";
        Log.d("fullscreen", "download url=" + updateUrl);

        // Drops any cached reply for this POST, whose key is the method number, a dash and the
        // URL, so a stale cached response is not delivered in place of a real one.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + updateUrl, true);

        StringRequest sr = new StringRequest(Request.Method.POST, updateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("ondownload", "response=" + response);
                app.setFcmTokenSent(true);//success
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                params.put("id", app.getAppId());
                params.put("accessToken", app.getAccessToken());
                params.put("fcm", fcm);
                return params;
            }
        };
        // Uses an 18000 ms timeout, with Volley's default retry count and backoff.
        sr.setRetryPolicy(new DefaultRetryPolicy(18000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(sr);
    }

    /**
     * Shows the spinner, runs loadInitialData off the main thread, and then swaps the spinner for
     * the Next button back on the main thread.
     */
    class SplashDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            binding.loading.setVisibility(View.VISIBLE);
            binding.next.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AppDataManager dataManager = new AppDataManager(SplashActivity.this);
            dataManager.loadInitialData();//set initial data for the app

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            binding.loading.setVisibility(View.INVISIBLE);
            binding.next.setVisibility(View.VISIBLE);
        }
    }
}
