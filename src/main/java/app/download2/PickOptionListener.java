/*
 * Two-method callback for a camera-or-album choice.
 */
package app.download2;

public interface PickOptionListener {
    void onCameraSelected();
    void onAlbumSelected();
}
