/*
 * Holds a bitmap and a flag recording whether it was loaded.
 */
package app.emoji.data;

import android.graphics.Bitmap;

public class EmojiImage {

    public Bitmap bitmap = null;
    public boolean loaded = false;

}
