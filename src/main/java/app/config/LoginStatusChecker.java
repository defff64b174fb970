/*
 * Checks whether the signed-in account is still valid and reacts when it is not. checkLoginStatus
 * posts the current user id and login type to the server encrypted. On a kick-out answer it drops
 * the user locally and shows a notice; on another answer it opens the Facebook re-authorization
 * screen. checkAccountValidity is a purely local time check, checkUserAgreement opens the
 * agreement screen when a newer version is stored, and logoutCurrentDevice drops the user and
 * offers to log in again. All of them read state from the AccountDbManager and
 * ActivityStackManager singletons, and several do nothing while a live or play page is in front.
 */
package app.config;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.R;
import com.app.hero.ui.account.AgreementModifyActivity;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.kt.AccountSafeAndBindingActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.login.FBUpdateActivity;
import com.welrafen.kcrypt.KCryptor;

import app.account.binding.LoginLauncher;
import app.emoji.bean.AccountInfo;
import app.share.CharsetConstants;
import app.ui.dialog.IosAlertDialog;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.download2.AccountDbManager;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.JsonUtil;
import app.util2.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginStatusChecker {

    /**
     * Refilled with the stored connections on every checkAccountValidity call.
     */
    private ArrayList<AccountInfo> accounts = null;
    /**
     * Created on the first server check and reused by later ones.
     */
    private NetworkClient netClient = null;
    private static LoginStatusChecker instance;

    /**
     * Lazily creates the shared instance on the first call; later calls return that same object.
     */
    public static LoginStatusChecker getInstance() {
        if (instance == null) {
            instance = new LoginStatusChecker();
        }
        return instance;
    }

    /**
     * Sets the FBUpdateActivity updating flag before starting it, which makes checkLoginStatus
     * return early while the update screen is in use. CLEAR_TOP with SINGLE_TOP brings an existing
     * instance forward instead of stacking a second one. Does nothing when no activity is on top.
     */
    private static void launchFbUpdate(String message) {
        Activity mActivity = ActivityStackManager.getInstance().getTopActivity();
        if (mActivity == null) return;
        FBUpdateActivity.Companion.setUpdating(true);
        Intent in = new Intent(mActivity, FBUpdateActivity.class);
        in.putExtra("msg_str", message);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mActivity.startActivity(in);
    }

    private static void showKickedDialog(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) return;
        // The dialog has a single OK button and cannot be cancelled, so the user must acknowledge
        // the kick-out message; the choice itself is ignored.
        IosAlertDialog dialog = new IosAlertDialog(activity, which -> ignoreDialogChoice(which));
        dialog.setCancelable(false);
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setMessage(message);
        dialog.show();
    }

    private static void ignoreDialogChoice(int require) {
        // nothing to do when the dialog is closed
    }

    /**
     * Only choice 1 starts the login screen, for a result with request code 10000 and the
     * start-state flag set; any other choice just closes the dialog.
     */
    private static void handleLoginAgainChoice(Activity mActivity, int require) {
        if (require == 1) {
            LoginLauncher launcher = new LoginLauncher(mActivity);
            launcher.putExtra("start_activity_state", Boolean.TRUE);
            launcher.startForResult(true, 10000);
        }
    }

    /**
     * Posts the dialog to the top activity's UI thread so it can be shown from whatever thread
     * checkLoginStatus runs on.
     */
    private void showKickedOnUiThread(String message) {
        Activity mActivity = ActivityStackManager.getInstance().getTopActivity();
        mActivity.runOnUiThread(() -> showKickedDialog(mActivity, message));
    }

    /**
     * Nothing is shown on live or play pages, or when the top activity is missing or finishing;
     * the two-button dialog hands its choice to handleLoginAgainChoice.
     */
    private void showLoginExpiredDialog() {
        boolean isLivePage = ActivityStackManager.getInstance().isOnLivePage();
        boolean isPlayPage = ActivityStackManager.getInstance().isOnPlayPage();
        if (isLivePage || isPlayPage) return;
        Activity mActivity = ActivityStackManager.getInstance().getTopActivity();
        if (mActivity == null || mActivity.isFinishing()) return;
        IosAlertDialog dialog = new IosAlertDialog(mActivity, which -> handleLoginAgainChoice(mActivity, which));
        dialog.setButtons(AppUtils.getStringRes(R.string.login_again), AppUtils.getStringRes(R.string.dia_cancel_str));
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(AppUtils.getStringRes(R.string.accoutn_invalide_str));
        dialog.show();
    }

    /**
     * Returns 2 when the time since the last recorded start exceeds the stored validity window,
     * otherwise 1; a blank user id or a live or play page also gives 1. Example: last start 1000,
     * window 600, now 1700 seconds gives 700 > 600, so 2.
     */
    public int checkAccountValidity() {
        accounts = AccountDbManager.getInstance().getConnections();
        String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        if (currentUserId == null || currentUserId.trim().length() <= 0) return 1;
        if (ActivityStackManager.getInstance().isOnLivePage()
                || ActivityStackManager.getInstance().isOnPlayPage()) return 1;

        // Either pref left at its default of 0 turns the expiry check off; now is taken in
        // seconds, so both prefs are compared as seconds.
        long lastTime = PrefsHelper.getLongPref("KURO_OK_LAST_START_TIME", 0L);
        long currentTime = System.currentTimeMillis() / 1000;
        long tokenExpired = PrefsHelper.getLongPref("KURO_OK_ACCOUNT_VALIDE_TIME", 0L);
        if (lastTime > 0L && tokenExpired > 0L && currentTime - lastTime > tokenExpired) {
            return 2;
        }
        String accountType = null;
        if (accounts != null) {
            for (int i2 = 0; i2 < accounts.size(); i2++) {
                if (currentUserId.equals(accounts.get(i2).userId)) {
                    accountType = accounts.get(i2).accountType;
                }
            }
        }
        if (accountType != null && !accountType.equals("0") && !accountType.equals("1")
                && !accountType.equals("2") && !accountType.equals("4")) {
            accountType.equals("5");
        }
        return 1;
    }

    /**
     * Returns false only when the server answers o = 1, meaning this device was logged out. A
     * skipped check, a missing or unencrypted reply, an o = 2 reply or any exception all return
     * true.
     */
    public boolean checkLoginStatus() {
        Activity mActivity = ActivityStackManager.getInstance().getTopActivity();
        // While a live or play page, the binding or login-dialog screen, the Facebook update or
        // the exit flag is active, no request is sent and the login counts as valid.
        if (ActivityStackManager.getInstance().isOnLivePage()
                || ActivityStackManager.getInstance().isOnPlayPage()
                || mActivity instanceof AccountSafeAndBindingActivity
                || mActivity instanceof LoginShowDialogActivity
                || FBUpdateActivity.Companion.isUpdating()
                || ActivityStackManager.getInstance().getExitFlag())
            return true;
        if (netClient == null) {
            netClient = new NetworkClient();
        }
        String url = UrlConfig.resolveUrl(ApiEndpoint.VALIDATE_LOGIN_DEVICE);
        boolean valid = true;
        String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        // A blank user id is sent as "0" so the request still carries a userId field.
        if (currentUserId == null || currentUserId.trim().length() <= 0)
            currentUserId = "0";
        String body = "userId=" + currentUserId + "&loginType=" +
                AccountDbManager.getInstance().getCurrentConnectionContent();
        AppLog.logKlog("检查登录状态参数：" + body);
        try {
            // The form body is encrypted before posting; only a reply that KCryptor recognises as
            // encrypted is decrypted and parsed as JSON.
            byte[] res = netClient.sendPostForBytes(url, AppUtils.encryptString(body));
            if (res != null && KCryptor.isEncrypted(res)) {
                String jsonStr = new String(KCryptor.decrypt(res), CharsetConstants.DEFAULT_CHARSET);
                AppLog.logKlog("检查登录状态结果：" + jsonStr);
                JSONObject json = new JSONObject(jsonStr);
                if (JsonUtil.getJsonInt(json, "o") == 1) {
                    // Kick-out path: records the exit state, marks the session logged out and
                    // removes the user before the notice is shown, using the server message or a
                    // built-in default text.
                    valid = false;
                    String msg = JsonUtil.getJsonString(json, "m");
                    if (msg == null || msg.length() == 0) {
                        msg = "您已通过手机退出当前设备,如非本人操作，建议您尽快修改密码以确保帐号安全";
                    }
                    AccountDbManager.getInstance().saveExitState(currentUserId);
                    AccountDbManager.getInstance().onLoginChanged(false);
                    AccountDbManager.getInstance().removeUser(currentUserId);
                    showKickedOnUiThread(msg);
                } else if (JsonUtil.getJsonInt(json, "o") == 2) {
                    String msg = JsonUtil.getJsonString(json, "m");
                    if (msg == null || msg.length() == 0) {
                        msg = "Facebook授权管理已过期，需要您重新授权绑定";
                    }
                    String finalMsg = msg;
                    // The Facebook update screen is started through the main thread, and the login
                    // still counts as valid.
                    HeroApplication.postToMainThread(() -> launchFbUpdate(finalMsg));
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return valid;
    }

    /**
     * Acts only for a non-blank user when the remote flag is set. A user version of 0 with a known
     * latest version triggers an async protocol check. Otherwise a latest version above the
     * user's, for example 3 over 2, opens the agreement screen with request code 1001, unless that
     * screen is already on top.
     */
    public void checkUserAgreement() {
        String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        boolean hasRemoteFlag = PrefsHelper.isRemoteFlagSet();
        int userProtocolVersion = AccountDbManager.getInstance().getProtocolVersion(currentUserId, 0);
        int latestVersion = PrefsHelper.getIntPref("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
        if (currentUserId != null && currentUserId.trim().length() > 0 && hasRemoteFlag) {
            if (userProtocolVersion == 0 && latestVersion > 0) {
                AccountDbManager.getInstance().checkProtocolAsync(currentUserId, latestVersion, true);
            } else if (latestVersion > userProtocolVersion
                    && ActivityStackManager.getInstance().getTopActivity() != null
                    && ActivityStackManager.getInstance().getTopActivity().getClass() != AgreementModifyActivity.class) {
                AgreementModifyActivity.launch(ActivityStackManager.getInstance().getTopActivity(), currentUserId, latestVersion, 0, 1001);
            }
        }
    }

    /**
     * Marks the session logged out and removes the current user first, so the login-again dialog
     * shown afterwards starts from a signed-out state.
     */
    public void logoutCurrentDevice() {
        AccountDbManager.getInstance().onLoginChanged(false);
        AccountDbManager.getInstance().removeUser(AccountDbManager.getInstance().getCurrentUserId());
        showLoginExpiredDialog();
    }
}
