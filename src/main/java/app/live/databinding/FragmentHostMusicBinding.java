/*
 * Holds typed references to every view of the fragment_host_music layout, so callers avoid
 * repeated lookups. inflate builds the layout, attaches it to the parent if asked, and passes the
 * root to bind. bind looks up the eight children by id and builds the binding only when all of
 * them are found. Otherwise it throws NullPointerException naming the first id it could not find.
 * The fields are final and set once, in the private constructor.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

/**
 * Binding for fragment_host_music: the search input stub, the category rows, three action buttons,
 * the song list and its progress and empty message. Every view is required.
 */
public final class FragmentHostMusicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView button1;

  @NonNull
  public final TextView button2;

  @NonNull
  public final TextView button3;

  @NonNull
  public final ViewStub input;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final TextView message;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout tabhost;

  private FragmentHostMusicBinding(@NonNull ConstraintLayout rootView, @NonNull TextView button1,
      @NonNull TextView button2, @NonNull TextView button3, @NonNull ViewStub input,
      @NonNull RecyclerView listView,
      @NonNull TextView message, @NonNull ProgressBar progress, @NonNull LinearLayout tabhost) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.input = input;
    this.listView = listView;
    this.message = message;
    this.progress = progress;
    this.tabhost = tabhost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false and added by hand afterwards, so bind
    // always gets the layout's own root rather than the parent. When attachToParent is true,
    // parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.fragment_host_music, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostMusicBinding bind(@NonNull View rootView) {
    // The first missing view ends the lookup and is named in the exception.
    int id;
    // The labeled block lets each failed lookup jump to the shared error path below, with id still
    // holding the id that failed. Success returns from inside the block, so the code after it runs
    // only on failure.
    missingId: {
      id = R.id.button1;
      TextView button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }
      id = R.id.button2;
      TextView button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }
      id = R.id.button3;
      TextView button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }
      id = R.id.input;
      ViewStub input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }
      id = R.id.list_view;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      id = R.id.tabhost;
      LinearLayout tabhost = ViewBindings.findChildViewById(rootView, id);
      if (tabhost == null) {
        break missingId;
      }
      // The cast assumes the layout root is a ConstraintLayout; binding any other root view throws
      // ClassCastException.
      return new FragmentHostMusicBinding((ConstraintLayout) rootView, button1, button2, button3,
          input, listView, message, progress, tabhost);
    }
    // getResourceName turns the numeric id into its full resource name for the message. For
    // example, a layout without the progress view fails here after the six earlier lookups
    // succeeded, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
