/*
 * Loads pictures into ImageViews at one fixed size. It checks an in-memory LRU cache, then
 * ImageUtils under a size-suffixed key, and otherwise queues a LoadImageTask on a lazily created
 * five-thread pool. That task reads or downloads the file, scales it, caches it and posts a
 * SetImageTask to the main looper, which applies the picture only if the view's tag still matches.
 * pause, resume, setRange and resetRange steer the shared mode and position range that tasks
 * consult; clear tears down the pool and the caches.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.net.NetworkClient;

/**
 * 图片加载
 */
public class ImageLoader2 {

    private final int maxThreads = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Object lock = new Object();
    private final int MODE_NORMAL = 0;
    private final int MODE_PAUSED = 1;
    private final int MODE_LIMITED = 2;

    /**
     * Volatile because pool threads read it while callers switch it; PAUSED makes new tasks wait,
     * and LIMITED lets only positions inside the range load.
     */
    private volatile int mode = MODE_NORMAL;

    /**
     * The padded bounds are written by setRange and read only in LIMITED mode; both start at 0, so
     * after resume without setRange only position 0 loads.
     */
    private int rangeStart = 0;
    private int rangeEnd = 0;

    /**
     * Target size in pixels, also appended to the URL to form the cache key.
     */
    private int height = 0;
    private int width = 0;

    private ExecutorService executor = null;
    private NetworkClient downloader = null;
    private LruCache<String, Drawable> memoryCache = null;
    private int maxCacheKb = 0;

    public ImageLoader2(int picWidth, int picHeight) {

        // Entries are sized by their bitmap in KB, so this caps the cached bitmaps at an eighth of
        // the heap.
        this.maxCacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // sizeOf and the capacity are both in KB; a 256 MB heap gives 262144 / 8 = 32768 KB.
        this.memoryCache = new LruCache<String, Drawable>(maxCacheKb) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                return drawableSizeKb(value);
            }
        };
        this.width = picWidth;
        this.height = picHeight;
    }

    /**
     * A 100x100 ARGB_8888 bitmap is 40000 bytes, giving 39 KB; non-bitmap drawables and tiny
     * bitmaps count as 1, so every entry takes some capacity.
     */
    private static int drawableSizeKb(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        }
        return 1;
    }

    private void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(maxThreads);
        }
    }

    /**
     * Runs on the main thread; the tag check drops results for views whose tag a later display
     * call has changed, and nothing is set while paused.
     */
    private class SetImageTask implements Runnable {
        private String tag = null;
        private Drawable drawable = null;
        private ImageView imageView = null;

        public SetImageTask(String tag, Drawable drawable, ImageView imageView) {
            this.tag = tag;
            this.drawable = drawable;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            if (mode == MODE_NORMAL || mode == MODE_LIMITED) {
                if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(tag) && drawable != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * 加载图片任务
     */
    private class LoadImageTask implements Runnable {
        private int position = 0;
        private String tag = null;
        private String url = null;
        private String cacheKey = null;
        private ImageView imageView = null;

        public LoadImageTask(int position, String tag, String key, String url, ImageView imageView) {
            this.position = position;
            this.tag = tag;
            this.imageView = imageView;
            this.url = url;
            this.cacheKey = key;
        }

        @Override
        public void run() {
            // Blocks on lock until resume notifies; resume sets LIMITED first, so a woken task
            // then passes only if its position is in range. An interrupt, such as the one from
            // shutdownNow in clear, ends the wait and falls through to the mode check.
            if (mode == MODE_PAUSED) {
                synchronized (lock) {
                    try {
                        while (mode == MODE_PAUSED) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (mode == MODE_NORMAL || (mode == MODE_LIMITED && position <= rangeEnd && position >= rangeStart)) {
                Drawable drawable = null;
                if (url != null) {
                    // url is read as a local file first; only on a miss is it downloaded into the
                    // tag-named destination, read again and handed to BitmapCache.
                    drawable = ImageUtils.loadDrawableFile(url);
                    if (drawable == null) {
                        if (downloadFile(url, tag)) {
                            drawable = ImageUtils.loadDrawableFile(url);
                        }
                        if (drawable != null) {
                            saveToDisk(url, drawable);
                        }
                    }
                }
                if (cacheKey != null && drawable != null) {
                    // When scaling fails, the size-suffixed key is downloaded and loaded by area
                    // as a fallback; only a non-null result is cached and posted.
                    Drawable scaled = ImageUtils.scaleDrawable(drawable, width, height);
                    if (scaled == null) {
                        if (downloadFile(cacheKey, tag)) {
                            scaled = ImageUtils.loadDrawableByArea(cacheKey, width, height);
                        }
                    }
                    if (scaled != null) {
                        putMemory(cacheKey, scaled);
                        mainHandler.post(new SetImageTask(tag, scaled, imageView));
                    }
                }
            }
        }
    }

    /**
     * 显示图片，如果在内存中有则直接使用，否则会从网络或磁盘中重新下载和读取
     * @param position
     * @param tag
     * @param url
     * @param imageView
     */
    public void displayImage(int position, String tag, String url, ImageView imageView) {
        if (imageView != null && url != null) {
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = height;
            imageView.setTag(tag);
            String key = url + width + "x" + height;
            Drawable drawable = getFromMemory(key);
            if (drawable == null) {
                drawable = ImageUtils.loadDrawableByArea(key, width, height);
                if (drawable != null) {
                    putMemory(key, drawable);
                }
            }
            if (drawable != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setVisibility(View.INVISIBLE);
                if (tag != null) {
                    ensureExecutor();
                    executor.submit(new LoadImageTask(position, tag, key, url, imageView));
                }
            }
        }
    }

    /**
     * 优先从缓存加载，如果没有再从网络中加载
     * @param position
     * @param tag
     * @param url
     * @param imageView
     */
    public void displayCachedFirst(int position, String tag, String url, ImageView imageView) {
        if (imageView != null && url != null) {
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = height;
            imageView.setTag(tag);
            String key = url + width + "x" + height;
            Drawable drawable = getFromMemory(key);
            if (drawable != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(drawable);
            } else {
                drawable = ImageUtils.loadDrawableByArea(key, width, height);
                if (drawable != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(drawable);
                    putMemory(key, drawable);
                } else if (tag != null) {
                    imageView.setVisibility(View.INVISIBLE);
                    ensureExecutor();
                    executor.submit(new LoadImageTask(position, tag, key, url, imageView));
                }
            }
        }
    }

    /**
     * 重置加载模式和序号范围
     */
    public void resetRange() {
        this.mode = MODE_NORMAL;
        rangeStart = 0;
        rangeEnd = 0;
    }

    /**
     * 恢复指定序号范围的图片加载
     * 序号大于该范围的不进行转换的加载
     * @param start
     * @param end
     */
    public void setRange(int start, int end) {
        // Inverted bounds are ignored; otherwise the range is widened by two on each side, so
        // setRange(10, 20) loads 8 through 22. The mode is not changed.
        if (start > end) return;
        this.rangeStart = start - 2;
        this.rangeEnd = end + 2;
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones; the next display call builds
     * a new pool.
     */
    public void clear() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        memoryCache.evictAll();
        BitmapCache.getInstance().init();
    }

    private void putMemory(String key, Drawable drawable) {
        this.memoryCache.put(key, drawable);
    }

    private Drawable getFromMemory(String key) {
        Drawable drawable = null;
        if (key != null && key.trim().length() > 0) {
            drawable = this.memoryCache.get(key);
        }
        return drawable;
    }

    /**
     * Only tasks that have not yet passed the wait check pause; results already posted are dropped
     * by SetImageTask while paused.
     */
    public void pause() {
        mode = MODE_PAUSED;
    }

    /**
     * Switches to LIMITED, not NORMAL, so afterwards only positions in the range load; resetRange
     * restores loading for all positions.
     */
    public void resume() {
        mode = MODE_LIMITED;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * 下载图片
     * @param downUrl
     * @param destDir
     * @return if download success return true, otherwise return false.
     */
    private boolean downloadFile(String downUrl, String destDir) {
        // Any exception from the download counts as a failure.
        if (downloader == null) {
            downloader = new NetworkClient();
        }
        boolean state = false;

        try {
            state = downloader.saveUrlToFile(downUrl, destDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    private void saveToDisk(String path, Drawable drawable) {
        if (path != null && path.trim().length() > 0 && drawable != null) {
            BitmapCache.getInstance().putDrawable(path, drawable);
        }
    }
}
