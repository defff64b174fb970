package app.wheel2;

/**
 * The range of wheel items shown at a time: count items from first on. The view recycler keeps
 * the views of the items inside it.
 */
public class ItemsRange {
    private final int first;
    private final int count;

    public ItemsRange(int first, int count) {
        this.first = first;
        this.count = count;
    }

    /**
     * True for first up to first + count - 1; an empty range holds nothing.
     */
    public boolean contains(int index) {
        return index >= first && index < first + count;
    }
}
