/*
 * Binds one row of the drawer's vehicle list: an animated avatar, a level image, a name and a
 * vehicle image, positioned by two guidelines. inflate creates the tree and passes it to bind.
 * bind resolves six ids in order, casts each result, and returns the holder or throws naming the
 * first missing id.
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
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.opensource.svgaplayer.SVGAImageView;

public final class LiveDrawerCarItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * guide_line1 and guide_line2 are both Guideline, so swapping them in the layout would swap
   * these fields without any error.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  /**
   * SVGAImageView allows the avatar to play an SVGA animation.
   */
  @NonNull
  public final SVGAImageView userAvatar;

  @NonNull
  public final AppCompatImageView userLevel;

  @NonNull
  public final AppCompatTextView userName;

  /**
   * userLevel and userVehicle are both AppCompatImageView and are told apart only by the ids
   * user_level and user_vehicle.
   */
  @NonNull
  public final AppCompatImageView userVehicle;

  private LiveDrawerCarItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline1, @NonNull Guideline guideline2,
      @NonNull SVGAImageView userAvatar, @NonNull AppCompatImageView userLevel,
      @NonNull AppCompatTextView userName, @NonNull AppCompatImageView userVehicle) {
    this.rootView = rootView;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.userAvatar = userAvatar;
    this.userLevel = userLevel;
    this.userName = userName;
    this.userVehicle = userVehicle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveDrawerCarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and then added through addView when attachToParent is true,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.live_drawer_car_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveDrawerCarItemBinding bind(@NonNull View rootView) {
    int id;
    // Assigning id before each lookup means a break reports the first missing view. For example,
    // if user_name is absent, user_vehicle is never searched and the message names user_name.
    missingId: {
      id = R.id.guide_line1;
      Guideline guideline1 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guide_line2;
      Guideline guideline2 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      SVGAImageView userAvatar = (SVGAImageView) ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_level;
      AppCompatImageView userLevel = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (userLevel == null) {
        break missingId;
      }

      id = R.id.user_name;
      AppCompatTextView userName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_vehicle;
      AppCompatImageView userVehicle = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (userVehicle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type throws ClassCastException here.
      return new LiveDrawerCarItemBinding((ConstraintLayout) rootView, guideline1, guideline2,
          userAvatar, userLevel, userName, userVehicle);
    }
    // The message uses the resource name of the recorded id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
