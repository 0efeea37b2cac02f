/*
 * Shows a three-column grid of status categories for one language, fetched from the server by a
 * POST that carries the language. The language comes from the "lang" argument and defaults to
 * "english". The first load runs once, from onResume; pull-to-refresh and the retry button call
 * loadCategories again. The refreshing flag decides whether progress shows as the swipe spinner or
 * as the full-screen state layout. The response listener refills the categories list that the
 * adapter was built on, then either hides the state layout or turns it into a failure view with a
 * retry button.
 */
package app.fragments;

import app.adapters.StatusCategoryAdapter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.binding.CategoriesLayoutBinding;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

public class CategoriesFragment extends Fragment {
    String lang;
    /**
     * Shared with the adapter, which receives this list in onCreateView; loadCategories clears and
     * refills it in place instead of replacing it.
     */
    ArrayList categories = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Number of grid columns handed to the GridLayoutManager.
     */
    private int spanCount = 3;
    private StatusCategoryAdapter adapter;
    App app;

    /**
     * refreshing becomes true after a pull and false after a retry tap, and keeps its last value;
     * the first load from onResume therefore runs with false and shows the full-screen loading
     * state.
     */
    boolean loaded = false, refreshing = false;
    private CategoriesLayoutBinding binding;
    /**
     * Set after the first load so that coming back to the page does not fetch again; it belongs to
     * this instance, so a new fragment instance loads afresh.
     */
    private boolean loadedOnce = false;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // A missing "lang" key falls back to "english", the same value used when there are no
            // arguments at all.
            lang = b.getString("lang", "english");
        } else {
            lang = "english";
        }

        app = App.getInstance();
        prefs = app.getPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        binding = CategoriesLayoutBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh uses only the spinner, not the full-screen loading state.
                refreshing = true;
                loadCategories(lang);
            }
        });

        binding.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry starts from the error state, so the full-screen loading animation
                // replaces the failure message instead of the spinner being used.
                refreshing = false;
                loadCategories(lang);
            }
        });

        final LinearSmoothScroller scroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };


        recyclerView = view.findViewById(R.id.list);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds the same categories list, so later clears and adds appear after
        // notifyDataSetChanged without handing it a new list.
        adapter = new StatusCategoryAdapter(categories, getActivity(),lang);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Load only the first time the page is shown
        if (!loadedOnce) {
            // Runs after onCreateView, so the swipeRefresh, binding and adapter that
            // loadCategories uses already exist.
            loadCategories(lang);
            loadedOnce = true;
        }
    }


    /**
     * The given language replaces the current one, and the adapter gets it before the request goes
     * out. The request sends that language.
     */
    void loadCategories(String language) {
        lang = language;
        adapter.setLang(lang);

        Log.d("cat", "lang=" + language);
        if (refreshing)
            swipeRefresh.setRefreshing(true);
        else {
            // Full-screen loading state: hides the retry button and message left over from an
            // earlier failure and plays the loading animation.
            binding.stateLayout.setVisibility(View.VISIBLE);
            binding.retryButton.setVisibility(View.GONE);
            binding.messageText.setVisibility(View.GONE);
            binding.animationView.setVisibility(View.VISIBLE);
            binding.animationView.setAnimation(R.raw.loading);
            binding.animationView.playAnimation();
        }

        // Empties the grid before the request goes out, so a failed load shows no old categories
        // behind the error state.
        categories.clear();
        adapter.notifyDataSetChanged();
        String url = app.getBaseUrl() + "dp2019/api2/statuscategories.php";

        // Volley keys a POST by its method number, a dash and the URL, so this marks any stored
        // reply for this URL fully expired and the request goes to the network.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);

        StringRequest stringReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener() {

                    public void handleResponse(String response) {
                        System.out.println(response);
                        // Stops the pull spinner whatever the reply holds; when the full-screen
                        // state was used instead, the spinner was never on.
                        swipeRefresh.setRefreshing(false);

                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.getString("status");
                            if (status.equals("success")) {
                                // Cleared again because another load may have added items between
                                // this request going out and its reply arriving.
                                categories.clear();
                                // Android's getString returns a nested array in its text form, so
                                // the field is accepted either as a JSON array or as a string
                                // holding one.
                                JSONArray categoryArray = new JSONArray(json.getString("categories"));

                                for (int i = 0; i < categoryArray.length(); i++) {
                                    JSONObject jobj = categoryArray.getJSONObject(i);
                                    Category item = new Category();
                                    item.setId(jobj.getInt("id"));
                                    item.setName(jobj.getString("name"));
                                    item.setIcon(jobj.getString("icon"));
                                    item.setActive(jobj.getInt("active"));
                                    item.setNo(jobj.getInt("no"));
                                    item.setPriority(jobj.getInt("priority"));
                                    categories.add(item);
                                    System.out.println(jobj.getString("name"));

                                }

                                adapter.setItems(categories);

                                adapter.notifyDataSetChanged();

                                // The loading state is hidden only on success; the error paths
                                // leave it visible and switch it to the failed animation.
                                binding.stateLayout.setVisibility(View.GONE);
                                binding.animationView.cancelAnimation();
                            } else {
                                // Any other status shows the same error state as bad JSON.
                                throw new JSONException("status " + status);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Turns the state layout into the failure view: retry button, message
                            // and failed animation.
                            binding.retryButton.setVisibility(View.VISIBLE);
                            binding.messageText.setVisibility(View.VISIBLE);
                            binding.animationView.setAnimation(R.raw.failed);
                            binding.animationView.playAnimation();
                            binding.messageText.setText(R.string.unable_to_load_data);
                            binding.stateLayout.setVisibility(View.VISIBLE);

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

                swipeRefresh.setRefreshing(false);
                // The toast needs an Activity, so it is skipped once the fragment is detached; the
                // state layout below is still set to the failure view.
                if (getActivity() != null)
                    AppUtils.showMessage(getActivity(), "Unable to connect to server");
                binding.retryButton.setVisibility(View.VISIBLE);
                binding.messageText.setVisibility(View.VISIBLE);
                binding.animationView.setAnimation(R.raw.failed);
                binding.animationView.playAnimation();
                binding.messageText.setText(R.string.unable_to_load_data);
                binding.stateLayout.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            protected Map getParams() {
                // language is the method argument captured by this anonymous class, so it matches
                // the value just set on lang and on the adapter.
                Map params = new HashMap();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                params.put("lang", language);

                return params;
            }

        };


        // Waits 12 seconds on the first attempt; with Volley's default of one retry and a backoff
        // multiplier of 1, the retry waits 24 seconds.
        stringReq.setRetryPolicy(new DefaultRetryPolicy(
                12000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(stringReq);
    }


}
