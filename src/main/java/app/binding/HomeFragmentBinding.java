/*
 * Inflates the home screen layout and collects twenty-five child views into final fields in one
 * pass, so the fragment reads them directly instead of calling findViewById. Instances come only
 * from bind: both inflate forms end there, and bind returns a binding only when every required
 * view is found. Otherwise it throws a NullPointerException naming the first missing id in lookup
 * order.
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
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.slider.library.SliderLayout;
import com.renlerel.dpstatus.R;

/**
 * Holds the views of home_fragment (HomeFragment): search bar, slider, status of the day, the
 * five home lists with their headers, the banner container and the loading/error overlay.
 */
public final class HomeFragmentBinding {
  /**
   * Top-level view of the layout; bind casts it, so home_fragment must have a RelativeLayout root.
   */
  private final RelativeLayout rootView;

  /**
   * Each public field is its id in camel case, such as view_more_feeds becoming viewMoreFeeds, and
   * none is null once bind has returned.
   */
  public final ImageView adBanner;

  public final LinearLayout adBannerLayout;

  public final LottieAnimationView animationView;

  /**
   * The field types must match the views in the XML; the assignment from the generic lookup in
   * bind throws ClassCastException on a mismatch.
   */
  public final RelativeLayout bannerContainer;

  public final TextView categories;

  public final TextView copy;

  public final TextView editStatus;

  public final TextView errorText;

  public final TextView feeds;

  public final TextView latest;

  /**
   * loadingLayout, animationView, errorText and reload form the loading and error overlay;
   * categories_layout uses the same four ids.
   */
  public final LinearLayout loadingLayout;

  /**
   * Five RecyclerViews, one per home list; this class only looks them up and attaches no adapter
   * or layout manager.
   */
  public final RecyclerView recyclerviewCategory;

  public final RecyclerView recyclerviewFeeds;

  public final RecyclerView recyclerviewLatest;

  public final RecyclerView recyclerviewTrending;

  public final RecyclerView recyclerviewUsers;

  public final TextView reload;

  public final TextView search;

  public final SliderLayout slider;

  public final TextView status;

  public final TextView trending;

  public final TextView viewAllCategories;

  public final TextView viewMoreFeeds;

  public final TextView viewMoreLatest;

  public final TextView viewMoreTrending;

  /**
   * Private, so every instance comes from bind with all arguments non-null; the parameter order
   * must match the call at the end of bind, and adding a view means changing the field, this
   * constructor and bind together.
   */
  private HomeFragmentBinding(RelativeLayout rootView, ImageView adBanner,
      LinearLayout adBannerLayout, LottieAnimationView animationView,
      RelativeLayout bannerContainer, TextView categories, TextView copy, TextView editStatus,
      TextView errorText, TextView feeds, TextView latest, LinearLayout loadingLayout,
      RecyclerView recyclerviewCategory, RecyclerView recyclerviewFeeds,
      RecyclerView recyclerviewLatest, RecyclerView recyclerviewTrending,
      RecyclerView recyclerviewUsers, TextView reload, TextView search, SliderLayout slider,
      TextView status, TextView trending, TextView viewAllCategories, TextView viewMoreFeeds,
      TextView viewMoreLatest, TextView viewMoreTrending) {
    this.rootView = rootView;
    this.adBanner = adBanner;
    this.adBannerLayout = adBannerLayout;
    this.animationView = animationView;
    this.bannerContainer = bannerContainer;
    this.categories = categories;
    this.copy = copy;
    this.editStatus = editStatus;
    this.errorText = errorText;
    this.feeds = feeds;
    this.latest = latest;
    this.loadingLayout = loadingLayout;
    this.recyclerviewCategory = recyclerviewCategory;
    this.recyclerviewFeeds = recyclerviewFeeds;
    this.recyclerviewLatest = recyclerviewLatest;
    this.recyclerviewTrending = recyclerviewTrending;
    this.recyclerviewUsers = recyclerviewUsers;
    this.reload = reload;
    this.search = search;
    this.slider = slider;
    this.status = status;
    this.trending = trending;
    this.viewAllCategories = viewAllCategories;
    this.viewMoreFeeds = viewMoreFeeds;
    this.viewMoreLatest = viewMoreLatest;
    this.viewMoreTrending = viewMoreTrending;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the layout_ attributes of the root are ignored until the view is
   * added to a container.
   */
  public static HomeFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static HomeFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand, for the same reason as in CategoriesLayoutBinding:
    // bind needs the layout's own root, not the parent.
    View root = inflater.inflate(R.layout.home_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HomeFragmentBinding bind(View rootView) {
    // The first required child view that cannot be found is reported by its resource name.
    int id;
    // id is assigned before each lookup, so after a break it holds the id that was not found; the
    // lookups run alphabetically by field name, which fixes which missing view is reported first.
    missingId: {
      id = R.id.ad_banner;
      // findChildViewById searches the views below rootView at any depth, but does not match
      // rootView itself.
      ImageView adBanner = ViewBindings.findChildViewById(rootView, id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.ad_banner_layout;
      LinearLayout adBannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (adBannerLayout == null) {
        break missingId;
      }

      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.banner_container;
      RelativeLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.categories;
      TextView categories = ViewBindings.findChildViewById(rootView, id);
      if (categories == null) {
        break missingId;
      }

      id = R.id.copy;
      TextView copy = ViewBindings.findChildViewById(rootView, id);
      if (copy == null) {
        break missingId;
      }

      id = R.id.edit_status;
      TextView editStatus = ViewBindings.findChildViewById(rootView, id);
      if (editStatus == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.feeds;
      TextView feeds = ViewBindings.findChildViewById(rootView, id);
      if (feeds == null) {
        break missingId;
      }

      id = R.id.latest;
      TextView latest = ViewBindings.findChildViewById(rootView, id);
      if (latest == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.recyclerview_category;
      RecyclerView recyclerviewCategory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewCategory == null) {
        break missingId;
      }

      id = R.id.recyclerview_feeds;
      RecyclerView recyclerviewFeeds = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewFeeds == null) {
        break missingId;
      }

      id = R.id.recyclerview_latest;
      RecyclerView recyclerviewLatest = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewLatest == null) {
        break missingId;
      }

      id = R.id.recyclerview_trending;
      RecyclerView recyclerviewTrending = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewTrending == null) {
        break missingId;
      }

      id = R.id.recyclerview_users;
      RecyclerView recyclerviewUsers = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewUsers == null) {
        break missingId;
      }

      id = R.id.reload;
      TextView reload = ViewBindings.findChildViewById(rootView, id);
      if (reload == null) {
        break missingId;
      }

      id = R.id.search;
      TextView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.slider;
      SliderLayout slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.trending;
      TextView trending = ViewBindings.findChildViewById(rootView, id);
      if (trending == null) {
        break missingId;
      }

      id = R.id.view_all_categories;
      TextView viewAllCategories = ViewBindings.findChildViewById(rootView, id);
      if (viewAllCategories == null) {
        break missingId;
      }

      id = R.id.view_more_feeds;
      TextView viewMoreFeeds = ViewBindings.findChildViewById(rootView, id);
      if (viewMoreFeeds == null) {
        break missingId;
      }

      id = R.id.view_more_latest;
      TextView viewMoreLatest = ViewBindings.findChildViewById(rootView, id);
      if (viewMoreLatest == null) {
        break missingId;
      }

      id = R.id.view_more_trending;
      TextView viewMoreTrending = ViewBindings.findChildViewById(rootView, id);
      if (viewMoreTrending == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups succeeded.
      return new HomeFragmentBinding((RelativeLayout) rootView, adBanner, adBannerLayout, animationView, bannerContainer, categories, copy, editStatus, errorText, feeds, latest, loadingLayout, recyclerviewCategory, recyclerviewFeeds, recyclerviewLatest, recyclerviewTrending, recyclerviewUsers, reload, search, slider, status, trending, viewAllCategories, viewMoreFeeds, viewMoreLatest, viewMoreTrending);
    }
    // Reached only through a break; getResourceName gives the package-qualified name, such as
    // package:id/slider.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws the same exception type and message form as CategoriesLayoutBinding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
