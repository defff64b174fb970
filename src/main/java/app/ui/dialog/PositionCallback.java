/*
 * Callback that receives a single int position from its caller.
 */
package app.ui.dialog;

public interface PositionCallback {

    void onPosition(int position);
}
