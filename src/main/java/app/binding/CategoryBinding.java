/*
 * Holds direct, typed references to the child views of the activity_category layout, so callers
 * avoid repeated id lookups. Either inflate overload creates the view tree and hands it to bind.
 * bind resolves each of the six required children by id and builds an instance only when all of
 * them are found; otherwise it throws. Every public view field is final and non-null once
 * constructed, and categoryLayout and getRoot return the same root object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlerel.dpstatus.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;

public final class CategoryBinding {
    public final RelativeLayout bannerContainer;

    public final ImageView backButton;

    public final RecyclerView list;

    public final FloatingActionButton moveToTopButton;

    public final SwipeRefreshLayout swipeRefreshLayout;

    public final TextView title;

    private final LinearLayout rootView;

    /**
     * Same object as rootView, because bind casts the root once and passes it in both constructor
     * slots, so this public field and getRoot() always return one view.
     */
    public final LinearLayout categoryLayout;

    /**
     * Private, so bind is the only way to get an instance, and bind passes only views it has
     * already checked for null.
     */
    private CategoryBinding(LinearLayout rootView, LinearLayout categoryLayout, RelativeLayout bannerContainer,
                            ImageView backButton, RecyclerView list, FloatingActionButton moveToTopButton,
                            SwipeRefreshLayout swipeRefreshLayout, TextView title) {
        this.rootView = rootView;
        this.categoryLayout = categoryLayout;
        this.bannerContainer = bannerContainer;
        this.backButton = backButton;
        this.list = list;
        this.moveToTopButton = moveToTopButton;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.title = title;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static CategoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent goes to the inflater with attach set to false, so it only supplies layout
     * parameters; the root is then added explicitly, and passing attachToParent true with a null
     * parent fails at addView.
     */
    public static CategoryBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    // Looks up every required child view; the first missing one is reported by its resource name.
    public static CategoryBinding bind(View rootView) {
        // The cast runs before any lookup, so a root that is not a LinearLayout throws
        // ClassCastException rather than the missing-view error below.
        LinearLayout categoryLayout = (LinearLayout) rootView;
        // Updated before each lookup, so when control falls out of the nested checks it names the
        // view that was null, not the last one found.
        int id;
        id = R.id.adViewContainer;
        RelativeLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
        if (bannerContainer != null) {
            id = R.id.back;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton != null) {
                id = R.id.list;
                RecyclerView list = ViewBindings.findChildViewById(rootView, id);
                if (list != null) {
                    id = R.id.movetotop;
                    FloatingActionButton moveToTopButton = ViewBindings.findChildViewById(rootView, id);
                    if (moveToTopButton != null) {
                        id = R.id.swipeRefreshLayout;
                        SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
                        if (swipeRefreshLayout != null) {
                            id = R.id.title;
                            TextView title = ViewBindings.findChildViewById(rootView, id);
                            if (title != null) {
                                return new CategoryBinding((LinearLayout) rootView, categoryLayout, bannerContainer, backButton, list, moveToTopButton, swipeRefreshLayout, title);
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
