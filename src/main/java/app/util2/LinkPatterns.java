package app.util2;

import java.util.regex.Pattern;

/**
 * The patterns that RichTextBuilder looks for in message, status and notice text.
 */
public final class LinkPatterns {

    /** Numbers in a notice, such as the count put in for "#count#". */
    public static final Pattern HIGHLIGHT_PATTERN = Pattern.compile("\\d+");

    /** Titles of linked documents in agreement text, such as 《User Agreement》. */
    public static final Pattern HASHTAG_PATTERN = Pattern.compile("《[^《》]+》");

    /** A level icon code: a name followed by the level number in brackets, such as lv[12]. */
    public static final Pattern EMOTICON_PATTERN = Pattern.compile("\\w*\\[\\d+\\]");

    /** A keyword written as #tag:word; the part after the colon is the keyword. */
    public static final Pattern KEYWORD_PATTERN = Pattern.compile("#[^\\s#:]*:[^\\s#]+");

    /** A mention, @ followed by the nickname. */
    public static final Pattern MENTION_PATTERN = Pattern.compile("@[^\\s@:：,，]+");

    /** A web address. */
    public static final Pattern URL_PATTERN = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    /** Numbers to colour, such as the seconds left in a countdown. */
    public static final Pattern COLOR_MARK_PATTERN = Pattern.compile("\\d+");

    private LinkPatterns() {
    }
}
