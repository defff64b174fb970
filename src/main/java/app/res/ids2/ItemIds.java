/*
 * Holds one item ID constant, which is assigned once in the static initializer.
 */
package app.res.ids2;

public final class ItemIds {
    public static final int itemId;

    static {
        itemId = 2131300439;
    }
}
