/*
 * Lists statuses either for one category, fetched by POST from the server, or, when the fav extra
 * is true, the statuses saved in the local database. Each row offers edit, copy, save or unsave,
 * and share; the first three show a loaded interstitial and then request a fresh one. The statuses
 * list is the same object the adapter displays, so changes are made to it in place and followed by
 * adapter notifications. The database helper is opened in onCreate and closed in onDestroy, and
 * every save lookup, insert and delete goes through it in between.
 */
package com.renlerel.activity;

import app.adapters.StatusAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.StatusListBinding;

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
import com.renlerel.dpstatus.R;

import models.StatusItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusListActivity2 extends androidx.appcompat.app.AppCompatActivity {
    //db
    AppDataManager statusDb;
    int categoryId;
    String categoryName;
    boolean favoritesOnly;
    /**
     * Raw list of StatusItem. The favorites path in onCreate replaces this reference before the
     * adapter is built; after that, loadStatuses only clears and refills it, so the adapter keeps
     * seeing the same instance.
     */
    ArrayList statuses = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StatusAdapter adapter;
    boolean loading = false;
    private AdHelper adManager;
    private StatusListBinding binding;
    App app;
    String language;
    /**
     * position indexes straight into statuses, so it must match the adapter's current contents.
     */
    StatusAdapter.OnItemClickListener actionListener = new StatusAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            switch (view.getId()) {
                // Tapping the text and the edit icon both open the editor. The category id is sent
                // as a String extra, not an int.
                case R.id.placeName:
                case R.id.edit:
                    app.logEvent("editStatus");
                    Intent intent = new Intent(StatusListActivity2.this, EditStatusActivity.class);
                    intent.putExtra("text", ((StatusItem) statuses.get(position)).getText());
                    intent.putExtra("cid", "" + ((StatusItem) statuses.get(position)).getCategoryId());
                    intent.putExtra("lang", language);
                    startActivity(intent);
                    // Shows an interstitial if one is ready, then requests the next one, so the
                    // following action can show an ad.
                    if (adManager.isInterstitialLoaded()) {
                        adManager.showInterstitial();
                    }
                    loadInterstitialAd();
                    break;

                case R.id.copy:
                    app.logEvent("copyStatus");
                    //copy status
                    AppUtils.copyToClipboard(StatusListActivity2.this, ((StatusItem) statuses.get(position)).getText());
                    if (adManager.isInterstitialLoaded()) {
                        adManager.showInterstitial();
                    }
                    loadInterstitialAd();
                    break;

                case R.id.save:
                    app.logEvent("saveStatus");
                    //save status to local db
                    if (favoritesOnly) {
                        ((StatusItem) statuses.get(position)).setSaved(0);
                        statusDb.deleteStatus("" + ((StatusItem) statuses.get(position)).getId());
                        statuses.remove(position);
                        adapter.notifyDataSetChanged();
                        if (statuses.size() == 0) {
                            Toast.makeText(getApplicationContext(), "No Liked Status", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    // Outside favorites mode the button toggles: 0 inserts the status and fills
                    // the bookmark icon, and anything else deletes it and clears the icon. The
                    // clicked view is updated directly rather than through the adapter.
                    if (((StatusItem) statuses.get(position)).getSaved() == 0) {
                        //insert
                        ((ImageView) view).setImageResource(R.drawable.ic_baseline_bookmark_24);
                        long iid = statusDb.insertStatus(((StatusItem) statuses.get(position)).getId(), ((StatusItem) statuses.get(position)).getText(), ((StatusItem) statuses.get(position)).getCategoryId());
                        AppUtils.log("insertid=" + iid);
                        ((StatusItem) statuses.get(position)).setSaved(1);

                    } else {
                        //delete
                        ((ImageView) view).setImageResource(R.drawable.ic_baseline_bookmark_border_24);
                        statusDb.deleteStatus("" + ((StatusItem) statuses.get(position)).getId());
                        ((StatusItem) statuses.get(position)).setSaved(0);


                    }
                    if (adManager.isInterstitialLoaded()) {
                        adManager.showInterstitial();
                    }
                    loadInterstitialAd();
                    break;
                // Sharing hands the text to the system send chooser and shows no ad.
                case R.id.share:
                    app.logEvent("shareStatus");
                    String text = ((StatusItem) statuses.get(position)).getText();

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);


                    break;

            }

        }
    };

    /**
     * Shows the loading animation and POSTs the category id and language. On a success status it
     * rebuilds the list from the status1 array; any other status, or malformed JSON, ends in the
     * error view with a reload button.
     */
    void loadStatuses(String lang) {
        String url = app.getBaseUrl() + "dp2019/api2/getStatus.php";

        // getParams runs later on Volley's side and reads this captured copy, not the field of the
        // same name.
        final String language = lang;
        binding.loadingLayout.setVisibility(View.VISIBLE);
        binding.reload.setVisibility(View.GONE);
        binding.errorText.setVisibility(View.GONE);
        binding.animationView.setVisibility(View.VISIBLE);
        binding.animationView.setAnimation(R.raw.loading);
        binding.animationView.playAnimation();

        // Invalidates the cached entry for this POST so that a reload hits the server again.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println(response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A reply without a status key makes getString throw a JSONException, which
                    // leads to the same error view.
                    if (obj.getString("status").equals("success")) {
                        JSONArray dataArray = obj.getJSONArray("status1");
                        // The list is cleared only after a success status, so a reload does not
                        // duplicate items, and a failed reply leaves the old items alone.
                        statuses.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object = dataArray.getJSONObject(i);
                            StatusItem statusItem = new StatusItem();
                            statusItem.setId(object.getInt("id"));
                            statusItem.setText(object.getString("text"));
                            statusItem.setCategoryId(object.getInt("cid"));
                            statusItem.setActive(object.getInt("active"));
                            // The saved flag comes from the local database, so each row's bookmark
                            // icon matches what was stored earlier.
                            statusItem.setSaved(statusDb.isStatusSaved(statusItem.getId()) ? 1 : 0);
                            statuses.add(statusItem);
                        }

                        // The loading layout is hidden only here. On failure it stays visible,
                        // showing the failed animation, the error text and the reload button.
                        binding.loadingLayout.setVisibility(View.GONE);
                        binding.animationView.cancelAnimation();
                        adapter.notifyDataSetChanged();

                    } else {
                        // Any other status shows the same error as a bad reply.
                        throw new JSONException("status " + obj.getString("status"));
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    // Items parsed before an error stay in the list. For example, if the third
                    // object lacks cid, the first two are already added and this refresh shows
                    // them.
                    adapter.notifyDataSetChanged();
                    binding.reload.setVisibility(View.VISIBLE);
                    binding.errorText.setVisibility(View.VISIBLE);
                    binding.animationView.setAnimation(R.raw.failed);
                    binding.animationView.playAnimation();
                    binding.errorText.setText(R.string.unable_to_load_data);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                binding.reload.setVisibility(View.VISIBLE);
                binding.errorText.setVisibility(View.VISIBLE);

                binding.animationView.setAnimation(R.raw.failed);
                binding.animationView.playAnimation();
                binding.errorText.setText(R.string.unable_to_load_data);

            }
        }) {
            @Override
            public void addMarker(String tag) {
                super.addMarker(tag);

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                // categoryId is sent as text; it is 1 when the intent has no id extra.
                params.put("id", "" + categoryId);
                params.put("lang", language);

                AppUtils.log("params=" + new JSONObject(params));

                return params;
            }
        };
        // Uses a 12000 ms timeout, with Volley's default retry count and backoff.
        sr.setRetryPolicy(new DefaultRetryPolicy(12000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(sr);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = StatusListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        adManager = new AdHelper(this);

        RelativeLayout adViewContainer = findViewById(R.id.adViewContainer);
        adManager.loadBanner(adViewContainer, AdConfig.primaryBannerId, AdConfig.secondaryBannerId, true);


        app = App.getInstance();
        statusDb = new AppDataManager(this);
        // The database must be open before the favorites query below and before any save lookup in
        // loadStatuses.
        statusDb.open();


        Intent intent = getIntent();
        categoryId = intent.getIntExtra("id", 1);
        categoryName = intent.getStringExtra("name");
        favoritesOnly = intent.getBooleanExtra("fav", false);
        language = intent.getStringExtra("lang");

        binding.title.setText(categoryName);
        Bundle params = new Bundle();
        params.putString("name", categoryName);
        app.logEvent("categoryStatus", params);
        if (favoritesOnly) {
            // Favorites are read synchronously from the database with no network call, and a
            // message is shown when the list is empty.
            statuses = statusDb.getSavedStatuses();
            if (statuses.size() == 0) {
                AppUtils.showMessage(this, getString(R.string.no_saved_status));
            }

        } else {
            // The adapter is created further down, but Volley delivers the response on the main
            // thread after onCreate returns, so it exists by the time the callback runs.
            loadStatuses(language);
        }


        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(StatusListActivity2.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StatusAdapter(StatusListActivity2.this, statuses);
        recyclerView.setAdapter(adapter);
        adapter.setListener(actionListener);
        // Reload repeats the request with the same language; loadStatuses resets the error views
        // itself.
        binding.reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadStatuses(language);
            }
        });

        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        statusDb.close();
        super.onDestroy();
    }

    /**
     * Requests a new interstitial with empty callbacks. Whether it loaded is checked only later,
     * through isInterstitialLoaded on the next row action.
     */
    void loadInterstitialAd()
    {
        adManager.loadInterstitial(AdConfig.interstitialAdId, false, new AdHelper.AdListener() {
            @Override
            public void onAdFailed() {


            }

            @Override
            public void onAdLoaded() {





            }
        });
    }
}
