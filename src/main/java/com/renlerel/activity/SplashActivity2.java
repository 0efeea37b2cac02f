/*
 * After a fixed 1.5 s delay, runs the initial data load on a background thread and then opens
 * MainActivity directly, with no button or ad wait in between.
 */
package com.renlerel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import app.binding.SplashBinding;

import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppDataManager;

public class SplashActivity2 extends androidx.appcompat.app.AppCompatActivity {

    App app;
    String screenName, screenTitle;
    SharedPreferences prefs;

    private SplashBinding binding;
    private AdHelper adManager;

    private String language;
    int itemId;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());



        app = App.getInstance();
        prefs = app.getPreferences();


        // The Handler is created on the main thread during onCreate, so the runnable runs there
        // after 1500 ms, and the AsyncTask is started from the main thread too.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //run the data task, then open the main activity
                new DelayedLaunchTask().execute();
            }
        }, 1500); //Wait 1500 milisec

    }

    /**
     * onPostExecute runs on the main thread once loadInitialData returns. It starts MainActivity
     * with the extras and finishes the splash.
     */
    class DelayedLaunchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            AppDataManager dataManager = new AppDataManager(SplashActivity2.this);
            dataManager.loadInitialData();//set initial data for the app

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            //open new activity

            Intent intent = new Intent(SplashActivity2.this, MainActivity.class);
            intent.putExtra("screen", screenName);
            intent.putExtra("title", screenTitle);
            intent.putExtra("id", itemId);
            intent.putExtra("lang", language);
            startActivity(intent);
            finish();
            // An interstitial is shown only when a helper exists and already has an ad loaded.
            if (adManager != null && adManager.isInterstitialLoaded()) {
                adManager.showInterstitial();
            }
        }
    }
}
