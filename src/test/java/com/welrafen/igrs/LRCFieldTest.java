/*
 * Lyric bytes are decoded according to the field's type: an LRC field reads them as UTF-16LE and
 * an LR2 field as GB2312, and each round-trips its text. An unknown type name gives -1.
 */
package com.welrafen.igrs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LRCFieldTest {
    @Test
    public void lyricsAreDecodedAfterTheirType() throws Exception {
        LRCField lrc = new LRCField();
        lrc.setType(LRCField.getTypeByName("LRC"));
        lrc.setLrc("[00:01]歌".getBytes("UTF-16LE"));
        assertEquals("[00:01]歌", lrc.getLrc());

        LRCField gb = new LRCField();
        gb.setType(LRCField.getTypeByName("LR2"));
        gb.setLrc("[00:02]词".getBytes("GB2312"));
        assertEquals("[00:02]词", gb.getLrc());
        assertEquals(-1, LRCField.getTypeByName("XYZ"));
    }
}
