/*
 * Hosts the four-page main screen: a ViewPager of home, language tabs, status and menu fragments,
 * plus a row of buttons that switch pages and dim every button except the selected one. On
 * creation it records the screen width in the shared App object and wires the pager and buttons.
 * It then routes an optional "screen" intent extra to another activity or page, asks for
 * notification permission and posts a settings request. The settings reply updates login mode, ad
 * type and banners in App, and may show an update dialog or start a full-screen ad. onResume
 * reloads the profile picture only when App's photo value has changed.
 */
package com.renlerel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.binding.MainBinding;

import app.fragments.HomeFragment;
import app.fragments.LanguageTabsFragment;
import app.fragments.MenuFragment;
import fragments.StatusFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppDataManager;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.BannerItem;
import com.renlerel.dpstatus.R;
import com.renlerel.fragments.CategoryDPActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class MainActivity extends AppCompatActivity {


    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager viewPager;
    /**
     * View binding inflated in onCreate before setContentView; every button listener and the
     * page-selection dimming go through it.
     */
    private MainBinding binding;
    private SectionsPagerAdapter pagerAdapter;
    /**
     * Assigned only when the adapter's getItem actually builds page 0, so it stays null until
     * then.
     */
    private HomeFragment homeFragment;

    boolean starting = false;
    boolean enabled = true;


    App app;
    AppDataManager dataManager;
    String screen;
    String title;
    String language;
    int categoryId;
    /**
     * Set by the first back press and cleared by a delayed task; a second press while it is still
     * set runs the normal back handling and leaves the screen.
     */
    boolean backPressedOnce = false;

    /**
     * Photo value last handed to Glide; onResume compares against it to decide whether to reload.
     */
    String lastUserPhoto = "";

    /**
     * Registered as a field initializer so registration happens before the activity is started, as
     * the result API requires; the callback only hands the grant flag to consumeResult.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    granted -> consumeResult(granted));

    /**
     * Acts only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission, and only
     * while it is not granted. When the system reports that a rationale should be shown, no
     * request is made, so the prompt appears only when no rationale is pending.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    /**
     * Unboxes the permission result; the outcome is not used further.
     */
    private static void consumeResult(Boolean granted) {
        granted.booleanValue();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();

        } else {


            backPressedOnce = true;
            Toast.makeText(getApplicationContext(), "Press Again to Exit", Toast.LENGTH_LONG).show();

            // Handler() binds to the looper of the calling thread, the main thread here; 2000 ms
            // after the first press the flag resets, so the second press must come within two
            // seconds.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    backPressedOnce = false;
                }
            }, 2000);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.prepareActivity(this);

        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        new AdHelper(this);
        app = App.getInstance();
        dataManager = new AppDataManager(this);
        dataManager.init();
        // Stores the screen width in pixels and in dp. The dp value is truncated, so 1080 px at
        // density 2.75 gives 392 dp.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int widthDp = (int) (width / metrics.density);
        app.setScreenWidth(width);
        app.setScreenWidthDp(widthDp);


        Log.d("hindi", "activity hindi main");


        // Create the adapter that will return a fragment for each section of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.pager);
        // The adapter must be set before setCurrentItem calls further down, or there are no pages
        // to select.
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 is at least the page count minus one, so all four pages stay built once
        // created; the adapter's behaviour still lets only the visible one reach RESUMED.
        viewPager.setOffscreenPageLimit(4);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("main", "pager scrolled position=" + position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("main", "pager selected position=" + position);
                // Resets all four tab buttons to 0.6 alpha and hides saved status first, then the
                // branch below brightens only the selected page's button; without the reset the
                // previous button would stay bright. Page 1 is the only page that shows the
                // saved-status button.
                binding.savedStatus.setVisibility(View.GONE);
                binding.dp.setAlpha(0.6f);
                binding.status.setAlpha(0.6f);
                binding.menu.setAlpha(0.6f);
                binding.videoStatus.setAlpha(0.6f);
                if (position == 0) {
                    binding.dp.setAlpha(1f);
                } else if (position == 1) {
                    binding.status.setAlpha(1f);
                    binding.savedStatus.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    binding.videoStatus.setAlpha(1f);
                } else if (position == 3) {
                    binding.menu.setAlpha(1f);
                }
            }
        });

        // categoryId falls back to 0 when the "id" extra is absent; the other three are null when
        // absent.
        screen = getIntent().getStringExtra("screen");
        title = getIntent().getStringExtra("title");
        language = getIntent().getStringExtra("lang");
        categoryId = getIntent().getIntExtra("id", 0);
        // A null screen, or any value not matched below, leaves the pager on page 0. Some values
        // open another activity on top and also pick the page underneath, e.g. "status" selects
        // page 1 and then opens the status list with categoryId, title and language.
        if (screen != null) {
            if (screen.equals("latest")) {
                startActivity(new Intent(this, LatestActivity.class));
            } else if (screen.equals("profile")) {

                // Profile access needs a login: a logged-in user goes to their own profile by
                // profile id, anyone else to phone login. The upload and profile buttons below
                // follow the same split.
                if (app.isLoggedIn()) {
                    Intent intent = new Intent(this, UserProfileActivity.class);
                    intent.putExtra("userid", app.getProfileId());
                    startActivity(intent);

                } else {
                    startActivity(new Intent(this, PhoneLoginActivity.class));

                }

            } else if (screen.equals("trending")) {

                startActivity(new Intent(this, TrendingActivity2.class));

            } else if (screen.equals("userfeed")) {

                startActivity(new Intent(this, FeedsActivity.class));

            } else if (screen.equals("categories")) {

                startActivity(new Intent(this, CategoryDPActivity.class));

            } else if (screen.equals("status_category")) {


                // Selects the language tabs page without opening any other activity.
                viewPager.setCurrentItem(1);


            } else if (screen.equals("category")) {
                // Page 0 is selected first so that returning from the category screen lands on the
                // home page.
                viewPager.setCurrentItem(0);
                Intent intent = new Intent(this, CategoryActivity.class);
                intent.putExtra("id", categoryId);
                intent.putExtra("title", title);
                startActivity(intent);


            } else if (screen.equals("status")) {
                viewPager.setCurrentItem(1);


                Intent intent = new Intent(this, StatusListActivity2.class);
                intent.putExtra("id", categoryId);
                intent.putExtra("name", title);
                intent.putExtra("lang", language);
                startActivity(intent);

            } else {

                viewPager.setCurrentItem(0);

            }
        } else {
            viewPager.setCurrentItem(0);
        }


        binding.search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);


            }
        });

        // The four tab buttons map to pages 0 to 3: dp to 0, status to 1, videoStatus to 2, menu
        // to 3, matching the alpha branches in onPageSelected.
        binding.dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                viewPager.setCurrentItem(0);


            }
        });

        binding.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                viewPager.setCurrentItem(3);


            }
        });
        binding.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                viewPager.setCurrentItem(1);


            }
        });

        binding.videoStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                viewPager.setCurrentItem(2);


            }
        });


        binding.upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Upload requires login; a logged-out user is sent to phone login instead.
                if (app.isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, UploadActivity.class);

                    startActivity(intent);

                } else {

                    Intent intent = new Intent(MainActivity.this, PhoneLoginActivity.class);

                    startActivity(intent);

                }

            }
        });

        binding.savedStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the status list in saved mode through the "fav" flag, with the
                // saved_status string as title and a fixed "english" language.
                Intent intent = new Intent(MainActivity.this, StatusListActivity2.class);

                intent.putExtra("fav", true);
                intent.putExtra("name", getString(R.string.saved_status));
                intent.putExtra("lang", "english");


                startActivity(intent);
            }
        });

        binding.profileMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, UserProfileActivity.class);
                    intent.putExtra("userid", app.getProfileId());
                    startActivity(intent);

                } else {
                    startActivity(new Intent(MainActivity.this, PhoneLoginActivity.class));

                }

            }
        });
        // Both the permission prompt and the settings request finish asynchronously, so onCreate
        // returns before either result arrives.
        requestNotificationPermission();

        loadSettings();


    }

    /**
     * Builds each page fragment on demand. FragmentPagerAdapter keeps built fragments in the
     * FragmentManager and calls getItem only when none exists yet for a position, so a fragment
     * restored after recreation does not pass through getItem.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            // With this behaviour only the fragment on screen is resumed; the others are held at
            // STARTED, so work a fragment starts in onResume runs only while it is visible.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        // Instantiates the fragment for the given page.
        @Override
        public Fragment getItem(int position) {


            // Positions 0 to 3 each return a fixed fragment; any other position gets a numbered
            // placeholder labelled position + 1.
            if (position == 2) {
                return new StatusFragment();


            } else if (position == 0) {
                homeFragment = new HomeFragment();
                return homeFragment;

            } else if (position == 3) {
                return new MenuFragment();

            } else if (position == 1) {
                return new LanguageTabsFragment();

            } else {

                return SectionFragment.newInstance(position + 1);
            }


        }

        // Number of pages.
        @Override
        public int getCount() {
            // Must stay in step with the branches in getItem() and the titles below.
            return 4;
        }

        // Title of the given page.
        @Override
        public CharSequence getPageTitle(int position) {


            // Titles for positions 0 to 3; any other position falls through to null.
            switch (position) {
                case 0:
                    return "Home";
                case 1:
                    return "Categories";
                case 2:
                    return "Status";

                case 3:
                    return "Profile";

            }
            return null;
        }
    }


    /**
     * Placeholder page that shows only its section number in a text label.
     */
    public static class SectionFragment extends Fragment {

        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The public no-argument constructor lets the system recreate the fragment by reflection;
         * its number comes back from the saved arguments rather than a field.
         */
        public SectionFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static SectionFragment newInstance(int sectionNumber) {
            // The number travels in the arguments Bundle, so it survives recreation of the
            // fragment.
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_video_home, container, false);

            TextView textView = rootView.findViewById(R.id.section_label);
            // getArguments() holds the number only for instances made through newInstance.
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }


    @Override
    protected void onResume() {

        super.onResume();

        // Loading only on change skips a Glide request on every resume, while a photo changed on
        // another screen is picked up on return. Glide bound to this activity cancels the load if
        // the activity is destroyed; the icon stands in while loading and on error, and the image
        // is cropped to a circle.
        if (!lastUserPhoto.equals(app.getUserPhoto())) {
            lastUserPhoto = app.getUserPhoto();
            com.bumptech.glide.Glide.with(this).load(app.getUserPhoto())
                    .placeholder(R.drawable.icon_profile3)
                    .error(R.drawable.icon_profile3)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(binding.profileMenu);
        }


    }

    /**
     * Posts the API key and package name to the settings endpoint and applies the reply. Volley
     * delivers both listeners on the main thread, so dialogs and activities can be started
     * directly from them.
     */
    void loadSettings() {


        Log.d("app", "package=" + app.getPackageName());

        String url = app.getBaseUrl() + "dp2019/api2/settings.php";
        // Volley's cache key for a POST is the method number, a dash and the URL, so this drops
        // any stored reply for this request; true marks it fully expired, forcing a network fetch.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url,true);

        StringRequest jsonObjReq = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            Log.d("main", "ads response=" + response);

                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            // Any status other than "success" is ignored without a message. Fields
                            // read with getString or getInt throw JSONException when missing, and
                            // the catch then abandons every later step; for example, a missing
                            // "version" also skips the banners and the full ad.
                            if (status.equals("success")) {
                                // optInt defaults to 1, so a reply without this key keeps phone
                                // login on; any other number turns it off.
                                int loginWithPhone = object.optInt("login_with_phone", 1);
                                app.setLoginWithPhone(loginWithPhone == 1);

                                // Stored in a static field of AdConfig rather than on this
                                // activity.
                                AdConfig.adType = object.getInt("ad");

                                int version = object.getInt("version");
                                Log.d("main", "cuurent version=" + app.getVersionCode() + " api version=" + version);
                                // Compares the server's version with this build's version code:
                                // server 25 against installed 24 shows the dialog, 24 or lower
                                // shows nothing. "Later" only closes it, and the check runs again
                                // each time this activity is created.
                                if (version > app.getVersionCode()) {
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setTitle("Update Available")
                                            .setMessage("Please Update the App to the latest version to get new features")
                                            .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Opens the store listing for this package through
                                                    // an ACTION_VIEW intent.
                                                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                                                }
                                            })
                                            .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_info)
                                            .show();
                                }
                                // The "images" value is a JSON string parsed a second time into an
                                // array. Each entry needs link, id, title and image; one
                                // incomplete entry throws before setBanners, leaving App's banners
                                // as they were.
                                JSONArray array = new JSONArray(object.getString("images"));
                                ArrayList<BannerItem> items = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    BannerItem banner = new BannerItem();
                                    banner.setLink(item.getString("link"));
                                    banner.setId(item.getInt("id"));
                                    banner.setTitle(item.getString("title"));
                                    banner.setImage(item.getString("image"));
                                    items.add(banner);


                                }
                                app.setBanners(items);

                                // An empty full_ad means no full-screen ad. Otherwise "force" and
                                // any unrecognised type start the ad whenever this build's version
                                // code is at most force_ad_upto_version; "once" also requires that
                                // the preference "full_<id>" is not true, e.g. id 7 checks key
                                // full_7.
                                if (!object.getString("full_ad").isEmpty()) {
                                    String adType = object.getString("type");
                                    Intent intent = new Intent(MainActivity.this, FullAdActivity.class);
                                    intent.putExtra("type", adType);
                                    intent.putExtra("image", object.getString("full_ad"));
                                    intent.putExtra("url", object.getString("url"));
                                    intent.putExtra("id", object.getInt("id"));
                                    if (adType.equals("force")) {
                                        int forceVersion = object.getInt("force_ad_upto_version");
                                        // Equal versions still qualify: version code 30 with a
                                        // limit of 30 shows the ad.
                                        if (app.getVersionCode()<= forceVersion)
                                        startActivity(intent);
                                    } else if (adType.equals("once")) {
                                        int forceVersion = object.getInt("force_ad_upto_version");

                                        String id = "full_" + object.getInt("id");
                                        boolean shown = app.getPreferences().getBoolean(id, false);
                                        if (app.getVersionCode()<= forceVersion){
                                            if (!shown) {
                                            startActivity(intent);
                                        }
                                        }

                                    } else {
                                        int forceVersion = object.getInt("force_ad_upto_version");
                                        if (app.getVersionCode()<= forceVersion)
                                        startActivity(intent);
                                    }

                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only logs the error; nothing in App is changed.
                        error.printStackTrace();
                    }
                }) {

            /**
             * POST parameters of the settings request.
             */
            @Override
            protected Map getParams() {

                // Volley calls this while building the POST body and form-encodes these two
                // values.
                Map params = new HashMap();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                return params;
            }


        };


        // 8000 ms timeout, one retry and backoff multiplier 1.0. Volley adds timeout × multiplier
        // on retry, so the retry waits 16000 ms, and the error listener can run after about 24
        // seconds in all.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                1,
                1.0f));
        app.addToRequestQueue(jsonObjReq);

    }


}
