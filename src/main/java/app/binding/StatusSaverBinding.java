/*
 * Inflates or binds activity_status_saver and resolves its seven required child views, failing
 * fast when any is absent. inflate always goes through bind, so a binding exists only when every
 * view was found. Callers then reach the views through the public final fields and the root
 * through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.renlerel.dpstatus.R;

/**
 * Holds the views of activity_status_saver: the saved-status list, its progress bar, the
 * storage-permission prompt and the no-media message.
 */
public final class StatusSaverBinding {
  /**
   * The layout's root is kept private and handed out through getRoot, for setContentView or for
   * adding to a parent.
   */
  private final RelativeLayout rootView;

  public final Button allowStorage;

  public final RecyclerView list;

  public final LinearLayout noMediaLayout;

  public final Button openWhatsapp;

  public final LinearLayout permissionLayout;

  public final ProgressBar progress;

  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * The constructor is private, so instances come only from bind, after every view has been
   * checked non-null.
   */
  private StatusSaverBinding(RelativeLayout rootView, Button allowStorage, RecyclerView list,
      LinearLayout noMediaLayout, Button openWhatsapp, LinearLayout permissionLayout,
      ProgressBar progress, SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.allowStorage = allowStorage;
    this.list = list;
    this.noMediaLayout = noMediaLayout;
    this.openWhatsapp = openWhatsapp;
    this.permissionLayout = permissionLayout;
    this.progress = progress;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static StatusSaverBinding inflate(LayoutInflater inflater) {
    // With a null parent the root gets no parent layout params. Because attachToParent is false,
    // parent.addView is never reached.
    return inflate(inflater, null, false);
  }

  public static StatusSaverBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_status_saver, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order allow_storage, list, no_media_layout, open_whatsapp,
   * permission_layout, progress, swipeRefreshLayout. If both list and progress were absent, only
   * list would be reported.
   */
  public static StatusSaverBinding bind(View rootView) {
    // The first required child view that cannot be found is reported by its resource name.
    int id;
    // id is reassigned before each lookup, so on break it names the view that was not found.
    missingId: {
      id = R.id.allow_storage;
      Button allowStorage = ViewBindings.findChildViewById(rootView, id);
      if (allowStorage == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.no_media_layout;
      LinearLayout noMediaLayout = ViewBindings.findChildViewById(rootView, id);
      if (noMediaLayout == null) {
        break missingId;
      }

      id = R.id.open_whatsapp;
      Button openWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (openWhatsapp == null) {
        break missingId;
      }

      id = R.id.permission_layout;
      LinearLayout permissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The root cast throws ClassCastException if
      // the layout's root is not a RelativeLayout.
      return new StatusSaverBinding((RelativeLayout) rootView, allowStorage, list, noMediaLayout, openWhatsapp, permissionLayout, progress, swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception here means the inflated layout lacks one of the ids this binding expects.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
