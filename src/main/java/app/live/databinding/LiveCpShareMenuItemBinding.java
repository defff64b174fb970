/*
 * Binds one share menu item: an ImageFilterView icon and a title text view inside a
 * ConstraintLayout root. bind looks up the icon first and then the title, and throws naming
 * whichever one is missing first.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class LiveCpShareMenuItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * ImageFilterView comes from ConstraintLayout's utils package. The view under android.R.id.icon
   * must be that class or a subclass.
   */
  @NonNull
  public final ImageFilterView icon;

  @NonNull
  public final AppCompatTextView title;

  private LiveCpShareMenuItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageFilterView icon, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpShareMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the item root. Attaching afterwards requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.live_cp_share_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpShareMenuItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = android.R.id.icon;
      ImageFilterView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = android.R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast happens only after both lookups have succeeded.
      return new LiveCpShareMenuItemBinding((ConstraintLayout) rootView, icon, title);
    }
    // Example: an item layout missing both views reports only android:id/icon, because the search
    // stops at the first miss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
