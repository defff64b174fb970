// Stand-in for the danmaku library's item (the library is served by no registry): only the
// members this app calls, written from its callers.
package master.flame.danmaku.danmaku.model;

/** One danmaku with the screen box it is drawn in. */
public abstract class BaseDanmaku {
    public abstract float getLeft();

    public abstract float getTop();

    public abstract float getRight();

    public abstract float getBottom();
}
