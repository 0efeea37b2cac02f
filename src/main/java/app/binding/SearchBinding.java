/*
 * Binds the activity_search layout: a LinearLayout root plus four required children, a
 * RelativeLayout, an ImageView, a ViewPager and a TabLayout. inflate builds the tree, optionally
 * attaches it and then calls bind. bind resolves the children by id in order and returns an
 * immutable binding, or throws naming the first id that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.renlerel.dpstatus.R;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

public final class SearchBinding {
  private final LinearLayout rootView;

  public final RelativeLayout adViewContainer;

  public final ImageView back;

  public final ViewPager pager;

  public final TabLayout tabLayout;

  private SearchBinding(LinearLayout rootView,
      RelativeLayout adViewContainer, ImageView back, ViewPager pager,
      TabLayout tabLayout) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.back = back;
    this.pager = pager;
    this.tabLayout = tabLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SearchBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SearchBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root; attaching, if requested,
    // happens after inflation.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    // A true flag needs a non-null parent, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SearchBinding bind(View rootView) {
    // The first required child view that cannot be found is reported by its resource name.
    int id;
    // Lookups stop at the first null. With both back and tab_layout missing, only back is
    // reported.
    missingId: {
      id = R.id.adViewContainer;
      RelativeLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.pager;
      // The assignment casts to ViewPager, so a view at this id that is not a ViewPager throws
      // ClassCastException instead of the missing-id error.
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another root type fails this cast even though all four
      // children were found.
      return new SearchBinding((LinearLayout) rootView, adViewContainer, back, pager, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
