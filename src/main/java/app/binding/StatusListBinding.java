/*
 * Binds the activity_status_list layout: a LinearLayout root plus eight required children,
 * including a LottieAnimationView, a RecyclerView, a container layout and three TextViews. inflate
 * builds the tree, optionally attaches it to a parent and calls bind. bind checks the eight ids in
 * a fixed order, stops at the first one not found and throws with its resource name. When all
 * eight are found, it returns a binding whose final fields are set once by the private
 * constructor.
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

import com.airbnb.lottie.LottieAnimationView;
import com.renlerel.dpstatus.R;

import androidx.viewbinding.ViewBindings;

public final class StatusListBinding {
  private final LinearLayout rootView;

  public final RelativeLayout adViewContainer;

  public final LottieAnimationView animationView;

  public final ImageView back;

  public final TextView errorText;

  public final RecyclerView list;

  public final LinearLayout loadingLayout;

  public final TextView reload;

  public final TextView title;

  /**
   * Nine arguments are assigned by position; errorText, reload and title are all TextView, so
   * swapping any two compiles but misroutes the fields.
   */
  private StatusListBinding(LinearLayout rootView,
      RelativeLayout adViewContainer, LottieAnimationView animationView,
      ImageView back, TextView errorText, RecyclerView list,
      LinearLayout loadingLayout, TextView reload, TextView title) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.animationView = animationView;
    this.back = back;
    this.errorText = errorText;
    this.list = list;
    this.loadingLayout = loadingLayout;
    this.reload = reload;
    this.title = title;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static StatusListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static StatusListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_status_list, parent, false);
    // Requires a non-null parent when attachToParent is true, or this throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StatusListBinding bind(View rootView) {
    // The first required child view that cannot be found is reported by its resource name.
    int id;
    // The eight lookups run in this order and the first null ends the block. If animationView and
    // reload are both missing, the message names animationView only.
    missingId: {
      id = R.id.adViewContainer;
      RelativeLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.animationView;
      // The assignment casts the result to LottieAnimationView, so a view of another class at this
      // id throws ClassCastException rather than the missing-id message.
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.reload;
      TextView reload = ViewBindings.findChildViewById(rootView, id);
      if (reload == null) {
        break missingId;
      }

      // R.id.title also appears in other bindings here; the search is limited to rootView's tree,
      // so this finds only this layout's title.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reaching this line means all eight children were found; the remaining failure is a
      // ClassCastException if the root is not a LinearLayout.
      return new StatusListBinding((LinearLayout) rootView, adViewContainer, animationView, back,
          errorText, list, loadingLayout, reload, title);
    }
    // id holds the value assigned just before the failing break, so the resource name matches the
    // child that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
