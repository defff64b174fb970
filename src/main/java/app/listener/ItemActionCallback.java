/*
 * Receives a row position for delete, more and priority actions.
 */
package app.listener;

public interface ItemActionCallback {
    void onDeleteClick(int position);

    void onMoreClick(int position);
    void onPriorityClick(int position);
}
