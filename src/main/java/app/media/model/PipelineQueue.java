package app.media.model;

/**
 * A queue of media units waiting to be handled.
 */
public interface PipelineQueue {
    /** Adds the unit; false when the queue has no room for it. */
    boolean add(PipelineData data);

    void clear();
}
