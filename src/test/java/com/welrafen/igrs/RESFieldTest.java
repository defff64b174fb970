/*
 * Checks the resource tag header and the picture-list head. A field head is the three-letter type
 * name followed by a four-byte little-endian length. The head's picture count is read in the same
 * byte order.
 */
package com.welrafen.igrs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RESFieldTest {

    @Test
    public void tagHeadIsTypeNameThenLengthLowByteFirst() {
        RESField field = new RESField();
        field.setType(RESField.getTypeByName("RE1"));
        field.setLength(0x010203);

        // 0x010203 is written after the name bytes as 3, 2, 1, 0, lowest byte first.
        assertArrayEquals(new byte[] {'R', 'E', '1', 3, 2, 1, 0}, field.getBuf());
    }

    @Test
    public void unknownNamesHaveNoType() {
        // LRC is a lyric type name rather than a resource one, so it maps to -1.
        assertEquals(-1, RESField.getTypeByName("LRC"));
        RESField field = new RESField();
        field.setType(-1);
        assertNull(field.getTypeName());
    }

    @Test
    public void headReadsPictureCountLowByteFirstAndKeepsEntriesInOrder() {
        ResHead head = new ResHead();
        head.setbuf(new byte[] {2, 1, 0, 0});
        // 2 + 1 × 256 = 258.
        assertEquals(258, head.getPicCount());

        ResEntry first = new ResEntry();
        first.setName("a");
        ResEntry second = new ResEntry();
        second.setName("b");
        head.addEntry(first);
        head.addEntry(second);
        assertEquals(2, head.getEntryCount());
        // Entries keep their insertion order, so index 1 is the second one added.
        assertEquals("b", head.entryAt(1).getName());
    }
}
