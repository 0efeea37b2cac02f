/*
 * Shows wallpaper thumbnails loaded from the server's wallpapers path. Tapping one stores the
 * chosen DpItem on the App singleton and opens FullScreenActivity, which is started without
 * extras. It then shows an interstitial if one is already loaded and requests the next.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.renlerel.activity.FullScreenActivity;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.bumptech.glide.Glide;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;

import java.util.List;

import models.DpItem;

public class HomeImageAdapter extends RecyclerView.Adapter{

    Context context;
    App app;
    private final AdHelper adManager;
    /**
     * Holds DpItem entries; binding and clicks cast each one.
     */
    private List items;

    public HomeImageAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
        app = App.getInstance();

        adManager = new AdHelper(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // The cast holds because onCreateViewHolder only ever creates ImageViewHolder.
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        bindWallpaper(viewHolder, position);
    }

    /**
     * Preloads the next interstitial for a later tap; both callbacks are empty.
     */
    void loadAd()
    {
        adManager.loadInterstitial(AdConfig.interstitialAdId, false, new AdHelper.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {

            }

        });
    }

    public void bindWallpaper(ImageViewHolder viewHolder, final int position)
    {
        viewHolder.wallpaper = (DpItem) items.get(position);
        // Example: an item url of a.jpg loads the base URL followed by wallpapers/a.jpg; the
        // loading drawable covers both the wait and a failure.
        Glide.with(context).load(app.getBaseUrl()+"wallpapers/"+((DpItem) items.get(position)).getUrl())
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .into(viewHolder.image);

        // The bound position is kept in the tag and parsed back on tap.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int position = Integer.parseInt(v.getTag().toString());

                // Guards against a tag from an older, longer list: with 5 items, any position
                // above 4 shows a toast instead of throwing IndexOutOfBoundsException.
                if(position > items.size()-1)
                {
                    Toast.makeText(context, "Please refresh page. Some error occured", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The selection travels through the App singleton instead of the Intent, so it is
                // set before the activity is started.
                app.setSelectedWallpaper((DpItem)items.get(position));

                Intent intent = new Intent(context, FullScreenActivity.class);
                context.startActivity(intent);

                // Shown only if already loaded; loadAd runs either way so a later tap may have an
                // ad ready.
                if (adManager.isInterstitialLoaded()) {
                    adManager.showInterstitial();
                }
                loadAd();
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_image, parent, false);
        return new ImageViewHolder(view);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder
    {
        public final View itemView;
        public final ImageView image;
        public DpItem wallpaper;

        public ImageViewHolder(View view)
        {
            super(view);
            itemView = view;
            image = view.findViewById(R.id.imageView);
        }
    }
}
