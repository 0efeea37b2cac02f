/*
 * Gives typed access to the ten required child views of the activity_download_video layout: a
 * banner container, an image, a linear layout and seven text views. The inflate overloads create
 * the layout and delegate to bind. bind looks each child up in a fixed order and builds the
 * instance only after all ten are non-null. The root is exposed through getRoot after being cast
 * to RelativeLayout inside bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerel.dpstatus.R;

import androidx.viewbinding.ViewBindings;

public final class DownloadVideoBinding {
    public final RelativeLayout bannerContainer;

    public final ImageView crossImage;

    public final TextView downloadText;

    public final TextView facebookText;

    public final TextView instagramText;

    public final LinearLayout mainLayout;

    public final TextView messengerText;

    public final TextView moreText;

    public final TextView reportText;

    public final TextView whatsappText;

    /**
     * Kept private and returned through getRoot; unlike the other fields, it is not looked up by
     * id but is the view passed to bind.
     */
    private final RelativeLayout rootView;

    private DownloadVideoBinding(RelativeLayout rootView, RelativeLayout bannerContainer, ImageView crossImage,
            TextView downloadText, TextView facebookText, TextView instagramText, LinearLayout mainLayout,
            TextView messengerText, TextView moreText, TextView reportText, TextView whatsappText) {
        this.rootView = rootView;
        this.bannerContainer = bannerContainer;
        this.crossImage = crossImage;
        this.downloadText = downloadText;
        this.facebookText = facebookText;
        this.instagramText = instagramText;
        this.mainLayout = mainLayout;
        this.messengerText = messengerText;
        this.moreText = moreText;
        this.reportText = reportText;
        this.whatsappText = whatsappText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static DownloadVideoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only informs the root's layout parameters unless attachToParent is true, in which
     * case addView appends the root as the parent's last child; a null parent then throws.
     */
    public static DownloadVideoBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_download_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    // Looks up every required child view; the first missing one is reported by its resource name.
    public static DownloadVideoBinding bind(View rootView) {
        // findChildViewById searches the root's descendants, not the root itself. Its generic
        // result is cast to each local's declared type, so a view with a matching id but a
        // different class throws ClassCastException.
        int id;
        id = R.id.banner_container;
        RelativeLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
        if (bannerContainer != null) {
            id = R.id.cross1;
            ImageView crossImage = ViewBindings.findChildViewById(rootView, id);
            if (crossImage != null) {
                id = R.id.download;
                TextView downloadText = ViewBindings.findChildViewById(rootView, id);
                if (downloadText != null) {
                    id = R.id.facebook;
                    TextView facebookText = ViewBindings.findChildViewById(rootView, id);
                    if (facebookText != null) {
                        id = R.id.instagram;
                        TextView instagramText = ViewBindings.findChildViewById(rootView, id);
                        if (instagramText != null) {
                            // Here main_layout must be a LinearLayout; the download progress
                            // binding uses the same id for its own LinearLayout, and each is
                            // resolved only within its own inflated tree.
                            id = R.id.main_layout;
                            LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
                            if (mainLayout != null) {
                                id = R.id.messenger;
                                TextView messengerText = ViewBindings.findChildViewById(rootView, id);
                                if (messengerText != null) {
                                    id = R.id.more;
                                    TextView moreText = ViewBindings.findChildViewById(rootView, id);
                                    if (moreText != null) {
                                        id = R.id.report;
                                        TextView reportText = ViewBindings.findChildViewById(rootView, id);
                                        if (reportText != null) {
                                            id = R.id.whatsapp;
                                            TextView whatsappText = ViewBindings.findChildViewById(rootView, id);
                                            if (whatsappText != null) {
                                                // The root cast happens only here, after all ten
                                                // lookups, so a root of the wrong type surfaces as
                                                // ClassCastException instead of a missing-view
                                                // error.
                                                return new DownloadVideoBinding((RelativeLayout) rootView, bannerContainer,
                                                        crossImage, downloadText, facebookText, instagramText, mainLayout,
                                                        messengerText, moreText, reportText, whatsappText);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if report is absent, the chain stops after eight successful lookups and the
        // message names report, even if whatsapp is missing too.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
