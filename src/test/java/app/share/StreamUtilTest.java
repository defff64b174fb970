/*
 * Checks that readTextWithEncoding decodes GBK bytes when GBK is named, and UTF-8 bytes when the
 * encoding is null.
 */
package app.share;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamUtilTest {

    @Test
    public void readsTextInTheNamedEncodingOrUtf8WithoutOne() throws Exception {
        // The CJK characters encode differently in GBK and UTF-8, so reading with the wrong
        // charset would fail the match.
        String text = "歌曲 song";
        assertEquals(text, StreamUtil.readTextWithEncoding(
                new ByteArrayInputStream(text.getBytes("GBK")), "GBK"));
        assertEquals(text, StreamUtil.readTextWithEncoding(
                new ByteArrayInputStream(text.getBytes("UTF-8")), null));
    }
}
