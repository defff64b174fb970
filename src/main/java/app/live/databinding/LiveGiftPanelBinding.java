/*
 * Binds the live_cp_gift_panel layout: two buttons, a ViewPager2, a gift count text, a
 * ConstraintLayout Group, a TabLayout, a title, and the user's avatar and name, all under a
 * ConstraintLayout root. inflate creates the tree, and bind resolves nine IDs in field order.
 * Those IDs mix framework ones (button1, button2, content, tabs, text1) with app ones (gift_count,
 * group1, user_avatar, user_name). Either all nine are found and the binding is built, or bind
 * throws a NullPointerException naming the first missing ID, so no partly filled binding is ever
 * returned.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.app.hero.ui.R;
import com.google.android.material.tabs.TabLayout;

public final class LiveGiftPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton firstButton;

  @NonNull
  public final AppCompatButton secondButton;

  /**
   * The pager is registered under android.R.id.content, not an ID of its own, so a search for that
   * ID inside this panel finds the ViewPager2.
   */
  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final AppCompatTextView giftCount;

  /**
   * A ConstraintLayout Group draws nothing; it applies its visibility and elevation to the views
   * it references, so those views change along with it.
   */
  @NonNull
  public final Group giftGroup;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Here the avatar is a plain AppCompatImageView, unlike the SVGAImageView avatars in the chat,
   * priority and song rows.
   */
  @NonNull
  public final AppCompatImageView userAvatar;

  @NonNull
  public final AppCompatTextView userName;

  private LiveGiftPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton firstButton, @NonNull AppCompatButton secondButton,
      @NonNull ViewPager2 viewPager, @NonNull AppCompatTextView giftCount,
      @NonNull Group giftGroup, @NonNull TabLayout tabLayout,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatImageView userAvatar,
      @NonNull AppCompatTextView userName) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.viewPager = viewPager;
    this.giftCount = giftCount;
    this.giftGroup = giftGroup;
    this.tabLayout = tabLayout;
    this.titleText = titleText;
    this.userAvatar = userAvatar;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveGiftPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate from returning parent, so bind receives the panel root itself.
    View root = inflater.inflate(R.layout.live_cp_gift_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveGiftPanelBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up; it names the view that is missing.
    int id;
    missingId: {
      id = android.R.id.button1;
      AppCompatButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = android.R.id.button2;
      AppCompatButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = android.R.id.content;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.gift_count;
      AppCompatTextView giftCount = ViewBindings.findChildViewById(rootView, id);
      if (giftCount == null) {
        break missingId;
      }

      id = R.id.group1;
      // Group is a ConstraintHelper and therefore a View child of the root, so findChildViewById
      // finds it like any other view.
      Group giftGroup = ViewBindings.findChildViewById(rootView, id);
      if (giftGroup == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      // bind only stores the TabLayout and the pager side by side; it does not link the tabs to
      // the pager.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = android.R.id.text1;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      AppCompatImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_name;
      AppCompatTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      return new LiveGiftPanelBinding((ConstraintLayout) rootView, firstButton, secondButton,
          viewPager, giftCount, giftGroup, tabLayout, titleText, userAvatar, userName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
