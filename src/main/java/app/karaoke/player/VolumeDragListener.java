/*
 * Lets a VolumeSlider ask whether it may drag, and announce drag start and end.
 */
package app.karaoke.player;

public interface VolumeDragListener {
    void onDragStateChanged(VolumeSlider slider);

    boolean canDrag(VolumeSlider slider);
}
