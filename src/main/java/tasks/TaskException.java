package tasks;

/**
 * Wraps an exception thrown while handing a task's work to its executor.
 */
public class TaskException extends RuntimeException {
	public TaskException(Exception cause) {
		super(cause);
	}
}
