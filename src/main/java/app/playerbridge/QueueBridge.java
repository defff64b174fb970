/*
 * Satisfies SongBrowser over the play history kept by PlayerManager: getAllSongs and searchSongs
 * read the history, while the bind and show calls open the online player or play a list.
 */
package app.playerbridge;

import android.app.Activity;

import app.karaoke.playlist.PlaybackController;
import app.karaoke.playlist.SongBrowser;
import app.model5.SongRequest;
import app.overlay.PlayerManager;

import java.util.List;

public class QueueBridge implements SongBrowser {


    @Override
    public List<SongRequest> getAllSongs() {
        return PlayerManager.getInstance().getHistory();
    }

    @Override
    public void bindItem(Activity activity, SongRequest song) {
        PlayerManager.getInstance().launchOnlinePlayer(activity, song, false);

    }

    @Override
    public SongRequest getCurrent() {
        return PlayerManager.getInstance().getCurrentSong();
    }

    @Override
    public List<SongRequest> searchSongs(String keyword) {
        return PlayerManager.getInstance().getHistoryOf(keyword);
    }

    @Override
    public void setController(PlaybackController callback) {
        PlayerManager.getInstance().bindPlaybackView(callback);
    }

    @Override
    public void refresh(Activity activity) {
        // Refreshing here just closes the given activity.
        activity.finish();
    }

    @Override
    public void showItems(Activity activity, List<SongRequest> songs) {
        PlayerManager.getInstance().playSongList(activity, songs);
    }

    @Override
    public void clear() {
        // Clearing goes to PlayerManager.clearCache.
        PlayerManager.getInstance().clearCache();
    }

    @Override
    public void select(String id) {
        // Selecting an id removes that entry from the latest-play records instead of playing it.
        PlayerManager.getInstance().removeLatestPlay(id);
    }
}
