/*
 * Recorder events: ready, finished, ms ticks, playback end, per-channel levels, pitch, speed,
 * clearing.
 */
package app.karaoke.player;

public interface RecorderListener {
    void onReady();

    void onFinished();

    void onTimeTick(int timeMs);

    void onPlaybackEnded();

    void onLevel(int channel, short level);

    void onPitchShift(int shift);

    void onSpeedChange(int speed);

    void onCleared();
}
