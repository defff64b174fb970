/*
 * Binds the live_cp_live_tuning layout, which has no children bound by id: bind only checks and
 * casts the root, so the binding exposes nothing beyond getRoot.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.app.hero.ui.R;

public final class LiveCpLiveTuningBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LiveCpLiveTuningBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpLiveTuningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_live_tuning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The null check makes a null root fail with the message rootView; a non-null root that is not a
   * LinearLayout fails at the cast with ClassCastException.
   */
  @NonNull
  public static LiveCpLiveTuningBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LiveCpLiveTuningBinding((LinearLayout) rootView);
  }
}
