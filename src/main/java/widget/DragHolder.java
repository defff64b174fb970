package widget;

/**
 * What a DragListView is dragging: the adapter item of the row picked up.
 */
public class DragHolder {
    /** The adapter item of the dragged row, set when the drag starts. */
    public Object item;
}
