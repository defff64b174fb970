// Stand-in for the SVGA player's parser (outside code that no registry serves): reads the whole
// source (an asset, a stream or a URL) on a pooled thread of its own, as the player's cached thread
// pool does, so no parse waits for another, and hands an SVGAVideoEntity holding its bytes to the
// callback on the main thread; an empty or unreadable source calls onError.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /** Hears the files of an audio layer before playback; the stand-in's entities hold none. */
    public interface PlayCallback {
        void onPlay(List<File> files);
    }

    /** Parse settings; the stand-in keeps no cache, so the flag is only held. */
    public static class Config {
        private boolean cached = true;

        public boolean isCached() {
            return cached;
        }

        public void setCached(boolean cached) {
            this.cached = cached;
        }
    }

    private final Config config = new Config();

    private static final SVGAParser SHARE_PARSER = new SVGAParser(null);
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private Context context;

    public SVGAParser(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public Config getConfig() {
        return config;
    }

    public static SVGAParser shareParser() {
        return SHARE_PARSER;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The entities hold no audio, so the play callback is never called. */
    public void decodeFromAssets(final String name, final ParseCompletion callback, final PlayCallback playCallback) {
        decodeFromAssets(name, callback);
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        final Context context = this.context;
        WORKER.execute(() -> {
            if (context == null) {
                deliver(null, callback);
                return;
            }
            try (InputStream in = context.getAssets().open(name)) {
                deliver(readAll(in), callback);
            } catch (IOException e) {
                deliver(null, callback);
            }
        });
    }

    public void decodeFromInputStream(final InputStream inputStream, String cacheKey, final ParseCompletion callback) {
        decodeFromInputStream(inputStream, cacheKey, callback, false);
    }

    public void decodeFromInputStream(final InputStream inputStream, String cacheKey, final ParseCompletion callback,
                                      final boolean closeInputStream) {
        WORKER.execute(() -> {
            byte[] data;
            try {
                data = readAll(inputStream);
            } catch (IOException e) {
                data = null;
            } finally {
                if (closeInputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            deliver(data, callback);
        });
    }

    public void decodeFromInputStream(final InputStream inputStream, String cacheKey, final ParseCompletion callback,
                                      final boolean closeInputStream, PlayCallback playCallback, String alias) {
        decodeFromInputStream(inputStream, cacheKey, callback, closeInputStream);
    }

    public void decodeFromURL(final URL url, final ParseCompletion callback) {
        WORKER.execute(() -> {
            try (InputStream in = url.openStream()) {
                deliver(readAll(in), callback);
            } catch (IOException e) {
                deliver(null, callback);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void deliver(final byte[] data, final ParseCompletion callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (data == null || data.length == 0) {
                callback.onError();
            } else {
                callback.onComplete(new SVGAVideoEntity(data));
            }
        });
    }
}
