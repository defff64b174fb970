package app.listener;

/**
 * Reports the current unread count as a plain int value.
 */
public interface CountCallback {
    void onCount(int unreadCount);
}
