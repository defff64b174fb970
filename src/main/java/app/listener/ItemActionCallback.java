package app.listener;

/**
 * Row action callbacks; each reports the adapter position of the affected item.
 */
public interface ItemActionCallback {
    void onItemClick3(int position);

    void onItemLongClick3(int position);
    void onItemDelete(int position);
}
