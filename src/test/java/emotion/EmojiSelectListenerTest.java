/*
 * EmojiSelectListener forwards the emoji panel's events to whichever EmotionActionListener is set
 * on it. The test records every forwarded value in one list, which checks both how many calls
 * arrive and their order.
 */
package emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.emoji.data.Emoji;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiSelectListenerTest {

    @Test
    public void panelButtonsAndPicksReachTheScreensListenerOnceSet() {
        EmojiSelectListener panelSide = new EmojiSelectListener();
        final List<Object> seen = new ArrayList<>();
        // Without a listener the panel's events go nowhere and nothing fails.
        panelSide.onButtonClick(0);

        panelSide.setEmotionListener(new EmotionActionListener() {
            @Override
            public void onEmotionAction(int action) {
                seen.add(action);
            }

            @Override
            public void onEmojiPicked(int len, Emoji e) {
                seen.add(len);
                seen.add(e);
            }
        });
        Emoji smile = new Emoji();
        panelSide.onButtonClick(1);
        // The length and the very same Emoji object are passed on unchanged.
        panelSide.onEmojiPicked(3, smile);

        assertEquals(3, seen.size());
        // Boxed Integers compare by value, so assertEquals matches 1 and 3 against the list items.
        assertEquals(1, seen.get(0));
        assertEquals(3, seen.get(1));
        assertSame(smile, seen.get(2));
    }
}
