package app.thread;

import android.os.Handler;
import android.os.Looper;

import fi.k_2;

import java.util.concurrent.Callable;

/**
 * Exposes one shared scheduler whose Handler is bound to the main Looper.
 */
public final class MainScheduler {
    /**
     * The Callable defers reading the holder, so the Handler is built only when this Callable
     * runs.
     */
    private static final k_2 MAIN_SCHEDULER = gi.a_2.d(new Callable<k_2>() {
        @Override
        public k_2 call() throws Exception {
            return MainSchedulerHolder.INSTANCE;
        }
    });

    // Holds the main-thread scheduler so that it is only created on first use.
    private static final class MainSchedulerHolder {
        static final k_2 INSTANCE = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }

    /**
     * Every call returns the stored scheduler passed through gi.a_2.e.
     */
    public static k_2 mainScheduler() {
        return gi.a_2.e(MAIN_SCHEDULER);
    }

}
