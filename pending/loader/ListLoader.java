package loader;

import android.app.Activity;

import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentsquare.TalentSquareDetailBangActivity;

/**
 * Opens the screens a talent list leads to: one ranking's detail list, or a song in the online
 * player.
 */
public class ListLoader {

    /**
     * Opens the detail list of one ranking. The ranking's cover and order in the list are not
     * needed to open it.
     */
    public void openDetail(Activity activity, String cover, int bangId, String bangName, int order) {
        TalentSquareDetailBangActivity.launch(activity, bangId, bangName);
    }

    /** Plays one song of a list in the online player. */
    public void open(Activity activity, String songId) {
        OnlinePlayerActivity.start(activity, songId, false);
    }
}
