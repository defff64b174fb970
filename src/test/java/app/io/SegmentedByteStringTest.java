/*
 * Checks that a SegmentedByteString built from parts of two byte arrays reads, compares and hashes
 * as the single string those parts spell.
 */
package app.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class SegmentedByteStringTest {

    private static byte[] bytes(String text) {
        // US-ASCII gives exactly one byte per character, so string positions match byte indexes.
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /** "hel" starts one byte into its array and "lo" at its start; read back, they are "hello". */
    private static SegmentedByteString hello() {
        // The first half of the directory, {3, 5}, holds running end positions in the joined
        // string, and the second half, {1, 0}, holds where each segment starts in its array. So
        // the joined bytes 0 to 3 come from "xhel" starting at 1, and bytes 3 to 5 come from "lo"
        // starting at 0.
        return new SegmentedByteString(
                new byte[][] {bytes("xhel"), bytes("lo")},
                new int[] {3, 5, 1, 0});
    }

    @Test
    public void segmentsReadAsOneStringFromTheirStartPositions() {
        SegmentedByteString text = hello();

        // The size is the last running end position, 5.
        assertEquals(5, text.getSize());
        assertArrayEquals(bytes("hello"), text.toByteArray());
        // Index 3 is not below the first segment's end of 3, so it is read from "lo" at 0 + (3 -
        // 3), which is 'l'.
        assertEquals('l', text.getByte(3));
    }

    @Test
    public void equalsAndHashesLikeThePlainStringOfTheSameBytes() {
        ByteString plain = new ByteString(bytes("hello"));

        // Equality and hash follow the bytes alone, so the segmented and plain forms must agree
        // both ways the assertions check.
        assertEquals(plain, hello());
        assertEquals(plain.hashCode(), hello().hashCode());
        // Same length, different bytes, so the comparison must check the content and not just the
        // size.
        assertNotEquals(new ByteString(bytes("help!")), hello());
    }
}
