/*
 * Binds one slider step row: an icon on each side, a LiveSlider and a title. inflate creates the
 * row from its layout resource and delegates to bind. bind looks up the four children by framework
 * ids in a fixed order and returns the binding, or throws a NullPointerException naming the first
 * id it could not find.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.widget.LiveSlider;

public final class SliderStepBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView leftIcon;

  @NonNull
  public final AppCompatImageView rightIcon;

  @NonNull
  public final LiveSlider slider;

  @NonNull
  public final AppCompatTextView titleText;

  private SliderStepBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView leftIcon,
      @NonNull AppCompatImageView rightIcon, @NonNull LiveSlider slider,
      @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.slider = slider;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SliderStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the row itself; a non-null parent still
    // supplies its layout params.
    View root = inflater.inflate(R.layout.live_cp_live_tuning_slider_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SliderStepBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = android.R.id.button1;
      // The icons reuse button ids: leftIcon is the child with android.R.id.button1 and rightIcon
      // is the one with button2.
      AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = android.R.id.button2;
      AppCompatImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = android.R.id.progress;
      // The slider sits on android.R.id.progress and must be a LiveSlider, since the assignment
      // casts the found view to that class.
      LiveSlider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = android.R.id.title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast only here, after every child was found.
      return new SliderStepBinding((ConstraintLayout) rootView, leftIcon, rightIcon, slider,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
