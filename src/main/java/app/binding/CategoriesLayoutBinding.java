/*
 * Inflates the categories layout and resolves its loading and error views by id into final fields,
 * so callers read them without repeated lookups. Both inflate forms end in bind, which either
 * returns a binding with every field non-null or throws naming the first view it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.renlerel.dpstatus.R;

/**
 * Holds the views of categories_layout (CategoriesFragment): the category grid with its
 * loading/error overlay. The grid and its swipe layout are looked up by id in the fragment.
 */
public final class CategoriesLayoutBinding {
  /**
   * bind casts the root to RelativeLayout, so the layout's top element must be that type.
   */
  private final RelativeLayout rootView;

  public final LottieAnimationView animationView;

  /**
   * Bound from R.id.error_text.
   */
  public final TextView messageText;

  /**
   * Bound from R.id.reload.
   */
  public final TextView retryButton;

  /**
   * Bound from R.id.loading_layout.
   */
  public final LinearLayout stateLayout;

  private CategoriesLayoutBinding(RelativeLayout rootView, LottieAnimationView animationView,
      TextView messageText, TextView retryButton, LinearLayout stateLayout) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.messageText = messageText;
    this.retryButton = retryButton;
    this.stateLayout = stateLayout;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static CategoriesLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CategoriesLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and added by hand when asked, because inflating with attach set
    // returns the parent, while bind needs the layout's own root.
    View root = inflater.inflate(R.layout.categories_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; the one-argument form passes
      // false.
      parent.addView(root);
    }
    return bind(root);
  }

  public static CategoriesLayoutBinding bind(View rootView) {
    // The first required child view that cannot be found is reported by its resource name.
    int id;
    // Each lookup stores its id before searching, so when a break leaves the block, id still names
    // the view that was missing.
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.reload;
      TextView retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      return new CategoriesLayoutBinding((RelativeLayout) rootView, animationView, messageText, retryButton, stateLayout);
    }
    // getResourceName gives the package-qualified name, such as package:id/reload, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
