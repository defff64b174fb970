// Stand-in for the danmaku library's view interface (the library is served by no registry):
// only the members this app calls, written from its callers.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.IDanmakus;

public interface IDanmakuView {
    IDanmakus getCurrentVisibleDanmakus();

    OnDanmakuClickListener getOnDanmakuClickListener();

    interface OnDanmakuClickListener {
        /** A tap on one or more danmakus; true when handled. */
        boolean onDanmakuClick(IDanmakus danmakus);

        /** A tap on the view where no danmaku lies; true when handled. */
        boolean onViewClick(IDanmakuView view);
    }
}
