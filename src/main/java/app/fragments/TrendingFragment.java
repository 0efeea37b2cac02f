/*
 * Shows trending groups in a single-column list; each group is a named category carrying its own
 * list of images. The groups come from a POST that also sends the user's profile id. loadTrending
 * runs every time the view is created and again on pull-to-refresh. The request overrides
 * addMarker to record in the fragment's fromCache field whether the reply came from Volley's
 * cache, and the response listener reads that flag to decide whether to stop the spinner. Each
 * successful reply rebuilds the shared groups list in place and notifies the CategoryAdapter.
 */
package app.fragments;

import app.adapters.CategoryAdapter;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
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
import com.renlerel.dpstatus.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import models.DpItem;
import models.TrendingCategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingFragment extends Fragment {
    private CategoryAdapter trendingAdapter;
    /**
     * Shared with the CategoryAdapter, which was given this list; loadTrending clears and refills
     * it.
     */
    ArrayList groups = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Written by the request's addMarker and read by its response listener; one field serves every
     * request this fragment sends.
     */
    private boolean fromCache;
    private SwipeRefreshLayout swipeRefresh;
    App app;
    FloatingActionButton moveToTopButton;
    /**
     * One column, so the grid manager lays the groups out as a plain vertical list.
     */
    private int spanCount = 1;

    boolean hasLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);


        moveToTopButton = view.findViewById(R.id.movetotop);

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh runs the same load as the first display.
                loadTrending();
            }
        });

        // Scrolls so that the target item lines up with the top of the list
        final LinearSmoothScroller scroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };


        recyclerView = view.findViewById(R.id.list);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // The adapter receives a quarter of the screen width in pixels, for example 270 on a
        // display 1080 pixels wide.
        trendingAdapter = new CategoryAdapter(getActivity(), groups, width / 4);
        recyclerView.setAdapter(trendingAdapter);

        moveToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Target 0 with the snap-to-start scroller brings the first group to the top edge.
                scroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(scroller);
            }
        });


        // The scroll-to-top button starts out hidden.
        moveToTopButton.hide();
        // The load runs here rather than in onResume, so every new view of this fragment fetches
        // again.
        loadTrending();

        return view;
    }


    void loadTrending() {


        swipeRefresh.setRefreshing(true);

        Log.d("app", "package=" + app.getPackageName());

        String url = app.getBaseUrl() + "dp2019/api2/trending_categories.php";

        // Marks any stored reply under this POST's cache key fully expired, so the request goes to
        // the network.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);

        StringRequest stringReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener() {

                    public void handleResponse(String response) {
                        System.out.println(response);

                        // When the last marker recorded was a cache hit the spinner keeps running;
                        // otherwise this reply stops it.
                        if (!fromCache) {
                            swipeRefresh.setRefreshing(false);
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.getString("status");
                            if (status.equals("success")) {
                                // Cleared only on a successful reply, so any other status leaves
                                // the groups already shown.
                                groups.clear();
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject obj = jsonArray.getJSONObject(j);
                                    TrendingCategoryItem trenditem = new TrendingCategoryItem();
                                    trenditem.setName(obj.getString("name"));
                                    trenditem.setCategoryName(obj.getString("cname"));
                                    trenditem.setType(obj.getString("type"));

                                    ArrayList imageItems = new ArrayList();

                                    // getString returns a nested array in its text form, so
                                    // "images" is accepted either as a JSON array or as a string
                                    // holding one.
                                    JSONArray imageArray = new JSONArray(obj.getString("images"));
                                    for (int k = 0; k < imageArray.length(); k++) {
                                        // Logged once per image, with the group's name rather than
                                        // the image's.
                                        Log.d("trending", "trend=" + trenditem.getName());
                                        JSONObject jobj = imageArray.getJSONObject(k);

                                        DpItem imageItem = new DpItem();
                                        imageItem.setUrl(jobj.getString("url"));
                                        imageItem.setDownloads(jobj.getInt("downloads"));
                                        imageItem.setId(jobj.getInt("id"));
                                        imageItem.setCategory(jobj.getInt("category"));
                                        imageItem.setDate(jobj.getString("date"));
                                        imageItem.setCategoryName(jobj.getString("cname"));
                                        imageItem.setUserId(jobj.getString("userid"));
                                        imageItem.setName(jobj.getString("name"));
                                        imageItem.setPhoto(jobj.getString("photo"));
                                        imageItem.setTrusted(jobj.getInt("trusted"));
                                        imageItem.setCustomUsername(jobj.getString("custom_username"));
                                        imageItems.add(imageItem);

                                    }
                                    // Each group gets the new image list built for it in the loop
                                    // above.
                                    trenditem.setImages(imageItems);


                                    groups.add(trenditem);
                                }

                                trendingAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeRefresh.setRefreshing(false);
                            // The groups read before the bad record are shown.
                            trendingAdapter.notifyDataSetChanged();
                        }


                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A network failure stops the spinner and leaves the current groups on screen.
                swipeRefresh.setRefreshing(false);
            }
        }) {

            // Tracks whether the response is served from the cache
            @Override
            public void addMarker(String tag) {
                super.addMarker(tag);
                // Volley adds these markers as a request moves through its cache and network
                // steps; whichever of the two came last decides fromCache.
                if (tag.equals("network-http-complete")) {
                    fromCache = false;
                }
                if (tag.equals("cache-hit")) {
                    fromCache = true;
                }
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                // The profile id is sent as a string by concatenating it with "".
                params.put("userid", "" + app.getProfileId());

                return params;
            }

        };


        // Waits 18 seconds on the first attempt; with Volley's default of one retry and a backoff
        // multiplier of 1, the retry waits 36 seconds.
        stringReq.setRetryPolicy(new DefaultRetryPolicy(
                18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(stringReq);
    }



}
