/*
 * Binds the live_cp_gift_panel_wrapper layout: a ConstraintLayout root holding one
 * FragmentContainerView found by the framework id custom. inflate builds and optionally attaches
 * the tree, then bind checks for that single child.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class LiveCpGiftPanelWrapperBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by android.R.id.custom, not by an app id, so the layout must declare that framework id.
   */
  @NonNull
  public final FragmentContainerView container;

  private LiveCpGiftPanelWrapperBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Attachment happens after inflation with attachToRoot false; a true attachToParent with a null
   * parent throws at addView before bind runs.
   */
  @NonNull
  public static LiveCpGiftPanelWrapperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_gift_panel_wrapper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpGiftPanelWrapperBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = android.R.id.custom;
      FragmentContainerView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      return new LiveCpGiftPanelWrapperBinding((ConstraintLayout) rootView, container);
    }
    // If custom is absent, id still holds it, so the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
