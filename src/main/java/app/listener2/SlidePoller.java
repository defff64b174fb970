/*
 * Steps a list of SlidePanels on the main thread's message queue every 30 ms and stops itself once
 * every panel's slide call returns true. start cancels any running task before it schedules a new
 * one. The list given through setSlides is read again on each tick, so replacing it takes effect
 * on the next tick.
 */
package app.listener2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SlidePoller {
    private Handler handler = null;
    private Runnable task = null;
    /**
     * Starts as an empty list, so a start call without setSlides stops after its first tick.
     */
    private List<SlidePanel> slides = new ArrayList();

    public SlidePoller() {
    }

    // Steps all panels every 30 ms on the main thread until every one has finished.
    public void start() {
        // Cancels the earlier cycle so that a second start call does not leave two tasks ticking.
        if (this.handler != null && this.task != null) {
            this.handler.removeCallbacks(this.task);
            this.handler = null;
        }

        this.handler = new Handler(Looper.getMainLooper());
        this.task = new Runnable() {

            public void run() {
                // The next tick is scheduled before the panels run, so the stop call at the end of
                // this run has a pending tick to remove; that removal is what ends the loop.
                SlidePoller.this.handler.postDelayed(SlidePoller.this.task, 30L);
                int finished = 0;
                Iterator iterator = SlidePoller.this.slides.iterator();

                while(iterator.hasNext()) {
                    SlidePanel panel = (SlidePanel)iterator.next();
                    if (panel.slide()) {
                        ++finished;
                    }
                }

                // With an empty list, finished is 0 and equals the size, so the poller stops after
                // one tick.
                if (finished == SlidePoller.this.slides.size()) {
                    SlidePoller.this.stop();
                }

            }
        };
        this.handler.postDelayed(this.task, 30L);
    }

    /**
     * Removes only the pending tick. The panels keep their current positions and opened state.
     */
    public void stop() {
        if (this.handler != null && this.task != null) {
            this.handler.removeCallbacks(this.task);
            this.handler = null;
        }

    }

    public void setSlides(List<SlidePanel> slides) {
        this.slides = slides;
    }
}
