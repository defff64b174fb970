/*
 * Receives a new page position and separate requests to refresh content.
 */
package app.listener;

public interface PageCallback {
    void onPageChanged(int newPosition);
    void onRefresh();
}
