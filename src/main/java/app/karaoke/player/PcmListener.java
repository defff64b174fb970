/*
 * Callback receiving audio sample data as arrays of 16-bit shorts.
 */
package app.karaoke.player;

public interface PcmListener {

    void onPcmData(short[] data);
}
