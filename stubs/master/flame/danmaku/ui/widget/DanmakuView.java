// Stand-in for the danmaku library's view (the library is served by no registry): only the
// members this app calls, written from its callers. Items scroll from right to left over the
// view for their duration, starting at the play time they were added for.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private DanmakuContext context;
    private OnDanmakuClickListener clickListener;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean shown = true;
    private long startedAt;
    private long pausedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether drawing goes through a cache (kept for callers; drawing is direct). */
    public void i(boolean enable) {
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        // The listener is only stored and returned here, and this view handles no touches, so
        // nothing ever calls it; the library's view passes taps on items and on empty space to it.
        clickListener = listener;
    }

    /** Prepares the view with its first items and settings, then tells the callback. */
    public void u(BaseDanmakuParser parser, DanmakuContext context) {
        this.context = context;
        if (parser != null) {
            parser.getDanmakus().forEachSync(new IDanmakus.DefaultConsumer<BaseDanmaku>() {
                @Override
                public int accept(BaseDanmaku item) {
                    h(item);
                    return ACTION_CONTINUE;
                }
            });
        }
        prepared = true;
        // The callback is called synchronously, before this method returns; the library prepares
        // on its own draw thread and calls back once that is done.
        if (callback != null) {
            callback.d();
        }
    }

    /** Starts the clock. */
    public void A() {
        started = true;
        paused = false;
        startedAt = System.currentTimeMillis();
        invalidate();
    }

    public boolean o() {
        return prepared;
    }

    public boolean n() {
        return paused;
    }

    /** Pauses the clock. */
    public void r() {
        if (!paused) {
            paused = true;
            pausedAt = System.currentTimeMillis();
        }
    }

    /** Resumes the clock after a pause. */
    public void x() {
        if (paused) {
            startedAt += System.currentTimeMillis() - pausedAt;
            paused = false;
            invalidate();
        }
    }

    /** Hides the items. */
    public void l() {
        shown = false;
        invalidate();
    }

    /** Shows the items again. */
    public void y() {
        shown = true;
        invalidate();
    }

    /** Stops and drops everything. */
    public void v() {
        synchronized (items) {
            items.clear();
        }
        started = false;
        prepared = false;
    }

    /** The view's clock, in ms since it started. */
    public long getCurrentTime() {
        if (!started) {
            return 0L;
        }
        return (paused ? pausedAt : System.currentTimeMillis()) - startedAt;
    }

    /** Adds one item. */
    public void h(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        synchronized (items) {
            item.index = items.size();
            item.markShown(System.currentTimeMillis());
            items.add(item);
        }
        postInvalidate();
    }

    @Override
    public IDanmakus getCurrentVisibleDanmakus() {
        Danmakus visible = new Danmakus();
        long now = getCurrentTime();
        synchronized (items) {
            for (BaseDanmaku item : items) {
                if (item.getTime() <= now && now - item.getTime() <= item.duration) {
                    visible.addItem(item);
                }
            }
        }
        return visible;
    }

    @Override
    public OnDanmakuClickListener getOnDanmakuClickListener() {
        return clickListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || !shown) {
            return;
        }
        long now = getCurrentTime();
        float factor = context != null ? context.getScrollSpeedFactor() : 1f;
        int row = 0;
        boolean more = false;
        synchronized (items) {
            Iterator<BaseDanmaku> it = items.iterator();
            while (it.hasNext()) {
                BaseDanmaku item = it.next();
                long age = now - item.getTime();
                long life = (long) (item.duration * factor);
                if (age < 0) {
                    more = true;
                    continue;
                }
                if (age > life) {
                    it.remove();
                    item.index = -1;
                    continue;
                }
                if (item.c == null) {
                    continue;
                }
                paint.setTextSize(item.k > 0 ? item.k : 36f);
                paint.setColor(item.f);
                paint.setShadowLayer(2f, 0f, 0f, item.i);
                float width = paint.measureText(item.c.toString());
                float x = getWidth() - (getWidth() + width) * age / (float) life;
                // Every item is drawn as right-to-left text in one of four rows taken in turn,
                // whatever its type, and the context's overlap and merging settings are never
                // read; the library places items by type and applies those settings.
                float y = item.m + paint.getTextSize() * (row + 1);
                canvas.drawText(item.c.toString(), x, y, paint);
                if (item instanceof DanmakuContext.TextDanmaku) {
                    DanmakuContext.TextDanmaku box = (DanmakuContext.TextDanmaku) item;
                    box.left = x;
                    box.top = y - paint.getTextSize();
                    box.right = x + width;
                    box.bottom = y;
                }
                row = (row + 1) % 4;
                more = true;
            }
        }
        timer.currMillisecond = now;
        if (callback != null) {
            callback.b(timer);
        }
        if (more && !paused) {
            postInvalidateOnAnimation();
        }
    }
}
