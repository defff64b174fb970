/*
 * Callbacks that carry an index, an ids text, a sender with its GiftMessage, a selected seat, a
 * page id or a raw MotionEvent.
 */
package app.room.callback;

import android.view.MotionEvent;

import app.gift2.GiftMessage;

public interface GestureListener {
    void onIndexChanged(int index);

    void onTitleChanged(String currentIds);

    void onNameChanged(String fromUserId, GiftMessage message);

    void onSeatSelected(GiftMessage message, int seatId);

    void onPageChanged(int pageId);

    void onMessageTouch(MotionEvent event);
}
