/*
 * Wraps an already inflated chat bar view tree and exposes its five buttons and its root layout as
 * typed fields. bind is the only way to build one. It looks up each required child by id in a
 * fixed order, then either returns a fully populated instance or throws an exception naming the
 * first id that was not found. getRoot hands back the same view that was passed to bind.
 */
package app.live.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class ChatBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind stores the cast root in both slots; this one is public
   * while rootView is private.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final AppCompatImageButton chatButton;

  @NonNull
  public final AppCompatImageButton giftButton;

  @NonNull
  public final AppCompatButton inputButton;

  @NonNull
  public final AppCompatImageButton moreButton;

  @NonNull
  public final AppCompatImageButton singButton;

  private ChatBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull AppCompatImageButton chatButton,
      @NonNull AppCompatImageButton giftButton, @NonNull AppCompatButton inputButton,
      @NonNull AppCompatImageButton moreButton, @NonNull AppCompatImageButton singButton) {
    this.rootView = rootView;
    this.layout = layout;
    this.chatButton = chatButton;
    this.giftButton = giftButton;
    this.inputButton = inputButton;
    this.moreButton = moreButton;
    this.singButton = singButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with a
      // ClassCastException rather than the missing-id error.
      ConstraintLayout layout = (ConstraintLayout) rootView;
      id = R.id.chatButton;
      // The generic lookup result is cast when it is assigned to the typed local, so a view with
      // the right id but another class throws a ClassCastException here.
      AppCompatImageButton chatButton = ViewBindings.findChildViewById(rootView, id);
      if (chatButton == null) {
        break missingId;
      }

      id = R.id.giftButton;
      AppCompatImageButton giftButton = ViewBindings.findChildViewById(rootView, id);
      if (giftButton == null) {
        break missingId;
      }

      id = R.id.inputButton;
      AppCompatButton inputButton = ViewBindings.findChildViewById(rootView, id);
      if (inputButton == null) {
        break missingId;
      }

      id = R.id.moreButton;
      AppCompatImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.singButton;
      AppCompatImageButton singButton = ViewBindings.findChildViewById(rootView, id);
      if (singButton == null) {
        break missingId;
      }

      return new ChatBarBinding((ConstraintLayout) rootView, layout, chatButton, giftButton,
          inputButton, moreButton, singButton);
    }
    // id still holds the last id tried, so only the first absent view is reported; if both
    // giftButton and moreButton are missing, the message names the giftButton id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
