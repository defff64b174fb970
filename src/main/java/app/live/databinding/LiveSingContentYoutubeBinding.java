/*
 * Binds the live_sing_content_youtube layout: a Barrier, a message text, a circular progress
 * indicator, a toggle button and a frame, inside a ConstraintLayout root. inflate passes the
 * inflated root to bind. bind finds the five children in constructor order and throws for the
 * first one that is absent.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class LiveSingContentYoutubeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier is a ConstraintLayout helper, but it is looked up and stored like the others, so the
   * layout must declare it under barrier1.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final AppCompatButton toggle;

  @NonNull
  public final FrameLayout widgetFrame;

  private LiveSingContentYoutubeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull AppCompatTextView message,
      @NonNull CircularProgressIndicator progress, @NonNull AppCompatButton toggle,
      @NonNull FrameLayout widgetFrame) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.message = message;
    this.progress = progress;
    this.toggle = toggle;
    this.widgetFrame = widgetFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSingContentYoutubeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that root is the layout root. attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.live_sing_content_youtube, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSingContentYoutubeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // barrier1 comes from the app's R.id while the rest are framework ids. Only the int value
      // is matched, so mixing them makes no difference.
      id = R.id.barrier1;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = android.R.id.message;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = android.R.id.progress;
      // CircularProgressIndicator is a subclass of ProgressBar. A plain ProgressBar under this id
      // throws ClassCastException at this assignment.
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = android.R.id.toggle;
      AppCompatButton toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      // Here the view under widget_frame must be a FrameLayout. The same framework id is a Group
      // in LiveCpRoomMenuBinding, so each layout's view class decides the field type.
      id = android.R.id.widget_frame;
      FrameLayout widgetFrame = ViewBindings.findChildViewById(rootView, id);
      if (widgetFrame == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout runs only after all five lookups succeed.
      return new LiveSingContentYoutubeBinding((ConstraintLayout) rootView, barrier, message,
          progress, toggle, widgetFrame);
    }
    // Example: if barrier1 is present and message is not, id holds android.R.id.message and the
    // exception text ends with android:id/message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
