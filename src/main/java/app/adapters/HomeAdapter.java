/*
 * Drives a home feed that mixes several row kinds in one list: a banner slider, wallpaper cards,
 * banner containers, a progress row and a shortcut menu. getItemViewType chooses the kind from
 * each element's runtime type (an ArrayList at position 0, null, DpItem, anything else),
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. The constructor's
 * scroll listener forwards scroll deltas and asks the LoadMoreListener for more data when the last
 * visible row nears the end. loadRequested blocks further requests until the caller calls
 * resetLoadRequested. Tapping a wallpaper stores it on App, opens a full-screen screen and shows
 * or preloads an interstitial.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlerel.activity.FullScreenActivity;
import com.renlerel.activity.StatusSaverActivity;
import com.renlerel.activity.VideoListActivity;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.BannerItem;
import com.renlerel.dpstatus.BannerSlideView;
import com.renlerel.dpstatus.R;
import com.renlerel.dpstatus.LoadMoreListener;
import com.renlerel.dpstatus.OnScrollPositionListener;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import models.DpItem;

public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; they only need
     * to differ from one another.
     */
    private final int typeWallpaper=1;
    private final int typeProgress=0;
    private final int typeAdContainer=2;
    private final int typeSlider = 3;
    private final int typeOptions = 4;
    final int bannerInterval=21;

    Context context;
    App app;
    /**
     * Raw list of mixed elements: null marks the progress row, DpItem a wallpaper, an ArrayList of
     * BannerItem the slider, and a View or any other object a banner container.
     */
    private ArrayList items;
    private final AdHelper interstitialAds;
    /**
     * Written on each scroll callback and read straight away in the load-more check.
     */
    private int lastVisibleItem, totalItemCount;
    private LoadMoreListener loadMoreListener;
    private OnScrollPositionListener scrollListener;

    /**
     * Set after one load-more request and cleared only by resetLoadRequested, so each reset allows
     * at most one request however long the user keeps scrolling near the end.
     */
    private boolean loadRequested;
    /**
     * With 40 items, a last visible index of 35 triggers loading because 40 <= 35 + 5, while index
     * 34 does not because 40 > 39.
     */
    private int loadMoreThreshold = 5;

    public HomeAdapter(Context context, ArrayList postsRowsData, RecyclerView recyclerView) {
        this.items=postsRowsData;
        this.context=context;
        this.app=App.getInstance();
        interstitialAds = new AdHelper(context);

        // Only a LinearLayoutManager or a subclass such as GridLayoutManager gets the listener;
        // with any other layout manager neither scroll deltas nor load-more requests are ever
        // sent.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (scrollListener!=null)
                    {
                        // Forwards the vertical delta on every scroll, whether or not a load is
                        // pending.
                        scrollListener.onScrolled(dy);
                    }
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!loadRequested && totalItemCount <= (lastVisibleItem + loadMoreThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered yet, so a listener
                        // added later does not fire until resetLoadRequested is called.
                        loadRequested = true;
                    }
                }
            });
        }
    }

    /**
     * Abbreviates a count into groups of a thousand. Example 1234: log10 gives power 3, dividing
     * by 10^3 gives 1.234, the format gives "1.2" and suffix index 1 gives "1.2k". Example 12345:
     * power 4 still selects index 1, 12.345 becomes "12.3k", which is over four characters, so its
     * decimal part is dropped, giving "12k". Values under 1000 take index 0, the space, so 500
     * becomes "500 ".
     */
    public String formatCount(double value, int count)
    {
        Log.d("format","value="+value);
        // A zero count or value returns the plain number, which also avoids log10(0), which is
        // negative infinity.
        if (count== 0.0 || value==0.0)
        {
            return "" + count;
        }
        else
            try {
                NumberFormat format = new DecimalFormat("#,###.#");
                int power = (int) StrictMath.log10(value);
                value = value / (Math.pow(10, (power / 3) * 3));
                // From 10^15 upward power / 3 reaches 5, past the four suffix letters; charAt then
                // throws and the catch falls back to the plain count.
                String formatted = format.format(value) + " kmbt".charAt(power / 3);
                // longer results lose their decimal part
                return formatted.length() > 4 ? formatted.replaceAll("\\.[0-9]+", "") : formatted;
            }catch (Exception e)
            {
                // Any failure in formatting ends in the plain digits of count returned below.
                e.printStackTrace();
            }

        return "" + count;
    }

    public class WallpaperHolder extends RecyclerView.ViewHolder {
        public final View root;

        TextView category;
        TextView downloads;
        public ImageView image;
        public ImageView profilePhoto;
        TextView nameView;

        public WallpaperHolder(View view) {
            super(view);
            root = view;
            image = view.findViewById(R.id.imageView);
            profilePhoto = view.findViewById(R.id.profile_photo);
            category = view.findViewById(R.id.category);
            downloads=view.findViewById(R.id.downloads);
            nameView = view.findViewById(R.id.name);
        }

    }

    /**
     * Static because it reads nothing from the adapter instance.
     */
    public static class ProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressHolder(View view) {
            super(view);
            progressBar=view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Its root is a ViewGroup that receives a banner view at bind time, so no children are looked
     * up here.
     */
    public class BannerContainerHolder extends RecyclerView.ViewHolder {
        BannerContainerHolder(View view) {
            super(view);
        }
    }

    public class BannerHolder extends RecyclerView.ViewHolder {

        public SliderLayout slider;

        BannerHolder(View view) {
            super(view);
            slider = view.findViewById(R.id.slider);
            // The slider height is the screen width divided by 3.6, e.g. 1080 px wide gives 300 px
            // tall.
            slider.setLayoutParams(new ViewGroup.LayoutParams(app.getScreenWidth(), (int) (app.getScreenWidth() / 3.6f)));
        }
    }

    public class OptionsHolder extends RecyclerView.ViewHolder {
        public LinearLayout statusSaverButton;
        public LinearLayout videoStatusButton;
        public LinearLayout playWinButton;
        public LinearLayout removeAdsButton;
        ImageView playWinIcon;

        OptionsHolder(View view) {
            super(view);
            statusSaverButton = view.findViewById(R.id.status_saver);
            playWinButton = view.findViewById(R.id.play_win);
            videoStatusButton = view.findViewById(R.id.video_status);
            removeAdsButton = view.findViewById(R.id.remove_ads);
            playWinIcon = view.findViewById(R.id.play_win_icon);
        }
    }

    /**
     * Builds a fallback banner image. With banners from App it picks one at random on each call,
     * loads its image with a loading placeholder and opens its link on tap; with none it shows the
     * bundled image, which opens a fixed store page.
     */
    View createBannerView()
    {
        View view = null;
        ArrayList<BannerItem> banners = app.getBanners();
        if (banners.size() > 0) {
            // nextInt(size) returns 0 to size - 1, and the size check above keeps size above zero,
            // as nextInt requires.
            final BannerItem bannerItem =banners.get(new Random().nextInt(banners.size()));
            Log.d("bnr","url="+bannerItem.getImage());
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.mipmap.hindi_banner);
            imageView.setAdjustViewBounds(true);
            Glide.with(context)
                    .load(bannerItem.getImage())
                    .placeholder(R.drawable.loading_banner)
                    .thumbnail(0.1f)
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerItem.getLink())));
                }
            });
            view = imageView;
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.mipmap.hindi_banner);
            imageView.setAdjustViewBounds(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.bannerapp")));
                }
            });
            view = imageView;
        }
        return view;
    }

    /**
     * Requests the next interstitial; both callbacks are empty, so whether it loaded is checked
     * only through isInterstitialLoaded on the next wallpaper tap.
     */
    void loadInterstitial() {
        interstitialAds.loadInterstitial(AdConfig.interstitialAdId, false, new AdHelper.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The ad container case returns at once; each other case goes through viewHolder, and any
        // unlisted type falls to the default, which builds the same options row as typeOptions.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case typeWallpaper:
                View viewWallpaper = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item, parent, false);
                viewHolder = new WallpaperHolder(viewWallpaper);
                break;
            case typeProgress:
                View viewProgress = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
                viewHolder = new ProgressHolder(viewProgress);
                break;
            case typeSlider:
                View viewSlider = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_banner, parent, false);
                viewHolder = new BannerHolder(viewSlider);
                break;
            case typeOptions:
                View viewOptions = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_options_home, parent, false);
                viewHolder = new OptionsHolder(viewOptions);
                break;
            case typeAdContainer:
                View viewAdContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_container, parent, false);
                return new BannerContainerHolder(viewAdContainer);
            default:
                View viewReserved = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_options_home, parent, false);
                viewHolder = new OptionsHolder(viewReserved);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which onCreateViewHolder chose from the view type of
        // this position.
        if (holder instanceof HomeAdapter.WallpaperHolder) {

            // The wallpaper address is the base URL plus "wallpapers/" plus the item's relative
            // path.
            final DpItem item = (DpItem)items.get(position);
            Glide.with(context)
                    .load( app.getBaseUrl() + "wallpapers/" + item.getUrl())
                    .placeholder( R.drawable.loading)
                    .thumbnail(0.1f)
                    .error(R.drawable.loading)
                    .into(((WallpaperHolder)holder).image);
            // Any exception while setting up the avatar falls back to the bundled icon, so the
            // card still binds.
            try {
                if (item.getPhoto()==null||item.getPhoto().equalsIgnoreCase("")) {
                    ((WallpaperHolder) holder).profilePhoto.setImageResource(R.drawable.icon_profile_pic);
                } else {
                    Glide.with(context)
                            .load(item.getPhoto())
                            .placeholder(R.drawable.icon_profile_pic)
                            .error(R.drawable.icon_profile_pic)
                            .apply(RequestOptions.circleCropTransform())
                            .into(((WallpaperHolder) holder).profilePhoto);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                ((WallpaperHolder) holder).profilePhoto.setImageResource(R.drawable.icon_profile_pic);
            }
            ((WallpaperHolder)holder).category.setText(item.getCategoryName());
            ((WallpaperHolder)holder).nameView.setText(item.getName());
            ((WallpaperHolder)holder).downloads.setText(formatCount(item.getDownloads(),item.getDownloads()));

            // Same badge rule as the people list: 0 clears the drawable, any other value shows the
            // verified mark.
            if (item.getTrusted()==0) {
                ((WallpaperHolder)holder).nameView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
            else {
                ((WallpaperHolder)holder).nameView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_verified,0);
            }

            ((WallpaperHolder)holder).root.setTag(position);
            ((WallpaperHolder)holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index comes from the tag set at bind time and is checked against the
                    // current size, because the list may have shrunk since then; a stale index
                    // shows a toast instead of throwing.
                    int index = Integer.parseInt(view.getTag().toString());
                    if (index > items.size() - 1) {
                        Toast.makeText(context, "Please refresh page. Some error occured", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The chosen wallpaper is stored on the shared App before the activity starts,
                    // not passed as an intent extra.
                    app.setSelectedWallpaper((DpItem)items.get(index));
                    Intent intent = new Intent(context, FullScreenActivity.class);
                    context.startActivity(intent);
                    // An interstitial is shown only if one is already loaded, and the next one is
                    // always requested afterwards, so the first tap only preloads it.
                    if (interstitialAds.isInterstitialLoaded()) {
                        interstitialAds.showInterstitial();
                    }
                    loadInterstitial();
                }
            });

        }else if (holder instanceof HomeAdapter.ProgressHolder) {
            ((ProgressHolder)holder).progressBar.setIndeterminate(true);
        }else if (holder instanceof HomeAdapter.BannerContainerHolder) {
            // The element at this position is used as the banner only when it is a View; any other
            // object leaves banner null.
            BannerContainerHolder bannerContainer=(BannerContainerHolder)holder;
            View banner=null;
            if (items.get(position) instanceof View) {
                banner = (View) items.get(position);
            }
            ViewGroup vg=(ViewGroup)bannerContainer.itemView;
            // A recycled container may still hold the previous row's banner, so it is emptied
            // first.
            if (vg.getChildCount()>0)
            {
                vg.removeAllViews();
            }
            // A View can have only one parent, so the banner is detached from any earlier
            // container before addView, which would otherwise throw IllegalStateException.
            if (banner!=null && banner.getParent()!=null)
                ((ViewGroup)banner.getParent()).removeView(banner);

            // without a banner, or with one tagged "-1", an in-house banner is shown
            if (banner==null || (banner.getTag()!=null && banner.getTag().toString().equalsIgnoreCase("-1")))
            {
                vg.removeAllViews();
                // createBannerView picks a new random banner on every bind, so scrolling away and
                // back can show a different one.
                View bannerView=createBannerView();
                vg.addView(bannerView);
            }
            else {
                vg.addView(banner);
            }

        }else if (holder instanceof HomeAdapter.BannerHolder) {
            // Binds only when the element is an ArrayList of BannerItem; existing slides are
            // removed first so that rebinding does not append duplicates.
            if (items.size()>0 && items.get(position) instanceof ArrayList) {
                ((BannerHolder)holder).slider.removeAllSliders();
                ArrayList<BannerItem> list=(ArrayList<BannerItem>)items.get(position);
                // Each banner is keyed by its list index, which is also stored on its slide as
                // "extra".
                HashMap<Integer,BannerItem> file_maps = new HashMap<Integer,BannerItem>();
                for (int i=0;i<list.size();i++)
                {
                    file_maps.put(i,list.get(i));
                }

                for (int index:file_maps.keySet()) {
                    final int extra=index;

                    BaseSliderView sliderView = new BannerSlideView(context);
                    sliderView
                            .image(file_maps.get(index).getImage())
                            .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                            .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener(){
                                @Override
                                public void onSliderClick(BaseSliderView slider)
                                {
                                    // The tap handler reads the link from the slide's own bundle,
                                    // filled below, not from the list.
                                    String url=slider.getBundle().getString("url");

                                    // An empty link makes the slide do nothing when tapped, and no
                                    // event is logged.
                                    if (url.isEmpty())
                                        return;

                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                                    // Logs a "Slider" event whose "name" value is the slide's
                                    // link.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name", slider.getBundle().getString("url",""));
                                    app.logEvent("Slider", bundle);
                                }
                            });

                    // The bundle carries the index, link and title for the click handler; the
                    // transformer, indicator, animation and 2500 ms duration after it are
                    // reapplied on each pass of the loop.
                    sliderView.bundle(new Bundle());
                    sliderView.getBundle().putInt("extra",extra);
                    sliderView.getBundle().putString("url",file_maps.get(index).getLink());
                    sliderView.getBundle().putString("name",file_maps.get(index).getTitle());

                    ((BannerHolder)holder).slider.addSlider(sliderView);
                    ((BannerHolder)holder).slider.setPresetTransformer(SliderLayout.Transformer.Tablet);
                    ((BannerHolder)holder).slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    ((BannerHolder)holder).slider.setCustomAnimation(new DescriptionAnimation());
                    ((BannerHolder)holder).slider.setDuration(2500);
                }
            }
        } else if (holder instanceof HomeAdapter.OptionsHolder) {
            // On API levels above Q (29) the status saver shortcut is hidden; on earlier levels it
            // is shown.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                ((OptionsHolder) holder).statusSaverButton.setVisibility(View.GONE);
            } else {
                ((OptionsHolder) holder).statusSaverButton.setVisibility(View.VISIBLE);
            }

            ((OptionsHolder) holder).statusSaverButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(context, StatusSaverActivity.class);
                    context.startActivity(intent);
                }
            });
            ((OptionsHolder) holder).videoStatusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(context, VideoListActivity.class);
                    context.startActivity(intent);
                }
            });
            ((OptionsHolder) holder).removeAdsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                }
            });
            // The play-and-win shortcut appears only when App reports the feature as enabled.
            if (this.app.isPlayWinEnabled()) {
                ((OptionsHolder) holder).playWinButton.setVisibility(View.VISIBLE);
            } else {
                ((OptionsHolder) holder).playWinButton.setVisibility(View.GONE);
            }
            ((OptionsHolder) holder).playWinButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opens the fixed address in a custom tab with fade animations and the primary
                    // colour as toolbar; any exception falls back to a plain ACTION_VIEW intent
                    // for the same address.
                    try {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setStartAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out);
                        builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
                        builder.build().launchUrl(context, Uri.parse("https://play.quiz.example"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.quiz.example")));
                    }
                }
            });
        }

    }

    /**
     * The caller calls this after a load finishes, so the next scroll near the end can request
     * more.
     */
    public void resetLoadRequested() {
        loadRequested = false;
    }

    /**
     * Checked for null on each scroll, so it can be set or replaced after construction.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setScrollListener(OnScrollPositionListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public int getItemCount() {
        // The count includes the progress placeholder and every non-wallpaper row.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The slider is chosen only at position 0. An ArrayList at, say, position 3 is not null
        // and not a DpItem, so it becomes an ad container; since it is not a View, that row shows
        // a banner from createBannerView.
        if (position == 0 && items.get(position) instanceof ArrayList) {
            return typeSlider;
        } else if (items.get(position) == null) {
            return typeProgress;
        }else if (items.get(position) instanceof DpItem )
            return typeWallpaper;
        else
            return typeAdContainer;
    }
}
