/*
 * Opens account-related screens from a given activity, checking ActivityStackManager's top
 * activity so a screen already on top is not opened again. openAlbumHome passes the user id to the
 * album screen. openPersonalInfoEdit opens the edit screen for a result when AccountDbManager
 * reports the user needs activation, and otherwise starts the login flow.
 */
package app.figure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.TalentPersonalInfoEditActivity;
import com.app.hero.ui.album.AlbumHomeActivity;
import com.app.hero.ui.context.ActivityStackManager;

import app.account.binding.LoginLauncher;
import app.download2.AccountDbManager;
import app.util2.AppLog;

public class MeMainManager {

    public void openAlbumHome(Activity activity, String userId) {
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        // Compares exact classes, so a subclass of AlbumHomeActivity on top does not block opening
        // another.
        if (topActivity.getClass() != AlbumHomeActivity.class) {
            Intent intent = new Intent(activity, AlbumHomeActivity.class);
            intent.putExtra("user_id", userId);
            activity.startActivity(intent);
        }
    }

    public void openPersonalInfoEdit(Activity activity, String userId, int requestCode) {
        AppLog.logKlog("MeMainManager   in");
        boolean isDefaultAccount = AccountDbManager.getInstance().needsActivation(userId);
        if (isDefaultAccount) {
            AppLog.logKlog("MeMainManager   isUserDefaultAndActivate");
            Intent intent = new Intent(activity, TalentPersonalInfoEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("loginUserId", userId);
            intent.putExtras(bundle);
            // The caller receives the result in onActivityResult under requestCode; the user id
            // travels as "loginUserId".
            activity.startActivityForResult(intent, requestCode);
        } else {

            Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
            // Skips starting the login flow while the login dialog activity is already on top.
            if( topActivity.getClass() != LoginShowDialogActivity.class ){
                AppLog.logKlog("MeMainManager   activity");
                LoginLauncher loginLauncher = new LoginLauncher(activity);
                loginLauncher.start(false);
            }
        }
    }
}
