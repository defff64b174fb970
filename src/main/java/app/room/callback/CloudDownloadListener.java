package app.room.callback;

import app.order.CloudBackSongInfo;

/**
 * Told of a cloud record download: its progress and state changes (see CloudRecordDownloadManager
 * for the codes) and the finished song.
 */
public interface CloudDownloadListener {
    void onSeatOccupied(String userId, int state);

    void onSeatChanged(String message, int state);

    void onDownloadFinished(CloudBackSongInfo song);
}
