/*
 * Receives player updates for play state, buffer percent, position, duration and mode.
 */
package app.listener;

public interface StateCallback {
    void onPlayStateChanged(int state);

    void onBufferChanged(int percent);

    void onPositionChanged(int positionMs);

    void onDurationChanged(int durationMs);

    void onModeChanged(int mode);
}
