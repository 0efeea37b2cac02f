/*
 * Inflates or wraps the activity_latest_dp layout and holds typed references to its root
 * LinearLayout and six required child views. Both inflate overloads end in bind, which looks up
 * each child by id in a fixed order. bind either builds the binding or throws on the first id it
 * cannot find. Every field is final and set once by the private constructor, so callers get an
 * instance only through inflate or bind.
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

public final class LatestDpBinding {
  private final LinearLayout rootView;

  public final ImageView back;

  public final RelativeLayout bannerContainer;

  public final RecyclerView list;

  public final FloatingActionButton moveToTop;

  public final SwipeRefreshLayout swipeRefreshLayout;

  public final TextView title;

  private LatestDpBinding(LinearLayout rootView, ImageView back,
      RelativeLayout bannerContainer, RecyclerView list,
      FloatingActionButton moveToTop, SwipeRefreshLayout swipeRefreshLayout,
      TextView title) {
    this.rootView = rootView;
    this.back = back;
    this.bannerContainer = bannerContainer;
    this.list = list;
    this.moveToTop = moveToTop;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.title = title;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attachment, so the root gets no layout params from a container.
   */
  public static LatestDpBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LatestDpBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's own root rather than the parent,
    // which keeps bind working on the right tree.
    View root = inflater.inflate(R.layout.activity_latest_dp, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static LatestDpBinding bind(View rootView) {
    // The first required child view that cannot be found is reported by its resource name.
    int id;
    // Each failed lookup leaves this labeled block with id still holding the id that failed. If
    // both list and title are absent, the break after list fires first and only list's name
    // reaches the message.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.banner_container;
      RelativeLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.movetotop;
      FloatingActionButton moveToTop = ViewBindings.findChildViewById(rootView, id);
      if (moveToTop == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here, after all six children were found.
      return new LatestDpBinding((LinearLayout) rootView, back, bannerContainer, list, moveToTop,
          swipeRefreshLayout, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
