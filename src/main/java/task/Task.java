package task;

/**
 * A unit of work handed to an ItemSink.
 */
public class Task {
}
