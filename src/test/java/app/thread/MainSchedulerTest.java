/*
 * Checks MainScheduler against the Robolectric main looper. A delayed task stays pending until its
 * delay has passed on the looper's clock. Disposing either the returned Disposable or the worker
 * cancels any pending task.
 */
package app.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainSchedulerTest {

    @Test
    public void runsADelayedTaskOnTheMainLooperOnlyOnceItIsDue() {
        AtomicInteger runs = new AtomicInteger();
        MainScheduler.mainScheduler().scheduleDirect(runs::incrementAndGet, 100, TimeUnit.MILLISECONDS);

        // After 50 ms of the 100 ms delay, the task must not have run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(0, runs.get());
        // Another 60 ms brings the clock to 110 ms, past the due time, so the task runs exactly
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(1, runs.get());
    }

    @Test
    public void disposingATaskOrItsWorkerKeepsItFromRunning() {
        AtomicInteger runs = new AtomicInteger();
        Disposable direct = MainScheduler.mainScheduler().scheduleDirect(runs::incrementAndGet, 10, TimeUnit.MILLISECONDS);
        direct.dispose();
        Scheduler.Worker worker = MainScheduler.mainScheduler().createWorker();
        worker.schedule(runs::incrementAndGet, 10, TimeUnit.MILLISECONDS);
        // Disposing the worker cancels the task it had already scheduled, which the run count of
        // zero below confirms.
        worker.dispose();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(0, runs.get());
        assertTrue(direct.isDisposed());
        // a disposed worker takes no more tasks
        assertTrue(worker.schedule(runs::incrementAndGet, 0, TimeUnit.MILLISECONDS).isDisposed());
    }
}
