/*
 * Callback given a file path and whether playback has ended.
 */
package app.chat;

public interface PlaybackListener {
    public void onPlaybackStateChanged(String file, boolean stopped);
}
