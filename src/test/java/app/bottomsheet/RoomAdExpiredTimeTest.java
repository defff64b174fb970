/*
 * Checks the remaining seconds RoomAdExpiredTime gives for a duration and a start time in
 * milliseconds.
 */
package app.bottomsheet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomAdExpiredTimeTest {

    @Test
    public void remainingTimeCountsDownWholeSecondsAndGoesNegative() {
        long now = System.currentTimeMillis();
        // A 30 s duration started 12.5 s ago leaves 17.5, which passes as 18 within a tolerance of
        // 1; 5 s started 15 s ago gives -10.
        assertEquals(18, new RoomAdExpiredTime(30, now - 12_500).getRemainingTime(), 1);
        assertEquals(-10, new RoomAdExpiredTime(5, now - 15_000).getRemainingTime(), 1);
    }
}
