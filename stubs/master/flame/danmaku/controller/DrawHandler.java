// Stand-in for the danmaku library's draw loop holder (the library is served by no registry).
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {
    public interface Callback {
        /** An item was shown. */
        void a(BaseDanmaku danmaku);

        /** The clock moved. */
        void b(DanmakuTimer timer);

        /** Drawing finished. */
        void c();

        /** The view is prepared and can start. */
        void d();
    }
}
