/*
 * Binds the live_sing_content_figure_show layout, whose root is a LinearLayout with no child views
 * referenced, so the binding holds only that root. bind performs no id lookups. It rejects a null
 * root with a NullPointerException whose message is rootView, then casts it, throwing
 * ClassCastException if the root is not a LinearLayout.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

import java.util.Objects;

public final class LiveSingContentFigureShowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LiveSingContentFigureShowBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveSingContentFigureShowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the LinearLayout root. A true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.live_sing_content_figure_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveSingContentFigureShowBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    return new LiveSingContentFigureShowBinding((LinearLayout) rootView);
  }
}
