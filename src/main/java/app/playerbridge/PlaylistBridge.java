/*
 * Satisfies SongListView by forwarding to the PlayerManager singleton, which holds grouped
 * favorite lists returned as lists of lists. Reads come from getFavoriteLists or its keyword
 * filter, while select, addSong, removeSong and clear change favorites by song id; bindItem opens
 * the online player for one song and showList plays a whole list.
 */
package app.playerbridge;

import android.app.Activity;

import app.karaoke.playlist.SongListView;
import app.karaoke.playlist.SongSelectListener;
import app.model5.SongRequest;
import app.overlay.PlayerManager;

import java.util.ArrayList;
import java.util.List;

public class PlaylistBridge implements SongListView {


    @Override
    public List<List<SongRequest>> getAllSongs() {
        return PlayerManager.getInstance().getFavoriteLists();
    }

    @Override
    public void bindItem(Activity activity, SongRequest song) {
        // The false flag is passed the same way by QueueBridge and SearchBridge when they open the
        // online player.
        PlayerManager.getInstance().launchOnlinePlayer(activity, song, false);
    }

    @Override
    public SongRequest getCurrent() {
        return PlayerManager.getInstance().getCurrentSong();
    }

    @Override
    public List<List<SongRequest>> searchSongs(String keyword) {
        return PlayerManager.getInstance().getFavoriteListsOf(keyword);
    }

    /**
     * Showing just finishes the activity.
     */
    @Override
    public void show(Activity activity) {
        activity.finish();
    }

    @Override
    public void showList(Activity activity, ArrayList<SongRequest> songs) {
        PlayerManager.getInstance().playSongList(activity, songs);
    }

    @Override
    public void select(String id) {
        // Selecting a song by id marks it as a favorite rather than playing it.
        PlayerManager.getInstance().markFavorite(id);
    }

    @Override
    public void setCallback(SongSelectListener listener) {
        PlayerManager.getInstance().bindPlaylistView(listener);
    }

    @Override
    public void clear() {
        PlayerManager.getInstance().clearFavorites();
    }

    @Override
    public void addSong(String id) {
        PlayerManager.getInstance().addToFavoriteList(id);
    }

    @Override
    public void removeSong(String id) {
        PlayerManager.getInstance().removeFromFavorites(id);
    }
}
