package app.room.callback;

/**
 * Receives the new volume as an integer progress value.
 */
public interface VolumeListener {
    void onVolumeChanged(int progress);
}
