/*
 * Binds the activity_splash layout: a RelativeLayout root plus six required children, four
 * ImageViews, a ProgressBar and a LinearLayout held in a field named parent. inflate builds the
 * tree, optionally attaches it to a container and then calls bind. bind looks up each child in
 * order and either returns the immutable binding or throws, naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renlerel.dpstatus.R;

import androidx.viewbinding.ViewBindings;

public final class SplashBinding {
  private final RelativeLayout rootView;

  public final ImageView brandLogo;

  public final ProgressBar loading;

  public final ImageView logoDp;

  public final ImageView makeInIndia;

  public final ImageView next;

  public final LinearLayout parent;

  /**
   * Four ImageView parameters sit side by side, so a positional swap among them compiles but wires
   * the wrong views.
   */
  private SplashBinding(RelativeLayout rootView, ImageView brandLogo,
      ProgressBar loading, ImageView logoDp, ImageView makeInIndia,
      ImageView next, LinearLayout parent) {
    this.rootView = rootView;
    this.brandLogo = brandLogo;
    this.loading = loading;
    this.logoDp = logoDp;
    this.makeInIndia = makeInIndia;
    this.next = next;
    this.parent = parent;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static SplashBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * In this static method parent is the ViewGroup argument; the binding's parent field is an
   * unrelated child view found under R.id.parent.
   */
  public static SplashBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root itself for bind.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // A true flag with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SplashBinding bind(View rootView) {
    // The first required child view that cannot be found is reported by its resource name.
    int id;
    missingId: {
      // brandLogo is looked up under R.id.renlerel_logo, so the field and id names differ.
      id = R.id.renlerel_logo;
      ImageView brandLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.logo_dp;
      ImageView logoDp = ViewBindings.findChildViewById(rootView, id);
      if (logoDp == null) {
        break missingId;
      }

      id = R.id.make_in_india;
      ImageView makeInIndia = ViewBindings.findChildViewById(rootView, id);
      if (makeInIndia == null) {
        break missingId;
      }

      id = R.id.next;
      ImageView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      // This LinearLayout is a child of the root, not the container passed to inflate.
      id = R.id.parent;
      LinearLayout parent = ViewBindings.findChildViewById(rootView, id);
      if (parent == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other type throws ClassCastException here after all
      // six lookups pass.
      return new SplashBinding((RelativeLayout) rootView, brandLogo, loading, logoDp, makeInIndia,
          next, parent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
