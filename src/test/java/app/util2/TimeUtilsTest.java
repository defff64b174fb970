/*
 * Tests TimeUtils on timestamp strings in yyyy-MM-dd HH:mm:ss form. It covers relative day labels
 * measured against a fixed reference time, duration text and parsing in seconds, and interval
 * checks whose result depends on which time comes first.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {
    private static final String NOW = "2026-12-14 20:00:00";

    @Test
    public void relativeTimeNamesTheDayByHowFarBackItIs() {
        assertEquals("上午10:05", TimeUtils.formatRelativeTime("2026-12-14 10:05:00", NOW, true));
        // Both times fall on the reference day but get different prefix words by hour, even though
        // 23:10 is later than the reference time.
        assertEquals("晚上23:10", TimeUtils.formatRelativeTime("2026-12-14 23:10:00", NOW, true));
        // One day back gives the yesterday word and two days back the word for the day before;
        // both keep the clock time even when the last argument is false.
        assertEquals("昨天08:30", TimeUtils.formatRelativeTime("2026-12-13 08:30:00", NOW, false));
        assertEquals("前天08:30", TimeUtils.formatRelativeTime("2026-12-12 08:30:00", NOW, false));
        // Four days back gives the weekday, with the time only when the last argument is true;
        // eleven days back in the same year falls to month and day, and another year shows the
        // year as well.
        assertEquals("星期四08:30", TimeUtils.formatRelativeTime("2026-12-10 08:30:00", NOW, true));
        assertEquals("星期四", TimeUtils.formatRelativeTime("2026-12-10 08:30:00", NOW, false));
        assertEquals("12月3日", TimeUtils.formatRelativeTime("2026-12-03 08:30:00", NOW, false));
        assertEquals("2025年11月20日", TimeUtils.formatRelativeTime("2025-11-20 08:30:00", NOW, false));
        assertEquals("2027年1月5日07:00", TimeUtils.formatRelativeTime("2027-01-05 07:00:00", NOW, true));
        assertEquals("", TimeUtils.formatRelativeTime(" ", NOW, true));
    }

    @Test
    public void durationsFormatAndParseBack() {
        assertEquals("00:00", TimeUtils.formatDuration(0));
        assertEquals("02:05", TimeUtils.formatDuration(125));
        assertEquals("01:02:05", TimeUtils.formatDuration(3725));
        // 100 hours would need three hour digits, so the text stops at 99:59:59.
        assertEquals("99:59:59", TimeUtils.formatDuration(100 * 3600));
        // formatMmSs keeps every minute: 3725 s is 62 min 5 s here, where formatHms gives 1 h 2
        // min 5 s.
        assertEquals("62:05", TimeUtils.formatMmSs(3725));
        assertEquals("01:02:05", TimeUtils.formatHms(3725));

        assertEquals(205, TimeUtils.parseDurationSeconds("03:25"));
        assertEquals(12345, TimeUtils.parseDurationSeconds("12345"));
        assertEquals(0, TimeUtils.parseDurationSeconds("59"));
    }

    @Test
    public void intervalChecksKeepTheOrderOfTheTwoTimes() {
        assertTrue(TimeUtils.isWithinMinutes("2026-12-14 20:00:00", "2026-12-14 20:01:00", 1));
        assertFalse(TimeUtils.isWithinMinutes("2026-12-14 20:00:00", "2026-12-14 20:01:30", 1));
        // The second time must not be earlier than the first, so the reversed pair fails even with
        // 5 minutes allowed.
        assertFalse(TimeUtils.isWithinMinutes("2026-12-14 20:01:00", "2026-12-14 20:00:00", 5));
        assertEquals(90, TimeUtils.secondsBetween("2026-12-14 20:01:30", "2026-12-14 20:00:00"));
        assertTrue(TimeUtils.isSecondsElapsedAtLeast("2026-12-14 20:00:00", "2026-12-14 20:00:10", 10));
        // The reversed pair gives a difference of -10, which is above -20, yet the check still
        // fails, so the order of the times matters beyond the signed difference.
        assertFalse(TimeUtils.isSecondsElapsedAtLeast("2026-12-14 20:00:10", "2026-12-14 20:00:00", -20));
        assertEquals(-1, TimeUtils.daysBetween("2026-12-15 00:00:00", NOW));
    }

    @Test
    public void aTimeNotInThePatternParsesToZeroLikeABlankOne() {
        assertEquals(0L, TimeUtils.parseTimeMillis("yyyy-MM-dd HH:mm:ss", "2026/12/14"));
    }
}
