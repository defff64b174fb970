/*
 * Wraps fixed integer codes as shared objects. The fifteen codes 0 to 14 are built by ofValue, and
 * the named aliases point at those same objects, so QUERY_SONG == STATUS_1 is true. ONLINE_PLAYER
 * is a separate object with value 15.
 */
package app.status;

public class StatusCode {
    public final static StatusCode STATUS_0 = ofValue(0);
    public final static StatusCode STATUS_1 = ofValue(1);
    public final static StatusCode STATUS_2 = ofValue(2);
    public final static StatusCode STATUS_3 = ofValue(3);
    public final static StatusCode STATUS_4 = ofValue(4);
    public final static StatusCode STATUS_5 = ofValue(5);
    public final static StatusCode STATUS_6 = ofValue(6);
    public final static StatusCode STATUS_7 = ofValue(7);
    public final static StatusCode STATUS_8 = ofValue(8);
    public final static StatusCode STATUS_9 = ofValue(9);
    public final static StatusCode STATUS_10 = ofValue(10);
    public final static StatusCode STATUS_11 = ofValue(11);
    public final static StatusCode STATUS_12 = ofValue(12);
    public final static StatusCode STATUS_13 = ofValue(13);
    public final static StatusCode STATUS_14 = ofValue(14);

    // Named sources: the codes that no list above sets.
    public final static StatusCode ALREADY_DOWNLOAD = STATUS_0;
    /**
     * Static fields initialize top to bottom, so an alias must stay below the constant it copies;
     * placed above it, the alias would be null.
     */
    public final static StatusCode QUERY_SONG = STATUS_1;
    public final static StatusCode SOURCE_SINGER_LIST = STATUS_11;
    public final static StatusCode SOURCE_KEYWORD = STATUS_12;
    public final static StatusCode SOURCE_AUCTION = STATUS_14;

    // The online player screen, the one source past the shared codes.
    public final static StatusCode ONLINE_PLAYER = ofValue(15);

    private int value = -1;

    /**
     * Each call makes a new object, and equals is not overridden, so two objects with the same
     * value are unequal. value stays -1 only for objects made directly with new.
     */
    private static StatusCode ofValue(int value) {
        StatusCode state = new StatusCode();
        state.value = value;
        return state;
    }

    public int getValue() {
        return value;
    }
}
