/*
 * Maps times onto repeating cycles defined by a TimeTable. Each cycle is the entry durations laid
 * end to end. It repeats getCycleCount times, or without end when that count is 0. The cycle
 * length is summed once and cached, so later changes to the table are not seen.
 */
package scheduling;

import timing.TimeTable;

public class CycleScheduler implements Scheduler {
    private final TimeTable config;
    private long cycleLength = -1;

    public CycleScheduler(TimeTable config) {this.config = config;}

    /**
     * Returns the time at which the current entry ends, or -1 for an empty cycle or a time after
     * the last cycle. Example: durations 3, 5, 2 make a cycle of 10; time 24 gives offset 4, `to`
     * grows 3 then 8, so the result is 24 + 4 = 28.
     */
    @Override
    public long nextBoundary(long time) {
        long boundary = getCycleLength();
        if (boundary == 0) return -1;
        if (!isUnbounded() && time / getCycleLength() >= config.getCycleCount()) return -1;
        long from = time % boundary;
        long to = 0;
        int i = 0;
        for (int count = config.getEntryCount(); i < count && to <= from; to += (long) config.getEntryDuration(i++));
        return time + (to - from);
    }

    /**
     * The result depends only on time: it is the entry holding the time's offset within its cycle,
     * and -1 means past the last cycle.
     */
    @Override
    public int slotAt(long time, long cycleStart) {
        long boundary = getCycleLength();
        if (boundary == 0) return indexWithin(0);
        if (!isUnbounded() && time / boundary >= config.getCycleCount()) return -1;
        return indexWithin(time % boundary);
    }

    /**
     * A cached value of -1 means the sum has not been computed yet; the first call stores it.
     */
    public long getCycleLength() {
        if (cycleLength != -1) return cycleLength;
        cycleLength = 0;
        int i = 0;
        for (int count = config.getEntryCount(); i < count; i++) {
            cycleLength += (long) config.getEntryDuration(i);
        }
        return cycleLength;
    }

    // Index of the entry whose time span contains the given offset within a cycle
    int indexWithin(long timeInCycle) {
        // With durations 3, 5, 2, offset 4 stops once elapsed reaches 8 and returns 1. An offset
        // on a boundary, such as 3, also belongs to the later entry.
        int index = 0;
        long elapsed = 0;
        do {
            elapsed += (long) config.getEntryDuration(index++);
        } while (timeInCycle >= elapsed);
        return index - 1;
    }

    public boolean isUnbounded() {
        return config.getCycleCount() == 0;
    }
}
