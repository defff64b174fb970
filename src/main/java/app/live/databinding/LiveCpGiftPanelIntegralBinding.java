/*
 * Binds the live_cp_gift_panel_integral layout, rooted at a ConstraintLayout, to six text views
 * and a constraint Group. The one-argument inflate forwards to the three-argument one with no
 * parent, which inflates, optionally attaches and then calls bind. bind resolves each child by id
 * in field order and throws naming the first one it cannot find.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class LiveCpGiftPanelIntegralBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView coin;

  @NonNull
  public final AppCompatTextView diamond;

  /**
   * A ConstraintLayout Group helper, which sets the visibility of the views it references
   * together; it is found by the id group1, not group.
   */
  @NonNull
  public final Group group;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final AppCompatTextView text1;

  @NonNull
  public final AppCompatTextView text2;

  @NonNull
  public final AppCompatTextView welfareDiamond;

  private LiveCpGiftPanelIntegralBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView coin, @NonNull AppCompatTextView diamond,
      @NonNull Group group, @NonNull AppCompatTextView message, @NonNull AppCompatTextView text1,
      @NonNull AppCompatTextView text2, @NonNull AppCompatTextView welfareDiamond) {
    this.rootView = rootView;
    this.coin = coin;
    this.diamond = diamond;
    this.group = group;
    this.message = message;
    this.text1 = text1;
    this.text2 = text2;
    this.welfareDiamond = welfareDiamond;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing null as parent means the root gets no layout params from a parent, and attachToParent
   * false keeps addView from being reached, so this overload cannot throw on a null parent.
   */
  @NonNull
  public static LiveCpGiftPanelIntegralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveCpGiftPanelIntegralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater even when attaching, so the root view itself is returned
    // rather than the parent, which is what bind must receive.
    View root = inflater.inflate(R.layout.live_cp_gift_panel_integral, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpGiftPanelIntegralBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.coin;
      AppCompatTextView coin = ViewBindings.findChildViewById(rootView, id);
      if (coin == null) {
        break missingId;
      }

      id = R.id.diamond;
      AppCompatTextView diamond = ViewBindings.findChildViewById(rootView, id);
      if (diamond == null) {
        break missingId;
      }

      id = R.id.group1;
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = android.R.id.message;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = android.R.id.text1;
      AppCompatTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = android.R.id.text2;
      AppCompatTextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.welfare_diamond;
      AppCompatTextView welfareDiamond = ViewBindings.findChildViewById(rootView, id);
      if (welfareDiamond == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view; the root is cast last, so a
      // non-ConstraintLayout root fails with ClassCastException rather than with the missing-view
      // message.
      return new LiveCpGiftPanelIntegralBinding((ConstraintLayout) rootView, coin, diamond, group,
          message, text1, text2, welfareDiamond);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
