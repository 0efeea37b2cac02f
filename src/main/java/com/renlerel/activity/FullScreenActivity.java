/*
 * Shows one image item, taken from the App instance, at full size with its uploader, category,
 * download count and a three-column grid of related images. Taps lead to the category list, the
 * uploader's profile, a report screen or login, and the download screen. Several of these taps
 * also show an interstitial if one has loaded. Downloading waits for the main image to finish
 * loading and, on the Android versions that need it, for storage permission; once permission is
 * granted, the tap is replayed. Related images come from one POST request whose reply fills the
 * grid.
 */
package com.renlerel.activity;

import app.adapters.HomeImageAdapter2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.FullScreenBinding;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.Analytics;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import models.DpItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenActivity extends AppCompatActivity {

    ImageView image;
    ImageView profileImage;
    private FullScreenBinding binding;
    private SharedPreferences prefs;
    TextView viewAllView;
    TextView downloadsView;
    TextView cnameView;
    TextView nameView;
    DpItem dpItem;
    App app;
    AdHelper adManager;
    Button reloadButton;
    HomeImageAdapter2 relatedAdapter;
    RecyclerView relatedList;
    /**
     * Backing list for the related grid; it is cleared at the start of each load and refilled from
     * the reply.
     */
    ArrayList relatedImages = new ArrayList();
    ProgressBar progressBar;
    /**
     * Becomes true when Glide delivers the main image; the download tap does nothing but show a
     * toast until then.
     */
    boolean imageLoaded = false;
    boolean hasPendingRequest = false;

    /**
     * Checks at runtime only from API 23 up to, but not including, API 32 (S_V2); older and newer
     * releases return true without checking.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2
        ) {
            return true;
        }

        return checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 2 is the one onRequestPermissionsResult matches; the rationale branch only adds
     * a toast before making the same request.
     */
    private void requestStoragePermission() {
        if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Please Provide Permission for loading images.", Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            requestPermissions(
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }
    }

    /**
     * Shortens a count to a few characters with a k, m, b or t suffix, falling back to the raw
     * integer as text whenever a step throws.
     */
    public String formatCount(double value, int orginal) {
        Log.d("format", "value=" + value);
        try {
            DecimalFormat decimalFormat = new DecimalFormat("#,###.#");

            // Digit count minus one: 15340 gives 4, so 4/3*3 = 3 and value becomes 15.34 with the
            // k suffix; 1534 gives 1.534, formatted as 1.5k.
            int index = (int) StrictMath.log10(value);
            value = value / Math.pow(10, (index / 3) * 3);
            // Suffix per group of three digits: blank, k, m, b, t
            String formatted = decimalFormat.format(value) + " kmbt".charAt(index / 3);
            // Trims long results: "15.3k" has five characters and becomes "15k", while "1.5k"
            // stays. Counts under 1000 take the blank suffix, so 999 becomes "999 ".
            if (formatted.length() > 4) {
                formatted = formatted.replaceAll("\\.[0-9]+", "");
            }
            return formatted;
        } catch (Exception e) {
            e.printStackTrace();
            return orginal + "";
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adManager.isInterstitialLoaded())
            adManager.showInterstitial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FullScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        adManager = new AdHelper(this);
        // The banner gets a single unit id here, unlike the two-id call on the followers screen.
        RelativeLayout adContainer = findViewById(R.id.banner_container);
        adManager.loadBanner(adContainer, AdConfig.primaryBannerId);
        loadAd();
        viewAllView = findViewById(R.id.viewall);
        app = App.getInstance();
        // The item comes from the App instance, not the intent; with none, the check below closes
        // the screen after the ads have already begun loading.
        dpItem = app.getItem();

        imageLoaded = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        profileImage = findViewById(R.id.profile_photo);
        downloadsView = findViewById(R.id.downloads);
        nameView = findViewById(R.id.name);
        cnameView = findViewById(R.id.cname);
        if (dpItem == null) {
            Toast.makeText(getApplicationContext(), "Unable to load Image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Hides the report link when the item's user id equals the app's profile id.
        if(dpItem.getUserId().equals(app.getProfileId())){
            binding.reportText.setVisibility(View.GONE);
        }
        try {
            // A null or empty photo shows the plain profile icon; a failed Glide load shows the
            // newer icon through error(), cropped to a circle.
            if (dpItem.getPhoto() != null && !dpItem.getPhoto().equalsIgnoreCase("")) {
                Glide.with(this).load(dpItem.getPhoto()).placeholder(R.drawable.icon_profile_pic_new).error(R.drawable.icon_profile_pic_new).apply(RequestOptions.circleCropTransform()).into(profileImage);
            } else {
                profileImage.setImageResource(R.drawable.icon_profile_pic);
            }
        } catch (Exception e) {
            e.printStackTrace();
            profileImage.setImageResource(R.drawable.icon_profile_pic);
        }

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        nameView.setText(dpItem.getName());
        // The count is passed both as the value to shorten and as the fallback text.
        downloadsView.setText(formatCount(dpItem.getDownloads(), dpItem.getDownloads()));
        // Zero clears any end drawable; any other value puts the verified icon after the name.
        if (dpItem.getTrusted() == 0) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_verified, 0);
        }
        cnameView.setText(dpItem.getCategoryName());

        // The category link and the category name below both open CategoryActivity with the item's
        // category id and name.
        viewAllView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(FullScreenActivity.this, CategoryActivity.class);
                intent.putExtra("id", dpItem.getCategoryId());
                intent.putExtra("title", dpItem.getCategoryName());
                startActivity(intent);
                if (adManager.isInterstitialLoaded())
                    adManager.showInterstitial();
            }
        });
        cnameView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FullScreenActivity.this, CategoryActivity.class);
                intent.putExtra("id", dpItem.getCategoryId());
                intent.putExtra("title", dpItem.getCategoryName());
                startActivity(intent);
                if (adManager.isInterstitialLoaded())
                    adManager.showInterstitial();
            }
        });
        Analytics.logScreen(this);
        binding.downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is recorded or started until the main image's Glide listener has fired.
                if (!imageLoaded) {
                    Toast.makeText(FullScreenActivity.this, "Image Loading. Try Again", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With permission, the download is logged and recorded, the shown count goes up by
                // one locally and is redrawn, and DownloadActivity receives the item id as a
                // string.
                if (hasStoragePermission()) {
                    app.logEvent("DownloadDP");
                    app.recordDownload(dpItem);
                    app.recordDownloadView(image);
                    Intent intent = new Intent(FullScreenActivity.this, DownloadActivity.class);
                    intent.putExtra("id", "" + dpItem.getId());
                    dpItem.setDownloads(dpItem.getDownloads() + 1);
                    downloadsView.setText(formatCount(dpItem.getDownloads(), dpItem.getDownloads()));
                    startActivity(intent);
                    if (adManager.isInterstitialLoaded())
                        adManager.showInterstitial();
                } else
                    requestStoragePermission();

            }
        });

        image = findViewById(R.id.image);
        Log.d("full", "url=" + app.getBaseUrl() + "wallpapers/" + dpItem.getUrl());
        // Loads from the base URL plus "wallpapers/" plus the item's url, with a one-tenth-size
        // thumbnail first; both listener methods return false, so Glide still places the result or
        // the error drawable itself.
        Glide.with(this).load(app.getBaseUrl() + "wallpapers/" + dpItem.getUrl()).placeholder(R.drawable.loading).thumbnail(0.1f).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The only place imageLoaded becomes true.
                imageLoaded = true;
                return false;
            }




        }).into(image);

        relatedList = findViewById(R.id.relatedimages);
        reloadButton = findViewById(R.id.reload);
        progressBar = findViewById(R.id.progress);

        // Three columns for the related thumbnails.
        GridLayoutManager relatedLayoutManager = new GridLayoutManager(this, 3);
        relatedList.setLayoutManager(relatedLayoutManager);
        relatedAdapter = new HomeImageAdapter2(relatedImages, this);
        relatedList.setAdapter(relatedAdapter);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRelatedImages();
            }
        });
        loadRelatedImages();

        // The photo and the name both open the uploader's profile, passing the item's user id.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FullScreenActivity.this, UserProfileActivity.class);
                intent.putExtra("userid", dpItem.getUserId());
                startActivity(intent);
            }
        });
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FullScreenActivity.this, UserProfileActivity.class);
                intent.putExtra("userid", dpItem.getUserId());
                startActivity(intent);
            }
        });
        binding.reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reporting requires login; a logged-out user is sent to phone login instead.
                if (app.isLoggedIn()) {
                    Intent intent = new Intent(FullScreenActivity.this, ReportActivity.class);
                    intent.putExtra("id", dpItem.getId());
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(FullScreenActivity.this, PhoneLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        app.logEvent("FullScreen");
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: {
                // Granted: performClick re-runs the download handler, which now passes the
                // permission check.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getApplicationContext(), "Thank you for providing permission.", Toast.LENGTH_SHORT).show();
                    binding.downloadText.performClick();
                } else {
                    // Denied: the dialog can request again, which comes back through this
                    // callback, or cancel with a toast.
                    new AlertDialog.Builder(this)
                            .setTitle("Permission")
                            .setMessage("Provide Permission to load images")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Provide Permission", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestStoragePermission();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(getApplicationContext(),
                                            "Images will not be loaded",
                                            Toast.LENGTH_SHORT).show();

                                }
                            })
                            .show();
                }
                break;
            }
        }
    }

    /**
     * Reloads the related grid for the current image. The spinner shows and reload hides until a
     * reply arrives. Reload comes back on an error, a refused or malformed reply, or a "null"
     * images value.
     */
    void loadRelatedImages() {
        Log.d("video play", "related videos");
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.INVISIBLE);
        // Emptied before the request, so the reply's rows replace the grid's contents rather than
        // adding to them.
        relatedImages.clear();
        Log.d("app", "package=" + app.getPackageName());
        String url = app.getBaseUrl() + "dp2019/api2/relatedimages.php";
        // Expires any cached reply under Volley's POST key for this URL so the request goes to the
        // network.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            public void handleResponse(String response) {
                System.out.println(response);
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equals("success")) {
                        // getString returns the text "null" for a JSON null; in that case the grid
                        // is left as it is.
                        if (obj.getString("images") == null || obj.getString("images").equals("null")) {
                            reloadButton.setVisibility(View.VISIBLE);
                            return;
                        }
                        JSONArray dps = new JSONArray(obj.getString("images"));
                        for (int no = 0; no < dps.length(); no++) {
                            JSONObject catObj = dps.getJSONObject(no);

                            // This local variable hides the dpItem field, so the screen's own
                            // item, and the id sent by getParams, are not affected.
                            DpItem dpItem = new DpItem();
                            dpItem.setUrl(catObj.getString("url"));
                            dpItem.setDownloads(catObj.getInt("downloads"));
                            dpItem.setId(catObj.getInt("id"));
                            dpItem.setCategory(catObj.getInt("category"));
                            dpItem.setDate(catObj.getString("date"));
                            dpItem.setCategoryName(catObj.getString("cname"));
                            dpItem.setUserId(catObj.getString("userid"));
                            dpItem.setName(catObj.getString("name"));
                            dpItem.setPhoto(catObj.getString("photo"));
                            dpItem.setTrusted(catObj.getInt("trusted"));
                            dpItem.setCustomUsername(catObj.getString("custom_username"));


                            relatedImages.add(dpItem);
                        }
                        // setItems hands the refilled list to the adapter before the redraw.
                        relatedAdapter.setItems(relatedImages);
                        relatedAdapter.notifyDataSetChanged();

                    } else {
                        reloadButton.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows parsed before the malformed entry stay in the list and are drawn.
                    relatedAdapter.notifyDataSetChanged();
                    reloadButton.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                progressBar.setVisibility(View.INVISIBLE);
                reloadButton.setVisibility(View.VISIBLE);

            }
        }) {

            @Override
            public void addMarker(String tag) {
                super.addMarker(tag);
                if (tag.equals("network-http-complete") || tag.equals("cache-hit")) {

                }

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                // id and cid describe the shown item; userid here is the app's own profile id, not
                // another person's.
                params.put("id", "" + dpItem.getId());
                params.put("cid", "" + dpItem.getCategoryId());
                params.put("userid", "" + app.getProfileId());

                return params;
            }
        };
        // 18 s timeout with one retry, which waits up to 36 s because of the 1.0 backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(18000, 1, 1.0f));
        app.addToRequestQueue(strReq);

    }

    /**
     * Starts loading the interstitial at creation. Each place that shows it first checks
     * isInterstitialLoaded.
     */
    void loadAd() {
        adManager.loadInterstitial(AdConfig.interstitialAdId, true, new AdHelper.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {

            }
        });
    }
}
