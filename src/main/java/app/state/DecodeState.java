/*
 * Holds decoding fields; the constructor and reset() both return every field to its starting
 * value, with flags set to -1.
 */
package app.state;

public class DecodeState {
    private int count;
    private int type;
    private int flags;
    private long offset;
    private long length;
    private String label;

    public DecodeState() {
        reset();
        count = 0;
    }

    public void reset() {
        type = 0;
        flags = -1;
        offset = 0;
        length = 0;
        label = null;
        count = 0;
    }
}
