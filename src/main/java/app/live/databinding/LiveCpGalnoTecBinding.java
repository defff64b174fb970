/*
 * Binds the live_cp_lead_sing layout, whose root must be a ConstraintLayout, to ten typed child
 * views, mixing app ids with framework ids such as button1, progress, summary and text1. inflate
 * builds the tree and hands it to bind. bind looks the children up in a fixed order and either
 * returns a filled binding or throws naming the first absent id. Fields are final and set once in
 * the private constructor, so a binding always holds the views of one tree.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

public final class LiveCpGalnoTecBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final RelativeLayout leadRadio0;

  @NonNull
  public final RelativeLayout leadRadio1;

  @NonNull
  public final AppCompatTextView leadTips;

  @NonNull
  public final ConstraintLayout noOpenLayout;

  @NonNull
  public final MaterialButton openButton;

  @NonNull
  public final ConstraintLayout openLayout;

  @NonNull
  public final Slider progress;

  @NonNull
  public final AppCompatTextView summary;

  /**
   * title is found by android.R.id.text1, not by a title id.
   */
  @NonNull
  public final MaterialTextView title;

  private LiveCpGalnoTecBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton button,
      @NonNull RelativeLayout leadRadio0, @NonNull RelativeLayout leadRadio1,
      @NonNull AppCompatTextView leadTips, @NonNull ConstraintLayout noOpenLayout,
      @NonNull MaterialButton openButton, @NonNull ConstraintLayout openLayout,
      @NonNull Slider progress, @NonNull AppCompatTextView summary,
      @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.button = button;
    this.leadRadio0 = leadRadio0;
    this.leadRadio1 = leadRadio1;
    this.leadTips = leadTips;
    this.noOpenLayout = noOpenLayout;
    this.openButton = openButton;
    this.openLayout = openLayout;
    this.progress = progress;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes parent to the inflater only for layout params, with attachment false, then attaches by
   * hand when asked; with attachToParent true a null parent throws NullPointerException at
   * addView. Either way bind runs on the new root, so a layout missing any id fails here.
   */
  @NonNull
  public static LiveCpGalnoTecBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_lead_sing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpGalnoTecBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Lookup order decides which id the error names: for a tree missing both lead_tips and
      // open_layout, the break comes at lead_tips and the message names that id alone.
      id = android.R.id.button1;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.lead_radio_0;
      RelativeLayout leadRadio0 = ViewBindings.findChildViewById(rootView, id);
      if (leadRadio0 == null) {
        break missingId;
      }

      id = R.id.lead_radio_1;
      RelativeLayout leadRadio1 = ViewBindings.findChildViewById(rootView, id);
      if (leadRadio1 == null) {
        break missingId;
      }

      id = R.id.lead_tips;
      AppCompatTextView leadTips = ViewBindings.findChildViewById(rootView, id);
      if (leadTips == null) {
        break missingId;
      }

      id = R.id.no_open_layout;
      ConstraintLayout noOpenLayout = ViewBindings.findChildViewById(rootView, id);
      if (noOpenLayout == null) {
        break missingId;
      }

      id = R.id.open_button;
      MaterialButton openButton = ViewBindings.findChildViewById(rootView, id);
      if (openButton == null) {
        break missingId;
      }

      id = R.id.open_layout;
      ConstraintLayout openLayout = ViewBindings.findChildViewById(rootView, id);
      if (openLayout == null) {
        break missingId;
      }

      // progress is taken as a Material Slider; the generic result of findChildViewById is cast at
      // assignment, so a view of another class under this id throws ClassCastException rather than
      // breaking to the missing-id path.
      id = android.R.id.progress;
      Slider progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = android.R.id.summary;
      AppCompatTextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.text1;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LiveCpGalnoTecBinding((ConstraintLayout) rootView, button, leadRadio0, leadRadio1,
          leadTips, noOpenLayout, openButton, openLayout, progress, summary, title);
    }
    // getResourceName turns the int id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
