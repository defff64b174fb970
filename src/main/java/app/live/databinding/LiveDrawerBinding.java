/*
 * Binds the drawer layout, which pairs a LiveDrawerViewPager with a LiveDrawerTabLayout under a
 * ConstraintLayout root. inflate creates the tree and passes it to bind, which looks up both views
 * and either returns the holder or throws naming the missing id.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.widget.LiveDrawerTabLayout;
import com.app.hero.ui.page.live.widget.LiveDrawerViewPager;

public final class LiveDrawerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found via android.R.id.content; the layout must use this custom pager class, or a subclass of
   * it, for the cast to succeed.
   */
  @NonNull
  public final LiveDrawerViewPager pager;

  @NonNull
  public final LiveDrawerTabLayout tabs;

  private LiveDrawerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LiveDrawerViewPager pager, @NonNull LiveDrawerTabLayout tabs) {
    this.rootView = rootView;
    this.pager = pager;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.live_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveDrawerBinding bind(@NonNull View rootView) {
    int id;
    // The pager is checked before the tabs, so if both are missing, the content id is the one
    // reported.
    missingId: {
      id = android.R.id.content;
      LiveDrawerViewPager pager = (LiveDrawerViewPager) ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      LiveDrawerTabLayout tabs = (LiveDrawerTabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException for any other root type.
      return new LiveDrawerBinding((ConstraintLayout) rootView, pager, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
