package app.room.callback;

/**
 * Receives the new text each time it changes.
 */
public interface TextListener {
    void onTextChanged2(String text);
}
