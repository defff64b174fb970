package app.room.callback;

/**
 * Reports the item string at a position that changed.
 */
public interface ItemListener {
    void onItemChanged(int position, String item);
}
