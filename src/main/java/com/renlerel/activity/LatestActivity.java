/*
 * Shows a paged two-column grid of items fetched by Volley POST from the server's latest endpoint,
 * mixed with full-width banner ad views and a null progress footer. onCreate starts the first
 * page, the swipe refresh restarts from offset 0, and the adapter's load-more callback asks for
 * the next page starting at loadedCount. All three paths go through loadPosts. Its response
 * handler appends to the items list it shares with HomeAdapter, updates loadedCount, largestId and
 * endReached, and notifies the adapter. A floating button smooth-scrolls back to the first row and
 * hides or shows itself from the adapter's scroll callback.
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
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.AdHelper2;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.Defaults;
import com.renlerel.dpstatus.LoadMoreListener;
import com.renlerel.dpstatus.OnScrollPositionListener;
import com.renlerel.dpstatus.R;
import com.google.android.gms.ads.AdView;

import models.DpItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestActivity extends AppCompatActivity {

    App app;
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private boolean fromCache;
    private LatestDpBinding binding;
    private int spanCount = 2;

    /**
     * The list is shared with HomeAdapter and the span lookup. It holds DpItem entries, ad views
     * and at most one trailing null that acts as the loading footer.
     */
    ArrayList items = new ArrayList();
    ArrayList pendingItems = new ArrayList();
    /**
     * Set by a pull-to-refresh and cleared by the next successful response. The old items stay on
     * screen until the fresh page arrives and replaces them.
     */
    boolean reloadAll = false;
    boolean endReached = false;
    /**
     * Counts only server items, never the inserted ads, so it is the next start offset: after two
     * full pages it is 52.
     */
    int loadedCount = 0;
    int pageLimit = 26;
    /**
     * The highest item id seen since the last page starting at 0. It is sent as "largestid" with
     * later page requests.
     */
    private long largestId = 0;

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up action behaves like the back button, including finishing the activity.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LatestDpBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        app = App.getInstance();
        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        new AdHelper(this).loadBanner(binding.bannerContainer, AdConfig.primaryBannerId);
        app = App.getInstance();
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadAll = true;
                loadedCount = 0;
                // Requests are tagged with this activity in loadPosts, so this drops any in-flight
                // page request before the refresh. Otherwise that page could append to the list
                // the refresh is about to rebuild.
                app.getRequestQueue().cancelAll(LatestActivity.this);
                loadPosts(0, pageLimit);
            }
        });

        // Snapping to the start makes the target position land at the top edge, so the "move to
        // top" button brings row 0 fully into view.
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };

        recyclerView = view.findViewById(R.id.list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        // With spanCount 2, each DpItem takes one cell, two per row. The null footer, both kinds
        // of ad view and nested lists take the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items.get(position) == null) {
                    return spanCount;
                }
                if (items.get(position) instanceof AdView) {
                    return spanCount;
                } else if (items.get(position) instanceof ArrayList) {
                    return spanCount;
                } else if (items.get(position) instanceof com.facebook.ads.AdView) {
                    return spanCount;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeAdapter(this, items, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once a page came back short, further load-more callbacks do nothing until a
                // refresh resets endReached.
                if (endReached) {
                    return;
                }
                Log.d("latest", "start=" + loadedCount);
                loadPosts(loadedCount, pageLimit);
            }
        });
        adapter.setScrollListener(new OnScrollPositionListener() {
            @Override
            public void onScrolled(int y) {
                AppUtils.log("scrolling");
                // The button is hidden when the adapter reports a positive value and shown
                // otherwise. The isShown checks avoid restarting the hide or show animation on
                // every callback.
                if (y > 0) {
                    if (binding.moveToTop.isShown()) {
                        binding.moveToTop.hide();
                    }
                } else if (!binding.moveToTop.isShown()) {
                    binding.moveToTop.show();
                }
            }
        });
        binding.moveToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(scroller);
            }
        });
        loadPosts(0, pageLimit);
        // The button starts hidden; the first scroll callback decides whether it appears.
        binding.moveToTop.hide();
    }

    void loadPosts(int start, int limit) {
        Log.d("Latest", "start=" + start + " limit=" + limit);
        // A page at offset 0 is a fresh list, so largestId is reset and the refresh spinner is
        // shown. This covers the first load in onCreate and the pull-to-refresh.
        if (start == 0) {
            largestId = 0;
            swipeRefresh.setRefreshing(true);
        }
        Log.d("app", "package=" + app.getPackageName());
        String url = app.getBaseUrl() + "dp2019/api2/latest2.php";
        Log.d("main", "url=" + url);
        // Volley keys cached POST responses as method, "-" and url. Invalidating that entry with
        // full expiry keeps a stored response from being served in place of the current list.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        StringRequest postReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        // Stopped before parsing so the spinner and the load request also clear
                        // on a non-success status or malformed JSON.
                        swipeRefresh.setRefreshing(false);
                        adapter.resetLoadRequested();
                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            if (obj.getString("status").equals("success")) {

                                // The clear happens only here, once a successful page is in hand,
                                // so a failed refresh keeps the current list.
                                if (reloadAll) {
                                    items.clear();
                                    reloadAll = false;
                                    endReached = false;
                                }

                                // A literal "null" for images means there is nothing more to show.
                                // The trailing footer is removed so the spinner row disappears,
                                // and the list is redrawn without adding anything.
                                if (obj.getString("images") == null || obj.getString("images").equals("null")) {
                                    if (items.size() > 0) {
                                        if (items.get(items.size() - 1) == null) {
                                            items.remove(items.size() - 1);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    return;
                                }

                                //remove progress if present
                                if (items.size() > 0) {
                                    if (items.get(items.size() - 1) == null) {
                                        items.remove(null);
                                    }
                                }
                                JSONArray array = new JSONArray(obj.getString("images"));
                                // With pageLimit 26, a page of 20 items sets endReached, so no
                                // footer is added and load-more stops. A full page of 26 leaves
                                // paging open, and the next start becomes loadedCount.
                                if (array.length() != limit) {
                                    endReached = true;
                                }
                                loadedCount += array.length();

                                ArrayList mainAdItems = new ArrayList();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    DpItem item = new DpItem();
                                    item.setUrl(object.getString("url"));
                                    item.setDownloads(object.getInt("downloads"));
                                    item.setId(object.getInt("id"));
                                    item.setCategory(object.getInt("category"));
                                    item.setDate(object.getString("date"));
                                    item.setCategoryName(object.getString("cname"));
                                    item.setUserId(object.getString("userid"));
                                    item.setName(object.getString("name"));
                                    item.setPhoto(object.getString("photo"));
                                    item.setTrusted(object.getInt("trusted"));
                                    item.setCustomUsername(object.getString("custom_username"));
                                    items.add(item);
                                    if (largestId < item.getId()) {
                                        largestId = item.getId();
                                    }

                                    // No ad follows the first item of a page.
                                    if (LatestActivity.this == null || i <= 0) {
                                        continue;
                                    }
                                    // Ads go right after the items at page indices 5, 13 and 25,
                                    // that is after the 6th, 14th and 26th items. The last one is
                                    // added only when the page is full.
                                    if (i == 5) {
                                        com.google.android.gms.ads.AdView adView = AdHelper2.createAdView(LatestActivity.this, false);
                                        mainAdItems.add(adView);
                                        items.add(adView);
                                    } else if (i == 13) {
                                        com.google.android.gms.ads.AdView adView = AdHelper2.createAdView(LatestActivity.this, false);
                                        mainAdItems.add(adView);
                                        items.add(adView);
                                    } else if (i == 25) {
                                        com.google.android.gms.ads.AdView adView = AdHelper2.createAdView(LatestActivity.this, false);
                                        mainAdItems.add(adView);
                                        items.add(adView);
                                    }
                                }

                                // The ad views are already in the list; they are loaded together
                                // once the whole page has been added.
                                AdHelper2.loadAdViews(mainAdItems);
                                if (!endReached) {
                                    // A null entry is the loading footer. The span lookup gives it
                                    // a full row, and the next response removes it before
                                    // appending.
                                    items.add(null);
                                }
                                // Clearing the adapter's load-requested flag lets the footer
                                // coming into view trigger the next load-more.
                                adapter.resetLoadRequested();
                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            // On malformed JSON the list is redrawn as it stands and no paging
                            // state changes, so the same offset can be requested again.
                            e.printStackTrace();
                            swipeRefresh.setRefreshing(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On network failure or timeout the spinner stops and the load flag is cleared, so
                // scrolling or refreshing can retry from the same loadedCount.
                swipeRefresh.setRefreshing(false);
                adapter.resetLoadRequested();
            }

        }) {
            @Override
            public void addMarker(String tag) {
                super.addMarker(tag);
                if (tag.equals("network-http-complete")) {
                    fromCache = false;
                }
                if (tag.equals("cache-hit")) {
                    fromCache = true;
                }
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                params.put("start", "" + start);
                // The first page of a list sends Defaults.initialLargestId, because largestId was
                // reset to 0. Later pages send the highest id received so far.
                params.put("largestid", "" + (largestId == 0 ? Defaults.initialLargestId : largestId));
                params.put("limit", "" + limit);
                params.put("version", "" + app.getVersionCode());
                params.put("userid", app.getProfileId());
                // keep the API key out of the logs
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("key");
                System.out.println("params=" + new JSONObject(loggedParams));
                Log.d("latest", "params=" + new JSONObject(loggedParams));
                return params;
            }
        };
        postReq.setTag(this);
        // 18000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry keeps the same
        // 18 s timeout.
        postReq.setRetryPolicy(new DefaultRetryPolicy(18000, 1, 1.0f));
        app.addToRequestQueue(postReq);
    }

}
