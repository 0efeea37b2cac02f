/*
 * Provides a search screen: keyword chips fetched when it opens, a text box, and results in a
 * two-column grid filled page by page from a POST endpoint. The items list is shared with the grid
 * adapter and the span lookup; it holds result entries, full-width banner ads and a trailing null
 * footer while more pages may exist. query, newSearch and endReached link the flow. A new search,
 * chip tap or refresh sets newSearch so that the next successful reply replaces the list.
 * Load-more then requests the page after the current result count until a short page sets
 * endReached.
 */
package app.fragments;

import app.adapters.HomeAdapter;
import app.adapters.SearchCategoryAdapter;
import app.binding.SearchLayoutBinding;
import models.DpItem;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper2;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.LoadMoreListener;
import com.renlerel.dpstatus.R;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {


    /**
     * App singleton supplying the base address, request queue, API key, package name and event
     * logging.
     */
    App app;

    private HomeAdapter resultAdapter;
    /**
     * Raw list shared by reference with the adapter and the span lookup. Results are DpItem
     * entries, banners are AdView entries, and a null marks the loading footer.
     */
    ArrayList items = new ArrayList<>();

    /**
     * View binding for the search layout; its root is the fragment's view, and the keyword list
     * and move-to-top button are reached through it.
     */
    private SearchLayoutBinding binding;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();


    }

    private SwipeRefreshLayout swipeRefresh;

    RecyclerView recyclerView;
    EditText searchEdit;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        binding = SearchLayoutBinding.inflate(getLayoutInflater());
        final View v = binding.getRoot();

        swipeRefresh = v.findViewById(R.id.swipeRefreshLayout);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                // Refresh restarts from offset zero; newSearch makes the next successful reply
                // replace the list instead of appending to it.
                newSearch = true;


                // The spinner stops at once; loadSearch turns it back on only when it actually
                // sends a request, and it never sends one before a query exists.
                swipeRefresh.setRefreshing(false);
                if (query.isEmpty()) {

                    return;
                }
                loadSearch(0, AdConfig.pageSize, query);
                return;
            }
        });

        app = App.getInstance();
        recyclerView = v.findViewById(R.id.list);
        // Two columns: the lookup gives each result one cell and gives banners, nested lists and
        // the null footer the full row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int position) {
                if (items.get(position) != null) {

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

                } else {
                    return 2;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds the same list instance, so every change to items needs only a notify
        // call to show.
        resultAdapter = new HomeAdapter(getActivity(), items, recyclerView);

        recyclerView.setAdapter(resultAdapter);

        // SNAP_TO_START scrolls until the target sits at the top edge, not just until it becomes
        // visible.
        final LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {

            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        binding.moveToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smoothScroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(smoothScroller);

            }
        });

        binding.moveToTop.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));


        handler = new Handler();
        resultAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A short page stops further requests until a new search's first successful reply
                // resets endReached.
                if (endReached) {
                    return;
                }
                // start is the number of results so far; banners and the footer do not count
                // toward it. For example, 20 results, 2 banners and the footer give start 20.
                int resultCount = 0; for (Object o : items) if (o instanceof DpItem) resultCount++;
                loadSearch(resultCount, AdConfig.pageSize, query);

            }
        });
        searchEdit = v.findViewById(R.id.search_edit);


        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                String typed = v.getText().toString();
                // The trimmed length must be at least 3, so " ab " is refused and "abc" passes;
                // the untrimmed text is what gets sent. Returning true consumes the action, so the
                // keyboard stays open.
                if (typed.trim().length() < 3) {
                    Toast.makeText(getActivity(), "Please enter some keyword of atleast 3 characters", Toast.LENGTH_LONG).show();

                    return true;
                }
                SearchFragment.this.newSearch = true;
                // query is saved so that refresh and load-more repeat this same search.
                query = typed;


                loadSearch(0, AdConfig.pageSize, typed);
                //hide keyboard

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                // Returning false lets the default editor action run after the search starts.
                return false;
            }
        });


        // The request starts before keywordAdapter exists. Volley delivers the reply on the main
        // thread only after this method returns, so the adapter is ready by then.
        loadKeywords();
        LinearLayoutManager keywordLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        binding.keywordList.setLayoutManager(keywordLayoutManager);

        keywordAdapter = new SearchCategoryAdapter(keywords, getActivity());

        binding.keywordList.setAdapter(keywordAdapter);

        keywordAdapter.setListener(new SearchCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(String name) {
                // A chip tap fills the box and searches at once, without the 3-character check
                // applied to typed text.
                binding.searchEdit.setText(name);
                newSearch = true;
                query = name;
                loadSearch(0, AdConfig.pageSize, name);

                //hide keyboard

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

            }
        });

        return v;
    }

    Handler handler;


    void loadSearch(final int start, final int limit, final String tag) {


        // An empty tag sends nothing; swipe refresh also calls this path before any search has
        // been made.
        if (tag.isEmpty()) {

            swipeRefresh.setRefreshing(false);
            return;

        }
        Bundle bundle = new Bundle();
        bundle.putString("searchtag", tag);
        // An analytics event is logged for every request, load-more pages included, with the tag
        // as its parameter.
        app.logEvent("Search", bundle);

        swipeRefresh.setRefreshing(true);
        String url = app.getBaseUrl() + "dp2019/api2/searchdp.php";
        // Expires this endpoint's cached POST reply, using the same method-dash-url key as Volley,
        // so each page is fetched from the network.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);


        final StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String responseText) {


                System.out.println(responseText);
                // A reply that comes after the user left the screen has nothing to show on.
                if (getActivity() == null) {
                    return;
                }

                // fromCache is set by addMarker below: a reply marked as a cache hit leaves the
                // spinner running, and a network reply stops it.
                if (!fromCache) {
                    swipeRefresh.setRefreshing(false);
                }
                try {
                    JSONObject response = new JSONObject(responseText);
                    AppUtils.log("response=" + responseText);
                    if (response.getString("status").equals("success")) {
                        // Only a successful reply clears the list, so a failed new search leaves
                        // the old results on screen; later pages append.
                        if (newSearch) {
                            items.clear();
                            newSearch = false;
                            endReached = false;
                        }
                        if (!response.getString("images").equals(null) && !response.getString("images").equals("null")) {


                            // The footer left by the previous page is removed before appending, so
                            // at most one null sits at the end.
                            if (items.size() > 0) {
                                if (items.get(items.size() - 1) == null) {
                                    items.remove(items.size() - 1);
                                }
                            }

                            JSONArray imageArray = new JSONArray(response.getString("images"));
                            JSONObject imageJson;

                            // A page shorter than limit is taken as the last one. For example,
                            // with a limit of 20, a reply of 14 items sets endReached, and a full
                            // page of 20 keeps paging.
                            if (imageArray.length() != limit) {
                                endReached = true;
                            }


                            ArrayList<AdView> dynamic_ads = new ArrayList<>();
                            for (int i = 0; i < imageArray.length(); i++) {

                                imageJson = imageArray.getJSONObject(i);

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


                                // Banners follow the 2nd and 14th results of every page (i == 1
                                // and i == 13). A full page of 20 results therefore adds 22
                                // entries, plus the footer.
                                if (i > 0) {
                                    if (i == 1) {

                                        AdView adView = AdHelper2.createAdView(getActivity(), false);
                                        dynamic_ads.add(adView);
                                        items.add(adView);

                                    } else if (i == 13) {
                                        AdView adView = AdHelper2.createAdView(getActivity(), false);
                                        dynamic_ads.add(adView);
                                        items.add(adView);

                                    }

                                }


                                System.out.println(imageJson.getString("url"));

                            }

                            // The new banners are created during the loop and loaded together once
                            // it finishes.
                            AdHelper2.loadAdViews(dynamic_ads);
                            if (!endReached) {
                                items.add(null);
                            }

                            // Clears the adapter's pending-load state so that reaching the end can
                            // request the next page.
                            resultAdapter.resetLoadRequested();

                            resultAdapter.notifyDataSetChanged();

                        } else {

                            // No images key value: only a toast is shown. The list is unchanged
                            // unless this reply already cleared it for a new search.
                            Toast.makeText(getActivity(), "No Images", Toast.LENGTH_SHORT).show();
                            resultAdapter.notifyDataSetChanged();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    swipeRefresh.setRefreshing(false);
                    // The list may have been cleared or partly filled before the bad key.
                    resultAdapter.resetLoadRequested();
                    resultAdapter.notifyDataSetChanged();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // Reaching the end again retries the page.
                resultAdapter.resetLoadRequested();
                swipeRefresh.setRefreshing(false);
            }
        }) {
            // Volley records progress markers on each request; these two tell onResponse whether
            // the reply came from the network or from the cache.
            @Override
            public void addMarker(String name) {
                super.addMarker(name);
                if (name.equals("network-http-complete")) {
                    fromCache = false;
                }

                if (name.equals("cache-hit")) {
                    fromCache = true;
                }


            }

            // start and limit are sent as decimal strings; the tag is sent exactly as typed or
            // tapped.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                params.put("start", "" + start);
                params.put("limit", "" + limit);
                params.put("tag", "" + tag);
                return params;
            }
        };
        // Each attempt waits up to 18 s. Retries and backoff use Volley's defaults.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(jsonRequest);

    }


    /**
     * Keyword strings shown as chips; the chip adapter holds this same list, so it is updated in
     * place.
     */
    ArrayList keywords = new ArrayList<>();

    private SearchCategoryAdapter keywordAdapter;

    /**
     * Fetches the chip keywords once each time the view is created; each element's "keywords"
     * field becomes one chip.
     */
    void loadKeywords() {

        String url = app.getBaseUrl() + "dp2019/api2/search_keywords.php";
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);


        final StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String responseText) {


                try {
                    JSONObject response = new JSONObject(responseText);
                    if (response.getString("status").equals("success")) {

                        // Keywords are replaced only on a successful reply. On failure the
                        // previous chips remain; a bad element keeps the ones read before it.
                        keywords.clear();

                        JSONArray jsonArray = response.getJSONArray("keywords");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);


                            keywords.add(jsonObject.getString("keywords"));


                        }
                        keywordAdapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    keywordAdapter.notifyDataSetChanged();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());

                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(jsonRequest);

    }

    /**
     * Shared by all search requests; the most recent marker wins.
     */
    private boolean fromCache;

    /**
     * Set by each new search, chip tap or refresh; cleared by the reply that replaces the list.
     */
    boolean newSearch = false;

    /**
     * Set by a short page; blocks load-more until a new search resets it.
     */
    boolean endReached = false;

    /**
     * Last accepted search text; empty until the first search, and reused by refresh and
     * load-more.
     */
    String query = "";
}
