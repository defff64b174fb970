/*
 * Callbacks through which a player reports pause and resume, playback and recording start and
 * stop, progress in ms, seeking, buffering, volume and mute changes, completion and reset.
 */
package app.karaoke.player;

public interface PlaybackCallback {
    void onPause2();

    void onResume2();

    void onStartPlayback();

    void onRecordStart();

    void onProgress(long positionMs, int durationMs);

    void onBackClick();

    void onComplete();

    void onPrepared();

    void onBuffer();

    void onSeekStart();

    void onSeekEnd();

    void onMute();

    void onUnmute();

    void onVolumeChange();

    void onRecordStop();

    void onReset();
}
