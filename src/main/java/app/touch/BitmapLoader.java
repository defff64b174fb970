package app.touch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.adapter2.CachedImage;

/**
 * Loads images for the photo picker and keeps the images that the user has picked.
 */
public class BitmapLoader {
    /** The picked images, in the order they were picked. */
    public static List<CachedImage> selectedImages = new ArrayList<>();

    /**
     * Decodes the image at url: a web address is fetched, anything else is read as a file path.
     * A stream that does not hold an image gives null.
     */
    public static Bitmap loadBitmap(String url) throws IOException {
        InputStream in = url.startsWith("http://") || url.startsWith("https://")
                ? new URL(url).openStream() : new FileInputStream(url);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
