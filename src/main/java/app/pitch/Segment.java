/*
 * Mutable holder for a millisecond time span and an index range.
 */
package app.pitch;

public class Segment {
    public long startMs;
    public long endMs;
    public long lengthMs;
    public int startIndex;
    public int endIndex;
}
