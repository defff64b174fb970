/*
 * Checks that SlotReelAdapter's count grows with the reel index: 90 items for reel 0 and 150 for
 * reel 4, which are six and ten times fifteen.
 */
package app.slot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlotReelAdapterTest {

    @Test
    public void laterReelsGetLongerStripsOfTheFifteenSymbols() {
        assertEquals(90, new SlotReelAdapter(0).getItemCount());
        assertEquals(150, new SlotReelAdapter(4).getItemCount());
    }
}
