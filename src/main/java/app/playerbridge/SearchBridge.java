/*
 * Satisfies SongLoader by paging songs from PlayerManager and handing playback and controller
 * binding to the same singleton.
 */
package app.playerbridge;

import android.app.Activity;

import app.error.DataFetchException;
import app.error.NetworkException;
import app.karaoke.playlist.PlaybackController;
import app.karaoke.playlist.SongLoader;
import app.model5.SongRequest;
import app.overlay.PlayerManager;

import java.util.ArrayList;
import java.util.List;

public class SearchBridge implements SongLoader {


    @Override
    public ArrayList<SongRequest> loadPage(int pageIndex, int pageSize) throws NetworkException, DataFetchException {
        return PlayerManager.getInstance().getSongsPage(pageIndex, pageSize);
    }

    @Override
    public void bindItem(Activity activity, SongRequest song) {
        PlayerManager.getInstance().launchOnlinePlayer(activity, song, false);
    }

    @Override
    public void setController(PlaybackController controller) {
        PlayerManager.getInstance().bindPlaybackView(controller);
    }

    @Override
    public void showItems(Activity activity, List<SongRequest> songs) {
        // A list goes to playSongList with the activity, as in QueueBridge.
        PlayerManager.getInstance().playSongList(activity, songs);
    }
}
