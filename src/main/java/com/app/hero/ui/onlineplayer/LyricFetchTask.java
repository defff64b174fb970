package com.app.hero.ui.onlineplayer;

import app.download2.LocalSongLoader;
import app.util2.DataCacheUtil;

import com.app.hero.ui.context.ActivityStackManager;

/**
 * Background task that, for lyric type 3, detects the lyric format from the cached file,
 * then continues on the UI thread with LyricFetchUiTask.
 */
class LyricFetchTask
implements Runnable {
    final LyricController controller;
    final String songKey;

    LyricFetchTask(LyricController lyricController, String songKey) {
        this.controller = lyricController;
        this.songKey = songKey;
    }

    public void run() {
        try {
            // Only type 3 re-detects the format from the file's text, and the detected type
            // replaces lyricType before the UI step.
            if (this.controller.lyricType == 3) {
                String rawText = DataCacheUtil.INSTANCE.readLrcText(DataCacheUtil.INSTANCE.getLrcPathSimple(this.songKey), "UTF-8");
                this.controller.lyricType = LocalSongLoader.getInstance().lyricFormatOf(rawText);
            }
        }
        catch (Exception exception) {
            // the current lyric type is kept
        }
        finally {
            // Runs in finally, so the UI step follows even when reading or detection fails.
            ActivityStackManager.getInstance().getTopActivity().runOnUiThread(new LyricFetchUiTask(this));
        }
    }
}
