/*
 * Renders one row per trending category: a title, a View All link, and a horizontal strip of
 * ImageViews built in code for that category's DPs. Each strip image loads from the App base url
 * plus "wallpapers/" plus the item's url and is a square of the width given to the constructor.
 * Tapping an image stores it through App.setSelectedWallpaper and then starts FullScreenActivity,
 * so the selection travels through the shared App instance rather than the intent.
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

import com.bumptech.glide.Glide;
import com.renlerel.activity.FullScreenActivity;
import com.renlerel.activity.TrendingActivity;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;

import models.DpItem;
import models.TrendingCategoryItem;

import java.util.ArrayList;

/**
 * Trending groups: each row shows the group's title, a horizontal strip of its DPs (each
 * itemWidthPx wide; tap → FullScreenActivity) and "View All", which opens TrendingActivity with
 * the extras it reads ("title", "name", "type").
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.GroupHolder> {
    Context context;
    /**
     * Shared App instance, fetched once in the constructor; it supplies the image base url and
     * holds the selected wallpaper.
     */
    App app;
    private ArrayList<TrendingCategoryItem> items;
    /**
     * Side length in pixels of each square strip image, and the base of its margin.
     */
    private int itemWidth;

    public CategoryAdapter(Context context, ArrayList<TrendingCategoryItem> items, int itemWidthPx) {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidthPx;
        this.app = App.getInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_trending_category, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        final TrendingCategoryItem group = items.get(position);
        holder.title.setText(group.getCategoryName());
        // One listener serves both the title and View All, so both open the same screen with the
        // same three extras.
        View.OnClickListener openGroup = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TrendingActivity.class);
                intent.putExtra("title", group.getCategoryName());
                intent.putExtra("name", group.getName());
                intent.putExtra("type", group.getType());
                context.startActivity(intent);
            }
        };
        holder.title.setOnClickListener(openGroup);
        holder.viewAll.setOnClickListener(openGroup);

        // Rows are recycled, so images added for the category bound here earlier are cleared
        // first; without this the strip would keep growing with each rebind.
        holder.images.removeAllViews();
        ArrayList<DpItem> images = group.getImages();
        // A category with a null image list keeps its title and View All but shows an empty strip.
        if (images == null) {
            return;
        }
        // A twentieth of the width, by integer division, on every side: 300 px gives 15 px, so
        // each image takes 330 px of strip; widths below 20 px give no margin.
        int margin = itemWidth / 20;
        for (int i = 0; i < images.size(); i++) {
            // Final so the click listener created in this iteration captures this iteration's
            // DpItem.
            final DpItem item = images.get(i);
            ImageView image = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            params.setMargins(margin, margin, margin, margin);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The error drawable is the loading image, so a failed load looks the same as one
            // still in progress.
            Glide.with(context)
                    .load(app.getBaseUrl() + "wallpapers/" + item.getUrl())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                    .into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.setSelectedWallpaper(item);
                    context.startActivity(new Intent(context, FullScreenActivity.class));
                }
            });
            holder.images.addView(image);
        }
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView viewAll;
        LinearLayout images;

        GroupHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            viewAll = view.findViewById(R.id.viewall);
            images = view.findViewById(R.id.images);
        }
    }
}
