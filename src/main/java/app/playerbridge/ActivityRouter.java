/*
 * Routes activity lifecycle calls to screen changes: resume opens the last-played screen, pause
 * opens the cached-song screen and destroy finishes the given activity.
 */
package app.playerbridge;

import android.app.Activity;
import android.content.Intent;

import app.karaoke.playlist.ActivityAction;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.onlineplayer.OnlineCacheSongActivity;
import com.app.hero.ui.onlineplayer.OnlineFavoriteOrRandomListenActivity;
import com.app.hero.ui.onlineplayer.OnlineLastPlayActivity;

public class ActivityRouter implements ActivityAction {



    @Override
    public void onResume(Activity activity) {
        // Comparing against the class of the top activity on the stack keeps a second copy of the
        // target screen from being started when it already shows.
        if (ActivityStackManager.getInstance().getTopActivity().getClass() != OnlineLastPlayActivity.class) {
            activity.startActivity(new Intent(activity, OnlineLastPlayActivity.class));

        }
    }

    @Override
    public void onPause(Activity activity) {
        if (ActivityStackManager.getInstance().getTopActivity().getClass() != OnlineCacheSongActivity.class) {
            activity.startActivity(new Intent(activity, OnlineCacheSongActivity.class));

        }
    }

    @Override
    public void onDestroy(Activity activity) {
        activity.finish();
    }
}
