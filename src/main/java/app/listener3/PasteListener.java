package app.listener3;

/**
 * Has a single abstract method, so it can be implemented with a lambda.
 */
public interface PasteListener {

   /**
    * Called after a paste into EmojiEditText
    * @param cursor The cursor position after the pasted text
    */
   public void onPaste(int cursor);
}
