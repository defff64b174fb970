/*
 * Binds the decoration preview layout: a custom stage background, gift animation and barrage
 * containers, a message line, title texts, and a nested user-info block with avatar, level and
 * name. inflate creates the view tree and passes it to bind. bind resolves thirteen ids in a fixed
 * order and casts each result, including the custom StageBackground and an SVGAImageView from the
 * svgaplayer library. It then either builds the holder or throws with the name of the first
 * missing id.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.decorate.StageBackground;
import com.opensource.svgaplayer.SVGAImageView;

public final class LiveCpDecoratePreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * animationFillLayout and giftAnimation are both RelativeLayout, so they are told apart only by
   * their ids, animationFillLayout and gift_animation.
   */
  @NonNull
  public final RelativeLayout animationFillLayout;

  @NonNull
  public final RelativeLayout giftAnimation;

  @NonNull
  public final FrameLayout giftBarrage;

  @NonNull
  public final Group group;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatTextView message;

  /**
   * Custom view from the decorate package; the layout must declare this class or a subclass, or
   * the cast in bind fails.
   */
  @NonNull
  public final StageBackground stageBackground;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView subtitle;

  /**
   * SVGAImageView allows the avatar to show an SVGA animation as well as a still image.
   */
  @NonNull
  public final SVGAImageView userAvatar;

  /**
   * A ConstraintLayout nested inside rootView; getRoot returns the outer one, not this.
   */
  @NonNull
  public final ConstraintLayout userInfoRoot;

  @NonNull
  public final AppCompatImageView userLevel;

  @NonNull
  public final AppCompatTextView userName;

  /**
   * Private; only bind creates instances, after confirming that none of the thirteen views is
   * null.
   */
  private LiveCpDecoratePreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout animationFillLayout, @NonNull RelativeLayout giftAnimation,
      @NonNull FrameLayout giftBarrage, @NonNull Group group, @NonNull Guideline guideline,
      @NonNull AppCompatTextView message, @NonNull StageBackground stageBackground,
      @NonNull AppCompatTextView title, @NonNull AppCompatTextView subtitle,
      @NonNull SVGAImageView userAvatar, @NonNull ConstraintLayout userInfoRoot,
      @NonNull AppCompatImageView userLevel, @NonNull AppCompatTextView userName) {
    this.rootView = rootView;
    this.animationFillLayout = animationFillLayout;
    this.giftAnimation = giftAnimation;
    this.giftBarrage = giftBarrage;
    this.group = group;
    this.guideline = guideline;
    this.message = message;
    this.stageBackground = stageBackground;
    this.title = title;
    this.subtitle = subtitle;
    this.userAvatar = userAvatar;
    this.userInfoRoot = userInfoRoot;
    this.userLevel = userLevel;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpDecoratePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation; addView attaches the view
    // when attachToParent is true, which makes a null parent fail there.
    View root = inflater.inflate(R.layout.live_cp_decorate_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpDecoratePreviewBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break reports exactly the first absent view. For
    // example, with gift_barrage missing, the exception names gift_barrage and the group,
    // guideline and later lookups never run.
    missingId: {
      id = R.id.animationFillLayout;
      RelativeLayout animationFillLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (animationFillLayout == null) {
        break missingId;
      }

      id = R.id.gift_animation;
      RelativeLayout giftAnimation = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (giftAnimation == null) {
        break missingId;
      }

      id = R.id.gift_barrage;
      FrameLayout giftBarrage = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (giftBarrage == null) {
        break missingId;
      }

      id = R.id.group1;
      Group group = (Group) ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      // guide_line1 is also used by other layouts in this package; lookups search only below this
      // rootView, so there is no conflict.
      id = R.id.guide_line1;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = android.R.id.message;
      AppCompatTextView message = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.stage_background;
      StageBackground stageBackground = (StageBackground) ViewBindings.findChildViewById(rootView, id);
      if (stageBackground == null) {
        break missingId;
      }

      // title and subtitle come from the framework ids text1 and text2, while message uses
      // android.R.id.message.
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

      id = R.id.user_avatar;
      SVGAImageView userAvatar = (SVGAImageView) ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_info_root;
      ConstraintLayout userInfoRoot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (userInfoRoot == null) {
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

      // The root must be a ConstraintLayout; any other root type throws ClassCastException here.
      return new LiveCpDecoratePreviewBinding((ConstraintLayout) rootView, animationFillLayout,
          giftAnimation, giftBarrage, group, guideline, message, stageBackground, title, subtitle,
          userAvatar, userInfoRoot, userLevel, userName);
    }
    // Converts the stored id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
