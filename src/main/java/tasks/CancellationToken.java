package tasks;

/**
 * Passed along with a continuation to say whether its work is still wanted.
 */
public class CancellationToken {
	private volatile boolean cancellationRequested;

	public boolean isCancellationRequested() {
		return cancellationRequested;
	}

	public void cancel() {
		cancellationRequested = true;
	}
}
