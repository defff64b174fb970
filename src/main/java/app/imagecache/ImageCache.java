/*
 * display tags the view with its URL, clears it, and then either shows a bitmap from the memory
 * cache at once or queues a download on the executor. A worker downloads and decodes the image,
 * stores the bitmap in the cache, and posts to the main thread. There the tag check drops the
 * result if the view has since been given another URL. The cache is static, so every loader,
 * including ones made by createLoader, shares it, and clearCache on any loader empties it for all.
 */
package app.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images from URLs into image views on a few worker threads, keeping the decoded bitmaps in
 * a memory cache. A view shows only the image of the URL it was last given.
 */
public class ImageCache {

    public enum TaskOrder {
        FIFO, LIFO
    }

    /**
     * sizeOf counts bytes, so the limit is an eighth of the maximum heap in bytes; a 256 MB heap
     * gives 32 MB.
     */
    private static final LruCache<String, Bitmap> memory =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache(int threadCount, final TaskOrder order) {
        // The pool's workers fetch tasks through take and poll, so overriding both makes LIFO run
        // the most recently queued request first, while execute still appends at the tail.
        LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<Runnable>() {
            @Override
            public Runnable take() throws InterruptedException {
                return order == TaskOrder.LIFO ? takeLast() : takeFirst();
            }

            @Override
            public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
                return order == TaskOrder.LIFO ? pollLast(timeout, unit) : pollFirst(timeout, unit);
            }
        };
        // With equal core and maximum sizes and an unbounded queue, at most threadCount threads
        // run; idle ones end after 30 seconds.
        executor = new ThreadPoolExecutor(threadCount, threadCount, 30, TimeUnit.SECONDS, tasks);
        executor.allowCoreThreadTimeOut(true);
    }

    public static ImageCache createLoader(int threadCount, TaskOrder order) {
        return new ImageCache(threadCount, order);
    }

    private static ImageCache shared;

    /** The loader the screens share: three workers, the newest request first. */
    public static synchronized ImageCache getInstance() {
        // Synchronized, so concurrent first calls cannot create two shared loaders.
        if (shared == null) {
            shared = createLoader(3, TaskOrder.LIFO);
        }
        return shared;
    }

    /** Drops every bitmap kept in memory. */
    public void clearCache() {
        memory.evictAll();
    }

    public void display(final String url, final ImageView view) {
        // The tag is set before any early return, so an older pending download cannot later fill
        // this view; clearing removes a reused view's previous image.
        view.setTag(url);
        view.setImageDrawable(null);
        if (url == null) {
            return;
        }
        Bitmap cached = memory.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                memory.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tag that has changed or been set to null fails this check, so a late
                        // result is dropped, though it stays cached.
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A failed download or decode yields null, so nothing is cached and the view stays
            // blank.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
