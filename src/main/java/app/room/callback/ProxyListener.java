/*
 * Reports a loaded GiftItem with a count string, or an empty result.
 */
package app.room.callback;

import app.model3.GiftItem;

public interface ProxyListener {
    void onLoad(GiftItem db, String downloadingCount);

    void onEmpty();
}
