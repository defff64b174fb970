/*
 * Callback through which GiftComboView reports that its combo view was hidden and released.
 */
package app.live.gift;

import android.os.Message;

public interface ComboListener {
    public void onComboEnd(GiftComboView giftComboview, Message message);
}
