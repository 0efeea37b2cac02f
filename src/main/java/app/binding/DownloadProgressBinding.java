/*
 * Wraps the activity_download_progress layout and exposes its progress text and inner linear
 * layout once bind confirms that both exist under the root. Inflation always goes through bind,
 * and the private constructor is reached only when both lookups succeed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerel.dpstatus.R;

import androidx.viewbinding.ViewBindings;

public final class DownloadProgressBinding {
    public final LinearLayout mainLayout;

    public final TextView progressText;

    private final RelativeLayout rootView;

    /**
     * Alias of the root view, since bind passes the cast root for both this field and rootView.
     */
    public final RelativeLayout containerLayout;

    private DownloadProgressBinding(RelativeLayout rootView, LinearLayout mainLayout, RelativeLayout containerLayout,
            TextView progressText) {
        this.rootView = rootView;
        this.mainLayout = mainLayout;
        this.containerLayout = containerLayout;
        this.progressText = progressText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static DownloadProgressBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DownloadProgressBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_download_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    // Looks up every required child view; the first missing one is reported by its resource name.
    public static DownloadProgressBinding bind(View rootView) {
        int id;
        id = R.id.main_layout;
        LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
        if (mainLayout != null) {
            // The cast happens only after main_layout is found, so a missing main_layout is
            // reported as such even when the root is not a RelativeLayout.
            RelativeLayout containerLayout = (RelativeLayout) rootView;
            id = R.id.progress_text;
            TextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText != null) {
                return new DownloadProgressBinding((RelativeLayout) rootView, mainLayout, containerLayout, progressText);
            }
        }
        // Reached when either lookup returns null; id then equals main_layout or progress_text,
        // whichever was being checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
