/*
 * Captures the fifteen required child views of the activity_full_screen layout, among them images,
 * a RecyclerView, a progress bar, a button and several text views, plus the LinearLayout root.
 * Each inflate overload builds the tree and hands it to bind. bind resolves the ids one after
 * another and constructs the binding only when none is null; the first absent view stops the chain
 * and is reported. contentLayout and getRoot expose the same root object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlerel.dpstatus.R;

import androidx.viewbinding.ViewBindings;

public final class FullScreenBinding {
    public final ImageView backButton;

    public final RelativeLayout bannerContainer;

    /**
     * Resolved from cname, separate from nameText, which comes from name.
     */
    public final TextView cnameText;

    public final TextView downloadText;

    /**
     * downloadsText, from the downloads id, and downloadText, from the download id, are distinct
     * views; DownloadVideoBinding uses the same download id for its own TextView.
     */
    public final TextView downloadsText;

    public final ImageView image;

    public final TextView nameText;

    public final ImageView profilePhoto;

    /**
     * Resolved from the progress id, while FullImageBinding's progress bar uses p_bar instead.
     */
    public final ProgressBar progressBar;

    public final RecyclerView relatedImagesList;

    /**
     * Typed as Button, so the reload view in this layout must be a Button or a subclass, while
     * EditStatusBinding accepts any TextView for reload.
     */
    public final Button reloadButton;

    public final TextView reportText;

    public final LinearLayout sharingOptions;

    public final TextView titleText;

    public final TextView viewAllText;

    private final LinearLayout rootView;

    /**
     * Same view as rootView, because bind casts the root at its start and passes it twice.
     */
    public final LinearLayout contentLayout;

    /**
     * Arguments are positional, and several share a type, so their order must match both the field
     * list and the call in bind, or views would be swapped with no compile error.
     */
    private FullScreenBinding(LinearLayout rootView, LinearLayout contentLayout, ImageView backButton,
            RelativeLayout bannerContainer, TextView cnameText, TextView downloadText, TextView downloadsText,
            ImageView image, TextView nameText, ImageView profilePhoto, ProgressBar progressBar,
            RecyclerView relatedImagesList, Button reloadButton, TextView reportText, LinearLayout sharingOptions,
            TextView titleText, TextView viewAllText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.backButton = backButton;
        this.bannerContainer = bannerContainer;
        this.cnameText = cnameText;
        this.downloadText = downloadText;
        this.downloadsText = downloadsText;
        this.image = image;
        this.nameText = nameText;
        this.profilePhoto = profilePhoto;
        this.progressBar = progressBar;
        this.relatedImagesList = relatedImagesList;
        this.reloadButton = reloadButton;
        this.reportText = reportText;
        this.sharingOptions = sharingOptions;
        this.titleText = titleText;
        this.viewAllText = viewAllText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root's layout width and height attributes produce no layout
     * parameters until the root is added to a container.
     */
    public static FullScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, since addView is then called on it; the root
     * is added before bind runs, so a binding failure leaves it attached.
     */
    public static FullScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_full_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    // Looks up every required child view; the first missing one is reported by its resource name.
    public static FullScreenBinding bind(View rootView) {
        // Cast before any lookup, so a root that is not a LinearLayout throws ClassCastException
        // ahead of the missing-view check.
        LinearLayout contentLayout = (LinearLayout) rootView;
        int id;
        id = R.id.back;
        // Searches descendants only: findChildViewById looks through the root's children
        // recursively but never checks the root itself.
        ImageView backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton != null) {
            id = R.id.banner_container;
            RelativeLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
            if (bannerContainer != null) {
                id = R.id.cname;
                TextView cnameText = ViewBindings.findChildViewById(rootView, id);
                if (cnameText != null) {
                    id = R.id.download;
                    TextView downloadText = ViewBindings.findChildViewById(rootView, id);
                    if (downloadText != null) {
                        id = R.id.downloads;
                        TextView downloadsText = ViewBindings.findChildViewById(rootView, id);
                        if (downloadsText != null) {
                            id = R.id.image;
                            ImageView image = ViewBindings.findChildViewById(rootView, id);
                            if (image != null) {
                                id = R.id.name;
                                TextView nameText = ViewBindings.findChildViewById(rootView, id);
                                if (nameText != null) {
                                    id = R.id.profile_photo;
                                    ImageView profilePhoto = ViewBindings.findChildViewById(rootView, id);
                                    if (profilePhoto != null) {
                                        id = R.id.progress;
                                        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                                        if (progressBar != null) {
                                            // relatedimages must be a RecyclerView; only the
                                            // reference is taken, and no adapter is attached here.
                                            id = R.id.relatedimages;
                                            RecyclerView relatedImagesList = ViewBindings.findChildViewById(rootView, id);
                                            if (relatedImagesList != null) {
                                                id = R.id.reload;
                                                Button reloadButton = ViewBindings.findChildViewById(rootView, id);
                                                if (reloadButton != null) {
                                                    id = R.id.report;
                                                    TextView reportText = ViewBindings.findChildViewById(rootView, id);
                                                    if (reportText != null) {
                                                        id = R.id.sharingoptions;
                                                        LinearLayout sharingOptions = ViewBindings.findChildViewById(rootView, id);
                                                        if (sharingOptions != null) {
                                                            id = R.id.title;
                                                            TextView titleText = ViewBindings.findChildViewById(rootView, id);
                                                            if (titleText != null) {
                                                                id = R.id.viewall;
                                                                TextView viewAllText = ViewBindings.findChildViewById(rootView, id);
                                                                if (viewAllText != null) {
                                                                    // Every local is non-null at this point, so each
                                                                    // public field of the new binding is guaranteed
                                                                    // non-null.
                                                                    return new FullScreenBinding((LinearLayout) rootView, contentLayout, backButton, bannerContainer, cnameText, downloadText, downloadsText, image, nameText, profilePhoto, progressBar, relatedImagesList, reloadButton, reportText, sharingOptions, titleText, viewAllText);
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
                        }
                    }
                }
            }
        }
        // Example: if profile_photo is missing, seven lookups succeed, id stops at profile_photo
        // and the message names it; progress through viewall are never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
