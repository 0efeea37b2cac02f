package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renlerel.dpstatus.R;

/**
 * Holds the views of search_layout, shared by SearchFragment (DPs) and SearchFragment2 (statuses):
 * search box, keyword strip and move-to-top button. The result list and its swipe layout are looked
 * up by id in the fragments.
 */
public final class SearchLayoutBinding {
  private final LinearLayout rootView;

  public final RecyclerView keywordList;

  public final FloatingActionButton moveToTop;

  public final EditText searchEdit;

  private SearchLayoutBinding(LinearLayout rootView, RecyclerView keywordList,
      FloatingActionButton moveToTop, EditText searchEdit) {
    this.rootView = rootView;
    this.keywordList = keywordList;
    this.moveToTop = moveToTop;
    this.searchEdit = searchEdit;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SearchLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SearchLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SearchLayoutBinding bind(View rootView) {
    // The first required child view that cannot be found is reported by its resource name.
    int id;
    missingId: {
      id = R.id.keyword_list;
      RecyclerView keywordList = ViewBindings.findChildViewById(rootView, id);
      if (keywordList == null) {
        break missingId;
      }

      id = R.id.movetotop;
      FloatingActionButton moveToTop = ViewBindings.findChildViewById(rootView, id);
      if (moveToTop == null) {
        break missingId;
      }

      id = R.id.search_edit;
      EditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      return new SearchLayoutBinding((LinearLayout) rootView, keywordList, moveToTop, searchEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
