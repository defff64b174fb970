package app.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The decoded images kept in memory, up to an eighth of the heap; emptied when memory runs low.
 */
public class MemoryImageCache {

    public static final MemoryImageCache companion = new MemoryImageCache();

    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clearCache() {
        cache.evictAll();
    }
}
