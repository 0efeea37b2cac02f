/*
 * Shows a paged two-column grid of user feed images fetched by POST, with banner ad views mixed
 * into each page and a full-width footer while more pages remain. loadFeeds is the only loader:
 * onCreate calls it for the first page, the adapter's load-more callback for later pages, and
 * swipe-to-refresh for a fresh start. The fields start, largestid, allLoaded and isRefreshing
 * carry paging state between calls. The response handler updates them before appending DpItem
 * objects, AdView objects and a null footer marker to items, which both the adapter and the span
 * lookup read.
 */
package com.renlerel.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.HomeAdapter;

import app.binding.LatestDpBinding;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.AdHelper2;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;
import com.renlerel.dpstatus.Defaults;
import com.renlerel.dpstatus.LoadMoreListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import models.DpItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedsActivity extends AppCompatActivity {
    App app;
    /**
     * Holds DpItem, AdView and null entries; null marks the loading footer and is kept as the last
     * entry when present.
     */
    ArrayList items = new ArrayList();
    ArrayList extraItems = new ArrayList();
    private LatestDpBinding binding;
    /**
     * Two columns; getSpanSize returns the literal 2 for full-width rows, so that literal has to
     * match this value.
     */
    private int spanCount = 2;
    /**
     * Set by swipe-to-refresh so the next successful response clears items before appending.
     */
    boolean isRefreshing = false;
    /**
     * Set when a page comes back shorter than the page size; load-more calls are then ignored
     * until a refresh succeeds.
     */
    boolean allLoaded = false;
    /**
     * Offset of the next page, counted in feed entries received; ad views and the footer are not
     * counted.
     */
    int start = 0;
    /**
     * Page size; a full page of 26 adds 26 entries, 3 ad views and a footer, 30 list items in all.
     */
    int limit = 26;
    /**
     * Largest feed id seen since the last load that started at 0; sent as largestid with each
     * request.
     */
    private long largestid = 0;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Initialize ViewBinding
        binding = LatestDpBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        this.app = App.getInstance();

        // Back button click, close activity
        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        binding.title.setText(getString(R.string.users_feed));

        moveToTopButton = view.findViewById(R.id.movetotop);
        moveToTopButton.show();

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Items are cleared only when the new first page arrives, so the old grid stays
                // visible until then.
                isRefreshing = true;
                start = 0;
                // Cancels queued page loads tagged with this activity, so a late older page is not
                // appended after the refresh.
                app.getRequestQueue().cancelAll(FeedsActivity.this);
                loadFeeds(0, limit);
            }
        });

        final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                // Places the target item at the top of the list when scrolling to it.
                return SNAP_TO_START;
            }
        };
        recyclerView = view.findViewById(R.id.list);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Footer, ad views and nested lists span both columns; a DpItem takes one.
                if (items.get(position) == null) {
                    return 2;
                }
                if (items.get(position) instanceof AdView) {
                    return 2;
                }
                if (items.get(position) instanceof ArrayList) {
                    return 2;
                }
                if (items.get(position) instanceof com.facebook.ads.AdView) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        feedAdapter = new HomeAdapter(this, items, recyclerView);
        recyclerView.setAdapter(feedAdapter);

        feedAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No request is made after the last page.
                if (allLoaded) return;
                Log.d("latest", "start=" + start);
                loadFeeds(start, limit);
            }
        });

        moveToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoothScroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(smoothScroller);
            }
        });

        loadFeeds(0, limit);
    }

    void loadFeeds(final int startIndex, final int pageSize) {
        Log.d("Latest", "start=" + startIndex + " limit=" + pageSize);
        // Starting at 0 forgets the previous largest id, so the first page is requested with
        // Defaults.initialLargestId.
        if (startIndex == 0) {
            this.largestid = 0;
            // Shows the refresh spinner for any first-page load, including the one from onCreate.
            swipeRefreshLayout.setRefreshing(true);
        }

        Log.d("app", "package=" + this.app.getPackageName());

        String url = this.app.getBaseUrl() + "dp2019/api2/feeds2.php";
        Log.d("main", "url=" + url);
        // Expires any cached response under Volley's POST cache key for this URL, so the page is
        // fetched again.
        this.app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                swipeRefreshLayout.setRefreshing(false);
                feedAdapter.resetLoadRequested();
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.getString("status").equals("success")) {
                        // On the first success after a refresh the old items are removed and
                        // allLoaded is reset.
                        if (isRefreshing) {
                            items.clear();
                            isRefreshing = false;
                            allLoaded = false;
                        }

                        // A JSON null for images reads as the text null; the footer is then
                        // dropped and nothing is appended, while allLoaded keeps its value.
                        if (responseJson.getString("images") == null || responseJson.getString("images").equals("null")) {
                            if (items.size() > 0 && items.get(items.size() - 1) == null) {
                                items.remove(items.size() - 1);
                            }
                            feedAdapter.notifyDataSetChanged();
                            return;
                        }
                        // The old footer is removed so new entries follow the last real item and a
                        // new footer can go at the end.
                        if (items.size() > 0 && items.get(items.size() - 1) == null) {
                            items.remove(items.size() - 1);
                        }

                        JSONArray imagesArray = new JSONArray(responseJson.getString("images"));

                        // A short page ends paging: 20 entries for a page size of 26 sets
                        // allLoaded, and no footer is added below.
                        if (imagesArray.length() != pageSize) {
                            allLoaded = true;
                        }

                        // start advances by the entries received, for example from 0 to 26 after a
                        // full first page.
                        start += imagesArray.length();

                        ArrayList adViews = new ArrayList();
                        for (int index = 0; index < imagesArray.length(); index++) {
                            JSONObject imageJson = imagesArray.getJSONObject(index);
                            DpItem dpItem = new DpItem();
                            dpItem.setUrl(imageJson.getString("url"));
                            dpItem.setDownloads(imageJson.getInt("downloads"));
                            dpItem.setId(imageJson.getInt("id"));
                            dpItem.setCategory(imageJson.getInt("category"));
                            dpItem.setDate(imageJson.getString("date"));
                            dpItem.setCategoryName(imageJson.getString("cname"));
                            dpItem.setUserId(imageJson.getString("userid"));
                            dpItem.setName(imageJson.getString("name"));
                            dpItem.setPhoto(imageJson.getString("photo"));
                            dpItem.setTrusted(imageJson.getInt("trusted"));
                            dpItem.setCustomUsername(imageJson.getString("custom_username"));

                            items.add(dpItem);
                            // Keeps the largest id seen so far for the next request's largestid.
                            if (largestid < dpItem.getId()) {
                                largestid = dpItem.getId();
                            }
                            FeedsActivity activity = FeedsActivity.this;
                            // Ad views go after the entries at indices 3, 13 and 25 of this page,
                            // so a page of 10 gets one, after its fourth entry.
                            if (activity != null && index > 0) {
                                if (index == 3) {
                                    AdView adView = AdHelper2.createAdView(activity, false);
                                    adViews.add(adView);
                                    items.add(adView);
                                } else if (index == 13) {
                                    AdView adView = AdHelper2.createAdView(activity, false);
                                    adViews.add(adView);
                                    items.add(adView);
                                } else if (index == 25) {
                                    AdView adView = AdHelper2.createAdView(activity, false);
                                    adViews.add(adView);
                                    items.add(adView);
                                }
                            }
                        }

                        // Only the ad views created for this page are loaded.
                        AdHelper2.loadAdViews(adViews);

                        if (!allLoaded) {
                            // The null footer marks that a further page exists; it is left out
                            // once allLoaded is set.
                            items.add(null);
                        }

                        feedAdapter.resetLoadRequested();
                        feedAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // On a parse error items keep whatever was appended before the exception, and
                    // the grid is redrawn.
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    feedAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                // Nothing is appended and start is unchanged, so the next load-more requests the
                // same offset again.
                feedAdapter.resetLoadRequested();
            }
        }) {
            @Override
            public void addMarker(String marker) {
                super.addMarker(marker);
                if (marker.equals("network-http-complete")) {
                    fromCache = false;
                }
                if (marker.equals("cache-hit")) {
                    fromCache = true;
                }
            }

            @Override
            protected Map getParams() {
                HashMap params = new HashMap();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                // start and limit come from the final parameters of loadFeeds; largestid, by
                // contrast, is read from the field when the request is sent.
                params.put("start", "" + startIndex);
                // getParams runs when the request is sent, so it reads largestid at that moment.
                // For a first page that is 0, and Defaults.initialLargestId is sent instead.
                params.put("largestid", "" + (largestid == 0 ? Defaults.initialLargestId : largestid));
                params.put("limit", "" + pageSize);
                params.put("version", "" + app.getVersionCode());
                params.put("userid", app.getProfileId());

                // Keep the API key out of the logs
                HashMap loggedParams = new HashMap(params);
                loggedParams.remove("key");
                System.out.println("params=" + new JSONObject(loggedParams));
                Log.d("latest", "params=" + new JSONObject(loggedParams));

                return params;
            }
        };
        // The tag lets onRefresh cancel this request through cancelAll with this activity.
        stringRequest.setTag(this);
        // Timeout of 18000 ms with one retry whose timeout grows to 36000 ms under multiplier 1.0,
        // so up to about 54 s pass before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(18000, 1, 1.0f));
        this.app.addToRequestQueue(stringRequest);
    }

    // region variables
    FloatingActionButton moveToTopButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private HomeAdapter feedAdapter;
    /**
     * Written by addMarker: true after a cache hit, false once a network response completes.
     */
    private boolean fromCache;

    // endregion
}
