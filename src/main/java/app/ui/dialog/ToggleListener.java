/*
 * Reports that the item at an index was checked or unchecked.
 */
package app.ui.dialog;

public interface ToggleListener {
    void onToggle(int index,boolean isChecked);
}
