/*
 * Keeps decoded bitmaps in one process-wide, memory-bounded LRU map keyed by string, with a single
 * lock around every access. The map is created by the first successful put and sized to a quarter
 * of the VM's maximum heap. clearCache drops the map entirely, and the next put rebuilds it.
 * Readers return null while no map exists. getBitmap adds a fallback that decodes the key as a
 * file path and stores the result.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.app.hero.ui.context.HeroApplication;

import java.util.concurrent.locks.ReentrantLock;

import android.util.LruCache;

public class BitmapCache {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static BitmapCache instance;
    /**
     * Serializes every read and write of bitmapCache, including its lazy creation and its reset to
     * null.
     */
    private ReentrantLock lock;
    /**
     * Null until the first put and again after clearCache; every reader treats null as an empty
     * cache.
     */
    private LruCache<String, Bitmap> bitmapCache;

    private BitmapCache() {
        lock = new ReentrantLock();
        bitmapCache = null;
    }

    public void init() {
    }

    /**
     * The lazy singleton creation is synchronized.
     */
    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public void clearCache() {
        lock.lock();
        // Only a live map is emptied; afterwards readers get null until a put creates a new map.
        if (bitmapCache != null) {
            AppLog.logKlog("清空cache");
            bitmapCache.evictAll();
            bitmapCache = null;
        }
        lock.unlock();
    }

    public Drawable getDrawable(String key) {
        Drawable d = null;
        lock.lock();
        // A null or blank key, or no map, gives null. A hit is wrapped in a new BitmapDrawable on
        // each call, using the application's resources.
        if (!(key == null || key.trim().length() <= 0 || bitmapCache == null)) {
            Bitmap bitmap = bitmapCache.get(key);
            if (bitmap != null) {
                d = new BitmapDrawable(HeroApplication.getInstance().getResources(), bitmap);
            }
        }
        lock.unlock();
        return d;
    }

    /**
     * The bitmap cached under key, a file path; on a miss the file is decoded and, when that works,
     * cached under the same key. A missing or undecodable file gives null.
     */
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = getBitmap2(key);
        if (bitmap == null) {
            bitmap = ImageUtils.decodeFilePath(key);
            // putBitmap ignores a null bitmap, so a failed decode is not cached and the next call
            // decodes the file again.
            putBitmap(key, bitmap);
        }
        return bitmap;
    }

    public Bitmap getBitmap2(String key) {
        lock.lock();
        // The lock is released on this early return as well as on the normal path below.
        if (key == null || key.trim().length() == 0 || bitmapCache == null) {
            lock.unlock();
            return null;
        }
        Bitmap bitmap = bitmapCache.get(key);
        lock.unlock();
        return bitmap;
    }

    public void putDrawable(String key, Drawable drawable) {
        if (key != null && key.trim().length() > 0 && drawable != null) {
            // Only the drawable's underlying bitmap is stored; getDrawable wraps it again on each
            // read.
            putBitmap(key, ((BitmapDrawable) drawable).getBitmap());
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && key.trim().length() != 0 && bitmap != null) {
            lock.lock();
            // Created inside the lock, so two concurrent first puts cannot build two maps.
            if (bitmapCache == null) {
                // The budget is in KiB to match sizeOf. For example, a 262144 KiB heap gives
                // maxMemory 262144 and cacheSize 65536.
                int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
                int cacheSize = maxMemory / 4;
                AppLog.getInstance().logDebug("**************cacheSize:" + cacheSize);
                AppLog.logChunked("LruCache", "************** DrawableLrcCatch cacheSize:" + cacheSize + ",maxMemory:" + maxMemory);
                bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // Each entry is weighted by its bitmap's size in KiB.
                        return value.getByteCount() / 1024;
                    }
                };
            }
            // A put under an existing key replaces that entry. Least recently used entries are
            // evicted once the summed KiB exceeds cacheSize.
            bitmapCache.put(key, bitmap);
            lock.unlock();
        }
    }
}
