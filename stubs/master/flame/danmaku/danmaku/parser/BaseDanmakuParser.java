// Stand-in for the danmaku library's source parser (the library is served by no registry).
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

/** Gives the items a view starts with. */
public abstract class BaseDanmakuParser {
    protected abstract IDanmakus c();

    public IDanmakus getDanmakus() {
        return c();
    }
}
