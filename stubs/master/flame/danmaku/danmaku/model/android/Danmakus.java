// Stand-in for the danmaku library's list-backed collection (the library is served by no
// registry): only the members this app calls.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public synchronized boolean addItem(BaseDanmaku item) {
        return item != null && items.add(item);
    }

    @Override
    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public synchronized void forEachSync(Consumer<? super BaseDanmaku, ?> consumer) {
        for (BaseDanmaku item : new ArrayList<>(items)) {
            if (consumer.accept(item) == Consumer.ACTION_BREAK) {
                break;
            }
        }
    }
}
