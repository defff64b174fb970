package danmaku.touch;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jj.f_2;

import kj.c_2;
import kj.k_2;

import lj.e_2;

public class DanmakuTouchHandler {
    private final GestureDetector detector;
    private f_2 view;
    private RectF hitRect;

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return view != null && view.getOnDanmakuClickListener() != null;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            k_2 danmakus = findDanmakusAt(e.getX(), e.getY());
            boolean consumed = false;
            if (danmakus != null && !danmakus.isEmpty()) {
                consumed = dispatchDanmakuClick(danmakus);
            }
            if (!consumed) {
                consumed = dispatchViewClick();
            }
            return consumed;
        }
    };

    private DanmakuTouchHandler(f_2 view) {
        this.view = view;
        this.hitRect = new RectF();
        this.detector = new GestureDetector(((View) view).getContext(), this.gestureListener);
    }

    private boolean dispatchDanmakuClick(final k_2 result) {
        f_2.a_2 listener = view.getOnDanmakuClickListener();
        if (listener != null) {
            return listener.b(result);
        }
        return false;
    }

    private boolean dispatchViewClick() {
        f_2.a_2 listener = view.getOnDanmakuClickListener();
        if (listener != null) {
            return listener.a(view);
        }
        return false;
    }

    private k_2 findDanmakusAt(final float x, final float y) {
        final k_2 result = new e_2();

        hitRect.setEmpty();
        k_2 collection = view.getCurrentVisibleDanmakus();
        if (collection != null && !collection.isEmpty()) {
            collection.i(new k_2.c_2<c_2>() {
                @Override
                public int a(c_2 item) {
                    if (item != null) {
                        hitRect.set(item.g(), item.l(), item.i(), item.d());
                        if (hitRect.contains(x, y)) {
                            result.h(item);
                        }
                    }
                    return 0;
                }
            });
        }
        return result;
    }

    public static synchronized DanmakuTouchHandler create(f_2 view) {
        return new DanmakuTouchHandler(view);
    }

    public boolean handleTouch(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
