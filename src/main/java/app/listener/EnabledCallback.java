package app.listener;

/**
 * Reports the new enabled flag to the registered listener.
 */
public interface EnabledCallback {
    void onEnabledChanged(boolean enable );
}
