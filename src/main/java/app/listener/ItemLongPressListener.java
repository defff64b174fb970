package app.listener;

/**
 * Told the position of a list row that was long-pressed.
 */
public interface ItemLongPressListener {
    void onItemLongPress(int position);
}
