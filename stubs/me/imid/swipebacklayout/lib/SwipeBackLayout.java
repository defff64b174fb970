// Stand-in for the swipe-back layout library (not served by the registry): only the members the
// app calls, with a plain left-edge drag that closes the activity once dragged past a third.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private boolean enableGesture = true;
    /**
     * This is zero until setEdgeSize is called, so only a touch at x 0 can start a drag; the
     * library's default edge is 20 dp.
     */
    private int edgeSize;
    private int edgeFlags = EDGE_LEFT;
    private Activity activity;
    private View content;
    private float downX;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /** Adds a listener of the drag. */
    public void p(SwipeListener listener) {
        listeners.add(listener);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
        View child = decor.getChildAt(0);
        if (child != null) {
            decor.removeView(child);
            addView(child);
            content = child;
        }
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || (edgeFlags & EDGE_LEFT) == 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() <= edgeSize) {
            downX = ev.getX();
            dragging = true;
            for (SwipeListener l : listeners) {
                l.onEdgeTouch(EDGE_LEFT);
            }
        }
        return dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging || content == null) {
            return super.onTouchEvent(ev);
        }
        float dx = Math.max(0, ev.getX() - downX);
        float percent = getWidth() > 0 ? dx / getWidth() : 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                for (SwipeListener l : listeners) {
                    l.onScrollStateChange(STATE_DRAGGING, percent);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                content.setTranslationX(0);
                for (SwipeListener l : listeners) {
                    l.onScrollStateChange(STATE_IDLE, percent);
                }
                // The library's default threshold is 0.3 and it reports the crossing during the
                // drag, then slides the content off before finishing; here the content snaps back
                // and the activity finishes at once.
                if (percent > 1f / 3 && activity != null) {
                    for (SwipeListener l : listeners) {
                        l.onScrollOverThreshold();
                    }
                    activity.finish();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
