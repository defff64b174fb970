/*
 * Exposes the close button, progress bar and two text views of the live_cp_progress layout as
 * typed fields. inflate builds the layout and passes the root to bind. bind finds each child by a
 * platform id and either constructs the binding or throws a NullPointerException naming the first
 * id it could not find. getRoot returns the ConstraintLayout root.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class LiveCpProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView summaryText;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Only bind invokes this, and only after confirming that all four views exist.
   */
  private LiveCpProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton closeButton, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView summaryText, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.progressBar = progressBar;
    this.summaryText = summaryText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through the inflater would return parent and make bind search the wrong root, so
    // the attach is done with addView instead. That call requires a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.live_cp_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpProgressBinding bind(@NonNull View rootView) {
    // Resolve each required child; the first missing one breaks out with its id.
    int id;
    // Lookups go closeButton, progress, summary, then text1. With the summary and title both
    // absent, the exception therefore names android:id/summary.
    missingId: {
      id = android.R.id.closeButton;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = android.R.id.progress;
      // Typed as the base ProgressBar, so the layout may use any ProgressBar subclass under this
      // id.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = android.R.id.summary;
      AppCompatTextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = android.R.id.text1;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise this cast throws ClassCastException.
      return new LiveCpProgressBinding((ConstraintLayout) rootView, closeButton, progressBar,
          summaryText, titleText);
    }
    // For a platform id, the resource name comes back in the android:id/ form, such as
    // android:id/closeButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
