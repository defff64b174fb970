package app.room.callback;

import app.model3.GiftItem;

/**
 * Receives the GiftItem produced by a submission.
 */
public interface ResultListener {
    void onSubmitResult(GiftItem settings);
}
