/*
 * Binds the live_sing_content_none layout, a LinearLayout root with one required text view.
 * inflate builds the layout and calls bind. bind looks up that single child by the platform
 * message id and either constructs the binding or throws a NullPointerException naming
 * android:id/message.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class LiveSingContentNoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView messageText;

  private LiveSingContentNoneBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView messageText) {
    this.rootView = rootView;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSingContentNoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so bind receives the LinearLayout root rather than
    // parent. addView performs the attach and requires parent to be non-null.
    View root = inflater.inflate(R.layout.live_sing_content_none, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSingContentNoneBinding bind(@NonNull View rootView) {
    // Resolve the required child; if it is missing, break out with its id.
    int id;
    missingId: {
      id = android.R.id.message;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new LiveSingContentNoneBinding((LinearLayout) rootView, messageText);
    }
    // The only id that can reach this line is android.R.id.message, so the message always ends in
    // android:id/message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
