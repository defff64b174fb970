/*
 * Binds one song row of the live_drawer_song_item layout, the largest binding here with thirteen
 * child views. These are two guidelines, an index text, an offline tag and a youtube_tag icon, an
 * honor button, mic and wave icons, the song name, and the singer's SVGA avatar, level, name and
 * role. inflate builds the row and passes it to bind. bind checks all thirteen IDs in a fixed
 * order and either builds the binding or throws a NullPointerException naming the first missing
 * ID. Every ID here comes from the app's R, not the framework.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.opensource.svgaplayer.SVGAImageView;

public final class LiveSongItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideLine1;

  @NonNull
  public final Guideline guideLine2;

  @NonNull
  public final AppCompatTextView index;

  @NonNull
  public final AppCompatTextView offlineTag;

  /**
   * songHonor is an AppCompatButton, unlike the honor icon in the priority row, so it is clickable
   * by default and can show text.
   */
  @NonNull
  public final AppCompatButton songHonor;

  @NonNull
  public final AppCompatImageView songMic;

  @NonNull
  public final AppCompatTextView songName;

  @NonNull
  public final AppCompatImageView songWave;

  @NonNull
  public final SVGAImageView userAvatar;

  @NonNull
  public final AppCompatImageView userLevel;

  @NonNull
  public final AppCompatTextView userName;

  @NonNull
  public final AppCompatTextView userRole;

  @NonNull
  public final AppCompatImageView youtubeTag;

  /**
   * Arguments arrive in the same order bind finds the views. Five parameters are AppCompatTextView
   * and four are AppCompatImageView, so swapping two of the same type still compiles but puts the
   * wrong view in a field.
   */
  private LiveSongItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideLine1, @NonNull Guideline guideLine2,
      @NonNull AppCompatTextView index, @NonNull AppCompatTextView offlineTag,
      @NonNull AppCompatButton songHonor, @NonNull AppCompatImageView songMic,
      @NonNull AppCompatTextView songName, @NonNull AppCompatImageView songWave,
      @NonNull SVGAImageView userAvatar, @NonNull AppCompatImageView userLevel,
      @NonNull AppCompatTextView userName, @NonNull AppCompatTextView userRole,
      @NonNull AppCompatImageView youtubeTag) {
    this.rootView = rootView;
    this.guideLine1 = guideLine1;
    this.guideLine2 = guideLine2;
    this.index = index;
    this.offlineTag = offlineTag;
    this.songHonor = songHonor;
    this.songMic = songMic;
    this.songName = songName;
    this.songWave = songWave;
    this.userAvatar = userAvatar;
    this.userLevel = userLevel;
    this.userName = userName;
    this.userRole = userRole;
    this.youtubeTag = youtubeTag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSongItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the row root instead of parent, and that root is what bind must
    // search and cast.
    View root = inflater.inflate(R.layout.live_drawer_song_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSongItemBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up; it names the view that is missing.
    int id;
    missingId: {
      // Lookups run in alphabetical order of the ID names, from guide_line1 to youtube_tag, so
      // when several views are missing the error names the earliest one in that order.
      id = R.id.guide_line1;
      Guideline guideLine1 = ViewBindings.findChildViewById(rootView, id);
      if (guideLine1 == null) {
        break missingId;
      }

      id = R.id.guide_line2;
      Guideline guideLine2 = ViewBindings.findChildViewById(rootView, id);
      if (guideLine2 == null) {
        break missingId;
      }

      id = R.id.index;
      AppCompatTextView index = ViewBindings.findChildViewById(rootView, id);
      if (index == null) {
        break missingId;
      }

      id = R.id.offline_tag;
      AppCompatTextView offlineTag = ViewBindings.findChildViewById(rootView, id);
      if (offlineTag == null) {
        break missingId;
      }

      id = R.id.song_honor;
      AppCompatButton songHonor = ViewBindings.findChildViewById(rootView, id);
      if (songHonor == null) {
        break missingId;
      }

      id = R.id.song_mic;
      AppCompatImageView songMic = ViewBindings.findChildViewById(rootView, id);
      if (songMic == null) {
        break missingId;
      }

      id = R.id.song_name;
      AppCompatTextView songName = ViewBindings.findChildViewById(rootView, id);
      if (songName == null) {
        break missingId;
      }

      id = R.id.song_wave;
      AppCompatImageView songWave = ViewBindings.findChildViewById(rootView, id);
      if (songWave == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      // The avatar must be an SVGAImageView in the layout; a plain ImageView with this ID fails
      // with a ClassCastException at this assignment rather than with the missing-view error.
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

      id = R.id.youtube_tag;
      AppCompatImageView youtubeTag = ViewBindings.findChildViewById(rootView, id);
      if (youtubeTag == null) {
        break missingId;
      }

      // Reaching this line means all thirteen lookups returned non-null, which is what the
      // @NonNull annotations on every field rely on.
      return new LiveSongItemBinding((ConstraintLayout) rootView, guideLine1, guideLine2, index,
          offlineTag, songHonor, songMic, songName, songWave, userAvatar, userLevel, userName,
          userRole, youtubeTag);
    }
    // For a layout that lacks only youtube_tag, the twelve earlier lookups succeed, and this
    // message names youtube_tag, the last ID tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
