package app.imageloader;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Sets up the image pipeline once for the app and frees its memory caches when a screen that
 * loads many images goes away.
 */
public class ImageLoaderConfig {

    private static final ImageLoaderConfig INSTANCE = new ImageLoaderConfig();
    private Context appContext;

    public static ImageLoaderConfig getInstance() {
        return INSTANCE;
    }

    /** Sets up the pipeline with the given screen's application context, once. */
    public static void attach(Context context) {
        INSTANCE.appContext = context.getApplicationContext();
        INSTANCE.init();
    }

    public synchronized void init() {
        if (appContext != null && !Fresco.hasBeenInitialized()) {
            Fresco.initialize(appContext);
        }
    }

    /** Frees the decoded images held in memory; the disk cache stays. */
    public void release() {
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }
}
