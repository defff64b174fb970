/*
 * Exercises the task library's rules for completion, continuations and errors. NOW runs each
 * continuation on the calling thread. A continuation has therefore finished by the time the call
 * that completed its source returns, so no test needs to wait.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	private static final Executor NOW = Runnable::run;

	@Test
	public void continuationRunsWhenTheSourceCompletes() {
		TaskCompletionSource<Integer> source = new TaskCompletionSource<>();
		Task<String> next = source.getTask().continueWith(t -> "got " + t.getResult(), NOW, null);
		assertFalse(next.isCompleted());
		source.setResult(3);
		assertTrue(next.isCompleted());
		assertEquals("got 3", next.getResult());
	}

	@Test
	public void errorsAndCancellationsPassThroughContinuations() {
		Exception boom = new Exception("boom");
		// An exception thrown inside a continuation faults the new task and is kept as the very
		// same object.
		Task<Object> failed = Task.forResult(1).continueWith(t -> { throw boom; }, NOW, null);
		assertTrue(failed.isFaulted());
		assertSame(boom, failed.getError());

		// A CancellationException thrown by the callable marks the task cancelled.
		Task<Object> cancelled = Task.callAsync(() -> { throw new java.util.concurrent.CancellationException(); }, NOW);
		assertTrue(cancelled.isCancelled());
	}

	@Test
	public void firstCompletionWins() {
		TaskCompletionSource<String> source = new TaskCompletionSource<>();
		source.setResult("a");
		// Once a result is set, a later trySetError is refused with false and the first result
		// stands.
		assertFalse(source.trySetError(new Exception()));
		assertEquals("a", source.getTask().getResult());
		try {
			source.setResult("b");
			throw new AssertionError("a second result must be refused");
		} catch (IllegalStateException expected) {
			assertEquals("a", source.getTask().getResult());
		}
	}
}
