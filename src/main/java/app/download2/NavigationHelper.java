/*
 * Starts app screens from the activity passed in. The About, account and recommend-app methods
 * start their screen only when the top activity is not already of that exact class, so repeated
 * taps do not stack copies. openHome hands off to FeeQueryManager.queryFees, and openOnlineSongs
 * to OnlineSongListActivity.start, with no such check.
 */
package app.download2;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.AboutActivity;
import com.app.hero.ui.RecommendAppActivity;
import com.app.hero.ui.account.AccountManagerActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.onlineplayer.OnlineSongListActivity;

import app.pay.FeeQueryManager;

public class NavigationHelper {
    private Activity activity;

    public NavigationHelper(Activity activity) {
        this.activity = activity;
    }

    public void openAbout() {
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        // The check compares exact classes, so a subclass of the target on top would not block a
        // new start. The intent is always built from the held activity, even when another activity
        // is on top.
        if (topActivity.getClass() != AboutActivity.class) {
            Intent intent = new Intent(activity, AboutActivity.class);
            activity.startActivity(intent);
        }
    }

    public void openAccountManager() {
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        if (topActivity.getClass() != AccountManagerActivity.class) {
            Intent intent = new Intent(activity, AccountManagerActivity.class);
            activity.startActivity(intent);
        }
    }

    public void openRecommendApp() {
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        if (topActivity.getClass() != RecommendAppActivity.class) {
            Intent intent = new Intent(activity, RecommendAppActivity.class);
            activity.startActivity(intent);
        }
    }

    public void openHome() {
        FeeQueryManager.getInstance().queryFees(activity);
    }

    public void openOnlineSongs() {
        OnlineSongListActivity.start(activity);
    }
}
