/*
 * Turns lyric text into an array of LyricSentence entries with start and end times, choosing one
 * of three parsers by the mode passed to load. Modes 0, 1 and 6 cut the text at each '[' into
 * segments whose timing tags are read here and whose text goes to a LyricParser; mode 3 keeps
 * plain lines; every other mode reads LRC-style tags. All three write the shared lines and
 * lineCount fields, which getLinesAround, getStartTime and setEndTime then read, so load must run
 * before those queries.
 */
package app.karaoke.player;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util2.AppUtils;

public class LyricTextParser {
    /**
     * Created lazily on the first segment and kept across segments so one LyricParser sees the
     * whole lyric; clear releases it.
     */
    private LyricParser builder;
    private long position;
    /**
     * Mode from the last load call; setEndTime reads it to decide whether to stretch the last
     * sentence.
     */
    private int mode;
    /**
     * Parsed sentences; in plain-text mode the array can be longer than lineCount, with null slots
     * after the last entry, so loops should stop at lineCount.
     */
    private LyricSentence[] lines;
    private int lineCount;

    /**
     * Turns each bracket segment into timed sentences appended to lines. Each int[] in v is
     * {ordinal, offset, length} into p, and the start time is read from the eight characters after
     * the segment's opening bracket. textStart carries the character offset just past the last
     * sentence, so each parseLine call continues where the previous one ended.
     */
    private void parseSegments(String p, Vector<int[]> v) {
        int textStart = 0;
        int count = v.size();
        String nextBlock = "";
        for (int i = 0; i < count; i++) {
            int[] desc = v.elementAt(i);
            String block = p.substring(desc[1], desc[1] + desc[2]);
            if (i < count - 1) {
                // 当前block的结束时间，为下一个block的
                desc = v.elementAt(i + 1);
                // Only trailing line breaks are removed here; the next segment's '[' stays at
                // index 0 so its characters 1 to 8 can give this block's end time.
                nextBlock = p.substring(desc[1], desc[1] + desc[2]);

                // 过滤换行符
                while (nextBlock.endsWith("\n") || nextBlock.endsWith("\r")) {
                    nextBlock = nextBlock.substring(0, nextBlock.length() - 1);
                }
            }
            // 过滤换行符
            while (block.endsWith("\n") || block.endsWith("\r")) {
                block = block.substring(0, block.length() - 1);
            }
            // Trimming turns the zero-length segment that splitByBracket records for text before
            // the first '[' into an empty string, which the next check skips.
            block = block.trim();
            if (block.equals("")) {
                continue;
            }

            // 当前block的开始时间
            long startTime = AppUtils.parseTimeToMillis(block.substring(1, 9));

            // 当前block的结束时间
            int start = block.lastIndexOf('<');
            int end = block.lastIndexOf('>');
            long endTime = -1;
            // An explicit end tag must be the last '<' and '>' pair with exactly eight characters
            // between them; otherwise endTime stays -1 and a fallback below applies.
            if (start > 0 && end - start == 9) {
                endTime = AppUtils.parseTimeToMillis(block.substring(start + 1, start + 9));
            }

            if (i == count - 1) {
                // 最后一个block的结束时间，无结束标记时按字数估算
                start = block.lastIndexOf('<');
                end = block.lastIndexOf('>');
                if (start > 0 && end - start == 9) {
                    endTime = AppUtils.parseTimeToMillis(block.substring(start + 1, start + 9));
                }
                // The length counts the whole trimmed block, tags included: a 15-character block
                // starting at 10000 ms ends at 11500 ms.
                if (endTime <= 0) {
                    // 假设每字100毫秒
                    endTime = startTime + 100 * block.length();
                }
            } else {
                // 非最后一个block结束时间确定
                if (endTime <= 0) {
                    // Without an end tag a block ends where the next segment starts, so adjacent
                    // blocks share a boundary with no gap.
                    endTime = AppUtils.parseTimeToMillis(nextBlock.substring(1, 9));
                }
            }

            if (builder == null) {
                builder = new LyricParser();
            }
            // Only the text after the first ']' goes to the builder, with the running character
            // offset, the sentence count so far and the times worked out above.
            builder.parseLine(textStart, lineCount, block.substring(block.indexOf(']') + 1,
                    block.length()), startTime, endTime);

            // Whatever getSentences returns is appended after the existing entries and lineCount
            // grows by its length; a null result leaves both unchanged.
            LyricSentence[] newLines = builder.getSentences();
            int newCount = 0;
            if (newLines != null) {
                newCount = newLines.length;
            }
            if (newLines != null) {
                newCount += lineCount;
                lineCount = newCount;
                if (lines == null) {
                    lines = new LyricSentence[newCount];
                    System.arraycopy(newLines, 0, lines, 0, lineCount);
                } else {
                    LyricSentence[] tmp = new LyricSentence[newCount];
                    System.arraycopy(lines, 0, tmp, 0, lines.length);
                    System.arraycopy(newLines, 0, tmp, lines.length, newLines.length);
                    lines = tmp;
                }
            }

            // After an append lines.length equals lineCount, so this reads the last sentence and
            // sets textStart to its lineIndex plus charCount.
            if (lines != null && lines.length > 0 && lineCount >= lines.length) {
                textStart = lines[lineCount - 1].lineIndex + lines[lineCount - 1].charCount;
            }
        }
    }

    /**
     * Each timestamp on a line yields its own sentence with that line's text; sentences are then
     * sorted, each ends where the next begins, and the last gets 5000 ms. Example:
     * "[00:12.50][01:02.00]Hello" splits on ']' into "[00:12.50", "[01:02.00" and "Hello", giving
     * two sentences at 12500 and 62000 ms, both with text Hello.
     */
    private void parseLrc(String content) throws Exception {
        BufferedReader reader = new BufferedReader(new StringReader(content));
        int timeCount = 0;
        String line = null;
        // Holds the timestamps of the current line, sized for 20 tags.
        int[] time = new int[20];
        List<LyricSentence> lineList = new ArrayList<>();
        while ((line = reader.readLine()) != null) {
            if (line.equals("") || line.equals("[]")) {
                continue;
            }
            // This local array shadows the lines field inside the loop; after the loop, lines
            // means the field again.
            String[] lines = line.split("\\]");
            timeCount = 0;
            int index = 0;
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].contains("[")) {
                    String[] tempLines = lines[i].split("\\[");
                    // Keeps only the text after the last '[' of the piece, so anything before a
                    // tag is dropped.
                    lines[i] = tempLines[tempLines.length - 1].trim();
                    // A NumberFormatException from a malformed tag is not caught here and escapes
                    // through load.
                    int l = parseTimestamp(lines[i]);
                    if (l == -1) {
                        continue;
                    }
                    timeCount++;
                    time[index] = l;
                    index++;
                }
            }
            for (int i = 0; i < timeCount; i++) {
                LyricSentence lyric = new LyricSentence();
                lyric.startTime = time[i];
                // A line made only of tags, such as "[00:12.50]", splits into one piece because
                // split drops the trailing empty string, so no sentence is added.
                if (timeCount < lines.length) {
                    lyric.text = lines[lines.length - 1];
                    lineList.add(lyric);
                }
            }
        }
        // With no timed lines the method returns without touching lines or lineCount, so an
        // earlier result remains.
        if (lineList.size() - 1 <= -1) {
            return;
        }
        // The list is sorted with LyricSentence's natural order.
        Collections.sort(lineList);
        lines = new LyricSentence[lineList.size()];
        // Every sentence but the last ends when the next sorted one starts; starts of 12500 and
        // 15000 give the first a 2500 ms duration.
        for (int i = 0; i < lineList.size() - 1; i++) {
            long duration = lineList.get(i + 1).startTime - lineList.get(i).startTime;
            lineList.get(i).duration = duration;
            lineList.get(i).endTime = lineList.get(i + 1).startTime;
            lines[i] = lineList.get(i);
        }
        // The last sentence has no successor, so it gets a fixed 5000 ms; because this duration is
        // nonzero, setEndTime leaves it alone.
        lineList.get(lineList.size() - 1).duration = 5 * 1000;
        lineList.get(lineList.size() - 1).endTime = lineList.get(lineList.size() - 1).startTime + 5 * 1000;

        lines[lineList.size() - 1] = lineList.get(lineList.size() - 1);
        lineCount = lines.length;
    }

    /**
     * Picks CRLF, then LF, then CR as the separator by what the trimmed text contains, and makes
     * one untimed sentence per non-empty line.
     */
    private void parsePlainLines(String content) {
        String p = "\r\n";
        if (content.trim().indexOf(p) == -1) {
            if (content.trim().indexOf("\n") != -1) {
                p = "\n";
            } else if (content.trim().indexOf("\r") != -1) {
                p = "\r";
            } else {
                p = null;
            }
        }
        if (p != null) {
            String[] ss = content.trim().split(p);
            if (ss != null) {
                // The array is sized for every piece but blank pieces are skipped, so "a", LF, LF,
                // "b" gives three pieces, two sentences, lineCount 2 and one null slot.
                lines = new LyricSentence[ss.length];
                int index = 0;
                for (String s : ss) {
                    if ("".equals(s)) {
                        continue;
                    }
                    LyricSentence line = new LyricSentence();
                    line.text = s;
                    lines[index++] = line;
                }
                lineCount = index;
                return;
            }
        }
        // Text with no line break becomes a single sentence holding the untrimmed content.
        lines = new LyricSentence[1];
        LyricSentence line = new LyricSentence();
        line.text = content;
        lines[0] = line;
        lineCount = 1;
    }

    /**
     * Clears earlier results, cuts p into segments each running from one '[' up to the next, and
     * hands their {ordinal, offset, length} records to parseSegments. When p does not start with
     * '[', the first pass finds the same '[' twice, so a equals b and a zero-length segment is
     * recorded before the real ones.
     */
    private void splitByBracket(String p) {
        lines = null;
        lineCount = 0;
        StringBuffer buffer4WrongLyric = new StringBuffer();
        buffer4WrongLyric.append(p);

        int index = 0;
        int size = buffer4WrongLyric.length();
        String lyricsLiteral = buffer4WrongLyric.toString();
        Vector<int[]> v = new Vector<>();
        for (int i = 0; i < size - 1; ) {
            int a = lyricsLiteral.indexOf("[", i);
            // Advancing i before the second search makes b the next '[' after index i rather than
            // after a; the two differ only when a lies ahead of i.
            i++;
            int b = lyricsLiteral.indexOf("[", i);
            if (a == -1) {
                break;
            } else if (b == -1) {
                // The final segment runs from the last '[' to the end of p.
                int[] desc = new int[3];
                desc[0] = index++;
                desc[1] = a;
                desc[2] = size - a;
                v.addElement(desc);
                break;
            } else {
                int[] desc = new int[3];
                desc[0] = index++;
                desc[1] = a;
                desc[2] = b - a;
                v.addElement(desc);

                i = b;
            }
        }
        parseSegments(lyricsLiteral, v);
    }

    /**
     * Converts "min:sec" or "min:sec.frac" to milliseconds and returns -1 for fewer than two or
     * more than three parts or a non-digit first character, which rejects tags like "ar:Name". The
     * fraction is scaled by its length: "00:12.50" gives 12000 + 50 * 10 = 12500, "00:12.5" also
     * 12500, and three digits count as milliseconds.
     */
    private int parseTimestamp(String time) throws NumberFormatException {
        int t = -1;
        int min, sec, ms;
        ms = 0;
        String[] temp = time.split(":|\\.");
        if (temp.length <= 1 || temp.length > 3) {
            return t;
        }
        char first = temp[0].charAt(0);
        if (first < '0' || first > '9') {
            return t;
        }
        min = Integer.parseInt(temp[0]);
        sec = Integer.parseInt(temp[1]);
        if (temp.length == 3) {
            // A full-width closing bracket left on the fraction is removed before parsing.
            if (temp[2].lastIndexOf("\uff3d") != -1) {
                temp[2] = temp[2].replace("\uff3d", "");
            }
            ms = Integer.parseInt(temp[2]);
            if (temp[2].length() == 2) {
                ms *= 10;
            } else if (temp[2].length() == 1) {
                ms *= 100;
            }
        }
        t = (min * 60 + sec) * 1000 + ms;
        return t;
    }

    /**
     * Nulls every slot before dropping the array, then clears and drops the builder so the next
     * bracket parse starts a fresh one.
     */
    public void clear() {
        if (lines != null) {
            int n = lines.length;
            for (int i = 0; i < n; i++) {
                lines[i] = null;
            }
            lines = null;
        }
        lineCount = 0;

        if (builder != null) {
            builder.clear();
            builder = null;
        }
    }

    /**
     * Returns the current sentence and the next one, or null with fewer than two sentences; before
     * the first start it returns the first two. Otherwise only one half is scanned, split at the
     * middle index, and reaching the last index returns the final two. If nothing in the first
     * half matches, both slots stay as empty new sentences.
     */
    public LyricSentence[] getLinesAround(long position) {
        if (lines == null || lineCount <= 1) {
            return null;
        }
        LyricSentence[] result = {new LyricSentence(), new LyricSentence()};
        if (position < lines[0].startTime) {
            result[0] = lines[0];
            result[1] = lines[1];
            return result;
        }

        int end = lineCount;
        int startIndex = 0;
        int endIndex = end;

        if (position < lines[lineCount / 2].endTime) {
            endIndex = (lineCount / 2) + 1;
            startIndex = 0;
        } else {
            endIndex = lineCount;
            startIndex = (lineCount / 2);
        }
        for (int i = startIndex; i < endIndex; i++) {
            if (i == endIndex - 1 && endIndex == lineCount) {
                if (i > 0) {
                    result[0] = lines[i - 1];
                    result[1] = lines[i];
                }
                break;
            } else if ((lines[i].startTime <= position && lines[i].endTime >= position)
                    || (lines[i].endTime < position && lines[i + 1].startTime > position)) {
                // A position inside sentence i, or in the gap after it and before i + 1, makes i
                // current and i + 1 next.
                result[0] = lines[i];
                result[1] = lines[i + 1];
                break;
            }
        }
        return result;
    }

    public long getStartTime() {
        if (lines == null || lineCount <= 0) {
            return -1;
        }
        return lines[0].startTime;
    }

    /**
     * The mode is stored before the empty check and before parsing, so setEndTime sees it even
     * when load throws.
     */
    public void load(String lyric, int mode) throws Exception {
        this.mode = mode;
        if (lyric == null || lyric.equals("")) {
            throw new Exception("error file");
        }
        if (mode == 0 || mode == 1 || mode == 6) {
            //这些是歌词是要按标记[|]|[|]切割的
            Pattern pattern = Pattern.compile("\\([A-G][1-9]\\)|\\([A-G]#[1-9]\\)");
            Matcher matcher = pattern.matcher(lyric);
            if (!matcher.find()) {
                lyric = lyric.replaceAll("\\(R\\)", "");
            }
            splitByBracket(lyric);
        } else if (mode == 3) {
            parsePlainLines(lyric);
        } else {
            parseLrc(lyric);
        }
    }

    /**
     * Stores end and, in modes 2 and 5, gives the last array entry half the gap from its start to
     * end, capped at 10000 ms, unless it already has a nonzero duration. Start 60000 with end
     * 70000 gives endTime 65000; end 90000 gives 15000, capped, so endTime is 70000.
     */
    public void setEndTime(long end) {
        position = end;
        if (lines != null && lines.length > 0) {
            if (lines[lines.length - 1].duration != 0) {
                return;
            }
            //歌词控件逻辑，修改最后一句的endTime
            if (mode == 2 || mode == 5) {
                // A non-positive end leaves the sentence unchanged.
                if (end > 0) {
                    lines[lines.length - 1].duration = (end - lines[lines.length - 1].startTime) / 2;
                    if (lines[lines.length - 1].duration > 1000 * 10) {
                        lines[lines.length - 1].duration = 1000 * 10;
                    } else {
                        lines[lines.length - 1].duration = (end - lines[lines.length - 1].startTime) / 2;
                    }
                    lines[lines.length - 1].endTime = lines[lines.length - 1].startTime + lines[lines.length - 1].duration;
                }
            }
        }
    }

    /**
     * Returns the field itself; callers should read only the first getCount() entries.
     */
    public LyricSentence[] getLines() {
        return lines;
    }

    public int getCount() {
        return lineCount;
    }
}
