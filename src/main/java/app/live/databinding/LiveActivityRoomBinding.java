/*
 * Binds the live_activity_room layout, whose root is a LiveDrawerLayout, exposing seventeen child
 * views and one nested chat bar binding as typed fields. inflate builds the tree and passes its
 * root to bind. bind looks the children up one by one, in the same order as the constructor
 * parameters. The first absent id stops the search and is reported in a NullPointerException. The
 * private constructor is called only from bind after every check has passed, so each view field of
 * a built instance is non-null.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.decorate.StageBackground;
import com.app.hero.ui.page.live.widget.LiveDrawerLayout;

public final class LiveActivityRoomBinding implements ViewBinding {
  /**
   * getRoot returns this typed as LiveDrawerLayout, so callers get the drawer without casting.
   */
  @NonNull
  private final LiveDrawerLayout rootView;

  @NonNull
  public final RelativeLayout animationFillLayout;

  @NonNull
  public final RelativeLayout animationLayout;

  @NonNull
  public final AppCompatButton autoGifts;

  @NonNull
  public final ChatBarBinding bottomAppBar;

  @NonNull
  public final RelativeLayout burstFillRootView;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final FragmentContainerView custom;

  @NonNull
  public final RelativeLayout giftAnimation;

  @NonNull
  public final FrameLayout giftBarrage;

  @NonNull
  public final FragmentContainerView giftPanel;

  @NonNull
  public final Guideline guideLine1;

  /**
   * ktvRoomAdPointLayout and rewardResultInfo hold the ViewStub objects themselves. Once a stub is
   * inflated it removes itself from its parent, so the field then refers to a view that is no
   * longer in the tree.
   */
  @NonNull
  public final ViewStub ktvRoomAdPointLayout;

  @NonNull
  public final RelativeLayout lotteryRootView;

  @NonNull
  public final RelativeLayout luckyBubbleRootView;

  @NonNull
  public final FragmentContainerView publicMessage;

  @NonNull
  public final ViewStub rewardResultInfo;

  @NonNull
  public final StageBackground stageFullBackground;

  @NonNull
  public final FragmentContainerView widgetFrame;

  private LiveActivityRoomBinding(@NonNull LiveDrawerLayout rootView,
      @NonNull RelativeLayout animationFillLayout, @NonNull RelativeLayout animationLayout,
      @NonNull AppCompatButton autoGifts, @NonNull ChatBarBinding bottomAppBar,
      @NonNull RelativeLayout burstFillRootView, @NonNull ConstraintLayout content,
      @NonNull FragmentContainerView custom, @NonNull RelativeLayout giftAnimation,
      @NonNull FrameLayout giftBarrage, @NonNull FragmentContainerView giftPanel,
      @NonNull Guideline guideLine1, @NonNull ViewStub ktvRoomAdPointLayout,
      @NonNull RelativeLayout lotteryRootView, @NonNull RelativeLayout luckyBubbleRootView,
      @NonNull FragmentContainerView publicMessage, @NonNull ViewStub rewardResultInfo,
      @NonNull StageBackground stageFullBackground, @NonNull FragmentContainerView widgetFrame) {
    this.rootView = rootView;
    this.animationFillLayout = animationFillLayout;
    this.animationLayout = animationLayout;
    this.autoGifts = autoGifts;
    this.bottomAppBar = bottomAppBar;
    this.burstFillRootView = burstFillRootView;
    this.content = content;
    this.custom = custom;
    this.giftAnimation = giftAnimation;
    this.giftBarrage = giftBarrage;
    this.giftPanel = giftPanel;
    this.guideLine1 = guideLine1;
    this.ktvRoomAdPointLayout = ktvRoomAdPointLayout;
    this.lotteryRootView = lotteryRootView;
    this.luckyBubbleRootView = luckyBubbleRootView;
    this.publicMessage = publicMessage;
    this.rewardResultInfo = rewardResultInfo;
    this.stageFullBackground = stageFullBackground;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public LiveDrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveActivityRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveActivityRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters. attachToRoot is false so that the returned view
    // is the drawer root that bind casts. Attaching happens afterwards when attachToParent is
    // true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.live_activity_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveActivityRoomBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup. After a break, it names exactly the missing view, and
    // every view before it in the sequence was found.
    missingId: {
      id = R.id.animationFillLayout;
      RelativeLayout animationFillLayout = ViewBindings.findChildViewById(rootView, id);
      if (animationFillLayout == null) {
        break missingId;
      }

      id = R.id.animationLayout;
      RelativeLayout animationLayout = ViewBindings.findChildViewById(rootView, id);
      if (animationLayout == null) {
        break missingId;
      }

      id = R.id.auto_gifts;
      // The generic result of findChildViewById is cast at this assignment. A view that has this
      // id but a different class throws ClassCastException here and never reaches the null check.
      AppCompatButton autoGifts = ViewBindings.findChildViewById(rootView, id);
      if (autoGifts == null) {
        break missingId;
      }

      // The found view is passed to ChatBarBinding.bind, so the field holds that nested binding.
      // Checks inside the included layout belong to that class, not to this block.
      id = R.id.bottom_app_bar;
      View bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }
      ChatBarBinding binding_bottomAppBar = ChatBarBinding.bind(bottomAppBar);

      id = R.id.burstFillRootView;
      RelativeLayout burstFillRootView = ViewBindings.findChildViewById(rootView, id);
      if (burstFillRootView == null) {
        break missingId;
      }

      // android.R.id.content is matched only among rootView's descendants, so a content frame
      // elsewhere in the window is never picked up.
      id = android.R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = android.R.id.custom;
      FragmentContainerView custom = ViewBindings.findChildViewById(rootView, id);
      if (custom == null) {
        break missingId;
      }

      id = R.id.gift_animation;
      RelativeLayout giftAnimation = ViewBindings.findChildViewById(rootView, id);
      if (giftAnimation == null) {
        break missingId;
      }

      id = R.id.gift_barrage;
      FrameLayout giftBarrage = ViewBindings.findChildViewById(rootView, id);
      if (giftBarrage == null) {
        break missingId;
      }

      id = R.id.gift_panel;
      FragmentContainerView giftPanel = ViewBindings.findChildViewById(rootView, id);
      if (giftPanel == null) {
        break missingId;
      }

      id = R.id.guide_line1;
      Guideline guideLine1 = ViewBindings.findChildViewById(rootView, id);
      if (guideLine1 == null) {
        break missingId;
      }

      id = R.id.ktv_room_ad_point_layout;
      ViewStub ktvRoomAdPointLayout = ViewBindings.findChildViewById(rootView, id);
      if (ktvRoomAdPointLayout == null) {
        break missingId;
      }

      id = R.id.lotteryRootView;
      RelativeLayout lotteryRootView = ViewBindings.findChildViewById(rootView, id);
      if (lotteryRootView == null) {
        break missingId;
      }

      id = R.id.luckyBubbleRootView;
      RelativeLayout luckyBubbleRootView = ViewBindings.findChildViewById(rootView, id);
      if (luckyBubbleRootView == null) {
        break missingId;
      }

      id = R.id.public_message;
      FragmentContainerView publicMessage = ViewBindings.findChildViewById(rootView, id);
      if (publicMessage == null) {
        break missingId;
      }

      id = R.id.reward_result_info;
      ViewStub rewardResultInfo = ViewBindings.findChildViewById(rootView, id);
      if (rewardResultInfo == null) {
        break missingId;
      }

      id = R.id.stage_full_background;
      // StageBackground is the app's own view class. The lookup needs both the id to match and the
      // found view to be of that type.
      StageBackground stageFullBackground = ViewBindings.findChildViewById(rootView, id);
      if (stageFullBackground == null) {
        break missingId;
      }

      // This is the app's R.id.widget_frame, not the android.R.id.widget_frame used by other
      // bindings in this package.
      id = R.id.widget_frame;
      FragmentContainerView widgetFrame = ViewBindings.findChildViewById(rootView, id);
      if (widgetFrame == null) {
        break missingId;
      }

      // The root cast is the last step. A layout whose root is not a LiveDrawerLayout passes every
      // lookup and only then throws ClassCastException.
      return new LiveActivityRoomBinding((LiveDrawerLayout) rootView, animationFillLayout,
          animationLayout, autoGifts, binding_bottomAppBar, burstFillRootView, content, custom,
          giftAnimation, giftBarrage, giftPanel, guideLine1, ktvRoomAdPointLayout, lotteryRootView,
          luckyBubbleRootView, publicMessage, rewardResultInfo, stageFullBackground, widgetFrame);
    }
    // Example: if every view through R.id.stage_full_background exists but the widget frame does
    // not, id still holds R.id.widget_frame. The message then ends with that entry's name in the
    // app package.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
