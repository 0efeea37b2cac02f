/*
 * Builds the home screen: it posts one form request to the home data endpoint, parses the JSON
 * reply into five display lists plus a banner list, and shows them in horizontal and grid
 * RecyclerViews, an image slider and a status-of-the-day text. onCreateView hands the shared list
 * fields to their adapters and wires the click handlers, while loadHomeData refills those same
 * list objects in place, notifies the adapters and rebuilds the slider through showBanners. A
 * loading layout with an animation stays up until a reply parses fully; a network or parse failure
 * swaps in a failure animation, error text and a reload button that calls loadHomeData again. Most
 * buttons open another activity, while the status text can also be copied, shared or opened for
 * editing.
 */
package app.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.HomeCategoryAdapter;
import app.adapters.HomeImageAdapter;
import app.adapters.HomeProfilesAdapter;
import app.binding.HomeFragmentBinding;
import models.Category;
import models.DpItem;
import models.PersonItem;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.bumptech.glide.Glide;
import com.daimajia.slider.library.Animations.DescriptionAnimation;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.activity.EditStatusActivity;
import com.renlerel.activity.FeedsActivity;
import com.renlerel.activity.LatestActivity;
import com.renlerel.activity.SearchActivity;
import com.renlerel.activity.TrendingActivity2;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.BannerItem;
import com.renlerel.dpstatus.BannerSlideView;
import com.renlerel.dpstatus.R;
import com.renlerel.fragments.CategoryDPActivity;
import com.daimajia.slider.library.SliderLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list fields are shared between onCreateView, which hands them to the adapters, and the
 * network callback, which clears and refills these exact objects rather than assigning new ones.
 */
public class HomeFragment extends Fragment {
    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateView, so the view setup
     * and the request both find it assigned.
     */
    App app;
    private HomeFragmentBinding binding;

    SharedPreferences preferences;

    private HomeImageAdapter latestAdapter;
    private HomeCategoryAdapter categoriesAdapter;
    private HomeImageAdapter trendingAdapter;
    private HomeImageAdapter feedsAdapter;
    private HomeProfilesAdapter usersAdapter;

    /**
     * Raw lists, each assigned once here and afterwards only cleared and refilled. banners gets no
     * adapter: showBanners reads it and casts each element back to BannerItem.
     */
    ArrayList latest = new ArrayList<>();
    ArrayList trending = new ArrayList<>();
    ArrayList feeds = new ArrayList<>();
    ArrayList categories = new ArrayList<>();
    ArrayList users = new ArrayList<>();
    ArrayList banners = new ArrayList<>();
    /**
     * Holds the last status read from a successful reply; the copy, share and edit handlers read
     * the TextView instead of this field.
     */
    String statusOfTheDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = HomeFragmentBinding.inflate(getLayoutInflater());
        View rootView = binding.getRoot();
        preferences = app.getPreferences();

        // The request starts before the adapters below are created. It only touches views here,
        // but its reply callbacks use the adapters, so this order relies on the reply being
        // handled after onCreateView has returned.
        loadHomeData();

        //init ad helper
        AdHelper adHelper = new AdHelper(getActivity());
        adHelper.loadBanner(binding.bannerContainer,AdConfig.primaryBannerId);

        // Reload only becomes visible on the failure paths; a new call to loadHomeData hides it
        // again and restarts the loading animation.
        binding.reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHomeData();
            }
        });

        // set categories recyclerview
        RecyclerView.LayoutManager categoriesLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        binding.recyclerviewCategory.setLayoutManager(categoriesLayoutManager);
        // Each adapter is built with the field list itself, the same object the parse step clears
        // and refills.
        categoriesAdapter = new HomeCategoryAdapter(categories,getActivity());
        binding.recyclerviewCategory.setAdapter(categoriesAdapter);

        // set latest recyclerview
        RecyclerView.LayoutManager latestLayoutManager = new GridLayoutManager(getActivity(), 3);
        // Three columns, so twelve latest items fill four rows; feeds and trending below use four
        // columns.
        binding.recyclerviewLatest.setLayoutManager(latestLayoutManager);
        latestAdapter = new HomeImageAdapter(latest,getActivity());
        binding.recyclerviewLatest.setAdapter(latestAdapter);

        // set feeds recyclerview
        RecyclerView.LayoutManager feedsLayoutManager = new GridLayoutManager(getActivity(), 4);
        binding.recyclerviewFeeds.setLayoutManager(feedsLayoutManager);
        feedsAdapter = new HomeImageAdapter(feeds,getActivity());
        binding.recyclerviewFeeds.setAdapter(feedsAdapter);

        // set trending recyclerview
        RecyclerView.LayoutManager trendingLayoutManager = new GridLayoutManager(getActivity(), 4);
        binding.recyclerviewTrending.setLayoutManager(trendingLayoutManager);
        trendingAdapter = new HomeImageAdapter(trending,getActivity());
        binding.recyclerviewTrending.setAdapter(trendingAdapter);

        // set users recyclerview
        RecyclerView.LayoutManager usersLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        binding.recyclerviewUsers.setLayoutManager(usersLayoutManager);
        usersAdapter = new HomeProfilesAdapter(users,getActivity());
        binding.recyclerviewUsers.setAdapter(usersAdapter);
        
        //set clicklisteners
        binding.viewAllCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CategoryDPActivity.class);
                startActivity(intent);
            }
        });
        binding.categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CategoryDPActivity.class);
                startActivity(intent);
            }
        });

        // Passes whatever the status view shows at click time, the status of the day after a
        // successful load, together with fixed cid and lang extras.
        binding.editStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.logEvent("editStatusOfTheDay");
                Intent i = new Intent(getActivity(), EditStatusActivity.class);
                i.putExtra("text", binding.status.getText().toString());
                i.putExtra("cid", "0");
                i.putExtra("lang", "");
                startActivity(i);
            }
        });
        binding.viewMoreLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LatestActivity.class);
                startActivity(intent);
            }
        });
        binding.latest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LatestActivity.class);
                startActivity(intent);
            }
        });
        binding.viewMoreFeeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FeedsActivity.class);
                startActivity(intent);
            }
        });
        binding.feeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FeedsActivity.class);
                startActivity(intent);
            }
        });
        binding.viewMoreTrending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TrendingActivity2.class);
                startActivity(intent);
            }
        });
        binding.trending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TrendingActivity2.class);
                startActivity(intent);
            }
        });
        binding.copy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies the displayed text, so before the first successful load it copies
                // whatever the view held then.
                AppUtils.copyToClipboard(getActivity(),binding.status.getText().toString());
            }
        });
        // Sends the displayed text as plain text through ACTION_SEND without a chooser, so the
        // system resolves which app receives it.
        rootView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String shareBody = binding.status.getText().toString();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);


            }
        });
        binding.search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        
        return rootView;
    }


    /**
     * Shows the loading state, then posts the form params from getParams to the homeData endpoint
     * under the app's base URL. Safe to call repeatedly from the reload button: each success
     * clears every list before refilling, so items never pile up across loads.
     */
    void loadHomeData() {
        Log.d("app", "package=" + app.getPackageName());
        String url = app.getBaseUrl() + "dp2019/api2/homeData.php";
        AppUtils.log("url=" + url);
        // drop any cached response so fresh data is fetched
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        // Resets to the loading state, undoing what a previous failure left behind: visible reload
        // button and error text plus the failed animation.
        binding.loadingLayout.setVisibility(View.VISIBLE);
        binding.reload.setVisibility(View.GONE);
        binding.errorText.setVisibility(View.GONE);
        binding.animationView.setVisibility(View.VISIBLE);
        binding.animationView.setAnimation(R.raw.loading);
        binding.animationView.playAnimation();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        // A reply that comes after the user left the screen has nothing to show on.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // A reply that is not a JSON object throws here and ends in the catch
                            // below.
                            JSONObject obj = new JSONObject(response);

                            // Only "success" fills the screen. Any other status shows the failure
                            // UI with the reload button.
                            if (obj.getString("status").equals("success")) {
                                // Only ad_banner is tested; once it is present, ad_banner_target
                                // is required too, and a missing target throws before any list is
                                // cleared.
                                if(obj.has("ad_banner")){
                                    binding.adBannerLayout.setVisibility(View.VISIBLE);
                                    final String adBanner = obj.getString("ad_banner");
                                    final String adBannerTarget = obj.getString("ad_banner_target");
                                    Glide.with(getActivity()).load(adBanner).into(binding.adBanner);
                                    binding.adBanner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opens the target URI in whichever app handles
                                            // ACTION_VIEW for it.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adBannerTarget)));
                                        }
                                    });
                                }else {
                                    binding.adBannerLayout.setVisibility(View.GONE);

                                }
                                // Required key, read before the lists are cleared, so if it is
                                // missing every list keeps the previous load's items.
                                statusOfTheDay = obj.getString("status_of_the_day");
                                binding.status.setText(statusOfTheDay);

                                // clear lists
                                categories.clear();
                                latest.clear();
                                trending.clear();
                                feeds.clear();
                                users.clear();
                                banners.clear();

                                // Each banner object needs image, link and title as strings.
                                JSONArray bannersArray = obj.getJSONArray("banners");
                                for (int i = 0; i < bannersArray.length(); i++) {
                                    JSONObject bannerObject = bannersArray.getJSONObject(i);
                                    BannerItem objBannerItem = new BannerItem();
                                    objBannerItem.setImage(bannerObject.getString("image"));
                                    objBannerItem.setLink(bannerObject.getString("link"));
                                    objBannerItem.setTitle(bannerObject.getString("title"));
                                    banners.add(objBannerItem);

                                }
                                // latest, trending and feeds share one item shape needing all
                                // eleven keys; downloads, id, category and trusted go through
                                // getInt, which accepts 7 or "7" but throws on a value such as
                                // "abc".
                                JSONArray latestArray = obj.getJSONArray("latest");
                                for (int i = 0; i < latestArray.length(); i++) {
                                    JSONObject dp = latestArray.getJSONObject(i);
                                    DpItem objDpItem = new DpItem();
                                    objDpItem.setUrl(dp.getString("url"));
                                    objDpItem.setDownloads(dp.getInt("downloads"));
                                    objDpItem.setId(dp.getInt("id"));
                                    objDpItem.setCategory(dp.getInt("category"));
                                    objDpItem.setDate(dp.getString("date"));
                                    objDpItem.setCategoryName(dp.getString("cname"));
                                    objDpItem.setUserId(dp.getString("userid"));
                                    objDpItem.setName(dp.getString("name"));
                                    objDpItem.setPhoto(dp.getString("photo"));
                                    objDpItem.setTrusted(dp.getInt("trusted"));
                                    objDpItem.setCustomUsername(dp.getString("custom_username"));
                                    latest.add(objDpItem);
                                }

                                JSONArray trendingArray = obj.getJSONArray("trending");
                                for (int i = 0; i < trendingArray.length(); i++) {
                                    JSONObject dp = trendingArray.getJSONObject(i);
                                    DpItem objDpItem = new DpItem();
                                    objDpItem.setUrl(dp.getString("url"));
                                    objDpItem.setDownloads(dp.getInt("downloads"));
                                    objDpItem.setId(dp.getInt("id"));
                                    objDpItem.setCategory(dp.getInt("category"));
                                    objDpItem.setDate(dp.getString("date"));
                                    objDpItem.setCategoryName(dp.getString("cname"));
                                    objDpItem.setUserId(dp.getString("userid"));
                                    objDpItem.setName(dp.getString("name"));
                                    objDpItem.setPhoto(dp.getString("photo"));
                                    objDpItem.setTrusted(dp.getInt("trusted"));
                                    objDpItem.setCustomUsername(dp.getString("custom_username"));
                                    trending.add(objDpItem);
                                }
                                JSONArray feedsArray = obj.getJSONArray("feeds");
                                for (int i = 0; i < feedsArray.length(); i++) {
                                    JSONObject dp = feedsArray.getJSONObject(i);
                                    DpItem objDpItem = new DpItem();
                                    objDpItem.setUrl(dp.getString("url"));
                                    objDpItem.setDownloads(dp.getInt("downloads"));
                                    objDpItem.setId(dp.getInt("id"));
                                    objDpItem.setCategory(dp.getInt("category"));
                                    objDpItem.setDate(dp.getString("date"));
                                    objDpItem.setCategoryName(dp.getString("cname"));
                                    objDpItem.setUserId(dp.getString("userid"));
                                    objDpItem.setName(dp.getString("name"));
                                    objDpItem.setPhoto(dp.getString("photo"));
                                    objDpItem.setTrusted(dp.getInt("trusted"));
                                    objDpItem.setCustomUsername(dp.getString("custom_username"));
                                    feeds.add(objDpItem);
                                }
                                // Categories need an int id plus name and icon strings.
                                JSONArray categoriesArray = obj.getJSONArray("categories");
                                for (int i = 0; i < categoriesArray.length(); i++) {
                                    JSONObject objCategory = categoriesArray.getJSONObject(i);
                                    Category category = new Category();
                                    category.setId(objCategory.getInt("id"));
                                    category.setName(objCategory.getString("name"));
                                    category.setIcon(objCategory.getString("icon"));
                                    categories.add(category);
                                }
                                JSONArray usersArray = obj.getJSONArray("users");
                                for (int i = 0; i < usersArray.length(); i++) {
                                    JSONObject userProfile = usersArray.getJSONObject(i);
                                    PersonItem objUser = new PersonItem();
                                    // A user's id is read as a string, unlike the int category id;
                                    // trusted and followers_count must be ints.
                                    objUser.setUserId(userProfile.getString("id"));
                                    objUser.setName(userProfile.getString("name"));
                                    objUser.setCustomUsername(userProfile.getString("custom_username"));
                                    objUser.setPhoto(userProfile.getString("photo"));
                                    objUser.setBio(userProfile.getString("bio"));
                                    objUser.setTrusted(userProfile.getInt("trusted"));
                                    objUser.setFollowersCount(userProfile.getInt("followers_count"));
                                    users.add(objUser);
                                }


                                // Adapters are notified only after all six arrays have parsed, so
                                // on success the views change once per load.
                                categoriesAdapter.notifyDataSetChanged();
                                latestAdapter.notifyDataSetChanged();
                                feedsAdapter.notifyDataSetChanged();
                                trendingAdapter.notifyDataSetChanged();
                                usersAdapter.notifyDataSetChanged();
                                showBanners();

                                // Loading is hidden only on the success path. The failure paths
                                // keep it visible and add the reload button and error text.
                                binding.loadingLayout.setVisibility(View.GONE);
                                binding.animationView.cancelAnimation();

                            } else {
                                // Routes a non-success status into the same catch path, with the
                                // status in the message; a missing status key already throws from
                                // getString above.
                                throw new JSONException("status " + obj.getString("status"));
                            }

                        } catch (JSONException e) {
                            // Reached for a status other than success, malformed JSON and any
                            // missing or mistyped key. It shows the same failure UI as a network
                            // error, and the lists show what was read before the bad key.
                            e.printStackTrace();
                            // These notifications keep the views in step with lists that may have
                            // been cleared or partly refilled before the throw.
                            categoriesAdapter.notifyDataSetChanged();
                            latestAdapter.notifyDataSetChanged();
                            feedsAdapter.notifyDataSetChanged();
                            trendingAdapter.notifyDataSetChanged();
                            usersAdapter.notifyDataSetChanged();
                            // The loading layout is not hidden here, so the failed animation,
                            // error text and reload button appear inside it.
                            binding.reload.setVisibility(View.VISIBLE);
                            binding.errorText.setVisibility(View.VISIBLE);
                            binding.animationView.setAnimation(R.raw.failed);
                            binding.animationView.playAnimation();
                            binding.errorText.setText(R.string.unable_to_load_data);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network, timeout and HTTP errors arrive here once retries are used up;
                        // unlike the parse failure no adapter is notified, because nothing cleared
                        // the lists.
                        error.printStackTrace();
                        binding.reload.setVisibility(View.VISIBLE);
                        binding.errorText.setVisibility(View.VISIBLE);
                        binding.animationView.setAnimation(R.raw.failed);
                        binding.animationView.playAnimation();
                        binding.errorText.setText(R.string.unable_to_load_data);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                params.put("version", "" + app.getVersionCode());
                params.put("userid", app.getProfileId());
                return params;
            }
        };
        // Starts with an 18000 ms timeout; Volley grows it on each retry as timeout plus timeout
        // times the multiplier, so a multiplier of 1 turns 18 s into 36 s for the next try.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        app.addToRequestQueue(stringRequest);
    }

    /**
     * Rebuilds the slider from banners. With an empty list it returns without touching the slider,
     * so slides from an earlier load stay on screen.
     */
    void showBanners() {
        if (banners.size() > 0) {
            binding.slider.removeAllSliders();

            // Maps each position to its banner, 0 to the first, 1 to the second; the key is also
            // stored as the slide's extra value.
            HashMap<Integer, BannerItem> file_maps = new HashMap<Integer, BannerItem>();
            for (int i = 0; i < banners.size(); i++)
                file_maps.put(i, (BannerItem) banners.get(i));

            for (int index : file_maps.keySet()) {
                BannerSlideView textSliderView = new BannerSlideView(getActivity());
                // set up the slide for this banner
                textSliderView
                        .image(file_maps.get(index).getImage())
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            // The link is read from the slide's bundle at click time, so the url
                            // put into that bundle below is what opens; an empty link opens
                            // nothing and logs no event.
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                String link = slider.getBundle().getString("url");
                                if(!link.isEmpty()){
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name", slider.getBundle().getString("url", ""));
                                    app.logEvent("Slider", bundle);
                                }
                            }
                        });


                // add your extra information
                textSliderView.bundle(new Bundle());
                // The bundle has to be attached before these getBundle calls write into it, and
                // the click handler depends on the url entry stored here.
                textSliderView.getBundle().putInt("extra", index);
                textSliderView.getBundle().putString("url", file_maps.get(index).getLink());
                textSliderView.getBundle().putString("name", file_maps.get(index).getTitle());
                binding.slider.addSlider(textSliderView);
                // Transformer, indicator, animation and duration apply to the whole slider, not to
                // this slide, and are set again with the same values for every banner.
                binding.slider
                        .setPresetTransformer(SliderLayout.Transformer.Tablet);
                binding.slider
                        .setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                binding.slider
                        .setCustomAnimation(new DescriptionAnimation());
                // Sets the slider's duration to 2500, applied once per banner like the settings
                // above.
                binding.slider.setDuration(2500);
            }
        }
    }
}
