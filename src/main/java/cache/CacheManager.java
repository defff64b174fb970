package cache;

import app.imageloader.ImageLoaderConfig;

/**
 * The image cache of the photo pages: clearing it frees the decoded images held in memory.
 */
public final class CacheManager {

    private CacheManager() {
    }

    public static void clear() {
        ImageLoaderConfig.getInstance().release();
    }
}
