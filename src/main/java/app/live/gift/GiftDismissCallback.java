/*
 * Callback through which SimpleGiftAnimator reports that its gift view was dismissed.
 */
package app.live.gift;

import android.os.Message;

public interface GiftDismissCallback {
    void onDismissed(Message msg);
}
