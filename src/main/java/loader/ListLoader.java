package loader;

import android.app.Activity;

import java.util.ArrayList;

import api.TalentBangLoader;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.model5.SongRequest;
import app.overlay.PlayerManager;

import com.app.hero.ui.SongListActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentsquare.TalentSquareDetailBangActivity;

/**
 * Opens the screens a list leads to: the power (strength) song ranking under the title that the
 * area screen builds, one ranking's detail list, a channel's songs or a song in the online player. The power
 * ranking is one list for every area, so the area code, page and list type choose nothing yet.
 */
public class ListLoader {

    /** SongListActivity's type of the power ranking. */
    private static final int TYPE_POWER_RANK = 8;

    public void loadPowerList(Activity activity, String areaCode, int page, String title, int listType) {
        SongListActivity.launch(activity, TYPE_POWER_RANK, null, title, false);
    }

    /**
     * Opens the detail list of one ranking. The ranking's cover and order in the list are not
     * needed to open it.
     */
    public void openDetail(Activity activity, String cover, int bangId, String bangName, int order) {
        TalentSquareDetailBangActivity.launch(activity, bangId, bangName);
    }

    /** Loads the songs of one talent square channel: the selection of the channel's type. */
    public ArrayList<SongRequest> load(TalentBangLoader repository, int channelType)
            throws NetworkException, DataFetchException {
        return repository.getSelectDetailByType(channelType);
    }

    /** Makes a channel's songs the playlist and opens the online player on the first. */
    public void display(Activity activity, ArrayList<SongRequest> songs) {
        PlayerManager.getInstance().playSongList(activity, songs);
    }

    /** Plays one song of a list in the online player. */
    public void open(Activity activity, String songId) {
        OnlinePlayerActivity.start(activity, songId, false);
    }
}
