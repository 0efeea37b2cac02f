/*
 * Shows one category's DPs in a two-column grid, fetched page by page from the categoryimages
 * endpoint. onCreate wires the grid, pull-to-refresh, load-more and move-to-top controls, then
 * calls loadPosts(0, pageLimit) for the first page. Load-more continues from loadedCount, and a
 * refresh restarts at 0. Each reply becomes DpItem rows with ad views mixed in. The shared items
 * list and the reloadAll and endReached flags decide what the adapter shows. Requests carry the
 * activity as their tag, so a refresh can cancel pending ones.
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
import app.binding.CategoryBinding;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdView;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.AdHelper2;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.Defaults;
import com.renlerel.dpstatus.LoadMoreListener;
import com.renlerel.dpstatus.OnScrollPositionListener;

import models.DpItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DPs of one category (extras "id" int and "title") as a paged grid, paged like
 * LatestActivity: items mixes DpItem rows, ad views and a trailing null footer; loadedCount counts
 * only server items and is the next start offset.
 */
public class CategoryActivity extends AppCompatActivity {

    App app;
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private CategoryBinding binding;
    /**
     * This is the number of grid columns. The span lookup uses it too, so full-row entries cover
     * every column.
     */
    private int spanCount = 2;
    int categoryId;
    String title;

    /**
     * Raw list shared with HomeAdapter and the span lookup. It holds DpItem, AdView or null (the
     * load-more footer), so entries are read by type.
     */
    ArrayList items = new ArrayList();
    /**
     * A refresh sets this and only a successful reply clears it, so the current items stay on
     * screen until the new first page arrives. After a failed refresh it stays true, and the next
     * successful reply clears the list.
     */
    boolean reloadAll = false;
    /**
     * Once true, load-more requests are ignored until a refresh's successful reply resets it.
     */
    boolean endReached = false;
    int loadedCount = 0;
    /**
     * A page of 26 fits the ad positions 5, 13 and 25. A reply shorter than this ends paging.
     */
    int pageLimit = 26;
    /**
     * Highest DpItem id seen since the last load from 0. It is sent as largestid with each
     * request.
     */
    private long largestId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CategoryBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        app = App.getInstance();
        // Without an "id" extra the category id sent is 0.
        categoryId = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        binding.title.setText(title == null ? "" : title);
        Bundle bundle = new Bundle();
        // With no title extra, "" + title gives the text "null" here, while the header shows an
        // empty title.
        bundle.putString("name", "" + title);
        app.logEvent("Category", bundle);

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        new AdHelper(this).loadBanner(binding.bannerContainer, AdConfig.primaryBannerId, AdConfig.secondaryBannerId, true);
        swipeRefresh = binding.swipeRefreshLayout;
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag and offset are reset before cancelling. cancelAll drops any page still
                // pending for this activity, so a stale page can't be appended after the new first
                // page.
                reloadAll = true;
                loadedCount = 0;
                app.getRequestQueue().cancelAll(CategoryActivity.this);
                loadPosts(0, pageLimit);
            }
        });

        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                // Scrolling to position 0 aligns the first item with the top edge instead of
                // stopping as soon as it is visible.
                return SNAP_TO_START;
            }
        };

        recyclerView = binding.list;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        // the footer and ad views take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With spanCount 2, the null footer and each AdView fill both columns, while a DP
                // item takes one.
                if (items.get(position) == null) {
                    return spanCount;
                }
                if (items.get(position) instanceof AdView) {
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
                // After a short page no further request is made, so the list's end stays final.
                if (endReached) {
                    return;
                }
                loadPosts(loadedCount, pageLimit);
            }
        });
        adapter.setScrollListener(new OnScrollPositionListener() {
            @Override
            public void onScrolled(int y) {
                if (y > 0) {
                    if (binding.moveToTopButton.isShown()) {
                        binding.moveToTopButton.hide();
                    }
                } else if (!binding.moveToTopButton.isShown()) {
                    binding.moveToTopButton.show();
                }
            }
        });
        binding.moveToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One scroller is reused for every tap, so the target is set again before each
                // start.
                scroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(scroller);
            }
        });
        loadPosts(0, pageLimit);
        binding.moveToTopButton.hide();
    }

    void loadPosts(int start, int limit) {
        Log.d("category", "start=" + start + " limit=" + limit);
        // A load from 0 is a fresh first page: largestId restarts and the spinner shows, including
        // for the initial load from onCreate.
        if (start == 0) {
            largestId = 0;
            swipeRefresh.setRefreshing(true);
        }
        String url = app.getBaseUrl() + "dp2019/api2/categoryimages.php";
        // Request.Method.POST is 1, so this expires the cache entry stored under "1-" plus the
        // url. An earlier reply is then not served as fresh.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        StringRequest postReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        // The spinner stops on any reply. A reply whose status is not success
                        // leaves items untouched.
                        swipeRefresh.setRefreshing(false);
                        adapter.resetLoadRequested();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equals("success")) {

                                // Clearing here rather than in onRefresh keeps the old list
                                // visible until this reply. endReached is reset because the list
                                // starts over.
                                if (reloadAll) {
                                    items.clear();
                                    reloadAll = false;
                                    endReached = false;
                                }

                                // no (more) images: only the footer goes
                                if (obj.getString("images") == null || obj.getString("images").equals("null")) {
                                    if (items.size() > 0 && items.get(items.size() - 1) == null) {
                                        items.remove(items.size() - 1);
                                    }
                                    endReached = true;
                                    adapter.notifyDataSetChanged();
                                    return;
                                }

                                // Drops the previous page's footer so the new rows follow the last
                                // DP or ad, and a re-added footer stays last.
                                if (items.size() > 0 && items.get(items.size() - 1) == null) {
                                    items.remove(items.size() - 1);
                                }
                                JSONArray array = new JSONArray(obj.getString("images"));
                                // Example: 20 images for a limit of 26 mark the end, so no footer
                                // is appended below.
                                if (array.length() != limit) {
                                    endReached = true;
                                }
                                // Only server items count. After a full first page loadedCount is
                                // 26, while items holds 26 DPs, 3 ads and a footer, 30 entries;
                                // the next request starts at 26.
                                loadedCount += array.length();

                                ArrayList adItems = new ArrayList();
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
                                        // Later requests read this in getParams, which Volley
                                        // calls when it builds each request body.
                                        largestId = item.getId();
                                    }
                                    // ads after the 6th, 14th and 26th item, as in LatestActivity
                                    if (i == 5 || i == 13 || i == 25) {
                                        AdView adView = AdHelper2.createAdView(CategoryActivity.this, false);
                                        adItems.add(adView);
                                        items.add(adView);
                                    }
                                }
                                // The ad views are already in the list before they load, and this
                                // page's ad views are loaded in one call.
                                AdHelper2.loadAdViews(adItems);
                                if (!endReached) {
                                    items.add(null);
                                }
                                adapter.resetLoadRequested();
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A malformed reply stops the spinner and redraws whatever items holds
                            // at that point.
                            e.printStackTrace();
                            swipeRefresh.setRefreshing(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves items, loadedCount and the flags as they were, so the
                // same start can be requested again.
                error.printStackTrace();
                swipeRefresh.setRefreshing(false);
                adapter.resetLoadRequested();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                params.put("start", "" + start);
                // While no id has been seen, as on every first page, Defaults.initialLargestId is
                // sent in place of 0.
                params.put("largestid", "" + (largestId == 0 ? Defaults.initialLargestId : largestId));
                params.put("limit", "" + limit);
                params.put("version", "" + app.getVersionCode());
                params.put("userid", app.getProfileId());
                params.put("cid", "" + categoryId);
                return params;
            }
        };
        postReq.setTag(this);
        // The timeout is 18 s with one retry. With a multiplier of 1.0, Volley raises the timeout
        // to 36 s for that retry.
        postReq.setRetryPolicy(new DefaultRetryPolicy(18000, 1, 1.0f));
        app.addToRequestQueue(postReq);
    }
}
