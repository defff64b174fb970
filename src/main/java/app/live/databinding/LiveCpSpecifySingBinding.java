/*
 * Binds the live_cp_specify_sing layout: three MaterialButtons, a figure container, and title,
 * subtitle and header texts. It offers two inflate overloads that both end in bind. bind resolves
 * seven ids in order and either builds the holder or throws with the first missing id.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.google.android.material.button.MaterialButton;

public final class LiveCpSpecifySingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same framework ids button1 through button3 are typed MaterialButton here but
   * AppCompatTextView in the font-scale binding, so the widget type is set by each layout, not by
   * the id.
   */
  @NonNull
  public final MaterialButton firstButton;

  @NonNull
  public final MaterialButton secondButton;

  @NonNull
  public final MaterialButton thirdButton;

  @NonNull
  public final FrameLayout figureLayout;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView subtitle;

  /**
   * header uses android.R.id.title while title uses text1, so field names and ids do not line up.
   */
  @NonNull
  public final AppCompatTextView header;

  private LiveCpSpecifySingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton firstButton, @NonNull MaterialButton secondButton,
      @NonNull MaterialButton thirdButton, @NonNull FrameLayout figureLayout,
      @NonNull AppCompatTextView title, @NonNull AppCompatTextView subtitle,
      @NonNull AppCompatTextView header) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.figureLayout = figureLayout;
    this.title = title;
    this.subtitle = subtitle;
    this.header = header;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpSpecifySingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveCpSpecifySingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to create layout parameters; attachment is done through addView,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.live_cp_specify_sing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpSpecifySingBinding bind(@NonNull View rootView) {
    int id;
    // Each step records id before searching, so after a break id names the first view not found.
    // For example, if figureLayout is missing, the exception names it and the three text lookups
    // are skipped.
    missingId: {
      id = android.R.id.button1;
      MaterialButton firstButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = android.R.id.button2;
      MaterialButton secondButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = android.R.id.button3;
      MaterialButton thirdButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.figureLayout;
      FrameLayout figureLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (figureLayout == null) {
        break missingId;
      }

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

      id = android.R.id.title;
      AppCompatTextView header = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new LiveCpSpecifySingBinding((ConstraintLayout) rootView, firstButton, secondButton,
          thirdButton, figureLayout, title, subtitle, header);
    }
    // getResourceName turns the recorded id into a readable name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
