// Stand-in for the danmaku library's item (the library is served by no registry): only the
// members this app calls, written from its callers.
package master.flame.danmaku.danmaku.model;

/** One danmaku with the screen box it is drawn in. */
public abstract class BaseDanmaku {
    /** The text shown. */
    public CharSequence c;
    /** Padding around the text, in pixels. */
    public int m;
    /** Text size, in pixels. */
    public float k;
    /** Text colour. */
    public int f;
    /** Outline (shadow) colour. */
    public int i;
    /** Place in the view's list; -1 while not added. */
    public int index = -1;
    /** How long the item stays on screen, in ms. */
    public long duration = 4000L;
    private long time;
    private long shownAt = -1L;

    public abstract float getLeft();

    public abstract float getTop();

    public abstract float getRight();

    public abstract float getBottom();

    /** Sets the play time at which the item appears. */
    public void B(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void markShown(long now) {
        shownAt = now;
    }

    /** True once the item has been on screen for its whole duration. */
    public boolean isExpired() {
        return shownAt >= 0 && System.currentTimeMillis() - shownAt > duration;
    }
}
