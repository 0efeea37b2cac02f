/*
 * Binds the activity_main layout: a LinearLayout root, also exposed as the container field, plus
 * eighteen required children including a NonSwipeableViewPager and a FloatingActionButton. inflate
 * optionally attaches the new tree to a parent and then calls bind. bind resolves the children one
 * by one in a fixed order and builds the immutable binding only when all eighteen exist. Otherwise
 * it stops at the first missing id and throws with that id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlerel.dpstatus.R;
import com.renlerel.views.NonSwipeableViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;

public final class MainBinding {
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, so changes through either reference affect one view.
   */
  public final LinearLayout container;

  public final LinearLayout dp;

  public final ImageView imageCategories;

  public final ImageView imageHome;

  public final ImageView imageOther;

  public final ImageView imageStatus;

  public final LinearLayout menu;

  public final NonSwipeableViewPager pager;

  public final ImageView profileMenu;

  public final ImageView savedStatus;

  public final ImageView search;

  public final LinearLayout status;

  public final TextView textCategories;

  public final TextView textHome;

  public final TextView textProfile;

  public final TextView textStatus;

  public final TextView title;

  public final FloatingActionButton upload;

  public final LinearLayout videoStatus;

  /**
   * Twenty arguments are assigned by position. Seven are ImageView and five are TextView, so
   * swapping two of the same type still compiles but wires fields to the wrong views.
   */
  private MainBinding(LinearLayout rootView, LinearLayout container,
      LinearLayout dp, ImageView imageCategories, ImageView imageHome,
      ImageView imageOther, ImageView imageStatus, LinearLayout menu,
      NonSwipeableViewPager pager, ImageView profileMenu,
      ImageView savedStatus, ImageView search, LinearLayout status,
      TextView textCategories, TextView textHome, TextView textProfile,
      TextView textStatus, TextView title, FloatingActionButton upload,
      LinearLayout videoStatus) {
    this.rootView = rootView;
    this.container = container;
    this.dp = dp;
    this.imageCategories = imageCategories;
    this.imageHome = imageHome;
    this.imageOther = imageOther;
    this.imageStatus = imageStatus;
    this.menu = menu;
    this.pager = pager;
    this.profileMenu = profileMenu;
    this.savedStatus = savedStatus;
    this.search = search;
    this.status = status;
    this.textCategories = textCategories;
    this.textHome = textHome;
    this.textProfile = textProfile;
    this.textStatus = textStatus;
    this.title = title;
    this.upload = upload;
    this.videoStatus = videoStatus;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Creates the tree without a parent, so the root has no container layout params until it is
   * added somewhere.
   */
  public static MainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so inflate returns this layout's own root; with true it would return
    // the parent and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainBinding bind(View rootView) {
    // The root view doubles as the container field.
    LinearLayout container = (LinearLayout) rootView;

    int id;
    // Eighteen checks run in this order and stop at the first failure. On a layout missing both
    // menu and upload, the break at menu fires and the message names menu alone, so further
    // missing ids show up only after that one is fixed.
    missingId: {
      id = R.id.dp;
      LinearLayout dp = ViewBindings.findChildViewById(rootView, id);
      if (dp == null) {
        break missingId;
      }

      id = R.id.image_categories;
      ImageView imageCategories = ViewBindings.findChildViewById(rootView, id);
      if (imageCategories == null) {
        break missingId;
      }

      id = R.id.image_home;
      ImageView imageHome = ViewBindings.findChildViewById(rootView, id);
      if (imageHome == null) {
        break missingId;
      }

      id = R.id.image_other;
      ImageView imageOther = ViewBindings.findChildViewById(rootView, id);
      if (imageOther == null) {
        break missingId;
      }

      id = R.id.image_status;
      ImageView imageStatus = ViewBindings.findChildViewById(rootView, id);
      if (imageStatus == null) {
        break missingId;
      }

      id = R.id.menu;
      LinearLayout menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.pager;
      // The assignment casts the result to NonSwipeableViewPager, so a view of another class at
      // this id throws ClassCastException instead of the missing-id message.
      NonSwipeableViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.profile_menu;
      ImageView profileMenu = ViewBindings.findChildViewById(rootView, id);
      if (profileMenu == null) {
        break missingId;
      }

      id = R.id.saved_status;
      ImageView savedStatus = ViewBindings.findChildViewById(rootView, id);
      if (savedStatus == null) {
        break missingId;
      }

      id = R.id.search;
      ImageView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.status;
      LinearLayout status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.text_categories;
      TextView textCategories = ViewBindings.findChildViewById(rootView, id);
      if (textCategories == null) {
        break missingId;
      }

      id = R.id.text_home;
      TextView textHome = ViewBindings.findChildViewById(rootView, id);
      if (textHome == null) {
        break missingId;
      }

      id = R.id.text_profile;
      TextView textProfile = ViewBindings.findChildViewById(rootView, id);
      if (textProfile == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      // R.id.title is also used by other bindings in this package; the lookup searches only under
      // rootView, so each binding finds its own title.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.upload;
      FloatingActionButton upload = ViewBindings.findChildViewById(rootView, id);
      if (upload == null) {
        break missingId;
      }

      id = R.id.video_status;
      LinearLayout videoStatus = ViewBindings.findChildViewById(rootView, id);
      if (videoStatus == null) {
        break missingId;
      }

      // container and rootView are the same object, passed twice so both fields point at the root.
      return new MainBinding((LinearLayout) rootView, container, dp, imageCategories, imageHome,
          imageOther, imageStatus, menu, pager, profileMenu, savedStatus, search, status,
          textCategories, textHome, textProfile, textStatus, title, upload, videoStatus);
    }
    // id still holds the value set just before the failing break, so the message names exactly
    // that child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
