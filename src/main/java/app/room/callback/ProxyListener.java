package app.room.callback;

import app.model3.Settings2;

/**
 * Reports loaded settings with a count string, or an empty result.
 */
public interface ProxyListener {
    void onLoad(Settings2 db, String downloadingCount);

    void onEmpty();
}
