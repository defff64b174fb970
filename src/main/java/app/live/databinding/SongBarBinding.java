/*
 * Wraps a song bar view and exposes a guideline, the song name and time texts, and a wave image.
 * Only bind is offered. It looks each child up by app id under the given root and keeps the root
 * as a plain View. If a child is missing, it throws a NullPointerException with the resource name
 * of the first one.
 */
package app.live.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class SongBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatTextView songName;

  @NonNull
  public final AppCompatTextView songTime;

  @NonNull
  public final AppCompatImageView songWave;

  private SongBarBinding(@NonNull View rootView, @NonNull Guideline guideline,
      @NonNull AppCompatTextView songName, @NonNull AppCompatTextView songTime,
      @NonNull AppCompatImageView songWave) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.songName = songName;
    this.songTime = songTime;
    this.songWave = songWave;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SongBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.guide_line2;
      // The Guideline is looked up like the visible views, so a tree without guide_line2 fails
      // binding even when all three song views exist.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.song_name;
      AppCompatTextView songName = ViewBindings.findChildViewById(rootView, id);
      if (songName == null) {
        break missingId;
      }

      id = R.id.song_time;
      AppCompatTextView songTime = ViewBindings.findChildViewById(rootView, id);
      if (songTime == null) {
        break missingId;
      }

      id = R.id.song_wave;
      // As with the other lookups, a view with the song_wave id that is not an AppCompatImageView
      // fails the cast on assignment rather than returning null.
      AppCompatImageView songWave = ViewBindings.findChildViewById(rootView, id);
      if (songWave == null) {
        break missingId;
      }

      return new SongBarBinding(rootView, guideline, songName, songTime, songWave);
    }
    // Reached only through a break, with id set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
