/*
 * Binds the live_cp_live_tuning_slider layout, a ConstraintLayout root with a Material Slider and
 * three text views, all under framework ids. inflate builds the tree and optionally attaches it.
 * bind resolves message, progress, summary and title in that order and throws naming the first
 * missing one.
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
import com.google.android.material.slider.Slider;

public final class LiveCpLiveTuningSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView message;

  /**
   * Named slider here but found by android.R.id.progress.
   */
  @NonNull
  public final Slider slider;

  @NonNull
  public final AppCompatTextView summary;

  @NonNull
  public final AppCompatTextView title;

  private LiveCpLiveTuningSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView message, @NonNull Slider slider,
      @NonNull AppCompatTextView summary, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.message = message;
    this.slider = slider;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing the parent to the inflater while keeping attachment false lets the root take that
   * parent's layout params; the separate addView needs a non-null parent when attachToParent is
   * true.
   */
  @NonNull
  public static LiveCpLiveTuningSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_live_tuning_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpLiveTuningSliderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = android.R.id.message;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The cast to Slider is applied at assignment, so a different view type under progress
      // throws ClassCastException instead of reaching the missing-id message.
      id = android.R.id.progress;
      Slider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = android.R.id.summary;
      AppCompatTextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      // Unlike LiveCpGalnoTecBinding, title here uses android.R.id.title.
      id = android.R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LiveCpLiveTuningSliderBinding((ConstraintLayout) rootView, message, slider,
          summary, title);
    }
    // For a tree with every id but summary, id holds android.R.id.summary here and the message
    // names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
