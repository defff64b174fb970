/*
 * Turns touches on a danmaku view into click callbacks through a GestureDetector. handleTouch
 * feeds each event to the detector and returns its answer. For a down event, that answer is true
 * only when the view has a click listener, which tells the caller whether to keep tracking the
 * gesture. On a confirmed single tap, every visible danmaku whose bounds contain the touch point
 * goes to onDanmakuClick. If none is hit, or the listener returns false, onViewClick is called
 * instead. The view must be an Android View, because the constructor casts it to get a Context.
 */
package danmaku.touch;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import master.flame.danmaku.controller.IDanmakuView;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import master.flame.danmaku.danmaku.model.android.Danmakus;

public class DanmakuTouchHandler {
    private final GestureDetector detector;
    private IDanmakuView view;
    /**
     * Reused for every hit test so that no rectangle is allocated per danmaku. Its contents are
     * meaningful only inside findDanmakusAt.
     */
    private RectF hitRect;

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false means the gesture is not tracked, so no tap is ever confirmed when
            // there is no listener.
            return view != null && view.getOnDanmakuClickListener() != null;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            IDanmakus danmakus = findDanmakusAt(e.getX(), e.getY());
            boolean consumed = false;
            if (danmakus != null && !danmakus.isEmpty()) {
                consumed = dispatchDanmakuClick(danmakus);
            }
            // The view-level click is a fallback, used both for taps on empty space and when the
            // danmaku handler declines the tap.
            if (!consumed) {
                consumed = dispatchViewClick();
            }
            return consumed;
        }
    };

    private DanmakuTouchHandler(IDanmakuView view) {
        this.view = view;
        this.hitRect = new RectF();
        this.detector = new GestureDetector(((View) view).getContext(), this.gestureListener);
    }

    private boolean dispatchDanmakuClick(final IDanmakus result) {
        // The listener is fetched again at dispatch time, so one removed since onDown gives false.
        IDanmakuView.OnDanmakuClickListener listener = view.getOnDanmakuClickListener();
        if (listener != null) {
            return listener.onDanmakuClick(result);
        }
        return false;
    }

    private boolean dispatchViewClick() {
        IDanmakuView.OnDanmakuClickListener listener = view.getOnDanmakuClickListener();
        if (listener != null) {
            return listener.onViewClick(view);
        }
        return false;
    }

    /**
     * Collects all overlapping items, not just the topmost one, from the view's current visible
     * set. Returning 0 from accept lets forEachSync continue to the next item. A missing or empty
     * visible set gives an empty result, never null.
     */
    private IDanmakus findDanmakusAt(final float x, final float y) {
        final IDanmakus result = new Danmakus();

        hitRect.setEmpty();
        IDanmakus collection = view.getCurrentVisibleDanmakus();
        if (collection != null && !collection.isEmpty()) {
            collection.forEachSync(new IDanmakus.DefaultConsumer<BaseDanmaku>() {
                @Override
                public int accept(BaseDanmaku item) {
                    if (item != null) {
                        hitRect.set(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
                        if (hitRect.contains(x, y)) {
                            result.addItem(item);
                        }
                    }
                    return 0;
                }
            });
        }
        return result;
    }

    /**
     * Each call returns a new handler bound to the given view.
     */
    public static synchronized DanmakuTouchHandler create(IDanmakuView view) {
        return new DanmakuTouchHandler(view);
    }

    /**
     * Returns true when the detector consumed the event.
     */
    public boolean handleTouch(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
