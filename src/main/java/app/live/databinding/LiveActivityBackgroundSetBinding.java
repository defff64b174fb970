/*
 * Wraps the views of the live_activity_background_set layout in typed fields. Either inflate
 * method builds the view tree and hands its root to bind. bind finds each required child by id,
 * binds the two included layouts through ChatBarBinding and LiveDrawerChatItemBinding, and then
 * either returns a binding whose fields are all final or throws.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.app.hero.ui.R;
import com.google.android.material.button.MaterialButton;

public final class LiveActivityBackgroundSetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager2 backgroundPager;

  @NonNull
  public final ChatBarBinding bottomAppBar;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final FragmentContainerView custom;

  @NonNull
  public final View layer1;

  @NonNull
  public final LiveDrawerChatItemBinding publicMessage;

  private LiveActivityBackgroundSetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewPager2 backgroundPager, @NonNull ChatBarBinding bottomAppBar,
      @NonNull MaterialButton button, @NonNull FragmentContainerView custom,
      @NonNull View layer1, @NonNull LiveDrawerChatItemBinding publicMessage) {
    this.rootView = rootView;
    this.backgroundPager = backgroundPager;
    this.bottomAppBar = bottomAppBar;
    this.button = button;
    this.custom = custom;
    this.layer1 = layer1;
    this.publicMessage = publicMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveActivityBackgroundSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveActivityBackgroundSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false means parent only supplies layout parameters. With true,
    // inflate would return the parent instead of the layout root, and bind would get the wrong
    // view. When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.live_activity_background_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveActivityBackgroundSetBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id into id before searching. Breaking out of this labeled block
    // therefore leaves id naming the first view that was not found. Lookups run in field order and
    // stop at the first miss.
    missingId: {
      id = android.R.id.background;
      // findChildViewById searches the root's descendants but not the root itself. It returns null
      // when rootView is not a ViewGroup, which sends that case straight to the error path.
      ViewPager2 backgroundPager = ViewBindings.findChildViewById(rootView, id);
      if (backgroundPager == null) {
        break missingId;
      }

      id = R.id.bottom_app_bar;
      View bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }
      // The field keeps the nested ChatBarBinding built from this view, not the view itself.
      // Lookups inside the included layout are left to that class.
      ChatBarBinding binding_bottomAppBar = ChatBarBinding.bind(bottomAppBar);

      id = android.R.id.button1;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = android.R.id.custom;
      FragmentContainerView custom = ViewBindings.findChildViewById(rootView, id);
      if (custom == null) {
        break missingId;
      }

      id = R.id.layer1;
      View layer1 = ViewBindings.findChildViewById(rootView, id);
      if (layer1 == null) {
        break missingId;
      }

      id = R.id.public_message;
      View publicMessage = ViewBindings.findChildViewById(rootView, id);
      if (publicMessage == null) {
        break missingId;
      }
      LiveDrawerChatItemBinding binding_publicMessage = LiveDrawerChatItemBinding.bind(publicMessage);

      // The cast runs only after every lookup has succeeded, so a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new LiveActivityBackgroundSetBinding((ConstraintLayout) rootView, backgroundPager,
          binding_bottomAppBar, button, custom, layer1, binding_publicMessage);
    }
    // Example: if android.R.id.background is found but R.id.bottom_app_bar is not, id still holds
    // R.id.bottom_app_bar. getResourceName turns it into a package:type/entry name, and that name
    // ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
