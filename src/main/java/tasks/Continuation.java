package tasks;

/**
 * Work that runs once a task has completed; its return value completes the task that
 * {@link Task#continueWith} hands back.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
	TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
