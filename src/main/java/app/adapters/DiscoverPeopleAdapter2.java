/*
 * Shows a paged list of people in a RecyclerView, with a progress row wherever the list holds null
 * or a non-person entry, and lets the user open a profile or follow and unfollow. The constructor
 * adds a scroll listener to a LinearLayoutManager. Near the end of the list it calls the
 * LoadMoreListener and sets a loading flag. The owner must call resetLoading after each page, or
 * no further page is requested. Follow taps go through toggleFollow, which posts to the server and
 * writes the returned state back into the PersonItem and the button text.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renlerel.activity.UserProfileActivity;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;
import com.renlerel.dpstatus.LoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.PersonItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverPeopleAdapter2 extends RecyclerView.Adapter{

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; a person row
     * is 1 and a progress row is 0.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;
    Context context;
    App app;
    /**
     * Shared with the caller, not copied; entries are PersonItem rows or null placeholders for a
     * progress row, and click handlers index into it at click time.
     */
    private List items;

    /**
     * Refreshed from the layout manager on every scroll event, only to compare against
     * visibleThreshold.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set true as soon as a page is requested and cleared only by resetLoading, so one scroll
     * burst asks for one page.
     */
    private boolean loading;
    private LoadMoreListener loadMoreListener;
    /**
     * How close to the end, in rows, the last visible row may come before the next page is
     * requested.
     */
    private int visibleThreshold = 5;

    public DiscoverPeopleAdapter2(List items, Context context, RecyclerView recyclerView) {
        this.context = context;
        app = App.getInstance();
        this.items = items;

        // Paging runs only under a LinearLayoutManager or a subclass; with any other layout
        // manager no scroll listener is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    // Example: with 20 items and row 15 as the last visible, 20 <= 15 + 5 holds
                    // and a page is requested; with row 14 last visible it does not.
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem= layoutManager.findLastVisibleItemPosition();

                    // ask for the next page once the end of the list comes within the threshold
                    if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is attached, so paging stays
                        // blocked until resetLoading.
                        loading = true;
                    }
                }
            });
        }

    }

    /**
     * Sends a follow/unfollow toggle for profileId; the server decides the new state and returns
     * it in the follow field. The button is disabled for the round trip so a second tap cannot
     * send another request, and both the success and error listeners enable it again. position
     * indexes items and must still point at the same person when the reply arrives.
     */
    void toggleFollow(final String profileId, final TextView textView, final int position)
    {
        textView.setEnabled(false);
        Log.d("app","package="+app.getPackageName());
        String mUrl = app.getBaseUrl()+"dp2019/api2/followunfollow.php";

        // Volley keys a non-GET request's cache entry as method, dash and URL; invalidating that
        // key with full expiry keeps an earlier stored reply from being served for this toggle.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + mUrl, true);
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, mUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                System.out.println(response);
                // Re-enabled before parsing, so the button works again even when the JSON cannot
                // be parsed and the exception is only logged.
                textView.setEnabled(true);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when status is missing, which goes to the
                    // catch below.
                    if (jObj.getString("status").equals("success")) {

                        // A missing follow field counts as not following.
                        boolean follow = jObj.optBoolean("follow",false);
                        if(follow)
                        {
                            textView.setText("Following");
                        }
                        else {
                            textView.setText("Follow");
                        }

                        ((PersonItem)items.get(position)).setFollowing(follow);
                        // Rebinds every row, so the label comes from the stored follow state on
                        // the next bind, not only from this TextView.
                        notifyDataSetChanged();
                    }
                    else  if (jObj.getString("status").equals("logout")) {
                        // A logout status clears the session through app.logout and asks the user
                        // to sign in again.
                        app.logout();
                        Toast.makeText(context, "You are logged out. Please login again", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status shows the server's message; if message is absent,
                        // getString throws and the catch logs it.
                        Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // handle error response
                error.printStackTrace();
                // On a network or server error the label and the stored state stay as they were;
                // only the button is enabled again.
                textView.setEnabled(true);
            }
        }) {


            @Override
            public void addMarker(String tag)
            {
                // Calls through so Volley still records the event marker; the tag checks below add
                // no behaviour.
                super.addMarker(tag);

                if (tag.equals("network-http-complete")) {
                    // network fetch complete

                } else if (tag.equals("cache-hit")) {

                }
            }

            @Override
            protected Map getParams()
            {
                // Sent as form fields of the POST; the ""+ concatenations turn the ids into
                // strings, so a null id is sent as the text null.
                Map params = new HashMap();
                params.put("key",app.getApiKey());
                params.put("package",app.getPackageName());
                params.put("userid", ""+app.getProfileId());
                params.put("profile_id", ""+profileId);
                params.put("accessToken", app.getAccessToken());

                return params;
            }
        };
        // The first argument is the timeout in milliseconds: 30*60*10 = 18000, so 18 seconds per
        // attempt, with Volley's default retry count and backoff multiplier.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30*60*10, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(mStringRequest);

    }


    /**
     * Call this once a requested page has been handled; until then the scroll listener will not
     * ask for another.
     */
    public void resetLoading() {
        loading = false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries stand for the loading footer and get a progress row; any entry that is not
        // a PersonItem is also shown as progress.
        if (items.get(position) == null) {
            return viewTypeProgress;
        }
        else if(items.get(position) instanceof PersonItem)
        {
            return viewTypeItem;
        }
        else {
            return viewTypeProgress;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Progress rows need no binding, so only person rows are filled.
        if (holder instanceof PersonViewHolder)
        {
            PersonViewHolder personViewHolder = (PersonViewHolder) holder;

            final PersonItem person = (PersonItem) items.get(position);

            if (person == null) {
                return;
            }

            // A null or empty photo URL sets the default picture directly instead of starting a
            // Glide load, which also replaces any picture left in a recycled view.
            if(person.getPhoto() != null && !person.getPhoto().equalsIgnoreCase("")) {

                Glide.with(context).load(person.getPhoto())
                        .placeholder(R.drawable.icon_profile_pic)
                        .error(R.drawable.icon_profile_pic)
                        .apply(RequestOptions.circleCropTransform())
                        .into(personViewHolder.image);
            }
            else {
                personViewHolder.image.setImageResource(R.drawable.icon_profile_pic);
            }

            personViewHolder.name.setText(person.getName());
            // Any non-zero trusted value adds the verified icon after the name; zero removes all
            // compound drawables so a recycled row does not keep the icon.
            if(person.getTrusted() == 0) {
                personViewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else {

                personViewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_verified, 0);
            }

            personViewHolder.username.setText("@"+person.getCustomUsername());
            personViewHolder.bio.setText(person.getBio());

            // getBio must not be null here; an empty bio is collapsed so it takes no space.
            if(person.getBio().isEmpty()) {
                personViewHolder.bio.setVisibility(View.GONE);
            }
            else {
                personViewHolder.bio.setVisibility(View.VISIBLE);
            }
            if(person.isFollowing())
            {
                personViewHolder.followButton.setText("Following");
            }
            else {
                personViewHolder.followButton.setText("Follow");
            }

            // Hides the follow button on the signed-in user's own row; ids are compared ignoring
            // case. app.getProfileId() must not be null.
            if(app.getProfileId().equalsIgnoreCase(person.getUserId()))
            {
                personViewHolder.followButton.setVisibility(View.GONE);
            }
            else {
                personViewHolder.followButton.setVisibility(View.VISIBLE);
            }

            // The position is stored in the tag and parsed back on click, so the listener uses the
            // index from the last bind; items must not change without a rebind or the tag may
            // point at another person.
            personViewHolder.container.setTag(position);
            personViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = Integer.parseInt(v.getTag().toString());

                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("userid", ((PersonItem)items.get(position)).getUserId());
                    context.startActivity(intent);

                }
            });

            personViewHolder.followButton.setTag(position);
            personViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = Integer.parseInt(v.getTag().toString());
                    // The clicked view is the follow button itself, passed on as the TextView
                    // whose label toggleFollow updates.
                    toggleFollow(((PersonItem)items.get(position)).getUserId(),(TextView) v,position);
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any other view type falls through to the person layout at the end.
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_discover_people, parent, false);
            new PersonViewHolder(view);
        }
        else if (viewType == viewTypeProgress) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new ProgressViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_discover_people, parent, false);
        return new PersonViewHolder(view);
    }

    /**
     * Holds the views of one person row, looked up once when the layout is inflated.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder
    {
        public final View itemView;
        public TextView name, username, bio, line, followButton;
        ImageView image;
        LinearLayout container;

        public PersonViewHolder(View view)
        {
            super(view);

            itemView = view;
            name = view.findViewById(R.id.name);
            username = view.findViewById(R.id.username);
            bio = view.findViewById(R.id.bio);
            line = view.findViewById(R.id.line);
            followButton = view.findViewById(R.id.follow);
            image = view.findViewById(R.id.image);
            container = view.findViewById(R.id.layout);
        }
    }


    /**
     * Holds the footer row shown for null or non-person entries.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

}
