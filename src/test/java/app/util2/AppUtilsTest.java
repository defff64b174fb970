/*
 * Tests the static helpers in AppUtils and AppUtilsKt with fixed inputs and exact expected
 * results. They cover lenient JSON number reading, dotted version comparison, lyric time parsing
 * and duration text, text normalising rules, and finding a recording stored with a .wav suffix.
 */
package app.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void numberAfterLeadingSpaceParses() throws Exception {
        assertEquals(12, AppUtilsKt.optInt(new JSONObject().put("n", " 12"), "n"));
    }

    @Test
    public void decimalNumberFieldReadsItsWholePart() throws Exception {
        JSONObject json = new JSONObject().put("n", 3.5).put("t", "1.7e12");
        assertEquals(3, AppUtilsKt.optInt(json, "n"));
        // A string in exponent form still reads as a long: 1.7 × 10^12 gives 1700000000000.
        assertEquals(1700000000000L, AppUtilsKt.optLong(json, "t"));
        assertEquals(3, AppUtilsKt.parseIntValue(3.0));
    }

    @Test
    public void versionComparisonGoesPartByPart() {
        // Parts compare as numbers, so 10 beats 9 even though "10" sorts first as text, and a
        // missing part counts as 0: "1.2.1" is newer than "1.2", but "1.2" is not newer than
        // "1.2.0".
        assertTrue(AppUtils.isVersionNewer("1.2.10", "1.2.9"));
        assertFalse(AppUtils.isVersionNewer("1.2.9", "1.2.10"));
        assertTrue(AppUtils.isVersionNewer("1.2.1", "1.2"));
        assertFalse(AppUtils.isVersionNewer("1.2", "1.2.0"));
        assertFalse(AppUtils.isVersionNewer("1.2", "1.2.3"));
        assertFalse(AppUtils.isVersionNewer("2.0", "2.0"));
    }

    @Test
    public void lyricTimesAndDurationsConvert() {
        // Minutes, seconds and hundredths each take two digits: 1 × 60000 + 23 × 1000 + 45 × 10 =
        // 83450 ms, and a one-digit minute or a short seconds field gives -1.
        assertEquals(83450L, AppUtils.parseTimeToMillis("01:23.45"));
        assertEquals(-1L, AppUtils.parseTimeToMillis("1:23.45"));
        assertEquals(-1L, AppUtils.parseTimeToMillis("01:2"));
        assertEquals("02:05", AppUtils.formatDuration(125000L));
        // The input is in milliseconds and minutes never roll into hours: 3700000 ms is 3700 s,
        // which is 61 minutes 40 seconds.
        assertEquals("61:40", AppUtils.formatDuration(3700000L));
    }

    @Test
    public void textRulesNormaliseNamesAndInput() {
        assertEquals("Song  A", AppUtils.stripParentheses("Song (Live) A"));
        assertEquals("A1 b", AppUtils.toHalfWidth("Ａ１\u3000ｂ"));
        // The Latin letter counts one and the Chinese character two, giving 3; a string of only
        // spaces counts 0.
        assertEquals(3, AppUtils.getGbkLength("K歌"));
        assertEquals(0, AppUtils.getGbkLength("  "));
        assertTrue(AppUtils.isNumeric("-12"));
        assertFalse(AppUtils.isNumeric(" 12"));
        assertEquals("12345", AppUtils.toNumericId("12345"));
        assertEquals("a b c", AppUtils.mergeSpaces("a   b c"));
    }

    @Test
    public void wavPathFallsBackToTheSuffixedRecording() throws Exception {
        String path = DataCacheUtil.INSTANCE.resolvePath("/rec_test/take1");
        File wav = DataCacheUtil.INSTANCE.createFileWithDirs(path + ".wav");
        Files.write(wav.toPath(), new byte[]{1, 2, 3});

        String played = AppUtils.getValidWavPath(path);

        // getValidWavPath gets the path without a suffix, yet its result reads back the bytes
        // written to path + ".wav", so it lands on the suffixed file.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(played).toPath()));
        wav.delete();
    }
}
