/*
 * Binds the views of the fragment_host_music_category layout to typed fields. inflate builds the
 * layout and passes its root to bind, which finds eight required children by id and hands them to
 * the private constructor, or throws a NullPointerException naming the first one absent. Every id
 * comes from the platform's android.R.id set rather than the app's R, so the layout must declare
 * them as android ids. A view given an app id of the same name would not be found. getRoot returns
 * the root typed as ConstraintLayout.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentHostMusicCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView firstText;

  @NonNull
  public final AppCompatTextView secondText;

  @NonNull
  public final AppCompatTextView thirdText;

  /**
   * This field holds the ViewStub itself. Once a caller inflates the stub, the stub is replaced in
   * the hierarchy and this field no longer points at a view in the layout, so the inflated content
   * must be reached through the View that inflate returns.
   */
  @NonNull
  public final ViewStub inputStub;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final AppCompatTextView messageText;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final LinearLayout tabHost;

  /**
   * Called only from bind, once every lookup has succeeded, so each field is set to a non-null
   * view.
   */
  private FragmentHostMusicCategoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView firstText, @NonNull AppCompatTextView secondText,
      @NonNull AppCompatTextView thirdText, @NonNull ViewStub inputStub,
      @NonNull RecyclerView listView, @NonNull AppCompatTextView messageText,
      @NonNull CircularProgressIndicator progressIndicator, @NonNull LinearLayout tabHost) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.inputStub = inputStub;
    this.listView = listView;
    this.messageText = messageText;
    this.progressIndicator = progressIndicator;
    this.tabHost = tabHost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostMusicCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, which would otherwise return parent instead
    // of this layout's root. Here parent only lends layout params, and the explicit addView below
    // performs the attach.
    View root = inflater.inflate(R.layout.fragment_host_music_category, parent, false);
    // A true flag requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostMusicCategoryBinding bind(@NonNull View rootView) {
    // Resolve each required child; the first missing one breaks out with its id.
    int id;
    // Any break leaves the block with id set to the failing id. The ids are checked in the order
    // listed, so if both the list and the progress indicator are missing, the message names
    // android:id/list.
    missingId: {
      id = android.R.id.button1;
      AppCompatTextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = android.R.id.button2;
      AppCompatTextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = android.R.id.button3;
      AppCompatTextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = android.R.id.input;
      ViewStub inputStub = ViewBindings.findChildViewById(rootView, id);
      if (inputStub == null) {
        break missingId;
      }

      id = android.R.id.list;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = android.R.id.message;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = android.R.id.progress;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = android.R.id.tabhost;
      LinearLayout tabHost = ViewBindings.findChildViewById(rootView, id);
      if (tabHost == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException
      // after all eight lookups have passed.
      return new FragmentHostMusicCategoryBinding((ConstraintLayout) rootView, firstText,
          secondText, thirdText, inputStub, listView, messageText, progressIndicator, tabHost);
    }
    // Because these are framework ids, the name resolves under the android package; for example, a
    // missing first text gives android:id/button1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
