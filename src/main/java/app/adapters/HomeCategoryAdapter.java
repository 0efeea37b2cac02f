/*
 * Shows category tiles, each with an icon loaded from the server, a name and one of three
 * backgrounds in turn. Tapping a tile opens CategoryActivity with the category id and title. It
 * then shows an interstitial if one is already loaded and requests another for a later tap.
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

import com.renlerel.activity.CategoryActivity;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.bumptech.glide.Glide;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;

import java.util.List;

import models.Category;

public class HomeCategoryAdapter extends RecyclerView.Adapter{

    Context context;
    App app;
    /**
     * Chosen by position modulo the array length, so neighbouring tiles get different backgrounds.
     */
    int[] backgroundDrawables = {R.drawable.bg_home_category, R.drawable.bg_home_category2, R.drawable.bg_home_category3};
    private final AdHelper adManager;
    /**
     * Expected to hold only Category objects; binding and clicks cast every entry.
     */
    private List items;

    public HomeCategoryAdapter(List items, Context context) {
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
        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder.
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        bindCategory(categoryViewHolder, position);
    }

    /**
     * Requests the next interstitial; both callbacks are empty, so readiness is checked later
     * through isInterstitialLoaded.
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

    public void bindCategory(CategoryViewHolder categoryViewHolder, final int position)
    {
        categoryViewHolder.category = (Category) items.get(position);
        // getIcon is a path relative to the base URL; the launcher icon is shown while loading and
        // on failure.
        Glide.with(context).load(app.getBaseUrl()+((Category) items.get(position)).getIcon())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(categoryViewHolder.icon);
        categoryViewHolder.title.setText(categoryViewHolder.category.getName());

        // Example: position 4 gives 4 % 3 = 1, the second background.
        categoryViewHolder.container.setBackgroundResource(backgroundDrawables[position % backgroundDrawables.length]);

        // The bound position is kept in the tag and parsed back on tap to find the category.
        categoryViewHolder.container.setTag(position);
        categoryViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());

                Intent intent = new Intent(context, CategoryActivity.class);

                intent.putExtra("id", ((Category) items.get(position)).getId());
                intent.putExtra("title", ((Category) items.get(position)).getName());
                context.startActivity(intent);

                // The activity is started first and the ad shown only if already loaded; loadAd
                // runs either way so a later tap may have one ready.
                if (adManager.isInterstitialLoaded())
                {
                    adManager.showInterstitial();
                }
                loadAd();
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        public final View itemView;
        public final TextView title;
        public Category category;
        ImageView icon;
        LinearLayout container;

        public CategoryViewHolder(View view)
        {
            super(view);
            itemView = view;
            title = view.findViewById(R.id.text);
            icon = view.findViewById(R.id.icon);
            container = view.findViewById(R.id.layout);
        }
    }
}
