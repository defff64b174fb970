package app.listener;

/**
 * Reports an on or off state for the named target.
 */
public interface ToggleCallback {
    void onToggle(String target, boolean isOn);
}
