/*
 * Binds the live_cp_gift_panel_count_input layout: a text button, a NumKeyboardView and a text
 * view under a ConstraintLayout. Callers either use the one-argument inflate to get a detached
 * root or pass a parent. Both paths end in bind, which resolves button1, input and text1 in that
 * order and throws a NullPointerException naming the first one that is absent.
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
import com.app.hero.ui.page.live.widget.NumKeyboardView;

public final class LiveGiftCountInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView button;

  @NonNull
  public final NumKeyboardView keyboard;

  @NonNull
  public final AppCompatTextView text;

  private LiveGiftCountInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView button, @NonNull NumKeyboardView keyboard,
      @NonNull AppCompatTextView text) {
    this.rootView = rootView;
    this.button = button;
    this.keyboard = keyboard;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveGiftCountInputBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so the root gets no
    // LayoutParams from its XML layout_ attributes until it is added to a parent that supplies
    // some.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveGiftCountInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_gift_panel_count_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveGiftCountInputBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up; it names the view that is missing.
    int id;
    missingId: {
      id = android.R.id.button1;
      AppCompatTextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = android.R.id.input;
      // The keyboard sits under the framework ID android.R.id.input even though its field is
      // called keyboard; a layout change must keep that ID or bind fails here.
      NumKeyboardView keyboard = ViewBindings.findChildViewById(rootView, id);
      if (keyboard == null) {
        break missingId;
      }

      id = android.R.id.text1;
      AppCompatTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new LiveGiftCountInputBinding((ConstraintLayout) rootView, button, keyboard, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
