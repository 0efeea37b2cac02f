/*
 * Shows a two-column, paged grid of trending images for the category whose name and type arrive as
 * intent extras, with a banner at the bottom. loadTrending posts a form request for one page at an
 * offset. Its listener appends DpItem entries to items, followed by an ad view and a null loading
 * footer while more pages remain. HomeAdapter calls the load-more listener to fetch the next page
 * at nextStart. Swipe-to-refresh cancels this activity's tagged requests, resets the offset and
 * sets refreshing so the next successful page replaces the list.
 */
package com.renlerel.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.HomeAdapter;
import models.DpItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.AdHelper2;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.BannerItem;
import com.renlerel.dpstatus.LoadMoreListener;
import com.renlerel.dpstatus.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingActivity extends androidx.appcompat.app.AppCompatActivity {
    private HomeAdapter adapter;
    App app;

    /**
     * Set by addMarker while Volley processes a request: true when the reply came from the cache,
     * in which case the listener leaves the refresh spinner on.
     */
    private boolean loadedFromCache;
    String categoryName;
    String categoryType;
    FloatingActionButton moveToTopButton;
    RecyclerView recyclerView;
    private SharedPreferences preferences;
    /**
     * Set by a swipe; the next successful reply clears items first and resets endReached.
     */
    boolean refreshing = false;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Becomes true once a page returns a count other than the limit asked for; load-more then does
     * nothing until a refresh.
     */
    boolean endReached = false;
    /**
     * Offset of the next page, advanced by the number of images each page returns and reset to 0
     * on refresh.
     */
    int nextStart = 0;

    Handler handler;
    /**
     * Shared with HomeAdapter and the span lookup: DpItem entries, ad views or BannerItem entries,
     * and null as the loading footer.
     */
    ArrayList items = new ArrayList();

    /**
     * The home arrow finishes the activity; other menu items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_category);
        this.moveToTopButton = findViewById(R.id.movetotop);
        this.moveToTopButton.show();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        new AdHelper(this).loadBanner((RelativeLayout) findViewById(R.id.adViewContainer), AdConfig.primaryBannerId, AdConfig.secondaryBannerId, true);
        this.refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // The listener reads app, which is assigned a few lines below; it runs only on a user
        // swipe, after onCreate has returned.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TrendingActivity.this.refreshing = true;
                TrendingActivity.this.nextStart = 0;
                // Cancelling by the activity tag stops any page still in flight from delivering
                // into the list the refresh is about to rebuild.
                TrendingActivity.this.app.getRequestQueue().cancelAll(TrendingActivity.this);
                TrendingActivity.this.loadTrending(0, AdConfig.pageSize);
            }
        });
        this.app = App.getInstance();
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.categoryName = getIntent().getStringExtra("name");
        this.categoryType = getIntent().getStringExtra("type");
        Bundle params = new Bundle();
        params.putString("name", this.categoryName);
        params.putString("type", this.categoryType);
        this.app.logEvent("Trending", params);
        this.recyclerView = findViewById(R.id.list);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // ads, banners and the loading footer span the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (TrendingActivity.this.items.get(i) != null) {
                    if (TrendingActivity.this.items.get(i) instanceof AdView) {
                        return 2;
                    }
                    if (TrendingActivity.this.items.get(i) instanceof BannerItem) {
                        return 2;
                    }
                    if (TrendingActivity.this.items.get(i) instanceof com.facebook.ads.AdView) {
                        return 2;
                    }
                    return 1;
                }
                // A null entry is the loading footer, so it also spans both columns.
                return 2;
            }
        });
        this.recyclerView.setLayoutManager(layoutManager);
        // HomeAdapter receives this same items instance, so entries appended by the response
        // handler appear after notifyDataSetChanged.
        this.adapter = new HomeAdapter(this, this.items, this.recyclerView);
        this.recyclerView.setAdapter(this.adapter);
        // Snaps the target to the top edge so the scroll-to-top button lands exactly on position
        // 0.
        final androidx.recyclerview.widget.LinearSmoothScroller scroller = new androidx.recyclerview.widget.LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        this.moveToTopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                scroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(scroller);
            }
        });
        this.handler = new Handler();
        // The adapter fires this to ask for the next page; resetLoadRequested in both response
        // handlers lets it fire again after each reply.
        this.adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!TrendingActivity.this.endReached) {
                    Log.d("latest", "start=" + TrendingActivity.this.nextStart);
                    TrendingActivity.this.loadTrending(TrendingActivity.this.nextStart, AdConfig.pageSize);
                }
            }
        });
        // The first page starts at offset 0; nextStart is still 0 here, so the first reply moves
        // it to that page's length.
        loadTrending(0, AdConfig.pageSize);
    }


    /**
     * start is the item offset and limit the page size, both sent as form fields; every call turns
     * the spinner on, and only the listeners turn it off.
     */
    void loadTrending(final int start, final int limit) {
        Log.d("Latest", "start=" + start + " limit=" + limit);
        this.refreshLayout.setRefreshing(true);
        Log.d("app", "package=" + this.app.getPackageName());
        String trendingUrl = this.app.getBaseUrl() + "dp2019/api2/trending.php";
        // Marks the cached entry under the method-and-URL key as fully expired, so a stored reply
        // is not taken as fresh.
        this.app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + trendingUrl, true);
        Request<String> request = new StringRequest(StringRequest.Method.POST, trendingUrl, new Response.Listener<String>() {
            public void handleResponse(String response) {
                System.out.println(response);
                // A cache-hit reply keeps the spinner on, since the network reply may still
                // follow; a network reply turns it off.
                if (!TrendingActivity.this.loadedFromCache) {
                    TrendingActivity.this.refreshLayout.setRefreshing(false);
                }
                // Lets the adapter request another page even if this reply turns out not to be a
                // success.
                TrendingActivity.this.adapter.resetLoadRequested();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {
                        // Only a success reply clears the old list, so a failed refresh keeps what
                        // was shown.
                        if (TrendingActivity.this.refreshing) {
                            TrendingActivity.this.items.clear();
                            TrendingActivity.this.refreshing = false;
                            TrendingActivity.this.endReached = false;
                        }
                        // getString throws on a missing key, which lands in the catch; a JSON null
                        // comes back as the text null and is handled as no images: the footer is
                        // removed, a toast appears, and endReached is left as it was.
                        if (jsonObject.getString("images") == null || jsonObject.getString("images").equals("null")) {
                            if (TrendingActivity.this.items.size() > 0 && TrendingActivity.this.items.get(TrendingActivity.this.items.size() - 1) == null) {
                                TrendingActivity.this.items.remove(TrendingActivity.this.items.size() - 1);
                            }
                            TrendingActivity.this.adapter.notifyDataSetChanged();
                            Toast.makeText(TrendingActivity.this, "No Images", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int i = 0;
                        // drop the loading footer before appending the next page
                        if (TrendingActivity.this.items.size() > 0 && TrendingActivity.this.items.get(TrendingActivity.this.items.size() - 1) == null) {
                            TrendingActivity.this.items.remove(TrendingActivity.this.items.size() - 1);
                        }
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("images"));
                        // With a limit of 20, a page of 13 sets endReached and moves nextStart
                        // from 40 to 53, and no footer is added afterward.
                        if (jsonArray.length() != limit) {
                            TrendingActivity.this.endReached = true;
                        }
                        TrendingActivity.this.nextStart = TrendingActivity.this.nextStart + jsonArray.length();
                        while (i < jsonArray.length()) {
                            JSONObject imageObject = jsonArray.getJSONObject(i);
                            DpItem item = new DpItem();
                            item.setUrl(imageObject.getString("url"));
                            item.setDownloads(imageObject.getInt("downloads"));
                            item.setId(imageObject.getInt("id"));
                            item.setCategory(imageObject.getInt("category"));
                            item.setDate(imageObject.getString("date"));
                            item.setCategoryName(imageObject.getString("cname"));
                            item.setUserId(imageObject.getString("userid"));
                            item.setName(imageObject.getString("name"));
                            item.setPhoto(imageObject.getString("photo"));
                            item.setTrusted(imageObject.getInt("trusted"));
                            item.setCustomUsername(imageObject.getString("custom_username"));
                            TrendingActivity.this.items.add(item);
                            i++;
                        }
                        // While more pages remain, each page ends with an ad view and then the
                        // null footer; the next page removes only the footer, so one ad stays
                        // between consecutive pages.
                        if (!TrendingActivity.this.endReached) {
                            TrendingActivity.this.items.add(AdHelper2.createAdView(TrendingActivity.this, true));
                            TrendingActivity.this.items.add(null);
                        }
                        TrendingActivity.this.adapter.resetLoadRequested();
                        TrendingActivity.this.adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A malformed reply stops the spinner and redraws whatever was appended before
                    // the failure.
                    e.printStackTrace();
                    TrendingActivity.this.refreshLayout.setRefreshing(false);
                    TrendingActivity.this.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure stops the spinner and resets the load flag, so a later scroll
                // can request the same page again with nextStart unchanged.
                error.printStackTrace();
                TrendingActivity.this.refreshLayout.setRefreshing(false);
                TrendingActivity.this.adapter.resetLoadRequested();
            }
        }) {
            @Override
            public void addMarker(String tag) {
                super.addMarker(tag);
                if (tag.equals("network-http-complete")) {
                    TrendingActivity.this.loadedFromCache = false;
                }
                if (tag.equals("cache-hit")) {
                    TrendingActivity.this.loadedFromCache = true;
                }
            }

            @Override
            protected Map getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("key", TrendingActivity.this.app.getApiKey());
                map.put("package", TrendingActivity.this.app.getPackageName());
                map.put("id", "16842960");
                map.put("start", start + "");
                map.put("limit", limit + "");
                map.put("name", TrendingActivity.this.categoryName + "");
                map.put("type", TrendingActivity.this.categoryType + "");
                map.put("userid", TrendingActivity.this.app.getProfileId() + "");
                return map;
            }
        };
        // Tagging with the activity is what lets onRefresh cancel outstanding page requests.
        request.setTag(this);
        // An 18-second first timeout, one retry, and a backoff multiplier of 1.0, which doubles
        // the timeout to 36 seconds for that retry.
        request.setRetryPolicy(new DefaultRetryPolicy(18000, 1, 1.0f));
        this.app.addToRequestQueue(request);
    }
}
