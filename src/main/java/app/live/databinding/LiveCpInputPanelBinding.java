/*
 * Binds the live_cp_input_panel layout, whose root must be a LinearLayout, to its text input, send
 * and press-to-speak buttons, several icons and an emoji area with a mask. inflate produces the
 * tree and passes it to bind, which resolves eleven children by id in order and throws naming the
 * first missing one. Unlike the other fields, contentLayout is not looked up: it is the root
 * itself, so contentLayout and getRoot return the same object.
 */
package app.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.hero.ui.R;

public final class LiveCpInputPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView clearWord;

  @NonNull
  public final RelativeLayout editTextLayout;

  @NonNull
  public final ImageView emojiIcon;

  @NonNull
  public final LinearLayout emojiLayout;

  /**
   * Bound to etInput as a plain EditText, so any EditText subclass in the layout still satisfies
   * the cast.
   */
  @NonNull
  public final EditText input;

  /**
   * Found by fl_emotionview_main; maskView below is a separate view with its own id,
   * fl_emotionview_main_mask.
   */
  @NonNull
  public final FrameLayout maskFrame;

  @NonNull
  public final View maskView;

  /**
   * Same object as rootView, exposed under a second name.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Button pressSpeakButton;

  @NonNull
  public final ImageView quickMessageIcon;

  @NonNull
  public final Button sendButton;

  @NonNull
  public final ImageView voiceChatIcon;

  private LiveCpInputPanelBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView clearWord, @NonNull RelativeLayout editTextLayout,
      @NonNull ImageView emojiIcon, @NonNull LinearLayout emojiLayout, @NonNull EditText input,
      @NonNull FrameLayout maskFrame, @NonNull View maskView, @NonNull LinearLayout contentLayout,
      @NonNull Button pressSpeakButton, @NonNull ImageView quickMessageIcon,
      @NonNull Button sendButton, @NonNull ImageView voiceChatIcon) {
    this.rootView = rootView;
    this.clearWord = clearWord;
    this.editTextLayout = editTextLayout;
    this.emojiIcon = emojiIcon;
    this.emojiLayout = emojiLayout;
    this.input = input;
    this.maskFrame = maskFrame;
    this.maskView = maskView;
    this.contentLayout = contentLayout;
    this.pressSpeakButton = pressSpeakButton;
    this.quickMessageIcon = quickMessageIcon;
    this.sendButton = sendButton;
    this.voiceChatIcon = voiceChatIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null or addView throws NullPointerException; when
   * a parent is given, the inflater still receives it so the root gets that parent's layout
   * params.
   */
  @NonNull
  public static LiveCpInputPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_input_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveCpInputPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any break leaves id at the last value assigned, which is how the throw below knows which
    // view was missing.
    missingId: {
      id = R.id.clear_word_iv;
      ImageView clearWord = ViewBindings.findChildViewById(rootView, id);
      if (clearWord == null) {
        break missingId;
      }

      id = R.id.editTextLayout;
      RelativeLayout editTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (editTextLayout == null) {
        break missingId;
      }

      id = R.id.emojiIv;
      ImageView emojiIcon = ViewBindings.findChildViewById(rootView, id);
      if (emojiIcon == null) {
        break missingId;
      }

      id = R.id.emojiIv_layout;
      LinearLayout emojiLayout = ViewBindings.findChildViewById(rootView, id);
      if (emojiLayout == null) {
        break missingId;
      }

      id = R.id.etInput;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.fl_emotionview_main;
      FrameLayout maskFrame = ViewBindings.findChildViewById(rootView, id);
      if (maskFrame == null) {
        break missingId;
      }

      id = R.id.fl_emotionview_main_mask;
      View maskView = ViewBindings.findChildViewById(rootView, id);
      if (maskView == null) {
        break missingId;
      }

      // The root is cast here without a lookup and without changing id, so a root that is not a
      // LinearLayout throws ClassCastException midway, before press_speak_btn and the later ids
      // are checked.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.press_speak_btn;
      Button pressSpeakButton = ViewBindings.findChildViewById(rootView, id);
      if (pressSpeakButton == null) {
        break missingId;
      }

      id = R.id.quick_message_iv;
      ImageView quickMessageIcon = ViewBindings.findChildViewById(rootView, id);
      if (quickMessageIcon == null) {
        break missingId;
      }

      id = R.id.send_msg_btn;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.voice_chat_iv;
      ImageView voiceChatIcon = ViewBindings.findChildViewById(rootView, id);
      if (voiceChatIcon == null) {
        break missingId;
      }

      // The root is cast again for rootView; by this point the cast at the contentLayout step has
      // already succeeded.
      return new LiveCpInputPanelBinding((LinearLayout) rootView, clearWord, editTextLayout,
          emojiIcon, emojiLayout, input, maskFrame, maskView, contentLayout, pressSpeakButton,
          quickMessageIcon, sendButton, voiceChatIcon);
    }
    // Example: if emojiIv_layout is the first absent id, id holds it here and the message ends
    // with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
