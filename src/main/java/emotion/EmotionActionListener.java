package emotion;

import app.emoji.data.Emoji;

/**
 * Told what the user does in the emoji panel.
 */
public interface EmotionActionListener {

    /** 0 is the delete button, 1 the button that goes back to the keyboard. */
    void onEmotionAction(int action);

    /** An emoji was picked; len is the length of its code. */
    default void onEmojiPicked(int len, Emoji e) {
    }
}
