package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Saves pictures where the user's gallery shows them.
 */
public class GalleryUtils {

    /**
     * Adds the bitmap to the device's picture library; returns its content URI as text, or null
     * when the library refused it.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) return null;
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "IMG_" + System.currentTimeMillis(), null);
    }
}
