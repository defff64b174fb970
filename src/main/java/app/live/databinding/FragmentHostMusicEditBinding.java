/*
 * Wraps the fragment_host_music_edit layout, which needs only a ViewPager2 and a
 * LiveDrawerTabLayout under a ConstraintLayout root. inflate builds the layout and calls bind.
 * bind finds both children by framework ids and passes them to the private constructor, throwing a
 * NullPointerException that names the first one missing.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.widget.LiveDrawerTabLayout;

public final class FragmentHostMusicEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LiveDrawerTabLayout drawerTabLayout;

  @NonNull
  public final ViewPager2 pager;

  private FragmentHostMusicEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull LiveDrawerTabLayout drawerTabLayout, @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.drawerTabLayout = drawerTabLayout;
    this.pager = pager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostMusicEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach, so bind always receives this layout's root rather than
    // parent. Attaching is done afterwards by addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_host_music_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostMusicEditBinding bind(@NonNull View rootView) {
    // Resolve each required child; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The pager is looked up before the tabs, so if both are missing, the message names
      // android:id/content rather than android:id/tabs.
      id = android.R.id.content;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      LiveDrawerTabLayout drawerTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerTabLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout's root is a ConstraintLayout.
      return new FragmentHostMusicEditBinding((ConstraintLayout) rootView, drawerTabLayout, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
