/*
 * Binds one row of the live_drawer_priority_item layout: two guidelines, an SVGA avatar, honor and
 * level icons, and a user name, all under a ConstraintLayout. inflate builds the row and hands it
 * to bind. bind resolves six IDs in field order and either returns a binding with every field set
 * or throws a NullPointerException naming the first missing ID.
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

public final class LivePriorityItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Guideline only positions other views and draws nothing; keeping a reference lets code move
   * it at runtime, for example through ConstraintLayout params.
   */
  @NonNull
  public final Guideline guideLine1;

  @NonNull
  public final Guideline guideLine2;

  @NonNull
  public final SVGAImageView userAvatar;

  @NonNull
  public final AppCompatImageView userHonor;

  @NonNull
  public final AppCompatImageView userLevel;

  @NonNull
  public final AppCompatTextView userName;

  private LivePriorityItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideLine1, @NonNull Guideline guideLine2,
      @NonNull SVGAImageView userAvatar, @NonNull AppCompatImageView userHonor,
      @NonNull AppCompatImageView userLevel, @NonNull AppCompatTextView userName) {
    this.rootView = rootView;
    this.guideLine1 = guideLine1;
    this.guideLine2 = guideLine2;
    this.userAvatar = userAvatar;
    this.userHonor = userHonor;
    this.userLevel = userLevel;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LivePriorityItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the row root instead of parent; the row is attached only by
    // the addView below, and only when asked.
    View root = inflater.inflate(R.layout.live_drawer_priority_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LivePriorityItemBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up; it names the view that is missing.
    int id;
    missingId: {
      id = R.id.guide_line1;
      // guide_line1 and guide_line2 are the same app-wide R IDs that the song row uses, so one
      // constant resolves the matching guideline in each layout.
      Guideline guideLine1 = ViewBindings.findChildViewById(rootView, id);
      if (guideLine1 == null) {
        break missingId;
      }

      id = R.id.guide_line2;
      Guideline guideLine2 = ViewBindings.findChildViewById(rootView, id);
      if (guideLine2 == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      SVGAImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_honor;
      // The honor icon is the one view here that the chat row lacks; the avatar, level and name
      // use the same IDs as the chat row.
      AppCompatImageView userHonor = ViewBindings.findChildViewById(rootView, id);
      if (userHonor == null) {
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

      return new LivePriorityItemBinding((ConstraintLayout) rootView, guideLine1, guideLine2,
          userAvatar, userHonor, userLevel, userName);
    }
    // Reached only after a break, so id holds exactly the ID whose lookup returned null, e.g.
    // R.id.user_honor when only that icon is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
