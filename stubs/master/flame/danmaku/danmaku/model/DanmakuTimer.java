// Stand-in for the danmaku library's play clock (the library is served by no registry).
package master.flame.danmaku.danmaku.model;

/** The clock the danmaku view draws by, in ms. */
public class DanmakuTimer {
    public long currMillisecond;
}
