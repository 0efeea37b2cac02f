/*
 * Loads video statuses page by page from a POST endpoint into a two-column RecyclerView grid,
 * mixing in ad views and a null loading footer. The list videos is shared with VideoAdapter and
 * the span lookup, so every change to it is followed by notifyDataSetChanged. offset counts videos
 * received so far and is sent as start; swipe-to-refresh resets it to 0, cancels pending requests
 * tagged with this fragment and sets refreshing so the next success clears the list first.
 * Load-more asks for the next page only after a first page has parsed and until endReached is set.
 */
package fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.VideoAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdView;
import com.renlerel.dpstatus.AdHelper2;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.LoadMoreListener;
import com.renlerel.dpstatus.R;

import models.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page 2 of MainActivity: the video statuses of VideoListActivity as a fragment. Two-column paged
 * grid with ads mixed in; a null entry at the end is the loading footer.
 */
public class StatusFragment extends Fragment {
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds VideoInfo entries, AdView entries and a null last entry as the footer; the span lookup
     * indexes it directly, so adapter positions must match it one to one.
     */
    ArrayList videos = new ArrayList();
    /**
     * Set by pull-to-refresh; the next successful response clears videos before adding to it and
     * resets this flag.
     */
    boolean refreshing = false;
    /**
     * Set when the server sends no videos or a page shorter than the limit; it blocks load-more
     * until a refresh succeeds and clears it.
     */
    boolean endReached = false;
    /**
     * Count of videos received so far; it is sent as "start" for the next page.
     */
    int offset = 0;
    App app;
    private int pageSize = 20;
    /**
     * False until the first page parses, so scrolling before that sends no second request.
     */
    boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        app = App.getInstance();
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                offset = 0;
                // Page requests are tagged with this fragment, so this drops any still pending and
                // an older page cannot be appended after the refresh.
                app.getRequestQueue().cancelAll(StatusFragment.this);
                loadVideos(offset, pageSize);
            }
        });
        recyclerView = view.findViewById(R.id.list);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        // ads and the loading item span both columns
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (videos.get(i) == null || videos.get(i) instanceof AdView) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new VideoAdapter(getActivity(), videos, recyclerView, false, false);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (endReached) {
                    return;
                }
                if (loaded) {
                    loadVideos(offset, pageSize);
                }
            }
        });
        // a page kept by the pager keeps its list; only a new one loads
        if (videos.size() == 0) {
            loadVideos(0, pageSize);
        }
        return view;
    }

    void loadVideos(final int start, final int limit) {
        Log.d("videos", "start=" + start + " limit=" + limit);
        // The spinner shows for every page, not only refreshes; the response and error paths each
        // turn it off.
        swipeRefreshLayout.setRefreshing(true);
        String url = app.getBaseUrl() + "dp2019/api2/videostatus.php";
        // Fully expires any cached response under the method-and-URL key Volley uses for this
        // POST, so each page is fetched from the server again.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        // A response arriving after the fragment has left its activity is dropped
                        // before any view is touched.
                        if (getActivity() == null) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoaded();
                        try {
                            JSONObject object = new JSONObject(response);
                            // A status other than success leaves the list as it is; the spinner
                            // has already been turned off.
                            if (object.getString("status").equals("success")) {
                                if (refreshing) {
                                    videos.clear();
                                    refreshing = false;
                                    endReached = false;
                                }
                                // A videos value of JSON null comes back from getString as the
                                // text "null"; that means no more pages, so the footer is removed
                                // and paging stops.
                                if (object.getString("videos") == null || object.getString("videos").equals("null")) {
                                    if (videos.size() > 0 && videos.get(videos.size() - 1) == null) {
                                        videos.remove(videos.size() - 1);
                                    }
                                    endReached = true;
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                                // The old footer is taken off so the new videos follow the last
                                // real entry.
                                if (videos.size() > 0 && videos.get(videos.size() - 1) == null) {
                                    videos.remove(videos.size() - 1);
                                }
                                JSONArray array = new JSONArray(object.getString("videos"));
                                // A page shorter than limit is the last one: with limit 20 and 7
                                // videos endReached is set and offset grows by 7, while a full
                                // page of 20 leaves paging on.
                                if (array.length() != limit) {
                                    endReached = true;
                                }
                                // Only videos are counted, not ads, so offset stays the server's
                                // start index.
                                offset = offset + array.length();
                                ArrayList adsList = new ArrayList();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    VideoInfo video = new VideoInfo();
                                    video.setId(obj.getInt("id"));
                                    video.setTitle(obj.getString("title"));
                                    video.setVideoUrl(obj.getString("video_url"));
                                    video.setThumbUrl(obj.getString("thumb_url"));
                                    video.setDownloads(obj.getInt("downloads"));
                                    video.setCid(obj.getInt("cid"));
                                    videos.add(video);
                                    // ads after page indices 3, 11 and 19, as in VideoListActivity
                                    if (i > 0 && i % 8 == 3) {
                                        // Each ad goes right after the video it follows and is
                                        // also collected, so all of this page's ads are loaded in
                                        // one call after the loop.
                                        AdView adView = AdHelper2.createAdView(getActivity(), false);
                                        adsList.add(adView);
                                        videos.add(adView);
                                    }
                                }
                                AdHelper2.loadAdViews(adsList);
                                if (!endReached) {
                                    // The footer goes back only while more pages remain; the span
                                    // lookup gives it the full row.
                                    videos.add(null);
                                }
                                loaded = true;
                                adapter.setLoaded();
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key lands here; entries added before the
                            // failure stay in the list and are shown.
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (getActivity() == null) {
                            return;
                        }
                        // loaded, endReached and offset are unchanged, so the next load-more asks
                        // for the same start again.
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                // start and limit are the captured call arguments, not the fields, so the body
                // matches the page this request was made for even if offset changes before it is
                // sent.
                params.put("start", "" + start);
                params.put("limit", "" + limit);
                params.put("version", "" + app.getVersionCode());
                params.put("userid", app.getProfileId());
                return params;
            }
        };
        // The tag lets onRefresh cancel this request through cancelAll.
        postRequest.setTag(this);
        // 18 second timeout, one retry, and a backoff multiplier of 1 so the retry keeps the same
        // timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(18000, 1, 1.0f));
        app.addToRequestQueue(postRequest);
    }
}
