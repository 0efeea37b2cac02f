/*
 * Shows a paged list of the people who follow, or are followed by, the user named in the intent,
 * with pull-to-refresh and load-more. Every page comes from loadUsers. It POSTs to one of two
 * endpoints and appends parsed PersonItem rows to the people list that the adapter draws from.
 * Paging is keyed on the smallest row_id received so far (startId), not on a count. A null entry
 * at the end of the list stands for a further page and is removed when the next reply arrives. The
 * refreshing and endReached flags link the refresh and load-more callbacks to the reply handler.
 */
package com.renlerel.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.DiscoverPeopleAdapter2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.Defaults;
import com.renlerel.dpstatus.LoadMoreListener;
import com.renlerel.dpstatus.R;

import models.PersonItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersActivity extends AppCompatActivity {
    /**
     * Set when a page comes back shorter than the requested limit; while it is set, the load-more
     * listener sends no request.
     */
    private boolean endReached = false;
    RecyclerView recyclerView;
    private DiscoverPeopleAdapter2 adapter;
    boolean followers;
    String userId;
    /**
     * Raw list shared with the adapter and changed in place by the reply handler; it holds
     * PersonItem rows plus a trailing null while more pages may follow.
     */
    ArrayList people = new ArrayList();
    /**
     * Smallest row_id seen in the current listing, sent as the startid parameter; reset to
     * Defaults.MAX_ID whenever a load starts at offset zero.
     */
    long startId;
    /**
     * Running count of rows appended; the load-more listener passes it to loadUsers, where only
     * whether it is zero matters.
     */
    private int offset = 0;
    App app;
    private boolean refreshing;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_discover);
        // Defaults to the followers list when the extra is absent; userid is later sent as the
        // userid request parameter.
        followers = getIntent().getBooleanExtra("followers", true);
        userId = getIntent().getStringExtra("userid");
        RelativeLayout adContainer = findViewById(R.id.adViewContainer);
        AdHelper adManager = new AdHelper(this);
        adManager.loadBanner(adContainer, AdConfig.primaryBannerId, AdConfig.secondaryBannerId, true);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This flag makes the refresh's successful reply replace the list, so the old rows
                // stay visible until then.
                refreshing = true;
                loadUsers(0, 20);
            }
        });
        app = App.getInstance();
        if (followers)
            getSupportActionBar().setTitle("Followers");
        else
            getSupportActionBar().setTitle("Following");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.list);
        // A one-column grid, so rows are laid out like a vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DiscoverPeopleAdapter2(people, this, recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (endReached) {
                    return;
                }
                // Passes the field rather than zero, so this call keeps the current startId and is
                // not treated as a fresh load.
                loadUsers(offset, 20);
            }
        });
        // The scroller is created but never attached to the list
        new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

        };
        // Initial load; refreshing is still false, so the reply appends to the empty list instead
        // of clearing it first.
        loadUsers(0, 20);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void loadUsers(final int offset, final int limit) {
        // followers true picks followers.php, false picks following.php.
        String api = !followers ? "dp2019/api2/following.php" : "dp2019/api2/followers.php";
        // A load at offset zero restarts paging: the spinner shows, and the startid sent becomes
        // Defaults.MAX_ID rather than the boundary of an earlier page.
        if (offset == 0) {
            swipeRefreshLayout.setRefreshing(true);
            startId = Defaults.MAX_ID;
        }
        Log.d("app", "package=" + app.getPackageName());
        String url = app.getBaseUrl() + api;
        // Volley keys POST cache entries as method, dash, url, so this expires any stored reply
        // for this endpoint before the request goes out.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            public void handleResponse(String response) {
                System.out.println(response);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equals("success")) {
                        // Clearing here also resets startId and endReached, so paging after a
                        // refresh starts again from the first page.
                        if (refreshing && offset == 0) {
                            people.clear();
                            startId = Defaults.MAX_ID;
                            refreshing = false;
                            endReached = false;
                        }
                        // getString returns the text "null" for a JSON null, which this catches; a
                        // missing users key throws instead and goes to the catch. A trailing
                        // placeholder is removed; with none, the toast reports an empty result.
                        if (obj.getString("users") == null || obj.getString("users").equals("null")) {
                            if (people.size() > 0 && people.get(people.size() - 1) == null) {
                                people.remove(people.size() - 1);
                            } else {
                                Toast.makeText(FollowersActivity.this, "No People", Toast.LENGTH_SHORT).show();
                            }
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // Drop the loading placeholder before appending the next page
                        if (people.size() > 0 && people.get(people.size() - 1) == null) {
                            people.remove(people.size() - 1);
                        }
                        JSONArray users = new JSONArray(obj.getString("users"));
                        // A page shorter than limit marks the end: asking for 20 and getting 7
                        // sets endReached, so no placeholder is added below.
                        if (users.length() != limit)
                            endReached = true;
                        // Updates the field; the offset parameter of this call keeps the value it
                        // was passed.
                        FollowersActivity.this.offset += users.length();
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject userJson = users.getJSONObject(i);

                            PersonItem person = new PersonItem();
                            person.setUserId(userJson.getString("id"));
                            person.setName(userJson.getString("name"));
                            person.setCustomUsername(userJson.getString("custom_username"));
                            person.setPhoto(userJson.getString("photo"));
                            person.setBio(userJson.getString("bio"));
                            person.setTrusted(userJson.getInt("trusted"));
                            person.setFollowing(userJson.optInt("follow", 0) == 1);
                            people.add(person);
                            // Tracks the minimum row_id: a page with row_ids from 480 down to 461
                            // leaves startId at 461, which getParams sends with the next request.
                            int rowId = userJson.getInt("row_id");
                            if (startId > rowId)
                                startId = rowId;
                        }
                        // This null is the placeholder that the next successful reply removes
                        // before appending.
                        if (!endReached)
                            people.add(null);
                        adapter.resetLoading();
                        adapter.notifyDataSetChanged();

                    }

                } catch (JSONException e) {
                    // A malformed reply shows the rows parsed so far and lets paging ask again.
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.resetLoading();
                    adapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure, or a timeout after the retry, leaves the list and its
                // placeholder unchanged; only the spinner and the adapter's loading state are
                // reset.
                error.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                adapter.resetLoading();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the request body, so startId is read at send
                // time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                // id is the app's own profile id; userid is the person whose list is shown.
                params.put("id", "" + app.getProfileId());
                params.put("userid", "" + userId);
                params.put("startid", "" + startId);
                params.put("limit", "" + limit);

                return params;
            }
        };
        // 18 s timeout with one retry; with a backoff of 1.0, Volley adds timeout times
        // multiplier, so the retry waits up to 36 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(18000, 1, 1.0f));
        app.addToRequestQueue(strReq);

    }
}
