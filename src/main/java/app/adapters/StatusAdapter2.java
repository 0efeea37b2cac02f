/*
 * Shows a mixed list in which StatusItem2 entries become status rows and every other entry is cast
 * to a View and placed into a banner container. Status rows preview the item's uri with Glide,
 * show a play icon for names ending in mp4, and offer save, which copies the file into
 * Pictures/Status Saver, and share, which sends the original file through a chooser. Banner rows
 * hand "-1" tagged entries to VideoAdapter.createBannerView. The list is a raw ArrayList, so the
 * caller chooses where statuses and ads fall.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.R;

import models.StatusItem2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Status saver rows: a StatusItem2 is a WhatsApp status (image, or video shown by its first frame)
 * with save and share buttons; any other entry is an ad view shown in a banner row ("-1" tagged
 * ads show a house banner).
 */
public class StatusAdapter2 extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder; the two
     * values must stay distinct.
     */
    private final int typeStatus = 1;
    private final int typeBanner = 2;

    Context context;
    App app;
    /**
     * Raw list of StatusItem2 objects and Views, kept by reference rather than copied.
     */
    private ArrayList items;

    public StatusAdapter2(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.app = App.getInstance();
    }

    /**
     * Saved copies go to Pictures/Status Saver.
     */
    public static File getSavedFolder() {
        // mkdirs returns false when the folder already exists; its result is not checked, so the
        // same File is returned either way.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Status Saver");
        folder.mkdirs();
        return folder;
    }

    static boolean isVideo(StatusItem2 item) {
        // Only the name's suffix decides, case-sensitively: "clip.mp4" counts as a video, while
        // "clip.MP4" and a null name count as images.
        return item.getFileName() != null && item.getFileName().endsWith("mp4");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every entry that is not a StatusItem2 maps to the banner type, and onBindViewHolder then
        // casts it to View, so such entries must be Views.
        return items.get(position) instanceof StatusItem2 ? typeStatus : typeBanner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeStatus) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_status_saver, parent, false);
            return new StatusHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_container, parent, false);
        return new BannerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StatusHolder) {
            StatusHolder statusHolder = (StatusHolder) holder;
            StatusItem2 item = (StatusItem2) items.get(position);
            Glide.with(context).load(item.getUri()).placeholder(R.drawable.loading).into(statusHolder.image);
            statusHolder.title.setText(item.getTitle());
            statusHolder.playIcon.setVisibility(isVideo(item) ? View.VISIBLE : View.GONE);
            // The position goes into each button's tag because the holder may later be rebound to
            // another item; the handler reads the tag at tap time.
            statusHolder.save.setTag(position);
            statusHolder.save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = Integer.parseInt(view.getTag().toString());
                    // Ignores a stale tag, for example position 7 after the list shrank to 6
                    // entries, or a position that now holds an ad.
                    if (index < items.size() && items.get(index) instanceof StatusItem2) {
                        saveStatus((StatusItem2) items.get(index));
                    }
                }
            });
            statusHolder.share.setTag(position);
            statusHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = Integer.parseInt(view.getTag().toString());
                    if (index < items.size() && items.get(index) instanceof StatusItem2) {
                        shareStatus((StatusItem2) items.get(index));
                    }
                }
            });
        } else {
            ViewGroup container = (ViewGroup) holder.itemView;
            // This container is recycled across banner rows, so whatever banner it showed before
            // is removed first.
            container.removeAllViews();
            View banner = (View) items.get(position);
            // A View may have only one parent; an ad view last shown in another container is
            // detached first, or addView would throw IllegalStateException.
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            // A "-1" tag means the ad view itself is not shown and a random house banner replaces
            // it; with no house banners the row stays empty.
            if (banner.getTag() != null && banner.getTag().toString().equals("-1")) {
                View house = VideoAdapter.createBannerView(context, app);
                if (house != null) {
                    container.addView(house);
                }
            } else {
                container.addView(banner);
            }
        }
    }

    /**
     * Copies the status file into the saved folder under its own name.
     */
    void saveStatus(StatusItem2 item) {
        // The copy keeps the status file's name, so saving the same status twice overwrites the
        // earlier copy.
        File target = new File(getSavedFolder(), item.getFileName());
        try {
            InputStream in = new FileInputStream(new File(item.getPath()));
            OutputStream out = new FileOutputStream(target);
            // 8 KB buffer; each write uses only count bytes because the final read usually fills
            // less than the whole buffer.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            AppUtils.showMessage(context, "Saved to " + target.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessage(context, "Unable to save");
        }
    }

    /**
     * Shares the original status file, not a saved copy, with a MIME type chosen by isVideo.
     */
    void shareStatus(StatusItem2 item) {
        File file = new File(item.getPath());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isVideo(item) ? "video/*" : "image/*");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            context.startActivity(Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessage(context, "No app to share with");
        }
    }

    public class StatusHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView playIcon;
        TextView title;
        TextView save;
        TextView share;

        StatusHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            playIcon = view.findViewById(R.id.play);
            title = view.findViewById(R.id.title);
            save = view.findViewById(R.id.save);
            share = view.findViewById(R.id.share);
        }
    }

    public class BannerHolder extends RecyclerView.ViewHolder {
        BannerHolder(View view) {
            super(view);
        }
    }
}
