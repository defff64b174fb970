package app.listener;

import app.model.RankedItem;

/**
 * Playback event callbacks; progress arrives as a plain int with no stated range.
 */
public interface PlaybackCallback {
    void setListener(RankedItem bathyscaphe);
    void onStart3();

    void onStop2();

    void onPause3();

    void onProgress(int progress);
}
