package app.listener;

/**
 * Volume and seek callbacks; each one reports a single int value with no stated unit.
 */
public interface VolumeCallback {

    void onVolumeChanged(int value);
    void onSeekTo(int value);
    void onVolumeError(int value);

}
