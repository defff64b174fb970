package app.listener;

import app.model.RankedItem;

/**
 * Taps on a chorus's detail list: a partner's chorus, the owner's head, the chorus to play, the
 * song to sing, and a singer by position (0 for the lead).
 */
public interface ChorusDetailListener {
    void onPartnerClick(RankedItem partner);
    void onOwnerClick();

    void onChorusPlay();

    void onSingClick();

    void onSingerClick(int position);
}
