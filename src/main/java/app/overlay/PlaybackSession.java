package app.overlay;

import java.io.File;

import app.util2.CacheKeys;

/**
 * The online player's session: a cached work is played from a decrypted copy at the play temp
 * path, which must not outlive the player. init and release both drop a copy left behind.
 */
public final class PlaybackSession {
    private PlaybackSession() {
    }

    public static void init() {
        deleteTempCopy();
    }

    public static void release() {
        deleteTempCopy();
    }

    private static void deleteTempCopy() {
        File file = new File(CacheKeys.getPlayTempPath());
        if (file.exists()) {
            file.delete();
        }
    }
}
