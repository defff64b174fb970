package com.app.hero.ui.onlineplayer;

/**
 * Runs on the UI thread after LyricFetchTask and starts the loader that matches the
 * controller's lyric type; other types are ignored.
 */
class LyricFetchUiTask
implements Runnable {
    final LyricFetchTask task;

    LyricFetchUiTask(LyricFetchTask lyricFetchTask) {
        this.task = lyricFetchTask;
    }

    /**
     * Each loader starts its own thread, so this UI-thread step does not block. Type 4 and other
     * values start nothing.
     */
    public void run() {
        LyricController controller = this.task.controller;
        if (controller.lyricType == 0 || controller.lyricType == 1 || controller.lyricType == 6) {
            controller.loadGbkLrc(this.task.songKey);
        } else if (controller.lyricType == 2 || controller.lyricType == 5) {
            // Already parsed lyrics only get their end time refreshed.
            controller.resumeOrLoadLrc(this.task.songKey);
        } else if (controller.lyricType == 3) {
            controller.loadStaticLrc(this.task.songKey);
        }
    }
}
