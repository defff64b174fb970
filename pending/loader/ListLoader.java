package loader;

import android.app.Activity;

import com.app.hero.ui.SongListActivity;

/**
 * Opens the power (strength) song ranking under the title that the area screen builds. The
 * ranking is one list for every area, so the area code, page and list type choose nothing yet.
 */
public class ListLoader {

    /** SongListActivity's type of the power ranking. */
    private static final int TYPE_POWER_RANK = 8;

    public void loadPowerList(Activity activity, String areaCode, int page, String title, int listType) {
        SongListActivity.launch(activity, TYPE_POWER_RANK, null, title, false);
    }
}
