/*
 * Satisfies SongQueueView by handing each call to the PlayerManager singleton, or by starting a
 * screen for the two calls that take a view action. Each body, not its name, fixes the meaning:
 * getMode gives the duration, getCount the current position, setMode seeks, clear steps back a
 * song, shuffle steps forward and refresh resumes or starts.
 */
package app.playerbridge;

import android.app.Activity;

import app.karaoke.playlist.PlaybackController;
import app.karaoke.playlist.SongQueueView;
import app.model5.SongRequest;
import app.overlay.PlayerManager;
import app.util2.AppLog;

import com.app.hero.ui.onlineplayer.OnlineSongListActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.List;

public class NavigationBridge implements SongQueueView {


    @Override
    public void bindItem(Activity activity, SongRequest song) {
        // Only a debug log; playback starts directly with the given song and the activity argument
        // is not used.
        AppLog.getInstance().logDebug("***************KPlayer onRestartPlayer4");
        PlayerManager.getInstance().playSongDirect(song);
    }

    @Override
    public int getMode() {
        return PlayerManager.getInstance().getDuration();
    }

    @Override
    public int getCount() {
        return PlayerManager.getInstance().getCurrentPosition();
    }

    @Override
    public SongRequest getCurrent() {
        return  PlayerManager.getInstance().getCurrentSong();
    }

    @Override
    public void search(Activity activity, String userId) {
        UserSpaceInfoActivity.launch(activity, userId);
    }

    @Override
    public void setController(PlaybackController controller) {
        PlayerManager.getInstance().bindPlaybackView(controller);
    }

    @Override
    public List<SongRequest> getAllSongs() {
        return PlayerManager.getInstance().getPlaylist();
    }

    @Override
    public void setMode(int position) {
        PlayerManager.getInstance().seekTo(position);
    }

    @Override
    public void clear() {
        PlayerManager.getInstance().playPreviousSong();
    }

    @Override
    public void removeSong(String id) {
        PlayerManager.getInstance().removeSong(id);
    }

    @Override
    public boolean isEnabled() {
        return PlayerManager.getInstance().isPlaying();
    }

    @Override
    public void refresh() {
        PlayerManager.getInstance().resumeOrStart();
    }

    @Override
    public void shuffle() {
        PlayerManager.getInstance().playNextSong();
    }

    @Override
    public void show(Activity activity) {
        OnlineSongListActivity.start(activity);
    }
}
