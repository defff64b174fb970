/*
 * Binds the live_cp_share_menu layout: a close control, a custom view, a RecyclerView and a title,
 * all found under framework ids. inflate hands the inflated root to bind. bind looks the four up
 * in a fixed order and either returns the binding or throws for the first missing id.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class LiveCpShareMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * closeButton is typed AppCompatTextView, so the view under android.R.id.closeButton must be
   * that class or a subclass.
   */
  @NonNull
  public final AppCompatTextView closeButton;

  @NonNull
  public final View custom;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final AppCompatTextView title;

  private LiveCpShareMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView closeButton, @NonNull View custom, @NonNull RecyclerView list,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.custom = custom;
    this.list = list;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpShareMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.live_cp_share_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpShareMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = android.R.id.closeButton;
      AppCompatTextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = android.R.id.custom;
      // custom is kept as a plain View, so a view of any class under android.R.id.custom passes.
      View custom = ViewBindings.findChildViewById(rootView, id);
      if (custom == null) {
        break missingId;
      }

      id = android.R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = android.R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LiveCpShareMenuBinding((ConstraintLayout) rootView, closeButton, custom, list,
          title);
    }
    // Example: with closeButton and custom found but no list, id holds android.R.id.list and the
    // message ends with android:id/list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
