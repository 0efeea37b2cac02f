/*
 * Binds a list of background items to image thumbnails in a RecyclerView, loading each url with
 * Glide and sending taps to the one listener registered through setOnItemClickListener. Each
 * thumbnail stores its position as the view's tag when bound, and the click handler reads that tag
 * back when tapped.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlerel.dpstatus.R;

import models.BackgroundItem;

import java.util.ArrayList;

/**
 * Thumbnails of the status editor's backgrounds. The urls are absolute or
 * file:///android_asset/bg/...; a tap reports the position.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {

    /**
     * Receives the position of the tapped thumbnail, as an index into the list passed to the
     * constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    Context context;
    /**
     * Kept by reference rather than copied, so getItemCount follows whatever the owner adds to or
     * removes from this list.
     */
    private ArrayList<BackgroundItem> items;
    private OnItemClickListener listener;

    public BackgroundAdapter(Context context, ArrayList<BackgroundItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_background, parent, false);
        return new BackgroundHolder(view);
    }

    @Override
    public void onBindViewHolder(BackgroundHolder holder, int position) {
        Glide.with(context)
                .load(items.get(position).getUrl())
                .placeholder(R.drawable.loading)
                .into(holder.image);
        // Holders are recycled, so each bind overwrites the tag with the position now shown; the
        // click handler parses it back with toString and parseInt.
        holder.image.setTag(position);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = Integer.parseInt(view.getTag().toString());
                // Drops a tap whose stored position no longer fits the list, for example a tag of
                // 5 after the list shrank to 4 items; with no listener set, taps do nothing.
                if (listener != null && index < items.size()) {
                    listener.onItemClick(index);
                }
            }
        });
    }

    public static class BackgroundHolder extends RecyclerView.ViewHolder {
        ImageView image;

        BackgroundHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
        }
    }
}
