/*
 * Binds the font-scale picker layout: three text options, two guidelines and a LiveSlider. inflate
 * creates the tree and hands it to bind. bind looks up six ids in order, casts each result, and
 * either returns the holder or throws naming the first id it did not find.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.widget.LiveSlider;

public final class LiveCpFontScaleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Although named as buttons, these are AppCompatTextView, found through the framework ids
   * button1, button2 and button3.
   */
  @NonNull
  public final AppCompatTextView firstButton;

  @NonNull
  public final AppCompatTextView secondButton;

  @NonNull
  public final AppCompatTextView thirdButton;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  /**
   * Custom slider found via android.R.id.progress; the layout must use that exact id and this
   * class, or a subclass of it.
   */
  @NonNull
  public final LiveSlider slider;

  private LiveCpFontScaleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView firstButton, @NonNull AppCompatTextView secondButton,
      @NonNull AppCompatTextView thirdButton, @NonNull Guideline guideline1,
      @NonNull Guideline guideline2, @NonNull LiveSlider slider) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.slider = slider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpFontScaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent supplies only layout parameters; a null parent
    // together with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.live_cp_font_scale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpFontScaleBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so on a break it still names the missing view. For
    // example, if guide_line2 is absent, the message names guide_line2 and the slider is never
    // looked up.
    missingId: {
      id = android.R.id.button1;
      AppCompatTextView firstButton = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = android.R.id.button2;
      AppCompatTextView secondButton = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = android.R.id.button3;
      AppCompatTextView thirdButton = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.guide_line1;
      Guideline guideline1 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guide_line2;
      Guideline guideline2 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = android.R.id.progress;
      LiveSlider slider = (LiveSlider) ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout and throws ClassCastException if the layout root has
      // a different type.
      return new LiveCpFontScaleBinding((ConstraintLayout) rootView, firstButton, secondButton,
          thirdButton, guideline1, guideline2, slider);
    }
    // Builds the message from the resource name of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
