package popup;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentsquare.TalentFindFriendActivity;

/**
 * Opens the screens the talent recommendation page leads to.
 */
public class TalentRecommendNavigator {

    /** Plays the tapped song in the online player. */
    public void playSong(Activity activity, String songId) {
        OnlinePlayerActivity.start(activity, songId, false);
    }

    /** Opens the friend finder from the title bar. */
    public void openFindFriend(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, TalentFindFriendActivity.class));
        }
    }
}
