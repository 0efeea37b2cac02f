/*
 * Shows a list of people, each row with an avatar, name, verified badge, handle, bio and a follow
 * label. onCreateViewHolder inflates a row and PersonHolder caches its views. onBindViewHolder
 * hands off to bindPerson, which fills the row from the PersonItem at that position and wires two
 * taps: the row opens a profile screen for that user id, and the label calls followUser.
 * followUser posts to the server and, on success, writes the new follow state back into the list
 * and rebinds. The list from the constructor is kept by reference, so the adapter and its caller
 * share it.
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
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import models.PersonItem;

public class DiscoverPeopleAdapter extends RecyclerView.Adapter {

    /**
     * Used to start activities, show toasts and give Glide its lifecycle; the shared App instance
     * supplies the base URL, request queue and credentials.
     */
    Context context;
    App app;

    /**
     * Raw list whose elements are each cast to PersonItem when bound or tapped, so any other
     * element type throws ClassCastException there.
     */
    private List people;

    public DiscoverPeopleAdapter(List users,Context context) {
        this.context=context;
        app=App.getInstance();

        people = users;
    }

    /**
     * Looks up each child view once per row so that rebinding a recycled row does not repeat
     * findViewById.
     */
    public class PersonHolder extends RecyclerView.ViewHolder {
        public final View root;

        ImageView avatar;
        public TextView followButton;
        public TextView lineView;
        public TextView bioView;
        public TextView nameView;
        public TextView usernameView;

        LinearLayout container;

        public PersonHolder(View view) {
            super(view);
            root = view;

            nameView = view.findViewById(R.id.name);
            usernameView = view.findViewById(R.id.username);
            bioView = view.findViewById(R.id.bio);
            lineView = view.findViewById(R.id.line);
            followButton = view.findViewById(R.id.follow);
            avatar = view.findViewById(R.id.image);
            container=view.findViewById(R.id.layout);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size directly, so a caller that changes the list must notify the
        // adapter before the next layout.
        return this.people.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast relies on onCreateViewHolder building a PersonHolder for every view type.
        PersonHolder holder = (PersonHolder) viewHolder;
        bindPerson(holder, i);
    }

    /**
     * Toggles following the given user on the server. The label stays disabled from the tap until
     * a response or error arrives, so repeated taps cannot queue duplicate toggles. position must
     * still index the same person when the response arrives, because the result is written back to
     * that index.
     */
    void followUser(final String userid, final TextView view, final int position) {
        view.setEnabled(false);

        Log.d("app","package="+app.getPackageName());

        String url = app.getBaseUrl() + "dp2019/api2/followunfollow.php";

        // Expires any cached reply stored under the key made of the POST method and URL, so a
        // toggle result is not answered from an earlier cached response.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                view.setEnabled(true);

                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    // On "success" the server's follow flag decides the label; a missing flag
                    // defaults to false and shows "Follow".
                    if (jsonObject.getString("status").equals("success")) {
                        boolean follow = jsonObject.optBoolean("follow", false);
                        if (follow) {
                            view.setText("Following");
                        } else {
                            view.setText("Follow");
                        }

                        ((PersonItem) people.get(position)).setFollowing(follow);
                        // Storing the state in the item keeps the label right on later rebinds;
                        // notifyDataSetChanged then rebinds every row, not just this one.
                        notifyDataSetChanged();
                    } else {
                        // A "logout" status ends the session through App; any other status shows
                        // the server's message, and a missing message throws JSONException, which
                        // the catch below absorbs.
                        if (jsonObject.getString("status").equals("logout"))
                        {
                            app.logout();
                            Toast.makeText(context, "You are logged out. Please login again", Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Unparsable replies are only printed; the label was already re-enabled before
                    // parsing, so the user can tap again.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On network failure the label keeps its old text and is re-enabled for a retry.
                error.printStackTrace();
                view.setEnabled(true);
            }
        }) {
            @Override
            public void addMarker(String tag) {
                super.addMarker(tag);

                if (tag.equals("network-http-complete")) {
                    // response came from the server
                } else if (tag.equals("cache-hit")) {
                    // response came from the cache
                }

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> imap = new HashMap<String, String>();
                imap.put("key", app.getApiKey());
                imap.put("package", app.getPackageName());
                imap.put("userid",""+app.getProfileId());
                imap.put("profile_id",""+userid);
                imap.put("accessToken",app.getAccessToken());

                return imap;
            }
        };

        // 18 s initial timeout and one retry; with a backoff multiplier of 1.0 the retry's timeout
        // grows by its own size to 36 s, so a dead connection reaches the error listener after
        // about 54 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                18000,
                1,
                1.0f));

        // Add the request to the RequestQueue.
        app.addToRequestQueue(request);
    }

    /**
     * Fills a recycled holder. Each visual property is set in both branches (image or icon, badge
     * or none, visible or gone, either label), so values from the row's previous person cannot
     * linger.
     */
    public void bindPerson(DiscoverPeopleAdapter.PersonHolder holder, int position) {
        final PersonItem item = (PersonItem) this.people.get(position);

        // A null or empty photo uses the bundled icon directly; otherwise Glide loads a
        // circle-cropped image, with the same icon as placeholder and on error.
        if (item.getPhoto()==null||item.getPhoto().equalsIgnoreCase("")) {
            holder.avatar.setImageResource(R.drawable.icon_profile_pic);
        } else {
            Glide.with(context)
                    .load(item.getPhoto())
                    .placeholder(R.drawable.icon_profile_pic)
                    .error(R.drawable.icon_profile_pic)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.avatar);
        }

        holder.nameView.setText(item.getName());
        // A trusted value of 0 clears the end drawable; any other value shows the verified badge
        // to the right of the name.
        if (item.getTrusted()==0) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_verified, 0);
        }

        // A custom username of "sam" is shown as "@sam".
        holder.usernameView.setText("@" + item.getCustomUsername());
        holder.bioView.setText(item.getBio());

        // Expects a non-null bio, since isEmpty is called on it; an empty bio hides the view so it
        // takes no space.
        if (item.getBio().isEmpty()) {
            holder.bioView.setVisibility(View.GONE);
        }
        else {
            holder.bioView.setVisibility(View.VISIBLE);
        }

        if (item.isFollowing()) {
            holder.followButton.setText("Following");
        }
        else {
            holder.followButton.setText("Follow");
        }

        // The position is stored as the view's tag and parsed back on tap; it is reset on every
        // bind, so a recycled view reports its latest position.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int index=Integer.parseInt(view.getTag().toString());
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("userid",((PersonItem) people.get(index)).getUserId());
                context.startActivity(intent);
            }
        });
        holder.followButton.setTag(position);
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int index=Integer.parseInt(view.getTag().toString());
                // The tapped view itself is passed as the label, so followUser disables and
                // relabels exactly the button that was pressed.
                followUser(((PersonItem) people.get(index)).getUserId(), (TextView) view, index);
            }
        });
    }

    @Override
    public DiscoverPeopleAdapter.PersonHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only to resolve layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_discover_people, parent, false);
        return new PersonHolder(view);
    }
}
