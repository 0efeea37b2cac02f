/*
 * Holds app-wide state for the process. onCreate stores the instance that the static getInstance
 * hands to every screen, and the Volley queue, the preferences file and the SettingsStore built on
 * it are each created on first use. Login data, FCM token state, a fallback device id and the
 * phone-login switch are kept in the preferences through readString and writeString, which turn
 * null into "" in both directions. Banners, categories, the open picture or video and the download
 * hand-off live only in fields, so they start empty again whenever the process is recreated.
 */
package com.renlerel.dpstatus;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.UUID;

import models.Category;
import models.DpItem;
import models.VideoInfo;
import settings.SettingsStore;

/**
 * The application: the Volley queue, the backend address, and the login state, tokens and
 * settings, all kept in one SharedPreferences file. String getters return "" rather than null.
 */
public class App extends Application {

    /** The key the backend checks in every request's "key" parameter. */
    public static final String API_KEY = "dpstatus-key";

    /**
     * SettingsStore is handed this same SharedPreferences object, so its keys share the file with
     * the KEY_ names below and must not reuse them.
     */
    private static final String PREFS_NAME = "dpstatus";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_CUSTOM_USERNAME = "custom_username";
    private static final String KEY_USER_PHOTO = "user_photo";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_TRUSTED = "trusted";
    private static final String KEY_BIO = "bio";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_FCM_TOKEN_SENT = "fcm_token_sent";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_LOGIN_WITH_PHONE = "login_with_phone";

    /**
     * Set only in onCreate, so getInstance returns null for anything that runs before the
     * Application is created.
     */
    private static App instance;

    private RequestQueue requestQueue;
    private SharedPreferences preferences;
    private SettingsStore settings;

    private int screenWidth;
    private int screenWidthDp;
    private ArrayList<BannerItem> banners = new ArrayList<>();
    private ArrayList<Category> categories;
    private DpItem item;
    private VideoInfo selectedVideo;
    private String source = "";
    private String downloadType = "";
    private DpItem downloadItem;
    private View downloadView;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public String getBaseUrl() {
        return getString(R.string.base_url);
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the Application context, so the queue is not tied to any
        // activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public String getApiKey() {
        return API_KEY;
    }

    public SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        }
        return preferences;
    }

    public SettingsStore getSettings() {
        if (settings == null) {
            settings = new SettingsStore(getPreferences());
        }
        return settings;
    }

    private String readString(String key) {
        // A missing key reads as "", so every string getter built on this returns "" rather than
        // null.
        String value = getPreferences().getString(key, "");
        return value == null ? "" : value;
    }

    private void writeString(String key, String value) {
        // A null value is stored as "", so for example setUserId(null) leaves isLoggedIn false
        // instead of keeping a null entry.
        getPreferences().edit().putString(key, value == null ? "" : value).apply();
    }

    // ---- the signed-in user ----

    public boolean isLoggedIn() {
        // Signed in means a non-empty stored user id; after logout or on a fresh install the id is
        // "", so this is false.
        return !TextUtils.isEmpty(getProfileId());
    }

    public void logout() {
        // Removes only the seven profile keys; the FCM token and its sent flag, the fallback
        // device id and the phone-login switch stay in the file.
        getPreferences().edit()
                .remove(KEY_USER_ID)
                .remove(KEY_NAME)
                .remove(KEY_CUSTOM_USERNAME)
                .remove(KEY_USER_PHOTO)
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_TRUSTED)
                .remove(KEY_BIO)
                .apply();
    }

    /**
     * The signed-in user's id ("" when signed out). Not named getUserId: ContextWrapper already
     * has an int getUserId() in the android-all jar this app compiles against.
     */
    public String getProfileId() {
        return readString(KEY_USER_ID);
    }

    public void setUserId(String userId) {
        writeString(KEY_USER_ID, userId);
    }

    public String getName() {
        return readString(KEY_NAME);
    }

    public void setName(String name) {
        writeString(KEY_NAME, name);
    }

    public String getCustomUsername() {
        return readString(KEY_CUSTOM_USERNAME);
    }

    public void setCustomUsername(String customUsername) {
        writeString(KEY_CUSTOM_USERNAME, customUsername);
    }

    public String getUserPhoto() {
        return readString(KEY_USER_PHOTO);
    }

    public void setUserPhoto(String userPhoto) {
        writeString(KEY_USER_PHOTO, userPhoto);
    }

    public String getAccessToken() {
        return readString(KEY_ACCESS_TOKEN);
    }

    public void setAccessToken(String accessToken) {
        writeString(KEY_ACCESS_TOKEN, accessToken);
    }

    public void setTrusted(int trusted) {
        getPreferences().edit().putInt(KEY_TRUSTED, trusted).apply();
    }

    public void setBio(String bio) {
        writeString(KEY_BIO, bio);
    }

    // ---- notifications ----

    public String getFcmToken() {
        return readString(KEY_FCM_TOKEN);
    }

    public void setFcmToken(String fcmToken) {
        writeString(KEY_FCM_TOKEN, fcmToken);
    }

    public boolean isFcmTokenSent() {
        // Defaults to false, so a fresh install reports its FCM token as not yet sent.
        return getPreferences().getBoolean(KEY_FCM_TOKEN_SENT, false);
    }

    public void setFcmTokenSent(boolean sent) {
        getPreferences().edit().putBoolean(KEY_FCM_TOKEN_SENT, sent).apply();
    }

    /** The id the backend knows this install by (updatefcm.php "id"): the signed-in user's id. */
    public boolean hasAppId() {
        // getAppId is the profile id, so this is true exactly when isLoggedIn is true.
        return !getAppId().isEmpty();
    }

    public String getAppId() {
        return getProfileId();
    }

    // ---- the device and the app ----

    /**
     * A stable id of this device: ANDROID_ID, else a UUID kept in the preferences. Not named
     * getDeviceId: Context has an int getDeviceId() since API 34.
     */
    public String getAndroidId() {
        // ANDROID_ID comes first; only when it is empty or null does the stored fallback id come
        // into play.
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = readString(KEY_DEVICE_ID);
        // The UUID is generated once and written back, so later calls return the same value, and
        // logout does not clear it.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            writeString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public int getVersionCode() {
        try {
            // Any failure, such as the package not being found, yields version code 0.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getScreenWidth() {
        // Stays 0 until setScreenWidth is called, so callers that read it earlier get a width of
        // zero.
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenWidthDp(int screenWidthDp) {
        this.screenWidthDp = screenWidthDp;
    }

    // ---- settings from settings.php ----

    public boolean isPhoneLoginEnabled() {
        // Defaults to true, so phone login is offered until it is stored as false.
        return getPreferences().getBoolean(KEY_LOGIN_WITH_PHONE, true);
    }

    public void setLoginWithPhone(boolean enabled) {
        getPreferences().edit().putBoolean(KEY_LOGIN_WITH_PHONE, enabled).apply();
    }

    /** Ads are shown unless settings.php turned them off ("ad" = 0). */
    public boolean shouldShowAds() {
        // Reads the static AdConfig.adType: 0 means no ads and any other value means ads;
        // AdHelper2.load makes the same check before loading a banner.
        return AdConfig.adType != 0;
    }

    /** No play-and-win feature is offered. */
    public boolean isPlayWinEnabled() {
        return false;
    }

    public ArrayList<BannerItem> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<BannerItem> banners) {
        // A null list becomes an empty one, so getBanners never returns null; it is also empty
        // before the first call.
        this.banners = banners == null ? new ArrayList<BannerItem>() : banners;
    }

    public ArrayList<Category> getCategories() {
        // Null until setCategories is called; CategoryDPActivity passes a copy of its own list
        // here.
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    // ---- what is open ----

    public DpItem getItem() {
        return item;
    }

    public void setSelectedWallpaper(DpItem item) {
        // Kept in the same field that getItem returns.
        this.item = item;
    }

    public VideoInfo getSelectedVideo() {
        return selectedVideo;
    }

    public void setSelectedVideo(VideoInfo video) {
        this.selectedVideo = video;
    }

    /** Where the open picture was picked from (e.g. "Related"). */
    public void setSource(String source) {
        this.source = source == null ? "" : source;
    }

    // ---- hand-off to the download screen ----

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType == null ? "" : downloadType;
    }

    /** A picture to download: clears the download type. */
    public void recordDownload(DpItem item) {
        // Clears the download type, so a type that should go with this item has to be set after
        // this call.
        this.downloadItem = item;
        this.downloadType = "";
    }

    public DpItem getDownloadItem() {
        return downloadItem;
    }

    public void recordDownloadView(View view) {
        // The View is held here until it is replaced by the next call.
        this.downloadView = view;
    }

    public View getDownloadView() {
        return downloadView;
    }

    // ---- analytics (logged only) ----

    public void logEvent(String name) {
        // Events are only written to logcat under the tag "Analytics"; nothing is sent anywhere.
        Log.d("Analytics", "event " + name);
    }

    public void logEvent(String name, Bundle params) {
        // The Bundle is written using its toString form.
        Log.d("Analytics", "event " + name + " " + params);
    }

    public void logScreenView(String screen) {
        Log.d("Analytics", "screen " + screen);
    }
}
