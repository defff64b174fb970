// Stand-in for the danmaku library's settings (the library is served by no registry): only the
// members this app calls, written from its callers.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuContext {
    /** Makes the items that are added to a view. */
    public final Factory A = new Factory();
    boolean duplicateMerging = true;
    float scrollSpeedFactor = 1f;
    final Map<Integer, Boolean> overlapping = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** Whether equal texts shown together merge into one. */
    public DanmakuContext j(boolean merging) {
        duplicateMerging = merging;
        return this;
    }

    /** Scroll speed factor: higher is slower. */
    public DanmakuContext l(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    /** Which item types may overlap one another. */
    public DanmakuContext h(Map<Integer, Boolean> overlap) {
        overlapping.clear();
        if (overlap != null) {
            overlapping.putAll(overlap);
        }
        return this;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }

    public static class Factory {
        /** A new item of the given type (1 scrolls right to left). */
        public BaseDanmaku b(int type) {
            return new TextDanmaku(type);
        }
    }

    /** A text item whose box is set as the view draws it. */
    public static class TextDanmaku extends BaseDanmaku {
        public final int type;
        public float left, top, right, bottom;

        TextDanmaku(int type) {
            this.type = type;
        }

        @Override
        public float getLeft() {
            return left;
        }

        @Override
        public float getTop() {
            return top;
        }

        @Override
        public float getRight() {
            return right;
        }

        @Override
        public float getBottom() {
            return bottom;
        }
    }
}
