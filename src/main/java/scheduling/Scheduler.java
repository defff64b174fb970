/*
 * Contract for finding the next entry boundary and the slot at a time.
 */
package scheduling;

public interface Scheduler {
    long nextBoundary(long time);
    int slotAt(long time, long cycleStart);
}
