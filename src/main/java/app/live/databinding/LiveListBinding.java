/*
 * Gives typed access to a list screen built from a layout resource: a button, two RecyclerViews
 * and four text views. inflate builds the view tree and passes it to bind. bind can also be called
 * directly on an existing tree; it finds each child by framework id and returns a binding whose
 * root is that tree's ConstraintLayout. Any absent child stops bind with a NullPointerException
 * naming that id.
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
import com.google.android.material.button.MaterialButton;

public final class LiveListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final RecyclerView contentList;

  @NonNull
  public final AppCompatTextView emptyText;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final AppCompatTextView firstText;

  @NonNull
  public final AppCompatTextView secondText;

  @NonNull
  public final AppCompatTextView titleText;

  private LiveListBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton button,
      @NonNull RecyclerView contentList, @NonNull AppCompatTextView emptyText,
      @NonNull RecyclerView list, @NonNull AppCompatTextView firstText,
      @NonNull AppCompatTextView secondText, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.button = button;
    this.contentList = contentList;
    this.emptyText = emptyText;
    this.list = list;
    this.firstText = firstText;
    this.secondText = secondText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params. It also makes
    // inflate return the new root rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.live_cp_lm, parent, false);
    // Attaching is done by hand after inflation; when attachToParent is false, the caller is left
    // to add the root to a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = android.R.id.button1;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = android.R.id.content;
      // contentList and list are both RecyclerViews, told apart only by the framework ids content
      // and list.
      RecyclerView contentList = ViewBindings.findChildViewById(rootView, id);
      if (contentList == null) {
        break missingId;
      }

      id = android.R.id.empty;
      AppCompatTextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = android.R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = android.R.id.text1;
      AppCompatTextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = android.R.id.text2;
      AppCompatTextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = android.R.id.title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast comes after all seven lookups, so a missing child is reported before a root
      // that is not a ConstraintLayout; such a root then fails with a ClassCastException.
      return new LiveListBinding((ConstraintLayout) rootView, button, contentList, emptyText, list,
          firstText, secondText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
