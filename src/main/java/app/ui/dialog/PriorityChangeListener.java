package app.ui.dialog;

/**
 * Told when a row of the priority list is switched on or off.
 */
public interface PriorityChangeListener {
    void onToggle(int index, boolean isCheck);
}
