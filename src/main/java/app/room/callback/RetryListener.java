/*
 * A single no-argument callback that requests a retry.
 */
package app.room.callback;

public interface RetryListener {
    void onRetry();
}
