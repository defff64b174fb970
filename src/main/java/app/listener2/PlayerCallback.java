/*
 * Callback contract that reports start, stop and integer progress for a playback named by a string
 * id.
 */
package app.listener2;

public interface PlayerCallback {
    void onPlayStart(String id);

    void onPlayStop(String id);

    void onPlayProgress(String id, int value);
}
