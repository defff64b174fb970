package tasks;

/**
 * The error of a faulted task that nobody read, as given to the unobserved exception handler.
 */
public class ExceptionInfo extends RuntimeException {
	public ExceptionInfo(Exception cause) {
		super(cause);
	}
}
