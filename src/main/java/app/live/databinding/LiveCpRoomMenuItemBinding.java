/*
 * Binds the live_cp_room_menu_item layout, whose root is itself an AppCompatButton and which has
 * no children to look up. inflate builds the view, and bind only null-checks and wraps it.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.app.hero.ui.R;

public final class LiveCpRoomMenuItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatButton rootView;

  private LiveCpRoomMenuItemBinding(@NonNull AppCompatButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatButton getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpRoomMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_room_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpRoomMenuItemBinding bind(@NonNull View rootView) {
    // With no child lookup to fail first, this check is the only guard on the argument. A root of
    // any other class throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LiveCpRoomMenuItemBinding((AppCompatButton) rootView);
  }
}
