/*
 * Holds typed references to the six child views of one chat row in the live_drawer_chat_item
 * layout: message text, title, animated avatar, level icon, name and role. inflate creates the row
 * and delegates to bind. bind resolves each ID in turn and returns a fully populated binding, or
 * throws a NullPointerException naming the first ID it could not find. Fields are final and set
 * only through bind, so a binding never changes which views it refers to.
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
import com.app.hero.ui.page.live.widget.LiveTextView;
import com.opensource.svgaplayer.SVGAImageView;

public final class LiveDrawerChatItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LiveTextView contentText;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * SVGAImageView is the SVGA player's view, so this avatar slot can play an SVGA animation rather
   * than only show a still image.
   */
  @NonNull
  public final SVGAImageView userAvatar;

  @NonNull
  public final AppCompatImageView userLevel;

  @NonNull
  public final AppCompatTextView userName;

  @NonNull
  public final AppCompatTextView userRole;

  private LiveDrawerChatItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LiveTextView contentText, @NonNull AppCompatTextView titleText,
      @NonNull SVGAImageView userAvatar, @NonNull AppCompatImageView userLevel,
      @NonNull AppCompatTextView userName, @NonNull AppCompatTextView userRole) {
    this.rootView = rootView;
    this.contentText = contentText;
    this.titleText = titleText;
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

  @NonNull
  public static LiveDrawerChatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching and makes it return the row root rather than parent,
    // which is the view bind must search and cast.
    View root = inflater.inflate(R.layout.live_drawer_chat_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveDrawerChatItemBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up; it names the view that is missing.
    int id;
    missingId: {
      // content and text1 come from the framework's android.R, and the other four IDs come from
      // the app's R; getResourceName resolves both kinds in the error path. A child that has a
      // matching ID but is of another class fails with a ClassCastException at the assignment, not
      // with the missing-view exception.
      id = android.R.id.content;
      LiveTextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = android.R.id.text1;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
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

      // The cast requires the layout's top element to be a ConstraintLayout; any other root class
      // throws ClassCastException here.
      return new LiveDrawerChatItemBinding((ConstraintLayout) rootView, contentText, titleText,
          userAvatar, userLevel, userName, userRole);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
