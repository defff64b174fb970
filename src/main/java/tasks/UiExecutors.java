/*
 * Hands out one shared executor that posts each command to the main looper's queue, so it runs
 * later on the UI thread, never inline.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs work on the main (UI) thread.
 */
final class UiExecutors {
	private static final Executor UI_THREAD = new Executor() {
		private final Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void execute(Runnable command) {
			handler.post(command);
		}
	};

	private UiExecutors() {
	}

	static Executor uiThread() {
		return UI_THREAD;
	}
}
