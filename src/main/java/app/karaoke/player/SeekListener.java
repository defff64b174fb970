/*
 * Receives the millisecond position where a PlaybackSeekBar drag ends.
 */
package app.karaoke.player;

public interface SeekListener {
    void onSeekStop(PlaybackSeekBar seekBar, int progress);
}
