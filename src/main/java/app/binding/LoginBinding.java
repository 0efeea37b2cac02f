/*
 * Binds the activity_login layout. Its root RelativeLayout is exposed both by getRoot and as the
 * container field, alongside four required children. inflate builds the view tree, optionally
 * attaches it to a parent, and hands it to bind. bind either returns a fully populated, immutable
 * binding or throws on the first missing child.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renlerel.dpstatus.R;

import androidx.viewbinding.ViewBindings;

public final class LoginBinding {
  private final RelativeLayout rootView;

  public final RelativeLayout container;

  public final ImageView cross;

  public final ImageView google;

  public final LinearLayout loginLayout;

  public final ImageView phone;

  private LoginBinding(RelativeLayout rootView, RelativeLayout container,
      ImageView cross, ImageView google, LinearLayout loginLayout,
      ImageView phone) {
    this.rootView = rootView;
    this.container = container;
    this.cross = cross;
    this.google = google;
    this.loginLayout = loginLayout;
    this.phone = phone;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static LoginBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LoginBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root itself; attaching happens below,
    // and only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LoginBinding bind(View rootView) {
    // The root view doubles as the container field.
    RelativeLayout container = (RelativeLayout) rootView;

    int id;
    missingId: {
      // The cross field is found under R.id.cross1, so its field name and id name differ.
      id = R.id.cross1;
      ImageView cross = ViewBindings.findChildViewById(rootView, id);
      if (cross == null) {
        break missingId;
      }

      id = R.id.google;
      ImageView google = ViewBindings.findChildViewById(rootView, id);
      if (google == null) {
        break missingId;
      }

      id = R.id.login_layout;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.phone;
      ImageView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      return new LoginBinding((RelativeLayout) rootView, container, cross, google, loginLayout,
          phone);
    }
    // Reached only through a break, with id naming the missing child; getResourceName turns it
    // into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
