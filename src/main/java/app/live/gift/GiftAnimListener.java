/*
 * Callback through which gift animations report completion or an aborted start.
 */
package app.live.gift;

import android.os.Message;

import app.gift2.GiftMessage;

public interface GiftAnimListener {
    void onAnimMessage(Message message, GiftMessage giftInfo);
}
