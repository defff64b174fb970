package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import bolts.CancellationToken;
import bolts.ExecutorException;
import bolts.UnobservedTaskException;

/**
 * Represents an asynchronous operation.
 *
 * @param <TResult>
 *            The type of the result of the task.
 */
public class Task<TResult> {
	public static final ExecutorService BACKGROUND_EXECUTOR = BackgroundExecutors.background();
	public static final Executor UI_EXECUTOR = UiExecutors.uiThread();
	/**
	 * The {@link java.util.concurrent.Executor} used by {@link #continueWithDefault}.
	 */
	private static final Executor DEFAULT_EXECUTOR = BackgroundExecutors.defaultExecutor();

	/**
	 * Shared, already completed tasks handed out by forResult for null and Boolean values, so
	 * those calls create no new task and callers get the same instance.
	 */
	private static Task<?> NULL_RESULT = new Task<Void>((Void) null);
	private static Task<Boolean> TRUE_RESULT = new Task<Boolean>(Boolean.TRUE);
	private static Task<Boolean> FALSE_RESULT = new Task<Boolean>(Boolean.FALSE);
	private static Task<?> CANCELLED_TASK = new Task<Void>(true);

	/**
	 * Guards every mutable field below, and is also the monitor woken by notifyAll when the task
	 * completes.
	 */
	private final Object lock = new Object();
	private boolean completed;
	private boolean cancelled;
	private TResult result;
	private Exception error;
	private boolean errorObserved;
	private UnobservedErrorNotifier unobservedErrorNotifier;
	/**
	 * Holds continuations added before completion. It is set to null once they have run, so it is
	 * non-null only while the task is incomplete.
	 */
	private List<Continuation<TResult, Void>> continuations = new ArrayList<Continuation<TResult, Void>>();

	Task() {
	}

	/**
	 * Runs the callable on the given executor and returns a task for its result.
	 *
	 * @param <TResult>
	 *            The type of the result of the task.
	 */
	public static <TResult> Task<TResult> callAsyncWithToken(final Callable<TResult> callable,
                                                             final Executor executor, final CancellationToken token) {
		// A CancellationException from the callable cancels the task and any other Exception
		// faults it. If the executor itself throws, the task faults with that exception wrapped in
		// an ExecutorException.
		final TaskCompletionSource<TResult> completionSource = new TaskCompletionSource<TResult>();
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						completionSource.setResult(callable.call());
					} catch (CancellationException e) {
						completionSource.setCancelled();
					} catch (Exception e) {
						completionSource.setError(e);
					}
				}
			});
		} catch (Exception e) {
			completionSource.setError(new ExecutorException(e));
		}
		return completionSource.getTask();
	}

	/**
	 * Same outcome rules as callAsyncWithToken, applied to the continuation's return value.
	 */
	private static <TContinuationResult, TResult> void runContinuation(
			final TaskCompletionSource<TContinuationResult> completionSource, final Continuation<TResult, TContinuationResult> continuation,
			final Task<TResult> task, Executor executor, CancellationToken token) {
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						TContinuationResult result = continuation.then(task);
						completionSource.setResult(result);
					} catch (CancellationException e) {
						completionSource.setCancelled();
					} catch (Exception e) {
						completionSource.setError(e);
					}
				}
			});
		} catch (Exception e) {
			completionSource.setError(new ExecutorException(e));
		}
	}

	/**
	 * Creates a task that has failed with the specified error.
	 */
	public static <TResult> Task<TResult> forError(Exception error) {
		TaskCompletionSource<TResult> tcs = new TaskCompletionSource<TResult>();
		tcs.setError(error);
		return tcs.getTask();
	}

	/**
	 * Creates a task that has completed with the specified result.
	 *
	 * @param <TResult>
	 *            The type of the result of the task.
	 */
	public static <TResult> Task<TResult> forResult(TResult value) {
		// Null and Boolean values return shared instances, so callers must not rely on getting a
		// distinct task.
		if (value == null) {
			return (Task<TResult>) NULL_RESULT;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? (Task<TResult>) TRUE_RESULT : (Task<TResult>) FALSE_RESULT;
		}
		TaskCompletionSource<TResult> tcs = new TaskCompletionSource<TResult>();
		tcs.setResult(value);
		return tcs.getTask();
	}

	/**
	 * Runs the queued continuations and clears the queue.
	 */
	private void runContinuations() {
		// Runs on the completing thread while holding the lock. A checked exception from a
		// continuation is rethrown wrapped in a RuntimeException, to the caller of the trySet
		// method.
		synchronized (lock) {
			for (Continuation<TResult, Void> continuation : continuations) {
				try {
					continuation.then(this);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			continuations = null;
		}
	}

	/**
	 * Adds a continuation to this task, returning a new task that completes after the
	 * continuation has finished running.
	 */
	public <TContinuationResult> Task<TContinuationResult> continueWith(
			final Continuation<TResult, TContinuationResult> continuation, final Executor executor,
			final CancellationToken ct) {
		boolean completed;
		final TaskCompletionSource<TContinuationResult> tcs = new TaskCompletionSource<TContinuationResult>();
		// The completion check and the enqueue share one lock, so each continuation is either
		// queued before completion or run directly below, never both.
		synchronized (lock) {
			completed = this.isCompleted();
			if (!completed) {
				continuations.add(new Continuation<TResult, Void>() {
					@Override
					public Void then(Task<TResult> task) {
						runContinuation(tcs, continuation, task, executor, null);
						return null;
					}
				});
			}
		}
		if (completed) {
			// Runs outside the lock because the task is already complete.
			runContinuation(tcs, continuation, this, executor, ct);
		}
		return tcs.getTask();
	}

	/**
	 * @return The error for a faulted task.
	 */
	public Exception getError() {
		// Reading a non-null error counts as observing it and drops the pending notifier.
		synchronized (lock) {
			if (error != null) {
				errorObserved = true;
				if (unobservedErrorNotifier != null) {
					unobservedErrorNotifier.setObserved();
					unobservedErrorNotifier = null;
				}
			}
			return error;
		}
	}

	/**
	 * @return The result of a successful task.
	 */
	public TResult getResult() {
		synchronized (lock) {
			return result;
		}
	}

	/**
	 * @return Whether this task has been cancelled.
	 */
	public boolean isCancelled() {
		synchronized (lock) {
			return cancelled;
		}
	}

	/**
	 * @return Whether this task has completed.
	 */
	public boolean isCompleted() {
		synchronized (lock) {
			return completed;
		}
	}

	/**
	 * @return Whether this task has faulted.
	 */
	public boolean isFaulted() {
		synchronized (lock) {
			// Goes through getError, so checking for a fault also marks the error observed.
			return getError() != null;
		}
	}

	/**
	 * Runs the callable on the given executor without a cancellation token.
	 */
	public static <TResult> Task<TResult> callAsync(final Callable<TResult> callable,
                                                    Executor executor) {
		return callAsyncWithToken(callable, executor, null);
	}

	/**
	 * Sets whether or not the task has been cancelled.
	 *
	 * @return {@code true} if the state of the task changed.
	 */
	boolean trySetCancelled() {
		synchronized (lock) {
			// The first completion wins. Any later trySet call returns false and leaves the state
			// unchanged.
			if (completed) {
				return false;
			}
			completed = true;
			cancelled = true;
			lock.notifyAll();
			runContinuations();
			return true;
		}
	}

	/**
	 * Sets the error field, unless already set.
	 *
	 * @return {@code true} if the error was set.
	 */
	boolean trySetError(Exception error) {
		synchronized (lock) {
			if (completed) {
				return false;
			}
			completed = true;
			this.error = error;
			// Reset before continuations run, so one that calls getError marks the error observed
			// and no notifier is created afterwards.
			this.errorObserved = false;
			lock.notifyAll();
			runContinuations();
			// A notifier is created only when no continuation read the error and a handler is
			// registered.
			if (!errorObserved && getUnobservedExceptionHandler() != null) {
				unobservedErrorNotifier = new UnobservedErrorNotifier(this);
			}
			return true;
		}
	}

	/**
	 * Sets the result field, unless already set.
	 *
	 * @return {@code true} if the result was set.
	 */
	boolean trySetResult(TResult result) {
		synchronized (lock) {
			if (completed) {
				return false;
			}
			completed = true;
			this.result = result;
			lock.notifyAll();
			runContinuations();
			return true;
		}
	}

	/**
	 * Creates a completed task with the given value.
	 */
	private Task(TResult result) {
		// Completes during construction and is used only for the shared static tasks.
		trySetResult(result);
	}

	/**
	 * Creates a task that is complete based on the value of cancel.
	 */
	private Task(boolean cancel) {
		if (cancel) {
			trySetCancelled();
		} else {
			trySetResult(null);
		}
	}

	public static UnobservedExceptionHandler getUnobservedExceptionHandler() {
		return unobservedExceptionHandler;
	}

	/**
	 * Interface for handling unobserved exceptions.
	 */
	public static interface UnobservedExceptionHandler {
		/**
		 * Method invoked when a task has an unobserved exception.
		 */
		public void unobservedException(Task<?> t, UnobservedTaskException EXCEPTION);
	}

	/**
	 * Adds a continuation to this task that runs on the default executor.
	 */
	public <TContinuationResult> Task<TContinuationResult> continueWithDefault(
			final Continuation<TResult, TContinuationResult> cont) {
		return continueWith(cont, DEFAULT_EXECUTOR, null);
	}

	/**
	 * Volatile so that getUnobservedExceptionHandler sees the latest handler without taking a
	 * lock.
	 */
	private static volatile UnobservedExceptionHandler unobservedExceptionHandler;
}
