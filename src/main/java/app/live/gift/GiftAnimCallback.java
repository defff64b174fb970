/*
 * Callback through which GiftAnimator reports each finished gift view.
 */
package app.live.gift;

import android.os.Message;

public interface GiftAnimCallback {
    void onAnimFinished(Message m, String userTag);
}
