/*
 * Turns raw touch events into scroll, fling and pinch-scale callbacks on a GestureListener.
 * create() always builds the layered ScaleTouchHandler. Each event first goes to a
 * ScaleGestureDetector, then the multi-pointer layer decides which finger is tracked and which
 * index to read. The base layer then turns that finger's movement into scroll deltas once it
 * passes the touch slop, and reports a fling on release. The listener is assigned by create after
 * construction.
 */
package app.touch;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Special handler for touch input.
 * <p/>
 * 触摸事件处理器
 */
public abstract class TouchHandler {
    /**
     * Handles a {@link MotionEvent} generated from touch input.
     *
     * @return Returns true if the event was consumed, else false.
     */
    public abstract boolean onTouchEvent(MotionEvent event);

    /**
     * Returns true if the input directly initiated a scale or zoom event.
     */
    public abstract boolean isScaling();

    /**
     * onScroll gets the movement since the last reported point; onFling gets the release point and
     * the velocity in pixels per second with its sign flipped; onScale gets the change in scale
     * since the previous scale event, with its focus point.
     */
    public interface GestureListener {

        void onScroll(float x, float y);

        void onFling(float startX, float startY, float velocityX, float velocityY);

        void onScale(float scaleFactor, float focusX, float focusY);
    }


    /**
     * The listener for the gesture interface.
     */
    GestureListener listener;

    /**
     * 创建事件处理器
     */
    public static TouchHandler create(Context context, GestureListener listener) {

        // Always the scaling variant, whatever the platform level.
        TouchHandler handler = new ScaleTouchHandler(context);
        handler.listener = listener;
        return handler;

    }

    /**
     * Base class with the common gesture processing logic.
     * 基本触摸事件处理器,用于分解复杂动作事件为单指触摸事件
     */
    private static class BaseTouchHandler extends TouchHandler {
        private VelocityTracker velocityTracker;
        private boolean dragging;
        float lastX;
        float lastY;


        final float minFlingVelocity;
        final float touchSlop;

        public BaseTouchHandler(Context context) {
            ViewConfiguration config = ViewConfiguration.get(context);
            // Both values come from the device configuration in pixels, so the thresholds scale
            // with screen density.
            minFlingVelocity = config.getScaledMinimumFlingVelocity();
            touchSlop = config.getScaledTouchSlop();
        }

        @Override
        public boolean isScaling() {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Uses the unmasked action, so pointer down and up actions, which carry a pointer
            // index, match no case here; the subclass handles them.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A fresh tracker for each gesture; up falls through to cancel, so the tracker
                    // is recycled either way.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    lastX = currentX(event);
                    lastY = currentY(event);
                    dragging = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float x = currentX(event);
                    float y = currentY(event);

                    float dx = x - lastX;
                    float dy = y - lastY;

                    // lastX and lastY do not move until dragging starts, so the slop is measured
                    // from the down point. Example with a slop of 16: a move of (9, 12) is 15 away
                    // and is ignored; a later move of (12, 16) is 20 away, starts dragging and
                    // reports onScroll(12, 16).
                    if (!dragging) {
                        dragging = (Math.sqrt(dx * dx + dy * dy) >= touchSlop);
                    }

                    if (dragging) {
                        listener.onScroll(dx, dy);
                        lastX = x;
                        lastY = y;
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (dragging && velocityTracker != null) {
                        lastX = currentX(event);
                        lastY = currentY(event);
                        velocityTracker.addMovement(event);
                        // 1000 gives velocity in pixels per second. A fling is reported when the
                        // larger component reaches minFlingVelocity; for example, vx = -900 and vy
                        // = 200 compares 900.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vx = velocityTracker.getXVelocity();
                        float vy = velocityTracker.getYVelocity();

                        float speed = Math.max(Math.abs(vx), Math.abs(vy));
                        if (speed >= minFlingVelocity) {
                            listener.onFling(lastX, lastY, -vx, -vy);
                        }
                    }
                    //pass through;
                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    break;
            }

            // Every event is consumed, so the view keeps receiving the rest of the gesture.
            return true;
        }

        float currentX(MotionEvent e) {
            throw new NullPointerException();
        }

        float currentY(MotionEvent e) {
            throw new NullPointerException();
        }
    }

    /**
     * Implementation of {@link TouchHandler} to detect multi-finger gestures. Mostly complicated
     * to deal with keeping track of the first and second fingers correctly.
     */
    @TargetApi(5)
    private static class MultiPointerTouchHandler extends BaseTouchHandler {
        /**
         * -1 means no tracked finger. pointerIndex is that finger's index in the current event,
         * recomputed for each event before the base class reads coordinates.
         */
        private int pointerId = -1;
        private int pointerIndex = 0;

        public MultiPointerTouchHandler(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: // Primary touch press
                    pointerId = event.getPointerId(0);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Do nothing.
                }
                break;

                case MotionEvent.ACTION_POINTER_UP: {
                    // Extracts which pointer rose from the action's index bits.
                    final int idx = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(idx);
                    if (pointerId == this.pointerId) {
                        // This was our active pointer going up. Choose
                        // a new active pointer and adjust accordingly.
                        final int new_idx = idx == 0 ? 1 : 0;
                        // Only the first two pointers are considered: if index 0 rises the tracked
                        // finger becomes index 1, otherwise index 0. lastX and lastY move to that
                        // finger so the next move delta starts from it instead of jumping.
                        this.pointerId = event.getPointerId(new_idx);
                        lastX = event.getX(new_idx);
                        lastY = event.getY(new_idx);
                    }
                }
                break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    pointerId = -1;
                    break;
            }

            // After up or cancel the id is -1, so id 0 is looked up instead; findPointerIndex
            // gives -1 when the id is not in the event.
            pointerIndex = event.findPointerIndex(pointerId != -1 ? pointerId : 0);
            return super.onTouchEvent(event);
        }

        @Override
        float currentX(MotionEvent e) {
            // An index that cannot be read, such as -1, falls back to the event's first pointer.
            try {
                return e.getX(pointerIndex);
            } catch (Exception ex) {
                return e.getX();
            }
        }

        @Override
        float currentY(MotionEvent e) {
            try {
                return e.getY(pointerIndex);
            } catch (Exception ex) {
                return e.getY();
            }
        }
    }

    /**
     * Implementation of {@link TouchHandler} to detect gestures and scale events.
     */
    @TargetApi(8)
    private static class ScaleTouchHandler extends MultiPointerTouchHandler {
        private final ScaleGestureDetector scaleDetector;
        private final ScaleGestureDetector.OnScaleGestureListener scaleListener =
                new ScaleGestureDetector.OnScaleGestureListener() {

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Returning true tells the detector the step was used, so the next factor
                        // is measured from this event and the listener receives incremental
                        // factors.
                        listener.onScale(detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Accepting every scale start lets the detector report onScale for any
                        // pinch.
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        // Do nothing.
                    }
                };

        public ScaleTouchHandler(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector sees every event first, and the event still goes on to the drag logic,
            // so a pinch can also produce scroll callbacks.
            scaleDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }

        @Override
        public boolean isScaling() {
            // True only while the detector reports a pinch in progress; the other two layers
            // always report false.
            return scaleDetector.isInProgress();
        }
    }
}
