/*
 * Binds the room-user preview bar, made of an avatar list, song and user counts, a Layer and a
 * Group, to an existing view tree. Unlike the other bindings, this class has no inflate method:
 * callers supply the root to bind. bind resolves five ids in order and either returns the holder
 * or throws naming the first missing id.
 */
package app.live.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.Group;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.app.hero.ui.live.list.AvatarRecyclerView;

public final class RoomUserPreviewBinding implements ViewBinding {
  /**
   * Typed as plain View, with no cast, so bind accepts any root type; lookups still search only
   * its children, so a root that is not a ViewGroup makes the first lookup fail.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AvatarRecyclerView roomUser;

  @NonNull
  public final AppCompatTextView songCount;

  @NonNull
  public final AppCompatTextView userCount;

  /**
   * Layer and Group are both ConstraintLayout helpers that act on other views; userPreviewBar and
   * userPreviewBarGroup are kept separate because their ids differ.
   */
  @NonNull
  public final Layer userPreviewBar;

  @NonNull
  public final Group userPreviewBarGroup;

  private RoomUserPreviewBinding(@NonNull View rootView,
      @NonNull AvatarRecyclerView roomUser, @NonNull AppCompatTextView songCount,
      @NonNull AppCompatTextView userCount, @NonNull Layer userPreviewBar,
      @NonNull Group userPreviewBarGroup) {
    this.rootView = rootView;
    this.roomUser = roomUser;
    this.songCount = songCount;
    this.userCount = userCount;
    this.userPreviewBar = userPreviewBar;
    this.userPreviewBarGroup = userPreviewBarGroup;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Callers must pass a root that already contains all five ids; there is no inflate path here to
   * create one.
   */
  @NonNull
  public static RoomUserPreviewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it naming the missing view. For example, if
    // song_count is missing, the exception names song_count and user_count is never searched.
    missingId: {
      id = R.id.room_user;
      AvatarRecyclerView roomUser = (AvatarRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (roomUser == null) {
        break missingId;
      }

      id = R.id.song_count;
      AppCompatTextView songCount = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (songCount == null) {
        break missingId;
      }

      id = R.id.user_count;
      AppCompatTextView userCount = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (userCount == null) {
        break missingId;
      }

      id = R.id.user_preview_bar;
      Layer userPreviewBar = (Layer) ViewBindings.findChildViewById(rootView, id);
      if (userPreviewBar == null) {
        break missingId;
      }

      id = R.id.user_preview_bar_group;
      Group userPreviewBarGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (userPreviewBarGroup == null) {
        break missingId;
      }

      // rootView is stored as received, so getRoot returns exactly the view the caller passed in.
      return new RoomUserPreviewBinding(rootView, roomUser, songCount, userCount, userPreviewBar,
          userPreviewBarGroup);
    }
    // Converts the recorded id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
