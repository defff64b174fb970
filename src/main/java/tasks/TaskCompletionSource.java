package tasks;

/**
 * The producer side of a {@link Task}: completes it once, with a result, an error or a
 * cancellation.
 */
public class TaskCompletionSource<TResult> {
	private final Task<TResult> task = new Task<TResult>();

	public Task<TResult> getTask() {
		return task;
	}

	public boolean trySetCancelled() {
		return task.trySetCancelled();
	}

	public boolean trySetResult(TResult result) {
		return task.trySetResult(result);
	}

	public boolean trySetError(Exception error) {
		return task.trySetError(error);
	}

	/** Throws IllegalStateException when the task has already completed. */
	public void setCancelled() {
		if (!trySetCancelled()) {
			throw new IllegalStateException("Cannot cancel a completed task.");
		}
	}

	/** Throws IllegalStateException when the task has already completed. */
	public void setResult(TResult result) {
		if (!trySetResult(result)) {
			throw new IllegalStateException("Cannot set the result of a completed task.");
		}
	}

	/** Throws IllegalStateException when the task has already completed. */
	public void setError(Exception error) {
		if (!trySetError(error)) {
			throw new IllegalStateException("Cannot set the error on a completed task.");
		}
	}
}
