/*
 * Holds typed references to the views of the live_drawer_chat layout, a ViewStub and a
 * RecyclerView under a ConstraintLayout root. inflate builds the view tree and hands it to bind.
 * bind looks up each child by ID and either returns a binding with every field set or throws,
 * naming the first view it could not find.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class LiveDrawerChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ViewStub removes itself from the hierarchy once inflated, so after that this field still
   * points at the detached stub, not at the content that replaced it.
   */
  @NonNull
  public final ViewStub bottomAppBar;

  @NonNull
  public final RecyclerView recyclerView;

  private LiveDrawerChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewStub bottomAppBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveDrawerChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here so the inflater uses parent only for layout params and
    // still returns the new root; attaching is done by hand below, and true with a null parent
    // fails with a NullPointerException on addView.
    View root = inflater.inflate(R.layout.live_drawer_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveDrawerChatBinding bind(@NonNull View rootView) {
    // id holds the last ID looked up; it names the view that is missing.
    int id;
    // A break skips the constructor and falls through to the throw, so no binding is ever built
    // with a null view.
    missingId: {
      id = R.id.bottom_app_bar;
      ViewStub bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = android.R.id.list;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new LiveDrawerChatBinding((ConstraintLayout) rootView, bottomAppBar, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
