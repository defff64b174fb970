/*
 * Binds a settings row with a title, a message line and a SwitchMaterial toggle. inflate builds
 * the row from its layout and passes it to bind. bind finds message, title and toggle by framework
 * ids in that order. It returns the binding with the root cast to ConstraintLayout, or throws a
 * NullPointerException naming the first absent id.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class SwitchDescBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView messageText;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final SwitchMaterial toggle;

  private SwitchDescBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView messageText, @NonNull AppCompatTextView titleText,
      @NonNull SwitchMaterial toggle) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.titleText = titleText;
    this.toggle = toggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchDescBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the row itself comes back for bind, with layout params taken from
    // parent when one is given.
    View root = inflater.inflate(R.layout.live_cp_live_tuning_switch_des, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchDescBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = android.R.id.message;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = android.R.id.title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = android.R.id.toggle;
      // A view with the toggle id that is not a SwitchMaterial throws a ClassCastException here
      // instead of the missing-id error.
      SwitchMaterial toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      return new SwitchDescBinding((ConstraintLayout) rootView, messageText, titleText, toggle);
    }
    // getResourceName gives the full package:type/entry name of the id, so a missing framework
    // view is reported under the android package.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
