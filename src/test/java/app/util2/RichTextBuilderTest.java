/*
 * Checks which link spans buildMessageText puts on a chat message, reading them back through the
 * links helper as offsets and span class names.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichTextBuilderTest {
    /** Link spans of the text as "start-end:SpanName", in order of start. */
    private static String links(SpannableString text) {
        // A TreeMap keyed by start offset orders the spans by position, so each expected string
        // can be written left to right.
        TreeMap<Integer, String> found = new TreeMap<>();
        for (RichTextBuilder.TextLinkSpan span : text.getSpans(0, text.length(), RichTextBuilder.TextLinkSpan.class)) {
            int start = text.getSpanStart(span);
            found.put(start, start + "-" + text.getSpanEnd(span) + ":" + span.getClass().getSimpleName());
        }
        return String.join(" ", found.values());
    }

    @Test
    public void messageTextLinksNicknameMentionKeywordAndAddress() {
        RichTextBuilder builder = new RichTextBuilder();
        SpannableString text = builder.buildMessageText("Ann:hi @Bob #t:abc http://x.example/a",
                true, "me", 2, null, 0, 0, null);
        // In this message the name before the colon spans 0-3, "@Bob" spans 7-11 and "#t:abc"
        // spans 12-18; the address starts at 19 and its 18 characters end at 37.
        assertEquals("0-3:NicknameSpan 7-11:MentionSpan 12-18:KeywordSpan 19-37:LinkSpan", links(text));

        text = builder.buildMessageText("Ａnn　likes Bob", false, "me", 5,
                new ArrayList<>(Arrays.asList("Bob")), 0, 0, new ArrayList<>(Arrays.asList("7")));
        // Full-width letters and the ideographic space become plain ASCII, and "Bob" from the
        // names list gets a user span at 10-13.
        assertEquals("Ann likes Bob", text.toString());
        assertEquals("10-13:UserSpan", links(text));

        text = builder.buildMessageText("Ann:hi @Bob", false, "me", 6, null, 0, 0, null);
        assertEquals("", links(text));
        // A message of only spaces gives null instead of an empty text.
        assertNull(builder.buildMessageText("  ", true, "me", 2, null, 0, 0, null));
    }
}
