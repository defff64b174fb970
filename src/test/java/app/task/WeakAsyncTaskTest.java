/*
 * Checks the WeakAsyncTask builder. The pre-execute step and the done callback run on the main
 * thread, while the async step runs on another thread. Its result is passed to the done callback
 * together with the target.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeakAsyncTaskTest {

    @Test
    public void runsTheWorkOffTheMainThreadAndHandsItsResultBackOnIt() throws Exception {
        StringBuilder target = new StringBuilder("room");
        List<String> steps = new ArrayList<>();
        Thread main = Thread.currentThread();
        // A one-slot array lets the lambda record the worker thread, because lambdas can capture
        // only effectively final locals.
        Thread[] worker = new Thread[1];

        WeakAsyncTask.AsyncFactory.<StringBuilder, String>create(target)
                .setPreExecute(t -> steps.add("pre " + t))
                .setAsyncExec(t -> {
                    worker[0] = Thread.currentThread();
                    return t + " loaded";
                })
                .setDoneCallback((t, result) -> steps.add("done " + result + " on main " + (Thread.currentThread() == main)))
                .start();

        // Idles the main looper with short sleeps in between, at most 200 times, so the posted
        // done callback can run once the worker finishes.
        for (int i = 0; i < 200 && steps.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(List.of("pre room", "done room loaded on main true"), steps);
        assertNotSame(main, worker[0]);
    }
}
