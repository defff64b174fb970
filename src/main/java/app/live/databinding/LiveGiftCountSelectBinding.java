/*
 * Binds the live_cp_gift_panel_count_select layout: a ShapeableBlurView background and a
 * LinearLayoutCompat content container, both under a ConstraintLayout root. The one-argument
 * inflate returns a detached root, and the three-argument form may also add it to parent. Both
 * hand the tree to bind, which needs both children and otherwise throws a NullPointerException
 * naming the background or content ID.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.widget.ShapeableBlurView;

public final class LiveGiftCountSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableBlurView blurBackground;

  @NonNull
  public final LinearLayoutCompat contentLayout;

  private LiveGiftCountSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableBlurView blurBackground, @NonNull LinearLayoutCompat contentLayout) {
    this.rootView = rootView;
    this.blurBackground = blurBackground;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveGiftCountSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false); calling the other overload with true and no parent
    // would hit a NullPointerException on addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveGiftCountSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_gift_panel_count_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveGiftCountSelectBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up; it names the view that is missing.
    int id;
    missingId: {
      id = android.R.id.background;
      // background is looked up first, so when both children are missing the error names only the
      // background ID.
      ShapeableBlurView blurBackground = ViewBindings.findChildViewById(rootView, id);
      if (blurBackground == null) {
        break missingId;
      }

      id = android.R.id.content;
      LinearLayoutCompat contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The fields are final and set once here, so the binding keeps these exact views for its
      // whole lifetime.
      return new LiveGiftCountSelectBinding((ConstraintLayout) rootView, blurBackground,
          contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
