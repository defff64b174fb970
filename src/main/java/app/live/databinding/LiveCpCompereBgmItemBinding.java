/*
 * Binds the views of the live_cp_compere_bgm_item layout to typed fields so callers can reach them
 * without repeated lookups. inflate builds the view tree and passes it to bind. bind resolves six
 * ids in a fixed order, casts each result to its widget type, and then either builds the holder or
 * throws, naming the first id it could not find. The field references cannot change once the
 * constructor has set them.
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
import androidx.constraintlayout.widget.Group;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class LiveCpCompereBgmItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group group;

  @NonNull
  public final View icon;

  @NonNull
  public final AppCompatImageView songWave;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView subtitle;

  @NonNull
  public final AppCompatTextView header;

  /**
   * Private, so instances come only from bind, which has already checked every reference for null
   * before calling this.
   */
  private LiveCpCompereBgmItemBinding(@NonNull ConstraintLayout rootView, @NonNull Group group,
      @NonNull View icon, @NonNull AppCompatImageView songWave,
      @NonNull AppCompatTextView title, @NonNull AppCompatTextView subtitle,
      @NonNull AppCompatTextView header) {
    this.rootView = rootView;
    this.group = group;
    this.icon = icon;
    this.songWave = songWave;
    this.title = title;
    this.subtitle = subtitle;
    this.header = header;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpCompereBgmItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent only supplies
    // layout parameters; the explicit addView below then attaches the view. Passing attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.live_cp_compere_bgm_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpCompereBgmItemBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each step assigns id before its lookup, so a break leaves id holding the
    // first missing view. For example, if group1 is found but android.R.id.icon is not, the
    // exception names the icon id and the later ids are never looked up.
    missingId: {
      id = R.id.group1;
      Group group = (Group) ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      // This mixes framework ids from android.R with app ids, so the layout must declare icon,
      // text1, text2 and title under the android: namespace for them to be found.
      id = android.R.id.icon;
      View icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.song_wave;
      AppCompatImageView songWave = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (songWave == null) {
        break missingId;
      }

      id = android.R.id.text1;
      AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = android.R.id.text2;
      AppCompatTextView subtitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = android.R.id.title;
      AppCompatTextView header = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a ConstraintLayout, as
      // does any child cast whose widget type differs.
      return new LiveCpCompereBgmItemBinding((ConstraintLayout) rootView, group, icon, songWave,
          title, subtitle, header);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
