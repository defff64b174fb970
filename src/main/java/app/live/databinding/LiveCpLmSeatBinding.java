/*
 * Binds the live_cp_lm_seat layout: one MaterialButton, a title text, an avatar image and a mute
 * image under a ConstraintLayout root. inflate builds the views and defers to bind. bind fetches
 * the four children in a fixed order and constructs the binding only when all are present;
 * otherwise it throws a NullPointerException naming the first missing id.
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

public final class LiveCpLmSeatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatImageView avatar;

  @NonNull
  public final AppCompatImageView muteIcon;

  /**
   * Reached only from bind with four non-null views, so every public field is safe to dereference
   * afterwards.
   */
  private LiveCpLmSeatBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton primaryButton, @NonNull AppCompatTextView titleText,
      @NonNull AppCompatImageView avatar, @NonNull AppCompatImageView muteIcon) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.titleText = titleText;
    this.avatar = avatar;
    this.muteIcon = muteIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpLmSeatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind receives its own root. A true attachToParent
    // then calls addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.live_cp_lm_seat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpLmSeatBinding bind(@NonNull View rootView) {
    // Resolve each required child; the first missing one breaks out with its id.
    int id;
    // A break jumps straight to the error lines with id still set. For example, if both the avatar
    // and the mute icon are missing, the message names user_avatar, because it is looked up first.
    missingId: {
      id = android.R.id.button1;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = android.R.id.text1;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      AppCompatImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.user_mute;
      AppCompatImageView muteIcon = ViewBindings.findChildViewById(rootView, id);
      if (muteIcon == null) {
        break missingId;
      }

      // Casting to ConstraintLayout throws ClassCastException for any other root type.
      return new LiveCpLmSeatBinding((ConstraintLayout) rootView, primaryButton, titleText, avatar,
          muteIcon);
    }
    // The title text uses the platform id text1, so its absence is reported as android:id/text1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
