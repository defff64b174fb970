/*
 * Callback that receives a finished gift animation's message, or nulls when it cannot play.
 */
package app.live.gift;

import android.os.Message;

import app.gift2.GiftMessage;

public interface SvgaListener {
    public void onGiftMessage(Message msg,GiftMessage gift);
}
