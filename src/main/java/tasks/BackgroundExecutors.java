package tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executors that tasks run on off the main thread.
 */
final class BackgroundExecutors {
	private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

	private BackgroundExecutors() {
	}

	static ExecutorService background() {
		return BACKGROUND;
	}

	/** Continuations without an executor of their own run on the background pool. */
	static Executor defaultExecutor() {
		return BACKGROUND;
	}
}
