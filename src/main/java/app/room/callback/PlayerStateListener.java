/*
 * Two no-argument callbacks: one to refresh and one to cancel.
 */
package app.room.callback;

public interface PlayerStateListener {

    void onRefresh();

    void onCancel();
}
