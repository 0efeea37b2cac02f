/*
 * Shows a row of profile cards with a round photo, name, verified mark and follower count. Tapping
 * a card opens UserProfileActivity for that user's id. Entries are read by position both when
 * binding and when tapped, so the list must hold only PersonItem objects.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlerel.activity.UserProfileActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;

import java.util.List;

import models.PersonItem;

public class HomeProfilesAdapter extends RecyclerView.Adapter{

    Context context;
    App app;
    /**
     * Shared with the caller, not copied; each entry is cast to PersonItem.
     */
    private List items;

    public HomeProfilesAdapter(List items, Context context) {
        this.context = context;
        app = App.getInstance();
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // The cast holds because onCreateViewHolder only ever creates ProfilesViewHolder.
        ProfilesViewHolder profilesViewHolder = (ProfilesViewHolder) holder;
        bindProfile(profilesViewHolder, position);
    }

    public void bindProfile(ProfilesViewHolder personViewHolder, final int position)
    {
        final PersonItem person = (PersonItem) items.get(position);

        // A null or empty photo URL sets the default picture directly, which also replaces an
        // image left in a recycled card.
        if(person.getPhoto() != null && !person.getPhoto().equalsIgnoreCase("")) {

            Glide.with(context).load(person.getPhoto())
                    .placeholder(R.drawable.icon_profile_pic)
                    .error(R.drawable.icon_profile_pic)
                    .apply(RequestOptions.circleCropTransform())
                    .into(personViewHolder.picture);
        }
        else {
            personViewHolder.picture.setImageResource(R.drawable.icon_profile_pic);
        }

        personViewHolder.name.setText(person.getName());
        // Example: a count of 12 shows 12, a space, then the followers string resource.
        personViewHolder.followers.setText(person.getFollowersCount()+" "+context.getString(R.string.followers));
        // Any non-zero trusted value shows the verified icon at the end of the name; zero clears
        // it so a recycled card does not keep the icon.
        if(person.getTrusted() == 0) {
            personViewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else {
            personViewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_verified, 0);
        }

        // The bound position is saved in the tag and parsed back in the click handler to find the
        // person.
        personViewHolder.container.setTag(position);
        personViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = Integer.parseInt(v.getTag().toString());

                Intent intent = new Intent(context, UserProfileActivity.class);
                    // Passed under the userid extra key, the same key the discover list uses when
                    // opening a profile.
                    intent.putExtra("userid", ((PersonItem)items.get(position)).getUserId());
                context.startActivity(intent);

            }
        });
    }

    @Override
    public ProfilesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_profiles, parent, false);
        return new ProfilesViewHolder(view);
    }

    /**
     * Holds one card's views, looked up once when the layout is inflated.
     */
    public class ProfilesViewHolder extends RecyclerView.ViewHolder
    {
        public final View itemView;
        public TextView name,followers;
        ImageView picture;
        LinearLayout container;

        public ProfilesViewHolder(View view)
        {
            super(view);

            itemView = view;
            name = view.findViewById(R.id.name);
            followers = view.findViewById(R.id.followers);
            picture = view.findViewById(R.id.profile_picture);
            container = view.findViewById(R.id.layout);
        }
    }
}
