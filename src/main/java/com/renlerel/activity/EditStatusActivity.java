/*
 * Builds a status image editor: the status text from the launching intent is drawn over a
 * background image, and the user picks a background from a horizontal list, restyles the text and
 * hides the watermark through an ad. Backgrounds come from a POST in loadBackgrounds. When the
 * request fails, the body cannot be parsed or it yields no backgrounds, loadDefaultBackgrounds
 * fills the same shared list from bundled assets. Both setTextColor overloads keep textColor equal
 * to the colour drawn on the text and the watermark. Saving first passes hasStoragePermission,
 * then records the main layout on App and opens DownloadActivity.
 */
package com.renlerel.activity;

import adapters.BackgroundAdapter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.LoadingDialog;

import app.binding.EditStatusBinding;

import dialogs.ColorPickerDialog;
import dialogs.FontPickerDialog;
import dialogs.TextChangerDialog;

import com.bumptech.glide.Glide;

import models.BackgroundItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor screen that lays the status text over a chosen background and lets the user restyle the
 * text and watermark. It hands the finished layout to DownloadActivity. The "text" extra is
 * required; "cid" and "lang" go into the backgrounds request.
 */
public class EditStatusActivity extends AppCompatActivity {
    /**
     * Shares the backgrounds list with this activity, so changes to that list are followed by
     * notifyDataSetChanged.
     */
    BackgroundAdapter backgroundAdapter;
    private RecyclerView backgroundsList;
    private EditStatusBinding binding;
    App app;
    /**
     * Assigned near the end of onCreate; the watermark and save handlers read it only when they
     * run, after onCreate has finished.
     */
    private AdHelper adManager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Inflation must come before the setTextColor call below, which writes to views through
        // binding.
        this.binding = EditStatusBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        this.app = App.getInstance();
        Analytics.logScreen(this);
        // Starts the text and watermark in white.
        setTextColor("#ffffff");
        // Either extra may be absent; the empty-string concatenation in getParams then sends the
        // text null for cid.
        this.categoryId = getIntent().getStringExtra("cid");
        this.language = getIntent().getStringExtra("lang");
        
        this.binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditStatusActivity.this.onBackPressed();
            }
        });

        this.binding.saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditStatusActivity.this.saveImage();
            }
        });

        this.placeNameView = findViewById(R.id.placeName);
        this.mainLayout = findViewById(R.id.mainlayout);
        this.backgroundView = findViewById(R.id.background);
        this.text = getIntent().getStringExtra("text");
        // Newlines are removed without adding spaces, so "Good\nmorning" shows as "Goodmorning"; a
        // missing "text" extra makes this line throw.
        this.placeNameView.setText(this.text.replace("\n", ""));
        // Shadow arguments are blur radius, x offset, y offset and colour; the text gets a
        // slightly larger shadow than the watermark.
        this.placeNameView.setShadowLayer(1.6f, 1.5f, 1.3f, Color.BLACK);
        this.binding.watermarkText.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
        this.position = getIntent().getIntExtra("pos", 0);
        this.backgroundsList = findViewById(R.id.backgrounds);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.backgroundsList.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list object that loadBackgrounds and loadDefaultBackgrounds
        // fill later, so it starts empty and is refreshed by notifyDataSetChanged.
        this.backgroundAdapter = new BackgroundAdapter(this, this.backgrounds);
        this.backgroundsList.setAdapter(this.backgroundAdapter);
        this.backgroundAdapter.setOnItemClickListener(new BackgroundAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Choosing a background only swaps the image; the item's colour is not applied to
                // the text here.
                Glide.with(EditStatusActivity.this).load(((BackgroundItem) EditStatusActivity.this.backgrounds.get(position)).getUrl()).into(EditStatusActivity.this.backgroundView);
            }
        });
        
        // Each tab handler colours its own label black and shows its panel and marker. It hides
        // the other two with INVISIBLE rather than GONE, so the panels keep their space
        // and only one is visible at a time.
        this.binding.backgroundsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditStatusActivity.this.binding.backgroundsTabText.setTextColor(Color.BLACK);
                EditStatusActivity.this.binding.tabMarkBackground.setVisibility(View.VISIBLE);
                EditStatusActivity.this.binding.backgroundsList.setVisibility(View.VISIBLE);
                EditStatusActivity.this.binding.textViewText.setTextColor(Color.DKGRAY);
                EditStatusActivity.this.binding.tabMarkText.setVisibility(View.INVISIBLE);
                EditStatusActivity.this.binding.textStyleOptions.setVisibility(View.INVISIBLE);
                EditStatusActivity.this.binding.watermarkTextView.setTextColor(Color.DKGRAY);
                EditStatusActivity.this.binding.tabMarkWatermark.setVisibility(View.INVISIBLE);
                EditStatusActivity.this.binding.watermarkOptions.setVisibility(View.INVISIBLE);
            }
        });

        this.binding.textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditStatusActivity.this.binding.backgroundsTabText.setTextColor(Color.DKGRAY);
                EditStatusActivity.this.binding.textViewText.setTextColor(Color.BLACK);
                EditStatusActivity.this.binding.tabMarkBackground.setVisibility(View.INVISIBLE);
                EditStatusActivity.this.binding.tabMarkText.setVisibility(View.VISIBLE);
                EditStatusActivity.this.binding.backgroundsList.setVisibility(View.INVISIBLE);
                EditStatusActivity.this.binding.textStyleOptions.setVisibility(View.VISIBLE);
                EditStatusActivity.this.binding.watermarkTextView.setTextColor(Color.DKGRAY);
                EditStatusActivity.this.binding.tabMarkWatermark.setVisibility(View.INVISIBLE);
                EditStatusActivity.this.binding.watermarkOptions.setVisibility(View.INVISIBLE);
            }
        });

        this.binding.watermarkTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditStatusActivity.this.binding.backgroundsTabText.setTextColor(Color.DKGRAY);
                EditStatusActivity.this.binding.tabMarkBackground.setVisibility(View.INVISIBLE);
                EditStatusActivity.this.binding.backgroundsList.setVisibility(View.INVISIBLE);
                EditStatusActivity.this.binding.textViewText.setTextColor(Color.DKGRAY);
                EditStatusActivity.this.binding.tabMarkText.setVisibility(View.INVISIBLE);
                EditStatusActivity.this.binding.textStyleOptions.setVisibility(View.INVISIBLE);
                EditStatusActivity.this.binding.watermarkTextView.setTextColor(Color.BLACK);
                EditStatusActivity.this.binding.tabMarkWatermark.setVisibility(View.VISIBLE);
                EditStatusActivity.this.binding.watermarkOptions.setVisibility(View.VISIBLE);
            }
        });

        this.binding.colorPickerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
                Bundle arguments = new Bundle();
                // The picker is seeded with textColor, which both setTextColor methods
                // keep equal to the drawn colour.
                arguments.putInt("COLOR", EditStatusActivity.this.textColor);
                colorPickerDialog.setArguments(arguments);
                colorPickerDialog.setOnColorSelectedListener(new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        EditStatusActivity.this.setTextColor(color);
                    }
                });
                colorPickerDialog.show(EditStatusActivity.this.getSupportFragmentManager(), "colorPicker");
            }
        });

        this.binding.changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextChangerDialog textChangerDialog = new TextChangerDialog();
                Bundle arguments = new Bundle();
                // The dialog is seeded with the text as currently shown, so edits build on earlier
                // changes; the returned text is set without the newline stripping done above.
                arguments.putString("TEXT", EditStatusActivity.this.binding.placeName.getText().toString());
                textChangerDialog.setArguments(arguments);
                textChangerDialog.setOnTextChangedListener(new TextChangerDialog.OnTextChangedListener() {
                    @Override
                    public void onTextChanged(String newText) {
                        EditStatusActivity.this.binding.placeName.setText(newText);
                    }
                });
                textChangerDialog.show(EditStatusActivity.this.getSupportFragmentManager(), "textChanger");
            }
        });

        this.binding.textStyleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FontPickerDialog fontPickerDialog = new FontPickerDialog();
                fontPickerDialog.setOnFontSelectedListener(new FontPickerDialog.OnFontSelectedListener() {
                    @Override
                    public void onFontSelected(FontPickerDialog selectedDialog) {
                        // getFontPath is used as a path inside the app's assets;
                        // Typeface.createFromAsset throws if no such asset exists.
                        EditStatusActivity.this.binding.placeName.setTypeface(Typeface.createFromAsset(EditStatusActivity.this.getAssets(), selectedDialog.getFontPath()));
                    }
                });
                fontPickerDialog.show(EditStatusActivity.this.getSupportFragmentManager(), "colorPicker");
            }
        });

        // ---- WATERMARK REWARDED AD FUNCTIONALITY ----
        this.binding.removeWatermarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is false once watermarkText is GONE, so a second tap only shows the
                // message; it is also false while any ancestor of the view is hidden.
                if (!EditStatusActivity.this.binding.watermarkText.isShown()) {
                    AppUtils.showMessage(EditStatusActivity.this, "Watermark is already Removed");
                    return;
                }

                // Rewarded ad already loaded
                if (EditStatusActivity.this.adManager.isRewardedLoaded()) {
                    // The watermark is hidden only in onRewarded, after the helper reports that
                    // the reward was earned.
                    EditStatusActivity.this.adManager.showRewarded(EditStatusActivity.this, new AdHelper.RewardListener() {
                        @Override
                        public void onRewarded() {
                            EditStatusActivity.this.binding.watermarkText.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // The loading dialog stays up until one of the two callbacks below dismisses
                    // it.
                    LoadingDialog.show(EditStatusActivity.this, "Loading Ad");
                    // Load ad if not loaded yet
                    EditStatusActivity.this.adManager.loadRewarded(AdConfig.rewardedAdUnitId, true, new AdHelper.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            EditStatusActivity.this.binding.watermarkText.setVisibility(View.GONE);
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onAdFailed() {
                            // On failure the dialog is dismissed, showInterstitial is called and
                            // the watermark is hidden all the same.
                            LoadingDialog.dismiss();
                            EditStatusActivity.this.adManager.showInterstitial();
                            EditStatusActivity.this.binding.watermarkText.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        // Started before the ad setup below; loadBackgrounds does not touch adManager.
        loadBackgrounds();
        
        // ---- AD INITIALIZATION ----
        adManager = new AdHelper(this);
        
        // Load the banner ad into its container
        RelativeLayout bannerContainer = findViewById(R.id.banner_container);
        adManager.loadBanner(bannerContainer, AdConfig.primaryBannerId, AdConfig.secondaryBannerId, true);
        
        // Loaded up front with empty callbacks; saveImage and the rewarded-ad failure path are
        // where an interstitial is shown.
        adManager.loadInterstitial(AdConfig.interstitialAdId, true, new AdHelper.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
            }
        });
        // ---------------------------
    }

    private boolean hasStoragePermission() {
        // Runtime permissions start at API 23, so older devices pass. From API 32 on, the check is
        // skipped and the write permission is never requested.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches request the same permission with request code 2, which
     * onRequestPermissionsResult matches; when the system says a rationale should be shown, a
     * toast comes first.
     */
    private void requestStoragePermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Please Provide Permission for loading images.", Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Appends one BackgroundItem per name in backgroundFiles, using an asset URL under bg/ and
     * white as its text colour, then shows the first entry and applies that entry's colour. The
     * list is not cleared first, and get(0) always finds an item because the loop adds ten
     * entries.
     */
    void loadDefaultBackgrounds() {
        for (int i = 0; i < this.backgroundFiles.length; i++) {
            BackgroundItem item = new BackgroundItem();
            item.setUrl("file:///android_asset/bg/" + this.backgroundFiles[i]);
            item.setColor("#ffffff");
            this.backgrounds.add(item);
        }
        this.backgroundAdapter.notifyDataSetChanged();
        Glide.with(this).load(((BackgroundItem) this.backgrounds.get(0)).getUrl()).into(this.backgroundView);
        setTextColor(((BackgroundItem) this.backgrounds.get(0)).getColor());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2, the one used by requestStoragePermission, is handled here.
        if (requestCode == 2) {
            // An empty grantResults, which Android delivers when the request is cancelled, counts
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Thank you for providing permission.", Toast.LENGTH_SHORT).show();
                // saveImage runs again, and this time hasStoragePermission lets it through.
                saveImage();
            } else {
                new AlertDialog.Builder(this).setTitle("Permissiom").setMessage("Provide Permission to save image").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Provide Permission", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Asking again can bring the flow back to this method until the user
                        // grants permission or taps Cancel.
                        EditStatusActivity.this.requestStoragePermission();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Toast.makeText(EditStatusActivity.this.getApplicationContext(), "Image will not be saved", Toast.LENGTH_SHORT).show();
                    }
                }).show();
            }
        }
    }

    /**
     * Without permission this only starts the request; the save resumes from
     * onRequestPermissionsResult once permission is granted.
     */
    void saveImage() {
        if (hasStoragePermission()) {
            // The download type and the layout view are stored on App before
            // DownloadActivity starts, so they are in place for it.
            this.app.setDownloadType("DownloadStatus");
            this.app.recordDownloadView(this.binding.mainLayout);
            startActivity(new Intent(this, DownloadActivity.class));

            // Show an interstitial ad if one is loaded
            if(adManager.isInterstitialLoaded()) {
                adManager.showInterstitial();
            }
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Fetches the background list by POST, expiring any cache entry under this URL
     * first.
     */
    void loadBackgrounds() {
        String baseUrl = this.app.getBaseUrl();
        final String url = baseUrl + "dp2019/api2/getBackgrounds.php";
        // Loading overlay on; error and reload texts hidden.
        this.binding.loadingLayout.setVisibility(View.VISIBLE);
        this.binding.reloadText.setVisibility(View.GONE);
        this.binding.errorText.setVisibility(View.GONE);
        this.binding.animationView.setVisibility(View.VISIBLE);
        this.binding.animationView.setAnimation(R.raw.loading);
        this.binding.animationView.playAnimation();
        // Volley's cache key for a non-GET request is the method number, a hyphen and the URL, so
        // this expires the cached POST response; true requests full expiry rather than a soft
        // refresh.
        this.app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtils.log("response=" + response);
                // The overlay is hidden before parsing, so it goes away whether or not the body
                // parses.
                EditStatusActivity.this.binding.loadingLayout.setVisibility(View.GONE);
                EditStatusActivity.this.binding.animationView.cancelAnimation();
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // Any other status leaves the list and the background image as they were, with
                    // no fallback to the defaults.
                    if (responseJson.getString("status").equals("success")) {
                        // bgs holds groups; each element is read back as a string and parsed as
                        // its own array, so a group may arrive as a nested array or as JSON text.
                        // Two groups holding two items and one item give three backgrounds, in
                        // that order.
                        JSONArray groups = responseJson.getJSONArray("bgs");
                        // Old entries are cleared before the groups are flattened into one list.
                        EditStatusActivity.this.backgrounds.clear();
                        for (int i = 0; i < groups.length(); i++) {
                            JSONArray group = new JSONArray(groups.getString(i));
                            for (int j = 0; j < group.length(); j++) {
                                JSONObject backgroundJson = group.getJSONObject(j);
                                BackgroundItem item = new BackgroundItem();
                                item.setColor(backgroundJson.getString("color"));
                                // Each url is prefixed with the base URL before it is stored.
                                item.setUrl(EditStatusActivity.this.app.getBaseUrl() + backgroundJson.getString("url"));
                                EditStatusActivity.this.backgrounds.add(item);
                            }
                        }
                        // Only the first image is loaded here; the text keeps its current colour.
                        if (EditStatusActivity.this.backgrounds.size() > 0) {
                            Glide.with(EditStatusActivity.this).load(((BackgroundItem) EditStatusActivity.this.backgrounds.get(0)).getUrl()).into(EditStatusActivity.this.backgroundView);
                        } else {
                            // An empty result falls back to the bundled assets.
                            EditStatusActivity.this.loadDefaultBackgrounds();
                        }
                        EditStatusActivity.this.backgroundAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing field also falls back to the bundled assets.
                    e.printStackTrace();
                    EditStatusActivity.this.loadDefaultBackgrounds();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or server error the defaults are shown and the loading overlay is
                // hidden.
                volleyError.printStackTrace();
                EditStatusActivity.this.loadDefaultBackgrounds();
                EditStatusActivity.this.binding.loadingLayout.setVisibility(View.GONE);
                EditStatusActivity.this.binding.animationView.cancelAnimation();
            }
        }) {
            @Override
            protected Map getParams() {
                HashMap params = new HashMap();
                params.put("key", EditStatusActivity.this.app.getApiKey());
                params.put("package", EditStatusActivity.this.app.getPackageName());
                // The empty-string concatenation turns a missing cid extra into the text null.
                params.put("cid", "" + EditStatusActivity.this.categoryId);
                params.put("language", EditStatusActivity.this.language);
                // Keep the API key out of the log
                HashMap loggedParams = new HashMap(params);
                loggedParams.remove("key");
                AppUtils.log("params=" + new JSONObject(loggedParams));
                return params;
            }
        };
        // Timeout of 12000 ms with one retry and multiplier 1.0: the retry waits 12000 + 12000 ×
        // 1.0 = 24000 ms, so up to about 36 s pass before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(12000, 1, 1.0f));
        this.app.addToRequestQueue(stringRequest);
    }

    /**
     * Called with the colour picker's result; textColor is written first so the watermark line
     * reads the same value.
     */
    void setTextColor(int color) {
        this.textColor = color;
        this.binding.placeName.setTextColor(color);
        this.binding.watermarkText.setTextColor(this.textColor);
    }

    /**
     * Falls back to white when parseColor rejects the string, for example "#12345" with five
     * digits, or when the string is null.
     */
    void setTextColor(String color) {
        try {
            this.textColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            this.textColor = Color.parseColor("#ffffff");
        }
        this.binding.placeName.setTextColor(this.textColor);
        this.binding.watermarkText.setTextColor(this.textColor);
    }

    //region variables
    boolean pendingSave = false;
    /**
     * Mirrors the colour drawn on placeName and watermarkText; the colour picker reads it as its
     * starting colour.
     */
    int textColor;
    /**
     * Status text as received from the intent, before newlines are stripped.
     */
    String text;
    /**
     * Read from the "pos" extra, 0 when absent.
     */
    int position;
    String categoryId;
    String language;
    /**
     * Target of every Glide load for the chosen background.
     */
    ImageView backgroundView;
    public TextView placeNameView;
    RelativeLayout mainLayout;
    /**
     * Asset file names under bg/, turned into fallback backgrounds in array order by
     * loadDefaultBackgrounds.
     */
    String[] backgroundFiles = {"bg1.jpg", "bg2.jpg", "bg3.jpg", "bg4.jpg", "bg5.jpg", "bg6.jpg", "bg7.jpg", "bg8.jpg", "bg9.jpg", "bg10.jpg"};
    /**
     * Untyped list of BackgroundItem objects shared with backgroundAdapter, so every read casts.
     */
    ArrayList backgrounds = new ArrayList();
    //endregion
}
