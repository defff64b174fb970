/*
 * Callbacks carrying a VolumeSlider and its fade-out or fade-in progress.
 */
package app.karaoke.player;

public interface VolumeListener {
    public void onFadeOutProgress(VolumeSlider volumeSlider, float progress);

    public void onFadeInProgress(VolumeSlider volumeSlider, float progressfloat);
}
