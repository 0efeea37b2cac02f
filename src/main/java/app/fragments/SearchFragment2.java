/*
 * Searches statuses by keyword. The user either types a term of at least three characters or taps
 * a suggested keyword, and searchStatuses posts that term to the server and fills a vertical
 * result list. loadKeywords fetches a horizontal strip of suggested keywords each time the view is
 * created. The last term searched is kept in query so that pull-to-refresh can repeat it. Each
 * result is marked saved or not by a lookup in a local database that is opened in onCreateView and
 * closed in onDestroyView. A button smooth-scrolls the results back to the top.
 */
package app.fragments;

import app.adapters.SearchCategoryAdapter;
import app.adapters.StatusAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.binding.SearchLayoutBinding;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppDataManager;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.R;

import models.StatusItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment2 extends Fragment {
    private StatusAdapter statusAdapter;
    RecyclerView resultList;
    /**
     * Result list shared with the StatusAdapter; searchStatuses clears and refills it in place.
     */
    ArrayList statuses = new ArrayList<>();
    /**
     * Last term searched, set by the editor action and by keyword taps; it stays empty until the
     * first search, and while it is empty pull-to-refresh does nothing.
     */
    String query = "";
    /**
     * Keyword strings shared with the SearchCategoryAdapter and refilled in place by loadKeywords.
     */
    ArrayList keywords = new ArrayList<>();
    EditText searchEdit;
    App app;
    AppDataManager database;
    private SearchLayoutBinding binding;
    private SearchCategoryAdapter keywordAdapter;
    private SwipeRefreshLayout swipeRefresh;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = SearchLayoutBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();


        // Opened with the view because result parsing looks each status up in it; onDestroyView
        // closes it, so every new view opens it again.
        database = new AppDataManager(getActivity());
        database.open();


        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once; searchStatuses turns it back on if a search actually
                // starts.
                swipeRefresh.setRefreshing(false);
                if (query.isEmpty()) {
                    return;
                }
                searchStatuses(query);
            }
        });

        app = App.getInstance();

        resultList = view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        resultList.setLayoutManager(layoutManager);

        statusAdapter = new StatusAdapter(getActivity(), statuses);
        resultList.setAdapter(statusAdapter);

        // Scrolls so that the target item lines up with the top of the list
        final RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        binding.moveToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Target 0 with the snap-to-start scroller brings the first result to the top
                // edge.
                scroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(scroller);
            }
        });

        binding.moveToTop.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorAccent));


        searchEdit = view.findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                String tag = textView.getText().toString();
                // Length is measured after trimming, so "  ab " counts as 2 and is refused while
                // "abc" passes; the untrimmed text is what gets stored and sent.
                if (tag.trim().length() < 3) {
                    Toast.makeText(getActivity(), "Please enter some keyword of atleast 3 characters", Toast.LENGTH_LONG).show();
                    // Returning true consumes the action, so the keyboard stays open for more
                    // typing.
                    return true;
                }
                query = tag;

                searchStatuses(tag);
                InputMethodManager inm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                // Returning false lets the editor's default handling of the action continue after
                // the keyboard is hidden.
                return false;
            }
        });


        // Called before keywordAdapter exists; Volley posts replies to the main thread, so the
        // listener runs only after onCreateView has returned and the adapter has been set.
        loadKeywords();
        LinearLayoutManager keywordLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        binding.keywordList.setLayoutManager(keywordLayoutManager);

        keywordAdapter = new SearchCategoryAdapter(keywords, getActivity());
        binding.keywordList.setAdapter(keywordAdapter);

        keywordAdapter.setListener(new SearchCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(String keyword) {
                // A tapped keyword skips the three-character check and searches at once, and is
                // also stored as the query that refresh repeats.
                binding.searchEdit.setText(keyword);
                query = keyword;
                searchStatuses(keyword);
                InputMethodManager inm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

            }
        });

        return view;
    }

    /**
     * Fetches the keyword strip. Only a "success" status replaces the list. Any other status,
     * unreadable JSON or a network error leaves the current keywords untouched; a malformed
     * element keeps the keywords read before it.
     */
    void loadKeywords() {
        String url = app.getBaseUrl() + "dp2019/api2/search_keywords.php";

        // Marks any stored reply under this POST's cache key fully expired, so the keywords come
        // from the network on each call.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);

        StringRequest stringReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener() {

                    public void handleResponse(String response) {

                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.getString("status");
                            if (status.equals("success")) {
                                keywords.clear();
                                JSONArray jarray = json.getJSONArray("keywords");
                                for (int j = 0; j < jarray.length(); j++) {
                                    JSONObject obj = jarray.getJSONObject(j);
                                    // Each element is an object whose "keywords" field holds a
                                    // single keyword string.
                                    keywords.add(obj.getString("keywords"));
                                }

                                keywordAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            keywordAdapter.notifyDataSetChanged();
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
            }
        }) {

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                // Besides the key and package name, the request asks for keywords of type
                // "status".
                params.put("type", "status");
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

    void searchStatuses(String tag) {
        // An empty tag sends no request and only stops the spinner; a string of spaces is not
        // empty and does go out.
        if (tag.isEmpty()) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("searchtag", tag);
        // Each search that goes out is logged first, with the term under "searchtag".
        app.logEvent("SearchStatus", bundle);

        // The spinner stays on until the reply or the error listener turns it off.
        swipeRefresh.setRefreshing(true);


        String url = app.getBaseUrl() + "dp2019/api2/searchStatus.php";

        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);

        StringRequest stringReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener() {

                    public void handleResponse(String response) {
                        System.out.println(response);
                        // A reply that comes after the user left the screen has nothing to show on.
                        if (getActivity() == null) {
                            return;
                        }

                        swipeRefresh.setRefreshing(false);

                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.getString("status");
                            // Any status other than "success" leaves the previous results on
                            // screen; the spinner has already been stopped above.
                            if (status.equals("success")) {
                                // Cleared only once a successful reply arrives, so the old results
                                // stay visible while the request is running.
                                statuses.clear();

                                JSONArray jsonarray = json.getJSONArray("statuses");
                                for (int j = 0; j < jsonarray.length(); j++) {
                                    JSONObject obj = jsonarray.getJSONObject(j);
                                    StatusItem item = new StatusItem();
                                    item.setId(obj.getInt("id"));
                                    item.setText(obj.getString("text"));
                                    item.setCategoryId(obj.getInt("cid"));
                                    item.setActive(obj.getInt("active"));
                                    // The saved flag comes from the local database, not from the
                                    // server: 1 when the status id is stored there, 0 otherwise.
                                    boolean saved = database.isStatusSaved(item.getId());
                                    int fav = 0;
                                    if (saved) {
                                        fav = 1;
                                    }
                                    item.setSaved(fav);
                                    statuses.add(item);
                                }
                                // An empty successful result shows a message, and the notify below
                                // still runs so the list empties on screen.
                                if(statuses.size()==0){
                                    AppUtils.showMessage(getActivity(),"No Status Found");
                                }
                                statusAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Statuses parsed before a bad element stay in the list and appear
                            // through the notify that follows.
                            swipeRefresh.setRefreshing(false);
                            statusAdapter.notifyDataSetChanged();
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
                // A network failure only stops the spinner and leaves the previous results shown.
                swipeRefresh.setRefreshing(false);

            }
        }) {

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                // Concatenating with "" passes the term as a string, exactly as given.
                params.put("tag", "" + tag);
                return params;
            }

        };


        stringReq.setRetryPolicy(new DefaultRetryPolicy(
                18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(stringReq);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the open in onCreateView, because both follow the view's lifetime.
        database.close();
    }



}
