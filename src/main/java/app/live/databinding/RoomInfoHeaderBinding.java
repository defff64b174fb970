/*
 * Binds an existing view tree to a close button, a guideline, a Layer helper and the room icon, id
 * and name views. The root is kept as a plain View, so any root type is accepted and bind does no
 * cast. Only bind is offered: the caller passes a tree that is already inflated, and bind resolves
 * the six children in order and throws naming the first missing id.
 */
package app.live.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class RoomInfoHeaderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatImageView roomIcon;

  @NonNull
  public final AppCompatTextView roomId;

  /**
   * A ConstraintLayout Layer helper, which groups referenced views so they can be transformed or
   * given a background together.
   */
  @NonNull
  public final Layer roomInfo;

  @NonNull
  public final AppCompatTextView roomName;

  private RoomInfoHeaderBinding(@NonNull View rootView, @NonNull AppCompatImageView closeButton,
      @NonNull Guideline guideline, @NonNull AppCompatImageView roomIcon,
      @NonNull AppCompatTextView roomId, @NonNull Layer roomInfo,
      @NonNull AppCompatTextView roomName) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.guideline = guideline;
    this.roomIcon = roomIcon;
    this.roomId = roomId;
    this.roomInfo = roomInfo;
    this.roomName = roomName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RoomInfoHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // closeButton comes from the framework id android.R.id.closeButton, while the other five
      // children use app ids.
      id = android.R.id.closeButton;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.guide_line;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.roomIcon;
      AppCompatImageView roomIcon = ViewBindings.findChildViewById(rootView, id);
      if (roomIcon == null) {
        break missingId;
      }

      id = R.id.roomId;
      AppCompatTextView roomId = ViewBindings.findChildViewById(rootView, id);
      if (roomId == null) {
        break missingId;
      }

      id = R.id.roomInfo;
      Layer roomInfo = ViewBindings.findChildViewById(rootView, id);
      if (roomInfo == null) {
        break missingId;
      }

      id = R.id.roomName;
      AppCompatTextView roomName = ViewBindings.findChildViewById(rootView, id);
      if (roomName == null) {
        break missingId;
      }

      // rootView is passed without a cast, so unlike the other bindings this step cannot throw
      // once all children exist.
      return new RoomInfoHeaderBinding(rootView, closeButton, guideline, roomIcon, roomId, roomInfo,
          roomName);
    }
    // Example: with roomIcon present but roomId absent, id holds R.id.roomId and its resource name
    // ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
