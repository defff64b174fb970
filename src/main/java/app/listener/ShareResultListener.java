package app.listener;

/**
 * Told how a share ended: the message to show and whether it succeeded.
 */
public interface ShareResultListener {
    void onShareResult(String message, boolean success);
}
