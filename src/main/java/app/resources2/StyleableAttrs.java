/*
 * Holds fixed int arrays together with int constants that index positions within ATTRS_BASE,
 * ATTRS_SMALL and ATTRS_MEDIUM; everything is assigned once in the static initializer.
 */
package app.resources2;

public final class StyleableAttrs {
    /**
     * ATTRS_BASE_INDEX_0 to _5 cover positions 0 to 5 of the six-element ATTRS_BASE, so adding or
     * reordering entries there requires updating these constants.
     */
    public static final int ATTRS_BASE_INDEX_0;
    public static final int ATTRS_BASE_INDEX_1;
    public static final int ATTRS_BASE_INDEX_2;
    public static final int ATTRS_BASE_INDEX_3;
    public static final int ATTRS_BASE_INDEX_4;
    public static final int ATTRS_BASE_INDEX_5;
    /**
     * ATTRS_SMALL_INDEX_0 and _1 match the two entries of ATTRS_SMALL; ATTRS_MEDIUM_INDEX_0 to _3
     * match the four entries of ATTRS_MEDIUM.
     */
    public static final int ATTRS_SMALL_INDEX_0;
    public static final int ATTRS_SMALL_INDEX_1;
    public static final int ATTRS_MEDIUM_INDEX_0;
    public static final int ATTRS_MEDIUM_INDEX_1;
    public static final int ATTRS_MEDIUM_INDEX_2;
    public static final int ATTRS_MEDIUM_INDEX_3;
    public static final int[] ATTRS_BASE;
    public static final int[] ATTRS_SMALL;
    public static final int[] ATTRS_MEDIUM;
    public static final int[] ATTRS_LARGE;
    public static final int[] ATTRS_EXTRA;
    public static final int[] ATTRS_EXTENDED;
    public static final int[] ATTRS_FULL;
    public static final int[] ATTRS_COMPACT;
    public static final int[] ATTRS_BASE_COPY;
    public static final int[] ATTRS_SINGLE;

    static {
        ATTRS_BASE_INDEX_0 = 0;
        ATTRS_BASE_INDEX_1 = 1;
        ATTRS_BASE_INDEX_2 = 2;
        ATTRS_BASE_INDEX_3 = 3;
        ATTRS_BASE_INDEX_4 = 4;
        ATTRS_BASE_INDEX_5 = 5;
        ATTRS_SMALL_INDEX_0 = 0;
        ATTRS_SMALL_INDEX_1 = 1;
        ATTRS_MEDIUM_INDEX_0 = 0;
        ATTRS_MEDIUM_INDEX_1 = 1;
        ATTRS_MEDIUM_INDEX_2 = 2;
        ATTRS_MEDIUM_INDEX_3 = 3;
        ATTRS_BASE = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        ATTRS_SMALL = new int[]{16842960, 16843161};
        ATTRS_MEDIUM = new int[]{16843161, 16843849, 16843850, 16843851};
        ATTRS_LARGE = new int[]{16843173, 16843551, 16844359, 2130968635, 2130969098};
        ATTRS_EXTRA = new int[]{2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009};
        ATTRS_EXTENDED = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969001, 2130969010,
                2130969011, 2130969012, 2130969657};
        ATTRS_FULL = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        ATTRS_COMPACT = new int[]{16843173, 16844052};
        // ATTRS_BASE_COPY is a separate array with the same six values, in the same order, as
        // ATTRS_BASE.
        ATTRS_BASE_COPY = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // ATTRS_SINGLE repeats the value found at index 1 of ATTRS_SMALL and at index 0 of
        // ATTRS_MEDIUM.
        ATTRS_SINGLE = new int[]{16843161};
    }
}
