/*
 * Turns a response with code 2000 into a login prompt, and starts the login flow when the user
 * confirms. handleRequest checks the code. showLoginOnUiThread then builds the dialog on the top
 * activity's UI thread. The dialog calls back onConfirm or onCancel on this shared instance.
 */
package app.download2;

import app.account.binding.LoginLauncher;

import android.app.Activity;

import app.emoji.bean.RawResponse;

import app.ui.dialog.RecordDialog;

import com.app.hero.ui.context.ActivityStackManager;

public class LoginManager implements RecordDialog.RecordDialogListener {
    private static LoginManager mInstance = null;
    private int requestCode = 2000;
    /**
     * Holds only the most recently shown dialog, which is the one onCancel dismisses.
     */
    private RecordDialog loginHelper = null;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (mInstance == null) {
            mInstance = new LoginManager();
        }
        return mInstance;
    }

    private void showLoginDialog(Activity activity, String str) {
        loginHelper = new RecordDialog(activity, this, 1);
        loginHelper.setTipText(str);
        loginHelper.setEnsureText("去登录");
        loginHelper.show();
    }

    @Override
    public void onConfirm() {
        // The launcher uses whatever activity is on top when the user confirms, which need not be
        // the one that showed the dialog.
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        LoginLauncher loginLauncher = new LoginLauncher(topActivity);
        loginLauncher.start(false);
    }

    public boolean handleRequest(RawResponse rawResponse) {
        if (rawResponse.code == requestCode) {
            showLoginOnUiThread(rawResponse.message);
            return true;
        }
        return false;
    }

    public void showLoginOnUiThread(final String str) {
        final Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        topActivity.runOnUiThread(() -> LoginManager.this.showLoginDialog(topActivity, str));
    }

    @Override
    public void onCancel(boolean z) {
        loginHelper.dismiss();
    }
}
