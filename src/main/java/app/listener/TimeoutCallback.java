package app.listener;

/**
 * Timeout callbacks, each keyed by an int operation code.
 */
public interface TimeoutCallback {
    void onTimeout(int operation);

    void onRetryCount(int operation);
}
