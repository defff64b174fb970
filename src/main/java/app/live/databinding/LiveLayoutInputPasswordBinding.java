/*
 * Binds the live_layout_input_password layout, a FrameLayout root holding one AppCompatEditText
 * under the framework id edit. The one-argument inflate forwards with no parent and no attachment.
 * The three-argument inflate builds the tree and hands it to bind, which throws naming edit if it
 * is absent.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class LiveLayoutInputPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by android.R.id.edit, the same id ButtonEditTextBinding uses for its input.
   */
  @NonNull
  public final AppCompatEditText input;

  private LiveLayoutInputPasswordBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatEditText input) {
    this.rootView = rootView;
    this.input = input;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent and false, addView is never reached, and the root gets no layout params
   * from a parent.
   */
  @NonNull
  public static LiveLayoutInputPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveLayoutInputPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_layout_input_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveLayoutInputPasswordBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = android.R.id.edit;
      AppCompatEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      // The cast to FrameLayout happens only after edit is found; another root type throws
      // ClassCastException.
      return new LiveLayoutInputPasswordBinding((FrameLayout) rootView, input);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
