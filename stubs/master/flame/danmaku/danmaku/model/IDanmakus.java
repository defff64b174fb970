// Stand-in for the danmaku library's collection (the library is served by no registry): only
// the members this app calls, written from its callers.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    boolean isEmpty();

    /** Hands each item to the consumer in order until it answers ACTION_BREAK. */
    void forEachSync(Consumer<? super BaseDanmaku, ?> consumer);

    abstract class Consumer<Progress, Result> {
        public static final int ACTION_CONTINUE = 0;
        public static final int ACTION_BREAK = 1;

        public abstract int accept(Progress t);
    }

    abstract class DefaultConsumer<Progress> extends Consumer<Progress, Void> {
    }
}
