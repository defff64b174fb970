/*
 * Reports the position of a selected entry to its receiver.
 */
package app.listener;

public interface SelectCallback {
    void onSelect(int position);
}
