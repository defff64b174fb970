/*
 * Checks the three-slot page that parseSpaceRecordPage builds from a search reply, and that a
 * reply which isn't JSON throws DataFetchException.
 */
package api;

import static org.junit.Assert.assertEquals;

import app.error.DataFetchException;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialApiTest {

    @Test
    public void spaceRecordSearchGivesTheThreeSlotsTheSearchScreensRead() throws Exception {
        // Slot 0 carries the count from c, slot 1 holds one list entry per element of l, and slot
        // 2 holds the np value.
        Object[] page = new SocialApi().parseSpaceRecordPage("{\"o\":0,\"c\":12,\"np\":1,\"l\":[{},{}]}");
        assertEquals(3, page.length);
        assertEquals(12, page[0]);
        assertEquals(2, ((ArrayList<?>) page[1]).size());
        assertEquals(1, page[2]);
    }

    @Test(expected = DataFetchException.class)
    public void aReplyThatIsNoJsonFailsTheSearch() throws Exception {
        new SocialApi().parseSpaceRecordPage("<html>");
    }
}
