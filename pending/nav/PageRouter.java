package nav;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.live.LiveMainActivity;

/** Opens app pages by what they show. */
public final class PageRouter {

    private PageRouter() {
    }

    /** Opens the live room page of roomId on top of activity. */
    public static void openRoomPage(Activity activity, String roomId) {
        Intent intent = new Intent(activity, LiveMainActivity.class);
        intent.putExtra("roomId", roomId);
        activity.startActivity(intent);
    }
}
