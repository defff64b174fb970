/*
 * Checks Pipeline.PipelineStats. addCount returns 3 and 2 for types 1 and 4 and returns 0 for type
 * 9. reset keeps the added total in lastCount and clears dropped frames and the error count.
 */
package app.media.pipeline;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PipelineStatsTest {

    @Test
    public void countsGoToTheirTypeAndResetKeepsTheLastTotal() {
        Pipeline.PipelineStats stats = new Pipeline.PipelineStats();
        assertEquals(3, stats.addCount(1, 3));
        assertEquals(2, stats.addCount(4, 2));
        assertEquals(0, stats.addCount(9, 5));
        stats.addTotal(7);
        stats.reset();
        assertEquals(7, stats.lastCount);
        assertEquals(0, stats.droppedFrames);
        assertEquals(0, stats.errorCount);
    }
}
