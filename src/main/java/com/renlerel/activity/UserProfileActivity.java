/*
 * Loads a user's details and photos from profile.php in pages of pageSize and shows the photos in
 * a three-column grid. WallpaperAdapter shares the items list with this class. loadProfile(0) runs
 * at start, on pull-to-refresh and after an edit or login returns RESULT_OK; scrolling near the
 * end calls it again with loadedCount as the offset. The loading and endReached flags keep
 * scrolling from starting a second request or asking past the last page. Each reply redraws the
 * header through showDetails and appends rows, with a null footer kept at the end while more pages
 * may follow. The follow button opens profile editing, login or a follow toggle, depending on who
 * is viewing.
 */
package com.renlerel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.WallpaperAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;

import models.DpItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile (extra "userid"): details, follow button, follower counts and the user's photos
 * in a paged grid. On the viewer's own profile the follow button becomes "Edit Profile" and the
 * photos can be deleted (WallpaperAdapter shows the delete icon for own photos).
 */
public class UserProfileActivity extends AppCompatActivity {
    /**
     * Both request codes lead to the same reload in onActivityResult.
     */
    private static final int REQUEST_EDIT = 4;
    private static final int REQUEST_LOGIN = 3;

    App app;
    String userId;
    /**
     * DpItem rows and a trailing null footer while more pages may follow.
     */
    ArrayList items = new ArrayList();
    private WallpaperAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private GridLayoutManager layoutManager;
    /**
     * Used both as the grid's column count and as the footer's span, so the footer always fills
     * one whole row.
     */
    private int spanCount = 3;
    /**
     * Any page shorter than this ends paging. For example, 24 rows and then 10 rows gives
     * endReached after the second page, with loadedCount at 34.
     */
    int pageSize = 24;
    /**
     * The offset sent as "start" for the next page; it counts photo rows only, never the footer.
     */
    int loadedCount = 0;
    /**
     * True while a profile request is in flight, so the scroll listener does not start a duplicate
     * page.
     */
    boolean loading = false;
    boolean endReached = false;
    /**
     * following and followersCount hold the last known state, so a follow toggle can update the
     * count without reloading.
     */
    boolean following = false;
    int followersCount = 0;

    ImageView profilePhoto;
    TextView nameText;
    TextView usernameText;
    TextView bioText;
    TextView followersText;
    TextView followingText;
    TextView followButton;
    TextView noImagesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        app = App.getInstance();
        app.logScreenView("UserProfile");
        // A missing extra becomes "", so isOwnProfile's equals call and the "userid" parameter
        // always get a string.
        userId = getIntent().getStringExtra("userid");
        if (userId == null) {
            userId = "";
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        new AdHelper(this).loadBanner((RelativeLayout) findViewById(R.id.banner_container), AdConfig.primaryBannerId, AdConfig.secondaryBannerId, true);

        profilePhoto = findViewById(R.id.profile_photo);
        nameText = findViewById(R.id.name);
        usernameText = findViewById(R.id.username);
        bioText = findViewById(R.id.bio);
        followersText = findViewById(R.id.followers);
        followingText = findViewById(R.id.following);
        followButton = findViewById(R.id.follow);
        noImagesText = findViewById(R.id.no_images);
        // Stays hidden until a successful reply leaves the list empty.
        noImagesText.setVisibility(View.GONE);

        // This is only the starting label; for other users' profiles, showDetails replaces it once
        // the details arrive.
        if (isOwnProfile()) {
            followButton.setText("Edit Profile");
        } else {
            followButton.setText("Follow");
        }
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked in this order: the owner edits, a logged-out viewer goes to login, and
                // only a logged-in viewer of someone else toggles follow.
                if (isOwnProfile()) {
                    startActivityForResult(new Intent(UserProfileActivity.this, EditProfileActivity.class), REQUEST_EDIT);
                } else if (!app.isLoggedIn()) {
                    startActivityForResult(new Intent(UserProfileActivity.this, PhoneLoginActivity.class), REQUEST_LOGIN);
                } else {
                    followUnfollow();
                }
            }
        });
        followersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFollowers(true);
            }
        });
        followingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFollowers(false);
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from offset 0, so the reply replaces the whole list.
                loadProfile(0);
            }
        });

        recyclerView = findViewById(R.id.list);
        layoutManager = new GridLayoutManager(this, spanCount);
        // the footer takes the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The null footer spans all three columns; every photo takes one cell.
                if (items.get(position) == null) {
                    return spanCount;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds this same items list, so rows added by loadProfile appear after
        // notifyDataSetChanged.
        adapter = new WallpaperAdapter(this, items, recyclerView, true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // the next page is asked for when the last row comes within 5 of the end
                if (!loading && !endReached && layoutManager.findLastVisibleItemPosition() >= items.size() - 5) {
                    loadProfile(loadedCount);
                }
            }
        });

        loadProfile(0);
    }

    boolean isOwnProfile() {
        // False for any logged-out viewer, so such a viewer never gets the "Edit Profile" action.
        return app.isLoggedIn() && userId.equals(app.getProfileId());
    }

    void openFollowers(boolean followers) {
        Intent intent = new Intent(this, FollowersActivity.class);
        // true lists this user's followers; false lists the accounts this user follows.
        intent.putExtra("followers", followers);
        intent.putExtra("userid", userId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an edit or a login the viewer may now own this profile, so the label is fixed
        // here; for other users the reload resets it through showDetails.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_EDIT || requestCode == REQUEST_LOGIN)) {
            if (isOwnProfile()) {
                followButton.setText("Edit Profile");
            }
            loadProfile(0);
        }
    }

    void showDetails(JSONObject details) throws JSONException {
        nameText.setText(details.getString("name"));
        usernameText.setText("@" + details.getString("custom_username"));
        String bio = details.optString("bio", "");
        bioText.setText(bio);
        // Hidden when the bio is empty or the text "null", which optString returns for a JSON
        // null.
        bioText.setVisibility(bio.isEmpty() || bio.equals("null") ? View.GONE : View.VISIBLE);
        // The icon is cleared explicitly when "trusted" is 0, so a refresh removes an icon left by
        // an earlier load.
        if (details.optInt("trusted", 0) == 0) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_verified, 0);
        }
        // Stored so followUnfollow can add or subtract one without reloading.
        followersCount = details.optInt("followers", 0);
        followersText.setText(followersCount + "\nFollowers");
        followingText.setText(details.optInt("following", 0) + "\nFollowing");
        String photo = details.optString("photo", "");
        // Same "null" text check as the bio; in that case the default profile picture is shown.
        if (photo.isEmpty() || photo.equals("null")) {
            profilePhoto.setImageResource(R.drawable.icon_profile_pic);
        } else {
            Glide.with(this).load(photo)
                    .placeholder(R.drawable.icon_profile_pic)
                    .error(R.drawable.icon_profile_pic)
                    .apply(RequestOptions.circleCropTransform())
                    .into(profilePhoto);
        }
        // The owner's button keeps "Edit Profile"; the follow state applies only to other users.
        if (!isOwnProfile()) {
            following = details.optInt("follow", 0) == 1;
            followButton.setText(following ? "Following" : "Follow");
        }
    }

    /**
     * Loads the details and one page of photos. start 0 replaces the list.
     */
    void loadProfile(final int start) {
        // Set before the request is queued so that scrolling cannot trigger a second page
        // meanwhile.
        loading = true;
        // The pull spinner shows only for the first page; later pages rely on the footer row.
        if (start == 0) {
            swipeRefresh.setRefreshing(true);
        }
        String url = app.getBaseUrl() + "dp2019/api2/profile.php";
        // Drops any cached reply for this POST URL so each page is fetched fresh.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                swipeRefresh.setRefreshing(false);
                // Both the reply and the error path clear loading, so paging can continue after
                // either.
                loading = false;
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    if (status.equals("success")) {
                        // "details" arrives as a JSON string and is parsed a second time; the
                        // header is redrawn on every page, not just the first.
                        showDetails(new JSONObject(obj.getString("details")));
                        // The list is reset only when the reply arrives, so the old rows stay on
                        // screen during a refresh.
                        if (start == 0) {
                            items.clear();
                            loadedCount = 0;
                            endReached = false;
                        }
                        // remove the footer
                        if (items.size() > 0 && items.get(items.size() - 1) == null) {
                            items.remove(items.size() - 1);
                        }
                        String images = obj.optString("images", "null");
                        // A missing "images" key or a null value counts as an empty page, which
                        // also ends paging.
                        JSONArray array = images.equals("null") ? new JSONArray() : new JSONArray(images);
                        // Any length other than pageSize ends paging; an empty first page leaves
                        // no rows and no footer, and shows the no-images text.
                        if (array.length() != pageSize) {
                            endReached = true;
                        }
                        loadedCount += array.length();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            DpItem item = new DpItem();
                            // getString and getInt throw when a field is missing, and the catch
                            // then stops the loop; rows appended before that point stay in items
                            // but notifyDataSetChanged is not reached.
                            item.setUrl(object.getString("url"));
                            item.setDownloads(object.getInt("downloads"));
                            item.setId(object.getInt("id"));
                            item.setCategory(object.getInt("category"));
                            item.setDate(object.getString("date"));
                            item.setCategoryName(object.getString("cname"));
                            item.setUserId(object.getString("userid"));
                            item.setName(object.getString("name"));
                            item.setPhoto(object.getString("photo"));
                            item.setTrusted(object.getInt("trusted"));
                            item.setCustomUsername(object.getString("custom_username"));
                            items.add(item);
                        }
                        // The footer is re-added only while more pages may follow.
                        if (!endReached) {
                            items.add(null);
                        }
                        noImagesText.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    } else if (status.equals("logout")) {
                        app.logout();
                        Toast.makeText(UserProfileActivity.this, "You are logged out. Please login again", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserProfileActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                swipeRefresh.setRefreshing(false);
                // endReached is left unchanged, so the next scroll near the end retries the same
                // offset.
                loading = false;
                Toast.makeText(UserProfileActivity.this, "Unable to connect to server", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                // Here "userid" is the profile being shown and "id" is the viewer's own profile
                // id.
                params.put("userid", userId);
                params.put("id", app.getProfileId());
                params.put("accessToken", app.getAccessToken());
                // "start" is the row offset and "limit" the page size; both are sent as decimal
                // strings.
                params.put("start", "" + start);
                params.put("limit", "" + pageSize);
                return params;
            }
        };
        // 18 seconds per attempt, with one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(18000, 1, 1.0f));
        app.addToRequestQueue(request);
    }

    /**
     * Same request as DiscoverPeopleAdapter's follow button; the reply's "follow" is the new state.
     */
    void followUnfollow() {
        // The button stays disabled until the reply or the error arrives, so repeated taps cannot
        // send overlapping toggles.
        followButton.setEnabled(false);
        String url = app.getBaseUrl() + "dp2019/api2/followunfollow.php";
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                followButton.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("success")) {
                        // A missing "follow" value reads as false, meaning not following.
                        boolean follow = jsonObject.optBoolean("follow", false);
                        // The count changes only when the state actually flips: 10 followers with
                        // following false and a reply of true shows 11.
                        if (follow != following) {
                            followersCount += follow ? 1 : -1;
                            followersText.setText(followersCount + "\nFollowers");
                        }
                        following = follow;
                        followButton.setText(follow ? "Following" : "Follow");
                    } else if (jsonObject.getString("status").equals("logout")) {
                        app.logout();
                        Toast.makeText(UserProfileActivity.this, "You are logged out. Please login again", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserProfileActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On a network error the button comes back with its state and count unchanged, and
                // no message is shown.
                followButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", app.getApiKey());
                params.put("package", app.getPackageName());
                // Here "userid" is the viewer and "profile_id" the profile shown, the reverse of
                // profile.php's use of "userid".
                params.put("userid", "" + app.getProfileId());
                params.put("profile_id", "" + userId);
                params.put("accessToken", app.getAccessToken());
                return params;
            }
        };
        // No retry policy is set here, so Volley's default timeout and retries apply.
        app.addToRequestQueue(request);
    }
}
