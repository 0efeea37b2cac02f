/*
 * Drives a paged list: the constructor hooks a scroll listener onto the RecyclerView's
 * LinearLayoutManager that calls the LoadMoreListener once the last visible row comes within
 * loadMoreThreshold rows of the end. It then sets loading, so nothing further fires until the
 * owner calls setLoaded. Rows are chosen per entry in getItemViewType, and onBindViewHolder fills
 * video tiles, the progress footer and banner containers. createBannerView is static and
 * package-visible, and StatusAdapter2 uses it for the same house banner behaviour.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlerel.activity.DownloadVideoActivity;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.BannerItem;
import com.renlerel.dpstatus.LoadMoreListener;
import com.renlerel.dpstatus.R;

import models.VideoInfo;

import java.util.ArrayList;
import java.util.Random;

/**
 * Video status grid. Each entry selects its row: VideoInfo a video tile, null the loading footer,
 * anything else (an AdView) a banner row; an AdView tagged "-1" (no fill) shows a house banner.
 * A tap on a video hands it to App.setSelectedVideo and opens DownloadVideoActivity.
 */
public class VideoAdapter extends RecyclerView.Adapter {
    private final int typeVideo = 1;
    private final int typeProgress = 0;
    private final int typeBanner = 2;

    Context context;
    App app;
    private ArrayList items;
    private LoadMoreListener loadMoreListener;
    /**
     * True from a load-more trigger until setLoaded; keeps onLoadMore from firing on every scroll
     * event near the end.
     */
    private boolean loading;
    /**
     * How many rows before the end the next page is requested.
     */
    private int loadMoreThreshold = 5;

    /**
     * isRelated: a fixed list, no load-more on scroll. isHorizontal is unused: the form that
     * VideoListActivity calls.
     */
    public VideoAdapter(Context context, ArrayList items, RecyclerView recyclerView, boolean isRelated, boolean isHorizontal) {
        this.context = context;
        this.items = items;
        this.app = App.getInstance();
        // Only a LinearLayoutManager (GridLayoutManager extends it) gets load-more; related lists
        // and other managers never call onLoadMore.
        if (!isRelated && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int total = layoutManager.getItemCount();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    // With 20 items and row 15 last visible, 20 <= 15 + 5 triggers a load, while
                    // at row 14 it does not; an empty list reports -1 as last visible, and 0 <= 4
                    // triggers at once.
                    if (!loading && total <= lastVisible + loadMoreThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so a listener added later does
                        // not fire until setLoaded has been called.
                        loading = true;
                    }
                }
            });
        }
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Called after each page arrives, so scrolling can ask for the next one.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // null is tested first because instanceof is false for null and would otherwise send it to
        // the banner type.
        if (items.get(position) == null) {
            return typeProgress;
        } else if (items.get(position) instanceof VideoInfo) {
            return typeVideo;
        }
        return typeBanner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeVideo) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video, parent, false);
            return new VideoHolder(view);
        } else if (viewType == typeProgress) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new ProgressHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_container, parent, false);
        return new BannerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            VideoInfo item = (VideoInfo) items.get(position);
            Glide.with(context)
                    .load(item.getThumbUrl())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                    .into(videoHolder.thumb);
            videoHolder.title.setText(item.getTitle());
            // Concatenating with "" makes the argument a String, so the CharSequence overload of
            // setText is used and not setText(int), which takes a resource id.
            videoHolder.downloads.setText("" + item.getDownloads());
            // The root's tag holds the bound position, read at tap time, because the holder may be
            // rebound to a different row.
            videoHolder.root.setTag(position);
            videoHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = Integer.parseInt(view.getTag().toString());
                    // The selected video travels through the shared App instance rather than as an
                    // intent extra.
                    app.setSelectedVideo((VideoInfo) items.get(index));
                    context.startActivity(new Intent(context, DownloadVideoActivity.class));
                }
            });
        } else if (holder instanceof ProgressHolder) {
            ((ProgressHolder) holder).progressBar.setIndeterminate(true);
        } else if (holder instanceof BannerHolder) {
            ViewGroup container = (ViewGroup) holder.itemView;
            container.removeAllViews();
            // An ad view may still sit in a container recycled for another row, so it is detached
            // before being added here.
            View banner = (View) items.get(position);
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            if (banner.getTag() != null && banner.getTag().toString().equals("-1")) {
                View house = createBannerView(context, app);
                if (house != null) {
                    container.addView(house);
                }
            } else {
                container.addView(banner);
            }
        }
    }

    /**
     * A random house banner from App.getBanners(), or null when there is none.
     */
    static View createBannerView(final Context context, App app) {
        ArrayList<BannerItem> banners = app.getBanners();
        // No house banners gives null, and callers then leave the row empty; nextInt(0) would
        // otherwise throw IllegalArgumentException.
        if (banners.size() == 0) {
            return null;
        }
        // A new Random on each call picks uniformly: with 3 banners nextInt(3) yields 0, 1 or 2,
        // so each rebind may show a different banner.
        final BannerItem item = banners.get(new Random().nextInt(banners.size()));
        ImageView image = new ImageView(context);
        // Lets the ImageView resize its bounds to keep the loaded image's aspect ratio.
        image.setAdjustViewBounds(true);
        Glide.with(context).load(item.getImage()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Catches a link that cannot be parsed or opened, so a tap on the banner does not
                // end the activity.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return image;
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView thumb;
        TextView title;
        TextView downloads;

        VideoHolder(View view) {
            super(view);
            root = view;
            thumb = view.findViewById(R.id.thumb);
            title = view.findViewById(R.id.title);
            downloads = view.findViewById(R.id.downloads);
        }
    }

    public static class ProgressHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    public class BannerHolder extends RecyclerView.ViewHolder {
        BannerHolder(View view) {
            super(view);
        }
    }
}
