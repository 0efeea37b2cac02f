/*
 * Shows every DP category in a three-column grid. onCreate sets up the screen, the ad banner,
 * pull-to-refresh and the adapter, then calls loadCategories, which is the same method
 * pull-to-refresh calls. loadCategories posts the API key and package name to categories.php,
 * clears and refills the list that the adapter already holds, stores a copy in App and tells the
 * adapter it has changed. A tap on a category is handled by HomeCategoryAdapter.
 */
package com.renlerel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.HomeCategoryAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.R;

import models.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All DP categories in a grid (HomeCategoryAdapter); a tap opens CategoryActivity.
 */
public class CategoryDPActivity extends AppCompatActivity {
    App app;
    /**
     * The adapter holds this same list object, so it is always cleared and refilled in place and
     * never replaced.
     */
    ArrayList<Category> categories = new ArrayList<>();
    private HomeCategoryAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back like the system back key does, so the up arrow closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_category_dp);
        app = App.getInstance();
        app.logScreenView("Categories");
        getSupportActionBar().setTitle("Categories");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Loads the primary banner into banner_container, with the secondary unit id passed in as
        // well.
        new AdHelper(this).loadBanner((RelativeLayout) findViewById(R.id.banner_container), AdConfig.primaryBannerId, AdConfig.secondaryBannerId, true);

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new HomeCategoryAdapter(categories, this);
        recyclerView.setAdapter(adapter);
        loadCategories();
    }

    void loadCategories() {
        // The spinner is turned on here and turned off again in both the success and the error
        // listener.
        swipeRefresh.setRefreshing(true);
        String url = app.getBaseUrl() + "dp2019/api2/categories.php";
        // Marks the cached reply for this POST request as fully expired, so a pull-to-refresh is
        // answered by the server instead of the Volley cache.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("category", "response=" + response);
                swipeRefresh.setRefreshing(false);
                try {
                    JSONObject object = new JSONObject(response);
                    // Any status other than "success" leaves the current grid unchanged.
                    if (object.getString("status").equals("success")) {
                        categories.clear();
                        // Reading the field with getString and parsing it again works both when
                        // the server sends an array and when it sends a string that holds an
                        // array.
                        JSONArray array = new JSONArray(object.getString("categories"));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Category category = new Category();
                            category.setId(obj.getInt("id"));
                            category.setName(obj.getString("name"));
                            category.setIcon(obj.getString("icon"));
                            categories.add(category);
                        }
                        // App gets its own copy, so the next clear of this list does not empty the
                        // categories stored in App.
                        app.setCategories(new ArrayList<Category>(categories));
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                // Network failures and timeouts only show a toast, and the grid keeps its last
                // contents.
                AppUtils.showMessage(CategoryDPActivity.this, "Unable to connect to server");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form fields; getApiKey returns the fixed key that the backend checks.
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                return params;
            }
        };
        // Each attempt waits up to 18000 ms before it times out, with one retry; with a multiplier
        // of 1.0 the retry waits 18000 + 18000 × 1.0 = 36000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(18000, 1, 1.0f));
        app.addToRequestQueue(request);
    }
}
