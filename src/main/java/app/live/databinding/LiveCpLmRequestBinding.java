/*
 * Gives typed access to five children of the live_cp_lm_request layout: two MaterialButtons, two
 * image views and a text view. inflate creates the views and passes the root to bind. bind looks
 * up each child by id, stops at the first one not found and throws a NullPointerException carrying
 * its resource name; otherwise it builds the binding. The buttons use platform ids while the other
 * three use app ids, so the layout has to declare ids from both sets.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.google.android.material.button.MaterialButton;

public final class LiveCpLmRequestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton positiveButton;

  @NonNull
  public final MaterialButton negativeButton;

  @NonNull
  public final AppCompatImageView avatar;

  @NonNull
  public final AppCompatImageView level;

  @NonNull
  public final AppCompatTextView name;

  /**
   * Only bind calls this, after all five lookups have returned non-null views.
   */
  private LiveCpLmRequestBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton positiveButton, @NonNull MaterialButton negativeButton,
      @NonNull AppCompatImageView avatar, @NonNull AppCompatImageView level,
      @NonNull AppCompatTextView name) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.avatar = avatar;
    this.level = level;
    this.name = name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpLmRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit addView below, so bind gets the layout's root even when
    // attachToParent is true. In that case parent must be non-null.
    View root = inflater.inflate(R.layout.live_cp_lm_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpLmRequestBinding bind(@NonNull View rootView) {
    // Resolve each required child; the first missing one breaks out with its id.
    int id;
    // Checks run in the order shown. If only user_name is absent, the four earlier lookups
    // succeed, and the exception message names user_name.
    missingId: {
      id = android.R.id.button1;
      MaterialButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = android.R.id.button2;
      MaterialButton negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      AppCompatImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.user_level;
      AppCompatImageView level = ViewBindings.findChildViewById(rootView, id);
      if (level == null) {
        break missingId;
      }

      id = R.id.user_name;
      AppCompatTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new LiveCpLmRequestBinding((ConstraintLayout) rootView, positiveButton,
          negativeButton, avatar, level, name);
    }
    // The id left over from the failed lookup resolves to a name such as android:id/button2 for a
    // platform id, or to a name ending in id/user_level for an app id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
