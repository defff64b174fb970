package nav;

import android.app.Activity;

import com.app.hero.ui.page.live.LiveActivity;

/** Opens app pages by what they show. */
public final class PageRouter {

    private PageRouter() {
    }

    /**
     * Opens the live room page over activity. The page reads the room from the room manager, so
     * roomId only names which room the caller meant.
     */
    public static void openRoomPage(Activity activity, String roomId) {
        LiveActivity.Companion.start(activity);
    }
}
