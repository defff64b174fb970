/*
 * Binds the live_drawer_user_item layout, rooted at a ConstraintLayout, to a guideline, an
 * SVGA-capable avatar view, a level image and three text views. inflate creates the tree, attaches
 * it to parent only when asked, then calls bind. bind finds each child by id in the order
 * guide_line1, song_name, user_avatar, user_level, user_name, user_role and throws on the first
 * missing one. The binding holds final references, so one instance serves one inflated tree.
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

public final class LiveDrawerUserItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by guide_line1; RoomInfoHeaderBinding uses a separate id, guide_line.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatTextView songName;

  /**
   * An SVGAImageView from the svgaplayer library, so the layout must declare that class under
   * user_avatar or the assignment cast fails.
   */
  @NonNull
  public final SVGAImageView userAvatar;

  @NonNull
  public final AppCompatImageView userLevel;

  @NonNull
  public final AppCompatTextView userName;

  @NonNull
  public final AppCompatTextView userRole;

  private LiveDrawerUserItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull AppCompatTextView songName,
      @NonNull SVGAImageView userAvatar, @NonNull AppCompatImageView userLevel,
      @NonNull AppCompatTextView userName, @NonNull AppCompatTextView userRole) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.songName = songName;
    this.userAvatar = userAvatar;
    this.userLevel = userLevel;
    this.userName = userName;
    this.userRole = userRole;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflation always uses attachToRoot false so that the returned root is this item's
   * ConstraintLayout; attachment, when requested, is a separate addView on a parent that must then
   * be non-null.
   */
  @NonNull
  public static LiveDrawerUserItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_drawer_user_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveDrawerUserItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.guide_line1;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.song_name;
      AppCompatTextView songName = ViewBindings.findChildViewById(rootView, id);
      if (songName == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      SVGAImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_level;
      AppCompatImageView userLevel = ViewBindings.findChildViewById(rootView, id);
      if (userLevel == null) {
        break missingId;
      }

      id = R.id.user_name;
      AppCompatTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_role;
      AppCompatTextView userRole = ViewBindings.findChildViewById(rootView, id);
      if (userRole == null) {
        break missingId;
      }

      // Reached only after all six children were found; casting the root last means a wrong root
      // type surfaces as ClassCastException, not as the missing-view message.
      return new LiveDrawerUserItemBinding((ConstraintLayout) rootView, guideline, songName,
          userAvatar, userLevel, userName, userRole);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
