package timing;

/**
 * A cycle of timed entries: how many entries, how long each lasts and how many cycles run (0 for
 * without end).
 */
public interface TimeTable {
    int getCycleCount();

    int getEntryCount();

    int getEntryDuration(int index);
}
