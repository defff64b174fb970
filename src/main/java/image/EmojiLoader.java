package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the emoji pictures that ship in the app's assets.
 */
public final class EmojiLoader {
    private EmojiLoader() {
    }

    /** The bitmap at the asset path, or null when it can't be decoded. */
    public static Bitmap loadBitmap(Context context, String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
