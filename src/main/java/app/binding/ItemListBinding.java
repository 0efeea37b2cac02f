/*
 * Wraps the inflated fragment_item_list root. Unlike the other bindings it resolves no child
 * views, so bind never fails on a missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renlerel.dpstatus.R;

/**
 * Holds the root of fragment_item_list (list, swipe layout and move-to-top button), which its
 * users look up by id.
 */
public final class ItemListBinding {
  private final RelativeLayout rootView;

  private ItemListBinding(RelativeLayout rootView) {
    this.rootView = rootView;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ItemListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout params. Attaching is done separately below, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemListBinding bind(View rootView) {
    // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
    return new ItemListBinding((RelativeLayout) rootView);
  }
}
