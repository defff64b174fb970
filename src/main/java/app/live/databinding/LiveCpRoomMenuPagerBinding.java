/*
 * Binds the live_cp_room_menu_pager layout, whose root is a RecyclerView with no child views to
 * look up. inflate passes the inflated root to bind, which checks it for null and casts it.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.app.hero.ui.R;

public final class LiveCpRoomMenuPagerBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  private LiveCpRoomMenuPagerBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpRoomMenuPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the RecyclerView itself, which the cast in bind
    // relies on. Attaching afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.live_cp_room_menu_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpRoomMenuPagerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LiveCpRoomMenuPagerBinding((RecyclerView) rootView);
  }
}
