/*
 * Callback for a chosen SongRequest and for a general update notice.
 */
package app.playerbridge;

import app.model5.SongRequest;

public interface PlayerCallback {

    void onSongSelected(SongRequest song);

    void notifyUpdated();

}
