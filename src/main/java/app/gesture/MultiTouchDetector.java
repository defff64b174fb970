/*
 * Turns a raw touch event stream into drag, fling and pinch-scale callbacks on a
 * TransformListener. onTouch first feeds each event to the platform ScaleGestureDetector, which
 * calls back onScale and onScaleEnd here. It then updates which pointer is tracked and runs the
 * drag logic against that pointer. The drag path keeps lastX, lastY, isDragging and a
 * VelocityTracker across calls, so events must arrive in their natural down, move, up order for a
 * single view. Dragging and scaling are not exclusive, so a two-finger move can produce both drag
 * and scale callbacks.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;

public class MultiTouchDetector implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Means no pointer is tracked; after up or cancel the index lookup falls back to pointer id 0.
     */
    private static final int INVALID_POINTER_ID = -1;
    private final ScaleGestureDetector scaleDetector;
    private VelocityTracker velocityTracker;
    private final TransformListener listener;

    private boolean isDragging;
    /**
     * Distance in pixels a pointer must travel from the last recorded point before the gesture
     * counts as a drag.
     */
    private final float touchSlop;
    /**
     * Minimum speed in pixels per second, on either axis, that turns the end of a drag into a
     * fling.
     */
    private final float minFlingVelocity;
    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Index of the tracked pointer within the current event. It is recomputed on every event
     * because indexes shift as fingers go down and up.
     */
    private int activePointerIndex = 0;

    public MultiTouchDetector(Context context, TransformListener listener) {
        this.scaleDetector = new ScaleGestureDetector(context, this);

        this.listener = listener;

        // The platform scales both thresholds for screen density, so they behave the same across
        // devices.
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Reads X of the tracked pointer. If reading at the stored index throws, for example because
     * the index is -1 when the id is absent, the first pointer's X is used instead.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return MotionEventCompat.getX(ev, activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return MotionEventCompat.getY(ev, activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }
    
    /**
     * Keeps activePointerId on a finger that is still down, then turns it into an index for this
     * event. When the tracked finger lifts while others stay down, tracking moves to index 1 if
     * index 0 lifted and to index 0 otherwise. lastX and lastY are reset to the new finger so the
     * next move does not jump.
     */
    private void updatePointers(int action, MotionEvent ev) {
        
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                    lastX = MotionEventCompat.getX(ev, newPointerIndex);
                    lastY = MotionEventCompat.getY(ev, newPointerIndex);
                }
                break;
        }

        // Runs for every action, including those outside the switch. After up or cancel it looks
        // up pointer id 0 instead.
        final int activePointerIndex = MotionEventCompat.findPointerIndex(ev,
	            activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        this.activePointerIndex = activePointerIndex;
    }

    /**
     * Last point seen by the drag logic; the next delta is measured from here.
     */
    float lastX;
    float lastY;

    /**
     * Drag state machine. Down starts a fresh VelocityTracker and anchor point, move reports
     * deltas once past the touch slop, up may report a fling, and both cancel and up release the
     * tracker.
     */
    private void handleDragEvent(final int action, final MotionEvent ev) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                }

                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                // Example: lastX 100 and x 112 with lastY 50 and y 55 give dx 12 and dy 5, a
                // distance of 13, which starts a drag only if touchSlop is at most 13.
                final float dx = x - lastX, dy = y - lastY;

                if (!isDragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                // Until the slop is crossed the anchor stays at the down point, so the first
                // reported delta covers all travel so far. After that the anchor follows each
                // move, and the deltas sum to the total travel.
                if (isDragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    // Moves are added to the tracker only while dragging, so motion inside the
                    // slop does not affect the fling velocity.
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Only gestures that crossed the slop can fling; taps end without one.
                if (isDragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(ev);
                        lastY = getActiveY(ev);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity is at least minVelocity, perform a
                        // fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are passed negated, so a finger moving right yields a
                            // negative velocityX for the listener.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }
    }

    /**
     * Scaling sees each event before the drag logic. The method always returns true.
     */
    public boolean onTouch(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);

        // Masking strips the pointer index bits, so ACTION_POINTER_UP matches no matter which
        // finger lifted.
        final int action = MotionEventCompat.getActionMasked(ev);

        updatePointers(action, ev);
        handleDragEvent(action, ev);

        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float scaleFactor = detector.getScaleFactor();

        // A NaN or infinite factor is dropped and false is returned, so the scale detector keeps
        // its previous span as the baseline.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
            return false;

        listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    /**
     * Stays true after up until the next down resets it.
     */
    public boolean isDraggingState() {

        return isDragging;
    }

    /**
     * True while the platform scale detector has a pinch in progress.
     */
    public boolean isScaling() {

        return scaleDetector.isInProgress();
    }

    /**
     * Accepts every pinch so that onScale calls follow.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {

        return true;
    }

    /**
     * Forwarded so the listener can react once a pinch finishes.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    	listener.onScaleEnd();
    }
}
