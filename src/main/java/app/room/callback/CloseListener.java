/*
 * A single callback that signals a close.
 */
package app.room.callback;

public abstract interface CloseListener {
    public abstract void onClose();
}
