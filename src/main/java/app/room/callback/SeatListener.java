package app.room.callback;

import app.order.CloudBackSongInfo;

/**
 * Reports seat occupancy, seat changes and user selection.
 */
public interface SeatListener {
    void onSeatOccupied(String userId, int state);

    void onSeatChanged(String message, int state);

    void onUserSelected(CloudBackSongInfo user);
}
