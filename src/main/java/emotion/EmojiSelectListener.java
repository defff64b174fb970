package emotion;

import app.emoji.data.Emoji;

/**
 * Handed to the emoji panel, which reports its buttons and picks here; passes them on to the
 * screen's listener, if one is set.
 */
public class EmojiSelectListener {

    private EmotionActionListener listener;

    public void setEmotionListener(EmotionActionListener listener) {
        this.listener = listener;
    }

    public void onButtonClick(int code) {
        if (listener != null) {
            listener.onEmotionAction(code);
        }
    }

    public void onEmojiPicked(int len, Emoji e) {
        if (listener != null) {
            listener.onEmojiPicked(len, e);
        }
    }
}
