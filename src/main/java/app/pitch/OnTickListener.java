/*
 * Callback interface that receives a time in milliseconds and an int index.
 */
package app.pitch;

public interface OnTickListener {
    void onTick(long ms, int index);
}
