/*
 * A single callback that reports a new int position.
 */
package app.room.callback;

public interface IndexListener {
    void onPositionChanged(int position);
}
