package tasks;

import bolts.UnobservedTaskException;

/**
 * Held by a faulted task whose error no continuation read. If the task is collected while its
 * error is still unread, the registered unobserved exception handler is told.
 */
class UnobservedErrorNotifier {
	private Task<?> task;

	UnobservedErrorNotifier(Task<?> task) {
		this.task = task;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			Task<?> faulted = this.task;
			if (faulted != null) {
				Task.UnobservedExceptionHandler handler = Task.getUnobservedExceptionHandler();
				if (handler != null) {
					handler.unobservedException(faulted, new UnobservedTaskException(faulted.getError()));
				}
			}
		} finally {
			super.finalize();
		}
	}

	void setObserved() {
		task = null;
	}
}
