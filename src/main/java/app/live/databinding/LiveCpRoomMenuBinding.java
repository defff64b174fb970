/*
 * Binds the live_cp_room_menu layout, whose eight required children are all looked up under
 * framework ids. inflate builds the tree and passes it to bind. bind finds the children in
 * constructor order and either returns the binding or throws for the first id it cannot find.
 * Several fields are named differently from the ids they come from, so a field name does not tell
 * you the id in the layout.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.app.hero.ui.R;
import com.google.android.material.button.MaterialButton;

public final class LiveCpRoomMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Layer and Group are ConstraintLayout helpers rather than containers. They are still found by
   * id and must exist like any other child.
   */
  @NonNull
  public final Layer background;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final AppCompatTextView hint;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final RadioGroup progressGroup;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final Group widgetFrame;

  private LiveCpRoomMenuBinding(@NonNull ConstraintLayout rootView, @NonNull Layer background,
      @NonNull MaterialButton button, @NonNull MaterialButton closeButton,
      @NonNull AppCompatTextView hint, @NonNull ViewPager2 pager,
      @NonNull RadioGroup progressGroup, @NonNull AppCompatTextView title,
      @NonNull Group widgetFrame) {
    this.rootView = rootView;
    this.background = background;
    this.button = button;
    this.closeButton = closeButton;
    this.hint = hint;
    this.pager = pager;
    this.progressGroup = progressGroup;
    this.title = title;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpRoomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveCpRoomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_room_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpRoomMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = android.R.id.background;
      Layer background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      // button is read from android.R.id.button1, so a missing button produces a message naming
      // button1.
      id = android.R.id.button1;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = android.R.id.closeButton;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = android.R.id.hint;
      AppCompatTextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = android.R.id.list;
      // pager comes from android.R.id.list and progressGroup from android.R.id.progress. Changing
      // an id in the layout means changing these lookups, not the field names.
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = android.R.id.progress;
      RadioGroup progressGroup = ViewBindings.findChildViewById(rootView, id);
      if (progressGroup == null) {
        break missingId;
      }

      id = android.R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The view under this id must be a ConstraintLayout Group. A view of any other class throws
      // ClassCastException at this assignment.
      id = android.R.id.widget_frame;
      Group widgetFrame = ViewBindings.findChildViewById(rootView, id);
      if (widgetFrame == null) {
        break missingId;
      }

      // The root is cast only after all eight lookups succeed, so a root that is not a
      // ConstraintLayout fails last.
      return new LiveCpRoomMenuBinding((ConstraintLayout) rootView, background, button,
          closeButton, hint, pager, progressGroup, title, widgetFrame);
    }
    // Example: with background and button1 present but no closeButton, id holds
    // android.R.id.closeButton and the message ends with android:id/closeButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
