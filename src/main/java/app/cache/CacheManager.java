package app.cache;

import android.os.Looper;

import com.app.hero.ui.context.HeroApplication;
import com.bumptech.glide.Glide;

/**
 * The image library's memory cache, dropped or trimmed when the system runs short of memory.
 * Glide clears its memory cache on the main thread only, so other threads post the work there.
 */
public final class CacheManager {
    private CacheManager() {
    }

    public static void clearAll() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(HeroApplication.getInstance()).clearMemory();
        } else {
            HeroApplication.postToMainThread(CacheManager::clearAll);
        }
    }

    public static void trimMemory(int level) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(HeroApplication.getInstance()).trimMemory(level);
        } else {
            HeroApplication.postToMainThread(() -> trimMemory(level));
        }
    }
}
