/*
 * Supplies the RxJava scheduler bound to the Android main looper, letting RxAndroidPlugins hooks
 * replace it at setup and on each lookup.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

import java.util.concurrent.Callable;

public final class MainScheduler {
    /**
     * initMainThreadScheduler calls this Callable during class initialization unless an installed
     * init hook handles the Callable itself.
     */
    private static final Scheduler MAIN_SCHEDULER = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() throws Exception {
            return MainSchedulerHolder.INSTANCE;
        }
    });

    // Holds the main-thread scheduler so that it is only created on first use.
    private static final class MainSchedulerHolder {
        /**
         * The false flag leaves main-thread messages non-asynchronous.
         */
        static final Scheduler INSTANCE = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }

    public static Scheduler mainScheduler() {
        return RxAndroidPlugins.onMainThreadScheduler(MAIN_SCHEDULER);
    }

}
