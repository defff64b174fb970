/*
 * Checks how LyricTextParser turns lyric text into timed LyricSentence lines. It covers sorting,
 * each line's end time, fraction digits, word-level angle-bracket tags, plain lines without times
 * and empty input. The describe helper prints each line as start-end:text in milliseconds, so one
 * string comparison checks a whole parse. load's second argument sets how long the last line
 * lasts: with 2 it ends 5000 ms after its start, and with 1 it ends 1500 ms after.
 */
package app.karaoke.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricTextParserTest {
    private static String describe(LyricSentence[] lines) {
        StringBuilder sb = new StringBuilder();
        for (LyricSentence s : lines) {
            sb.append(s.startTime).append('-').append(s.endTime).append(':').append(s.text).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void lrcLinesSortByTimeAndEachEndsWhereTheNextStarts() throws Exception {
        LyricTextParser parser = new LyricTextParser();
        // [ar:Singer] carries no time and adds no line. [00:05.5] reads one fraction digit as
        // tenths, giving 5500. The doubled tag yields "three" twice, at 9250 and 20000. The empty
        // [00:12.00] line adds nothing, so the first "three" ends at 20000, not 12000.
        parser.load("[ar:Singer]\n[00:01.00]one\n[00:05.5]two\n[00:09.25][00:20.00]three\n[00:12.00]\n", 2);
        assertEquals("1000-5500:one 5500-9250:two 9250-20000:three 20000-25000:three",
                describe(parser.getLines()));
        assertEquals(1000, parser.getStartTime());

        // At 500 ms, before any line, the first line and the one after it are returned.
        LyricSentence[] around = parser.getLinesAround(500);
        assertEquals("one", around[0].text);
        assertEquals(5500, around[1].startTime);
        // 6000 falls inside the line starting at 5500, so that line and the next one at 9250 are
        // returned.
        around = parser.getLinesAround(6000);
        assertEquals(5500, around[0].startTime);
        assertEquals(9250, around[1].startTime);
        // Past every line, the second slot holds the last line, the one starting at 20000.
        around = parser.getLinesAround(30000);
        assertEquals(20000, around[1].startTime);
    }

    @Test
    public void lrcLinesOutOfOrderKeepTheirOwnTextAndTheirFractions() throws Exception {
        LyricTextParser parser = new LyricTextParser();
        // Sorted by time, each line keeps its own text. Two fraction digits read as hundredths, so
        // .05 is 50 ms and .10 is 100 ms.
        parser.load("[00:05.10]two\n[00:01.05]one\n", 2);
        assertEquals("1050-5100:one 5100-10100:two", describe(parser.getLines()));
    }

    @Test
    public void bracketLinesKeepLongLastWordsBracketsAndTheFinalTag() throws Exception {
        LyricTextParser parser = new LyricTextParser();
        // The word tags are removed and their pieces joined, so "wo" and "rld" become "world". The
        // final <00:04.00> tag sets the second line's end to 4000.
        parser.load("[00:01.00]<00:01.00>hi (you) <00:01.50>everybody\n[00:03.00]<00:03.00>wo<00:03.50>rld<00:04.00>", 0);
        LyricSentence[] lines = parser.getLines();
        assertEquals(2, lines.length);
        // Parentheses and the long last word survive intact.
        assertEquals("hi (you) everybody", lines[0].text);
        assertEquals("3000-4000:world", describe(new LyricSentence[]{lines[1]}));
    }

    @Test
    public void bracketSegmentsTakeTheirEndFromTheTagOrTheNextLine() throws Exception {
        LyricTextParser parser = new LyricTextParser();
        // The first line ends at its own trailing tag, 2000, not at the next line's 3000. The
        // second line has no trailing tag, so it ends at 3500, the time of its last word tag.
        parser.load("[00:01.00]<00:01.00>he<00:01.50>llo<00:02.00>\n[00:03.00]<00:03.00>wo<00:03.50>rld\n", 0);
        assertEquals("1000-2000:hello 3000-3500:world", describe(parser.getLines()));
        assertEquals(3, parser.getLines()[1].lineIndex);

        // Loading again replaces the earlier lines. The first line ends where the next starts, at
        // 3000; "(R)" is dropped from the text, and the last line runs 1500 ms to 4500.
        parser.load("[00:01.00]hello\n[00:03.00]world(R)\n", 1);
        assertEquals("1000-3000:hello 3000-4500:world", describe(parser.getLines()));
    }

    @Test
    public void plainLinesAndEmptyInput() throws Exception {
        LyricTextParser parser = new LyricTextParser();
        // Lines without time tags still count, and CRLF endings leave no empty trailing line, so
        // two lines come out.
        parser.load("a\r\nb\r\n", 3);
        assertEquals(2, parser.getLines().length);
        assertEquals("b", parser.getLines()[1].text);
        assertEquals(2, parser.getCount());
        try {
            // Empty input throws rather than giving an empty list; the message "error file" is
            // what callers see.
            parser.load("", 2);
            throw new AssertionError("empty lyric loaded");
        } catch (Exception expected) {
            assertEquals("error file", expected.getMessage());
        }
    }
}
