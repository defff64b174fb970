package app.dialog2;

/**
 * Receives gift event notifications and the id of a chosen gift.
 */
public interface GiftEventListener {

	void onGiftEvent();

	void onGiftIdSelected(String giftId);
}
