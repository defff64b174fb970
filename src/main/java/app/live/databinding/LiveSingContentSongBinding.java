/*
 * Binds the live_sing_content_song layout: a ConstraintLayout root with a Barrier, a Guideline, a
 * RecyclerView, a LiveLyricView, a StageBackground, an SVGA avatar, a level image and a name text.
 * inflate builds the views and passes the root to bind. bind looks up all eight children in a
 * fixed order and constructs the binding only if every one is present; otherwise it throws a
 * NullPointerException naming the first id missing.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.decorate.StageBackground;
import com.app.hero.ui.page.live.utils.LiveLyricView;
import com.opensource.svgaplayer.SVGAImageView;

public final class LiveSingContentSongBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The Barrier and Guideline are ConstraintLayout helper views. They are required like the
   * visible views, so removing either from the layout makes bind throw.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Guideline guideline;

  /**
   * Typed as SVGAImageView, unlike the AppCompatImageView found under the same user_avatar id in
   * other bindings. Each binding expects the view type its own layout declares.
   */
  @NonNull
  public final SVGAImageView avatar;

  @NonNull
  public final AppCompatImageView level;

  @NonNull
  public final AppCompatTextView name;

  @NonNull
  public final LiveLyricView lyricView;

  @NonNull
  public final RecyclerView userList;

  @NonNull
  public final StageBackground stageBackground;

  /**
   * Parameters follow the lookup order in bind rather than the field declaration order, so a new
   * argument must be inserted in both places consistently.
   */
  private LiveSingContentSongBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull Guideline guideline, @NonNull RecyclerView userList,
      @NonNull LiveLyricView lyricView, @NonNull StageBackground stageBackground,
      @NonNull SVGAImageView avatar, @NonNull AppCompatImageView level,
      @NonNull AppCompatTextView name) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.guideline = guideline;
    this.userList = userList;
    this.lyricView = lyricView;
    this.stageBackground = stageBackground;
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
  public static LiveSingContentSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Left unattached so that bind sees the layout's own root. A true attachToParent then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.live_sing_content_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSingContentSongBinding bind(@NonNull View rootView) {
    // Resolve each required child; the first missing one breaks out with its id.
    int id;
    // Lookups start with the helpers and follow the order below. If stage_background and user_name
    // are both missing, the exception names stage_background, because it is checked first.
    missingId: {
      id = R.id.barrier1;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.guide_line1;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.lm_user;
      RecyclerView userList = ViewBindings.findChildViewById(rootView, id);
      if (userList == null) {
        break missingId;
      }

      id = R.id.lyric;
      LiveLyricView lyricView = ViewBindings.findChildViewById(rootView, id);
      if (lyricView == null) {
        break missingId;
      }

      id = R.id.stage_background;
      StageBackground stageBackground = ViewBindings.findChildViewById(rootView, id);
      if (stageBackground == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      SVGAImageView avatar = ViewBindings.findChildViewById(rootView, id);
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

      // A root of any type other than ConstraintLayout throws ClassCastException here, after all
      // eight lookups have succeeded.
      return new LiveSingContentSongBinding((ConstraintLayout) rootView, barrier, guideline,
          userList, lyricView, stageBackground, avatar, level, name);
    }
    // These ids belong to the app's R, so the reported name ends in the id entry, for example
    // id/lm_user when the user list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
