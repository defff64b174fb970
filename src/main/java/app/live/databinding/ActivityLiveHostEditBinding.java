/*
 * Holds typed references to the views of the activity_live_host_edit layout, so callers reach them
 * without repeated id lookups. A caller gets an instance from one of the inflate overloads, which
 * builds the layout and hands its root to bind, or calls bind directly on a root that is already
 * inflated. bind looks up each required child by id. It throws a NullPointerException naming the
 * first child it cannot find, and otherwise passes them all to the private constructor. Once
 * built, every public field is final and non-null, and getRoot returns the FrameLayout the other
 * views sit under.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.ViewPager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.TopBarView;
import com.google.android.material.tabs.TabLayout;

public final class ActivityLiveHostEditBinding implements ViewBinding {
  /**
   * Kept private so the root is reached only through getRoot, which returns it typed as
   * FrameLayout rather than as the plain View the ViewBinding interface declares.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton addBgButton;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final LinearLayout rmtjMenu;

  @NonNull
  public final ImageView rmtjIcon;

  @NonNull
  public final TextView rmtjText;

  @NonNull
  public final LinearLayout wdqkMenu;

  @NonNull
  public final ImageView wdqkIcon;

  @NonNull
  public final TextView wdqkText;

  @NonNull
  public final LinearLayout wdzpMenu;

  @NonNull
  public final ImageView wdzpIcon;

  @NonNull
  public final TextView wdzpText;

  @NonNull
  public final TopBarView topBar;

  @NonNull
  public final ViewPager contentPager;

  @NonNull
  public final TabLayout contentTab;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument is null here.
   * The parameter order follows the field declarations, not the order in which bind performs its
   * lookups.
   */
  private ActivityLiveHostEditBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton addBgButton, @NonNull LinearLayout topLayout,
      @NonNull LinearLayout rmtjMenu, @NonNull ImageView rmtjIcon, @NonNull TextView rmtjText,
      @NonNull LinearLayout wdqkMenu, @NonNull ImageView wdqkIcon, @NonNull TextView wdqkText,
      @NonNull LinearLayout wdzpMenu, @NonNull ImageView wdzpIcon, @NonNull TextView wdzpText,
      @NonNull TopBarView topBar, @NonNull ViewPager contentPager,
      @NonNull TabLayout contentTab) {
    this.rootView = rootView;
    this.addBgButton = addBgButton;
    this.topLayout = topLayout;
    this.rmtjMenu = rmtjMenu;
    this.rmtjIcon = rmtjIcon;
    this.rmtjText = rmtjText;
    this.wdqkMenu = wdqkMenu;
    this.wdqkIcon = wdqkIcon;
    this.wdqkText = wdqkText;
    this.wdzpMenu = wdzpMenu;
    this.wdzpIcon = wdzpIcon;
    this.wdzpText = wdzpText;
    this.topBar = topBar;
    this.contentPager = contentPager;
    this.contentTab = contentTab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent and no attaching, the root's layout_* attributes are not resolved against
   * any container, and nothing is added to a view tree. The caller must attach the root itself.
   */
  @NonNull
  public static ActivityLiveHostEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveHostEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. If asked to
    // attach, it would return the parent instead of the layout's root, and bind would then search
    // and cast the wrong view. Here parent only supplies the layout params.
    View root = inflater.inflate(R.layout.activity_live_host_edit, parent, false);
    // When attachToParent is true, parent must be non-null or this addView call throws a
    // NullPointerException. When it is false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLiveHostEditBinding bind(@NonNull View rootView) {
    // Resolve each required child; the first missing one breaks out with its id.
    int id;
    // Breaking out of this labeled block skips the return and leaves id holding the id that just
    // failed. The two lines after the block turn that id into the error message.
    missingId: {
      // Lookups run in this fixed sequence, not in field order. If both the pager and the top bar
      // are absent, the exception names hostBgContentPager, because it is checked first.
      id = R.id.hostBgContentPager;
      ViewPager contentPager = ViewBindings.findChildViewById(rootView, id);
      if (contentPager == null) {
        break missingId;
      }

      id = R.id.hostBgContentTab;
      TabLayout contentTab = ViewBindings.findChildViewById(rootView, id);
      if (contentTab == null) {
        break missingId;
      }

      id = R.id.liveHostAddBg;
      AppCompatButton addBgButton = ViewBindings.findChildViewById(rootView, id);
      if (addBgButton == null) {
        break missingId;
      }

      id = R.id.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.top_menu_rmtj;
      LinearLayout rmtjMenu = ViewBindings.findChildViewById(rootView, id);
      if (rmtjMenu == null) {
        break missingId;
      }

      id = R.id.top_menu_rmtj_sp;
      ImageView rmtjIcon = ViewBindings.findChildViewById(rootView, id);
      if (rmtjIcon == null) {
        break missingId;
      }

      id = R.id.top_menu_rmtj_txt;
      TextView rmtjText = ViewBindings.findChildViewById(rootView, id);
      if (rmtjText == null) {
        break missingId;
      }

      id = R.id.top_menu_wdqk;
      LinearLayout wdqkMenu = ViewBindings.findChildViewById(rootView, id);
      if (wdqkMenu == null) {
        break missingId;
      }

      id = R.id.top_menu_wdqk_sp;
      ImageView wdqkIcon = ViewBindings.findChildViewById(rootView, id);
      if (wdqkIcon == null) {
        break missingId;
      }

      id = R.id.top_menu_wdqk_txt;
      TextView wdqkText = ViewBindings.findChildViewById(rootView, id);
      if (wdqkText == null) {
        break missingId;
      }

      id = R.id.top_menu_wdzp;
      LinearLayout wdzpMenu = ViewBindings.findChildViewById(rootView, id);
      if (wdzpMenu == null) {
        break missingId;
      }

      id = R.id.top_menu_wdzp_sp;
      ImageView wdzpIcon = ViewBindings.findChildViewById(rootView, id);
      if (wdzpIcon == null) {
        break missingId;
      }

      id = R.id.top_menu_wdzp_txt;
      TextView wdzpText = ViewBindings.findChildViewById(rootView, id);
      if (wdzpText == null) {
        break missingId;
      }

      id = R.id.topbar_layout;
      TopBarView topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a FrameLayout. Any other root type throws
      // ClassCastException here, even though every child was found.
      return new ActivityLiveHostEditBinding((FrameLayout) rootView, addBgButton, topLayout,
          rmtjMenu, rmtjIcon, rmtjText, wdqkMenu, wdqkIcon, wdqkText, wdzpMenu, wdzpIcon, wdzpText,
          topBar, contentPager, contentTab);
    }
    // getResourceName returns the full package:type/entry form; for example, a missing top bar is
    // reported with a name ending in id/topbar_layout. If the id has no resource entry, this call
    // throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
