/*
 * Binds the control panel of the live_cp_compere layout to typed fields: a scrolling strip, a list
 * with empty and hint texts, playback buttons, a loop icon, an edit button, a radio group and two
 * barriers. inflate creates the tree and delegates to bind. bind looks up thirteen ids in the same
 * order the fields are declared. It returns a fully populated holder, or throws on the first id it
 * cannot find, so no field is ever left null.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.google.android.material.button.MaterialButton;

public final class LiveCpCompereBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Resolved through android.R.id.background rather than an id named after scrolling, so renaming
   * that layout id breaks bind even though the field name is unchanged.
   */
  @NonNull
  public final HorizontalScrollView scroll;

  /**
   * topBarrier and bottomBarrier map to barrier1 and barrier2 respectively; because both have the
   * same type, swapping those ids in the layout would swap the fields without any error.
   */
  @NonNull
  public final Barrier topBarrier;

  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final AppCompatTextView emptyText;

  @NonNull
  public final AppCompatTextView hintText;

  /**
   * Found via android.R.id.list; the cast accepts any RecyclerView subclass the layout declares.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final AppCompatImageView loopIcon;

  @NonNull
  public final MaterialButton musicEdit;

  /**
   * next, play and previous are app ids; all three are typed AppCompatImageButton, so replacing
   * one with a plain ImageButton in the layout makes bind throw ClassCastException.
   */
  @NonNull
  public final AppCompatImageButton nextButton;

  @NonNull
  public final AppCompatImageButton playButton;

  @NonNull
  public final AppCompatImageButton previousButton;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Private; bind is the only caller, and it passes arguments in field order.
   */
  private LiveCpCompereBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalScrollView scroll, @NonNull Barrier topBarrier,
      @NonNull Barrier bottomBarrier, @NonNull AppCompatTextView emptyText,
      @NonNull AppCompatTextView hintText, @NonNull RecyclerView list,
      @NonNull AppCompatImageView loopIcon, @NonNull MaterialButton musicEdit,
      @NonNull AppCompatImageButton nextButton, @NonNull AppCompatImageButton playButton,
      @NonNull AppCompatImageButton previousButton, @NonNull RadioGroup radioGroup,
      @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.scroll = scroll;
    this.topBarrier = topBarrier;
    this.bottomBarrier = bottomBarrier;
    this.emptyText = emptyText;
    this.hintText = hintText;
    this.list = list;
    this.loopIcon = loopIcon;
    this.musicEdit = musicEdit;
    this.nextButton = nextButton;
    this.playButton = playButton;
    this.previousButton = previousButton;
    this.radioGroup = radioGroup;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveCpCompereBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only provides layout parameters here; attachment happens through the
    // addView call, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.live_cp_compere, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpCompereBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its id, so on a break id names the view that was missing. For
    // example, if scroll through loopIcon resolve but music_edit does not, the message names
    // music_edit and the remaining five ids are skipped.
    missingId: {
      id = android.R.id.background;
      HorizontalScrollView scroll = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.barrier1;
      Barrier topBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      id = R.id.barrier2;
      Barrier bottomBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = android.R.id.empty;
      AppCompatTextView emptyText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // emptyText and hintText are separate views; the shown code sets neither text nor
      // visibility, so callers decide when each appears.
      id = android.R.id.hint;
      AppCompatTextView hintText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = android.R.id.list;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loop;
      AppCompatImageView loopIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (loopIcon == null) {
        break missingId;
      }

      id = R.id.music_edit;
      MaterialButton musicEdit = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (musicEdit == null) {
        break missingId;
      }

      id = R.id.next;
      AppCompatImageButton nextButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.play;
      AppCompatImageButton playButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.previous;
      AppCompatImageButton previousButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = android.R.id.title;
      AppCompatTextView titleText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout fails with ClassCastException if the layout root is
      // any other type.
      return new LiveCpCompereBinding((ConstraintLayout) rootView, scroll, topBarrier, bottomBarrier,
          emptyText, hintText, list, loopIcon, musicEdit, nextButton, playButton, previousButton,
          radioGroup, titleText);
    }
    // Reached only through a break; getResourceName converts the stored id into a readable
    // resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
