/*
 * Shows server video items in a two-column grid, loaded page by page by offset. The shared videos
 * list mixes VideoInfo items, banner AdView items placed among them and a trailing null for the
 * loading row; the span lookup, the adapter and loadVideos all read it. The first page loads in
 * onCreate. Load-more fetches the next page once a page has loaded and the end is not reached, and
 * a swipe refresh cancels pending requests and restarts from offset 0, replacing the list when its
 * response arrives.
 */
package com.renlerel.activity;

import app.adapters.VideoAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.AdHelper2;
import com.renlerel.dpstatus.LoadMoreListener;
import com.renlerel.dpstatus.R;
import com.google.android.gms.ads.AdView;

import models.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private int page = 1;
    /**
     * Holds VideoInfo, AdView and null entries; a null, kept only as the last entry, is the
     * loading row.
     */
    ArrayList videos=new ArrayList();
    /**
     * Set by a swipe refresh so the next successful response clears the list before appending.
     */
    boolean refreshing=false;
    /**
     * Set when a page returns a count other than the limit; load-more then does nothing until a
     * refresh clears it.
     */
    boolean endReached=false;
    /**
     * Counts video entries received since the last refresh, ads excluded, and is sent as the next
     * start.
     */
    int offset=0;
    App app;
    TextView installButton;
    private int pageSize=20;
    /**
     * Stays false until the first page parses, so load-more cannot fire before then.
     */
    boolean loaded=false;
    private boolean fromCache;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_video_list);
        app = App.getInstance();
        app.logEvent("VideoList");
        getSupportActionBar().setTitle("Video Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing=true;
                offset=0;
                // Cancelling requests tagged with this activity keeps an older load-more response
                // from appending after the refresh begins.
                app.getRequestQueue().cancelAll(VideoListActivity.this);
                loadVideos(offset,pageSize);
            }

        });
        new LinearSmoothScroller(this) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        recyclerView = findViewById(R.id.list);
        installButton = findViewById(R.id.install);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        // ads and the loading item span both columns
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // A video takes one column, so two videos share a row, while ads of either library
                // and the null loading row fill a whole row.
                if (videos.get(i) != null) {
                    if (videos.get(i) instanceof AdView){
                        return 2;
                    }
                    else if (videos.get(i)instanceof com.facebook.ads.AdView){
                        return 2;
                    }else {
                        return 1;
                    }

                } else {
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new VideoAdapter(this, videos, recyclerView, false, false);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (endReached){
                    return;
                }
                Log.d("latest", "start=" + offset);
                if (loaded){
                    loadVideos(offset, pageSize);
                }
            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.logEvent("InstallHTVideoStatus");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.videostatus.ht.tik")));
            }
        });

        loadVideos(0, pageSize);

    }
    /**
     * Posts start and limit and handles the reply on the main thread; the request is tagged with
     * this activity so onRefresh can cancel it.
     */
    void loadVideos(final int start, final int limit) {
        Log.d("Latest", "start=" + start + " limit=" + limit);
        swipeRefreshLayout.setRefreshing(true);
        Log.d("app","package="+app.getPackageName());
        String url = app.getBaseUrl() + "dp2019/api2/videostatus.php";

        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);

        com.android.volley.Request<String> postRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        // While the response is marked as a cache hit, the refresh indicator is
                        // left on.
                        if (!fromCache) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        adapter.setLoaded();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("success")) {
                                if (refreshing) {
                                    videos.clear();
                                    refreshing = false;
                                    endReached=false;
                                }
                                // A null "videos" value adds nothing: only the loading row is
                                // removed and the list redrawn.
                                if (object.getString("videos")==null || object.getString("videos").equals("null")){
                                    if (videos.size()>0 &&videos.get(videos.size() - 1) == null) {
                                        videos.remove(videos.size() - 1);
                                    }
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                                // The old loading row is dropped first so new entries follow the
                                // last video and a new null can go at the end.
                                if (videos.size()>0 && videos.get(videos.size()-1)==null){
                                    videos.remove(videos.size()-1);
                                }
                                JSONArray array=new JSONArray(object.getString("videos"));
                                // With limit 20, a page of 20 keeps paging, while a page of 13
                                // sets endReached and no loading row is added.
                                if (array.length()!=limit){
                                    endReached=true;
                                }
                                // Grows by videos only, so full pages give starts of 0, 20, 40.
                                offset=offset+array.length();
                                Random random=new Random();
                                ArrayList adsList=new ArrayList();
                                for (int i=0;i<array.length();i++){
                                    JSONObject obj=array.getJSONObject(i);

                                    VideoInfo video=new VideoInfo();
                                    video.setId(obj.getInt("id"));
                                    video.setTitle(obj.getString("title"));
                                    video.setVideoUrl(obj.getString("video_url"));
                                    video.setThumbUrl(obj.getString("thumb_url"));
                                    video.setDownloads(obj.getInt("downloads"));
                                    video.setCid(obj.getInt("cid"));
                                    videos.add(video);
                                    // An ad follows the video at page index 3 and every index with
                                    // remainder 3 mod 8; a 20-item page gets ads after indices 3,
                                    // 11 and 19, counted afresh for each page.
                                    if (i>0){
                                        if (i==3){
                                            AdView adView = AdHelper2.createAdView(VideoListActivity.this, false);
                                            adsList.add(adView);
                                            videos.add(adView);
                                        }else if (i % 8 == 3) {
                                            AdView adView = AdHelper2.createAdView(VideoListActivity.this, false);
                                            adsList.add(adView);
                                            videos.add(adView);
                                        }
                                    }
                                }
                                AdHelper2.loadAdViews(adsList);
                                if (!endReached) {
                                    // The null loading row goes last only while more pages are
                                    // expected.
                                    videos.add(null);
                                }
                                loaded = true;
                                adapter.setLoaded();
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse failure the indicator stops and the list is redrawn
                            // unchanged; offset and loaded keep their values.
                            swipeRefreshLayout.setRefreshing(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A failed request leaves offset and the list as they were, so the next
                        // load-more asks for the same start again.
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoaded();
                    }
                }
        ) {
            // remembers whether the response was served from the cache
            @Override
            public void addMarker(String tag) {
                // Every request this activity sends writes the same field: network-http-complete
                // clears it and cache-hit sets it.
                super.addMarker(tag);
                if (tag.equals("network-http-complete")) {
                    fromCache=false;
                }
                if (tag.equals("cache-hit")) {
                    fromCache=true;
                }
            }

            @Override
            protected Map getParams() {

                Map params = new HashMap();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                params.put("start", "" + start);
                params.put("limit", "" + limit);
                params.put("version",""+app.getVersionCode());
                params.put("userid",app.getProfileId());
                return params;
            }

        };
        postRequest.setTag(this);
        // An 18-second timeout with one retry at the same timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(18000, 1, 1.0f));
        app.addToRequestQueue(postRequest);
    }
}
