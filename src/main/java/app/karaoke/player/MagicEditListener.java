/*
 * Receives the preview dialog's confirm, cancel, duration and stopped events, times in seconds.
 */
package app.karaoke.player;

public interface MagicEditListener {

    void onCancel();

    void onConfirm();

    void onDurationReady(float duration);

    void onPlaybackStopped(float duration, float time);
}
