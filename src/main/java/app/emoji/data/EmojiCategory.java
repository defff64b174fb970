/*
 * Groups a title emoji with the emojis listed under it.
 */
package app.emoji.data;

import java.util.ArrayList;

public class EmojiCategory {
    public Emoji title = new Emoji();
    public ArrayList<Emoji> emojis = new ArrayList<>();

}
