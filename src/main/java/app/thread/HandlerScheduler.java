/*
 * Adapts an Android Handler to the RxJava Scheduler interface: each task is wrapped in a
 * ScheduledRunnable and posted as a delayed Message, optionally marked asynchronous. Direct
 * scheduling returns that runnable as the cancel handle, while a HandlerWorker also tags its
 * messages with itself, so one dispose can drop all of them at once.
 */
package app.thread;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

final class HandlerScheduler extends Scheduler {
    private final boolean async;
    private final Handler handler;

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    @SuppressLint({"NewApi"})
    public Disposable scheduleDirect(Runnable runnable, long delay, TimeUnit timeUnit) {
        Objects.requireNonNull(runnable, "run == null");
        Objects.requireNonNull(timeUnit, "unit == null");
        // The Handler runs the value returned by RxJavaPlugins.onSchedule, not the runnable the caller passed.
        Runnable decorated = RxJavaPlugins.onSchedule(runnable);
        ScheduledRunnable scheduledRunnable = new ScheduledRunnable(this.handler, decorated);
        Message obtain = Message.obtain(this.handler, scheduledRunnable);
        if (this.async) {
            obtain.setAsynchronous(true);
        }
        // The delay is converted to milliseconds, so 2 SECONDS posts with 2000; messages from this
        // path carry no obj, so only the returned handle can cancel them.
        this.handler.sendMessageDelayed(obtain, timeUnit.toMillis(delay));
        return scheduledRunnable;
    }

    @Override
    public Scheduler.Worker createWorker() {
        // Each worker shares this scheduler's Handler and async setting but tracks its own
        // disposed state.
        return new HandlerWorker(this.handler, this.async);
    }

    /**
     * Serves as both the Message callback and the Disposable handed back to callers.
     */
    private static final class ScheduledRunnable implements Runnable, Disposable {
        private final Handler handler;
        private volatile boolean disposed;
        private final Runnable task;

        ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.task = runnable;
        }

        @Override
        public void dispose() {
            // removeCallbacks matches messages whose callback is this object, which is how
            // Message.obtain(handler, runnable) posted it.
            this.handler.removeCallbacks(this);
            this.disposed = true;
        }

        @Override
        public void run() {
            // Exceptions from the task go to RxJavaPlugins.onError instead of propagating on the Handler
            // thread.
            try {
                this.task.run();
            } catch (Throwable t) {
                RxJavaPlugins.onError(t);
            }
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }
    }

    private static final class HandlerWorker extends Scheduler.Worker {
        private final boolean async;
        private volatile boolean disposed;
        private final Handler handler;

        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        public void dispose() {
            // The flag is set before the messages are removed, so a schedule call running at the
            // same time sees it either at its first check or at the re-check after posting.
            this.disposed = true;
            this.handler.removeCallbacksAndMessages(this);
        }

        @Override
        @SuppressLint({"NewApi"})
        public Disposable schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
            Objects.requireNonNull(runnable, "run == null");
            Objects.requireNonNull(timeUnit, "unit == null");
            // A disposed worker posts nothing and returns Disposables.disposed().
            if (this.disposed) {
                return Disposables.disposed();
            }
            Runnable decorated = RxJavaPlugins.onSchedule(runnable);
            ScheduledRunnable scheduledRunnable = new ScheduledRunnable(this.handler, decorated);
            Message obtain = Message.obtain(this.handler, scheduledRunnable);
            // Tag the message with this worker so that disposing removes all of its messages.
            obtain.obj = this;
            if (this.async) {
                obtain.setAsynchronous(true);
            }
            this.handler.sendMessageDelayed(obtain, timeUnit.toMillis(delay));
            // If dispose ran between the first check and sendMessageDelayed, its removal may have
            // missed this message, so it is removed here.
            if (!this.disposed) {
                return scheduledRunnable;
            }
            this.handler.removeCallbacks(scheduledRunnable);
            return Disposables.disposed();
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }
    }
}
