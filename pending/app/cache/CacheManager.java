package app.cache;

import com.app.hero.ui.context.HeroApplication;
import com.bumptech.glide.Glide;

/**
 * Frees the image loader's memory caches when the system runs low on memory.
 */
public final class CacheManager {

    private CacheManager() {
    }

    /** Empties the memory caches; must run on the main thread. */
    public static void clearAll() {
        Glide.get(HeroApplication.getInstance()).clearMemory();
    }

    /** Trims the memory caches as the given ComponentCallbacks2 level asks. */
    public static void trimMemory(int level) {
        Glide.get(HeroApplication.getInstance()).trimMemory(level);
    }
}
