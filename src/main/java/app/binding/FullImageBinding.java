/*
 * Binds the activity_full_image layout's two image views and its progress bar, so callers hold
 * typed references instead of searching by id. inflate creates the tree and calls bind, which
 * requires all three children before building an instance around the RelativeLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renlerel.dpstatus.R;

import androidx.viewbinding.ViewBindings;

public final class FullImageBinding {
    public final ImageView closeGalleryButton;

    public final ProgressBar progressBar;

    public final ImageView singleImage;

    private final RelativeLayout rootView;

    /**
     * Only bind calls this, after confirming that all three views exist; the final fields are
     * never reassigned.
     */
    private FullImageBinding(RelativeLayout rootView, ImageView closeGalleryButton, ProgressBar progressBar,
            ImageView singleImage) {
        this.rootView = rootView;
        this.closeGalleryButton = closeGalleryButton;
        this.progressBar = progressBar;
        this.singleImage = singleImage;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static FullImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FullImageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_full_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    // Looks up every required child view; the first missing one is reported by its resource name.
    public static FullImageBinding bind(View rootView) {
        int id;
        id = R.id.close_gallery;
        ImageView closeGalleryButton = ViewBindings.findChildViewById(rootView, id);
        if (closeGalleryButton != null) {
            // A ProgressBar is required under p_bar; any other view class with that id fails the
            // cast.
            id = R.id.p_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar != null) {
                id = R.id.single_image;
                ImageView singleImage = ViewBindings.findChildViewById(rootView, id);
                if (singleImage != null) {
                    return new FullImageBinding((RelativeLayout) rootView, closeGalleryButton, progressBar, singleImage);
                }
            }
        }
        // If close_gallery is absent, the first lookup fails and id still holds it, so the other
        // two ids are never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
