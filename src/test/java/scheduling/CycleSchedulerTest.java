/*
 * CycleScheduler lays a TimeTable's entry durations end to end into one cycle and repeats it. A
 * cycle count of 0 is the unbounded case tested here. With durations 3 and 5 the cycle lasts 8:
 * slot 0 covers offsets 0–2 and slot 1 covers offsets 3–7.
 */
package scheduling;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import timing.TimeTable;

public class CycleSchedulerTest {
    private static TimeTable table(final int cycles, final int... durations) {
        return new TimeTable() {
            @Override public int getCycleCount() { return cycles; }
            @Override public int getEntryCount() { return durations.length; }
            @Override public int getEntryDuration(int index) { return durations[index]; }
        };
    }

    @Test
    public void boundariesAndSlotsRepeatWithoutEnd() {
        CycleScheduler scheduler = new CycleScheduler(table(0, 3, 5));
        assertEquals(8, scheduler.getCycleLength());
        // Time 12 is offset 4 of the second cycle, inside slot 1, so the next boundary is that
        // cycle's end at 16.
        assertEquals(16, scheduler.nextBoundary(12));
        assertEquals(3, scheduler.nextBoundary(0));
        assertEquals(0, scheduler.slotAt(10, 0));
        assertEquals(1, scheduler.slotAt(12, 0));
    }

    @Test
    public void boundedScheduleEndsAfterItsCycles() {
        CycleScheduler scheduler = new CycleScheduler(table(2, 3, 5));
        // Two cycles last 16, so time 15 is still in slot 1 and time 16 is past the end, which
        // gives -1.
        assertEquals(1, scheduler.slotAt(15, 0));
        assertEquals(-1, scheduler.slotAt(16, 0));
        assertEquals(-1, scheduler.nextBoundary(16));
    }
}
