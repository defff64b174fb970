/*
 * Holds int constants: three small values and a fixed array of six attribute ids.
 */
package attributes;

public final class Ids {
    public static final int VALUE_TWO = 2;

    public static final int VALUE_THREE = 3;
    public static final int VALUE_FOUR = 4;

    public static final int[] ATTR_IDS = new int[]{2130968896, 2130968897, 2130969383, 2130969384, 2130969385, 2130969386};

}
