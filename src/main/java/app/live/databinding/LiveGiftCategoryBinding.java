/*
 * Binds the live_cp_gift_panel_category layout, whose root is a NestedScrollableHost holding an
 * empty-state text and a RecyclerView. It follows the same inflate-then-bind path as the other
 * bindings. bind looks up android.R.id.empty, then android.R.id.list, and throws a
 * NullPointerException naming whichever is missing first.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.widget.NestedScrollableHost;

public final class LiveGiftCategoryBinding implements ViewBinding {
  @NonNull
  private final NestedScrollableHost rootView;

  @NonNull
  public final AppCompatTextView emptyText;

  @NonNull
  public final RecyclerView recyclerView;

  private LiveGiftCategoryBinding(@NonNull NestedScrollableHost rootView,
      @NonNull AppCompatTextView emptyText, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.recyclerView = recyclerView;
  }

  /**
   * getRoot narrows the ViewBinding return type to NestedScrollableHost, so callers can use that
   * class without a cast.
   */
  @Override
  @NonNull
  public NestedScrollableHost getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveGiftCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_gift_panel_category, parent, false);
    // With attachToParent true, parent must be non-null; the @Nullable annotation holds only for
    // the false case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveGiftCategoryBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up; it names the view that is missing.
    int id;
    missingId: {
      id = android.R.id.empty;
      AppCompatTextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = android.R.id.list;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollableHost; a different root class
      // throws ClassCastException even when both children were found.
      return new LiveGiftCategoryBinding((NestedScrollableHost) rootView, emptyText, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
