/*
 * Shows trending categories as a single-column list, where each category holds its own list of
 * images. loadCategories posts one form request. On a success status its listener clears items and
 * rebuilds it from the data array, parsing each category's images field as a nested JSON array of
 * DpItem entries. CategoryAdapter reads the same items list and gets a quarter of the screen
 * width. Swipe-to-refresh repeats the whole request, and a reply served from the cache leaves the
 * spinner running.
 */
package com.renlerel.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.CategoryAdapter;
import app.binding.ItemListBinding;
import models.DpItem;
import models.TrendingCategoryItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingActivity2 extends androidx.appcompat.app.AppCompatActivity {
    private CategoryAdapter adapter;
    App app;

    private ItemListBinding binding;
    /**
     * Set by addMarker: true when the delivered reply came from Volley's cache, in which case the
     * listener leaves the spinner on.
     */
    private boolean loadedFromCache;
    FloatingActionButton moveToTopButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * One column, so each category row takes the full width.
     */
    private int spanCount = 1;
    ArrayList items = new ArrayList();
    boolean endReached = false;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ItemListBinding.inflate(getLayoutInflater());
        View root = this.binding.getRoot();
        setContentView(root);
        this.app = App.getInstance();
        AppUtils.prepareActivity(this);
        getSupportActionBar().setTitle(R.string.trending);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.moveToTopButton = root.findViewById(R.id.movetotop);
        this.refreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        // A refresh reloads every category at once; there is no paging here.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TrendingActivity2.this.loadCategories();
            }
        });
        final LinearSmoothScroller scroller = new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        this.recyclerView = root.findViewById(R.id.list);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, this.spanCount);
        this.recyclerView.setLayoutManager(layoutManager);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The adapter gets a quarter of the screen width in pixels, e.g. 270 on a 1080-pixel-wide
        // display.
        this.adapter = new CategoryAdapter(this, this.items, displaymetrics.widthPixels / 4);
        this.recyclerView.setAdapter(this.adapter);
        this.moveToTopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                scroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(scroller);
            }
        });
        // The scroll-to-top button starts hidden on this screen.
        this.moveToTopButton.hide();
        loadCategories();
    }

    /**
     * Every call turns the spinner on, and only the listeners turn it off.
     */
    void loadCategories() {
        this.refreshLayout.setRefreshing(true);
        Log.d("app", "package=" + this.app.getPackageName());
        String trendingUrl = this.app.getBaseUrl() + "dp2019/api2/trending_categories.php";
        // Marks the cached entry under the method-and-URL key as fully expired, so a stored reply
        // is not taken as fresh.
        this.app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + trendingUrl, true);
        Request<String> request = new StringRequest(StringRequest.Method.POST, trendingUrl, new Response.Listener<String>() {
            public void handleResponse(String response) {
                System.out.println(response);
                // A cache-hit reply keeps the spinner on, since the network reply may still
                // follow.
                if (!TrendingActivity2.this.loadedFromCache) {
                    TrendingActivity2.this.refreshLayout.setRefreshing(false);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {
                        // Clearing only after a success status keeps the old list when the reply
                        // is a failure or a non-success.
                        TrendingActivity2.this.items.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int i = 0;
                        while (i < jsonArray.length()) {
                            JSONObject categoryObject = jsonArray.getJSONObject(i);
                            TrendingCategoryItem categoryItem = new TrendingCategoryItem();
                            categoryItem.setName(categoryObject.getString("name"));
                            categoryItem.setCategoryName(categoryObject.getString("cname"));
                            categoryItem.setType(categoryObject.getString("type"));
                            // images arrives as a string holding a JSON array, so it is parsed a
                            // second time; a missing key or malformed text throws into the catch,
                            // which then shows whatever categories were added before the failure.
                            JSONArray imagesArray = new JSONArray(categoryObject.getString("images"));
                            ArrayList<DpItem> images = new ArrayList<>();
                            for (int j = 0; j < imagesArray.length(); j++) {
                                // Logs once per image, repeating the category name for each one.
                                Log.d("trending", "trend=" + categoryItem.getName());
                                JSONObject imageObject = imagesArray.getJSONObject(j);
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
                                images.add(item);
                            }
                            categoryItem.setImages(images);
                            TrendingActivity2.this.items.add(categoryItem);
                            i++;
                        }
                        TrendingActivity2.this.adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    TrendingActivity2.this.refreshLayout.setRefreshing(false);
                    TrendingActivity2.this.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only stops the spinner; the current list stays in place.
                error.printStackTrace();
                TrendingActivity2.this.refreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            public void addMarker(String tag) {
                super.addMarker(tag);
                if (tag.equals("network-http-complete")) {
                    TrendingActivity2.this.loadedFromCache = false;
                }
                if (tag.equals("cache-hit")) {
                    TrendingActivity2.this.loadedFromCache = true;
                }
            }

            @Override
            protected Map getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("key", TrendingActivity2.this.app.getApiKey());
                map.put("package", TrendingActivity2.this.app.getPackageName());
                map.put("userid", TrendingActivity2.this.app.getProfileId() + "");
                return map;
            }
        };
        // No tag is set here; the policy gives an 18-second first timeout and one retry, which the
        // 1.0 backoff doubles to 36 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(18000, 1, 1.0f));
        this.app.addToRequestQueue(request);
    }
}
