/*
 * Shows up to five locally saved accounts and lets the user switch to one, delete accounts in edit
 * mode, add an account or log out of the current one. Switching, deleting and logging out each run
 * through a WeakAsyncTask. The pre-execute step shows a loading dialog whose Back cancels the
 * task, the async step builds a Message on a worker thread, and the done callback dismisses the
 * dialog and passes the Message to handleMessage. Most paths through handleMessage redraw the rows
 * with refreshAccountList. That method reloads accountList and connectionList from
 * AccountDbManager, and syncAccountData prunes and merges them before rows are bound. Switching
 * picks phone, password or third-party login from the matching connection's accountType.
 */
package com.app.hero.ui.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.MyCircleImageView;

import api.AccountApi;
import api.ChatMessageSync;
import api.GroupManager;
import app.async.function.Consumer;
import app.emoji.bean.AccountInfo;
import app.emoji.bean.AccountInfo2;
import app.chat.ChatManager;
import app.download2.AccountDbManager;
import app.download2.AppSystemMessageManager;
import widget.ConfirmDialog;
import app.error.NetworkException;
import app.image.ImageLoader;
import app.ui.dialog.DialogResultListener;
import app.live2.LiveRoomManager;
import app.account.binding.LoginLauncher;
import app.message2.MessageManager;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;

/**
 * Row views are fixed slots acc1 to acc5, so list index i is always drawn into slot i+1 and clicks
 * on slot i+1 act on accountList.get(i).
 */
public class AccountManagerActivity extends SwipeBackActivity implements View.OnClickListener, DialogResultListener
{
    /**
     * Number of row slots in the layout; refreshAccountList binds at most this many,
     * updateAddVisibility hides "add" at this size, and syncAccountData trims the stored list down
     * to it.
     */
    private final int MAX_DISPLAY_ACCOUNTS = 5;
    /**
     * The build*Message methods set these codes as Message.what, and handleMessage dispatches on
     * them; logout uses the literal -99 instead.
     */
    private final int MSG_REFRESH = 1;
    private final int MSG_DONE = 2;
    private final int MSG_ERROR = 4;
    private final int MSG_SWITCH_OK = 7;
    private final int MSG_LOGIN_REQUIRED = 8;

    /**
     * Reloaded from AccountDbManager on every refreshAccountList; null or empty means no rows are
     * shown, the logout button is hidden and edit mode is left.
     */
    private ArrayList<AccountInfo2> accountList = null;
    /**
     * Set by syncAccountData to the userId of the connection with the greatest lastUpdateTime;
     * bindAccountItem uses it to show the "last used" tag when nobody is logged in.
     */
    private String lastUsedUserId = null;
    /**
     * Toggled by the top-right button; while true, row clicks are ignored, the row buttons delete,
     * and the add and logout controls are hidden.
     */
    private boolean isEditAccount = false;
    /**
     * Connection records matched to accounts by userId; buildSwitchMessage reads the login type
     * and credentials from them.
     */
    private ArrayList<AccountInfo> connectionList = null;
    /**
     * Created once by showLogoutDialog and reused on later calls.
     */
    private View logoutDialogView = null;
    private Dialog logoutDialog = null;

    /**
     * Done callback of the delete task. It runs nothing if the activity is finishing or destroyed,
     * so a late result never touches dismissed views.
     */
    private static void dispatchDeleteMessage(AccountManagerActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) return;
        activity.dismissLoadingDialog();
        activity.handleMessage(msg);
    }

    /**
     * Receives the switch confirmation dialog's result; only true starts switchAccount, and false
     * or dismissal leaves everything unchanged.
     */
    private void onDeleteConfirmed(AccountInfo2 info, Boolean result) {
        if (result) {
            switchAccount(info);
        }
    }

    /**
     * Confirm button of the logout dialog: it closes the dialog before the logout task shows its
     * own loading dialog.
     */
    private void onLogoutConfirmed(View view) {
        logoutDialog.dismiss();
        logout();
    }

    /**
     * Does nothing outside edit mode, which is why the row buttons' listeners can stay attached
     * after edit mode ends.
     */
    private void deleteAccount(AccountInfo2 info) {
        if (this.isEditAccount)
        {
            // The image cache is cleared on the UI thread before the task starts.
            DataCacheUtil.INSTANCE.clearImageCache();

            WeakAsyncTask.AsyncBuilder<AccountManagerActivity, Message> builder = WeakAsyncTask.factory.create(this);
            // The loading dialog is shown first and Back on it cancels the task; the result
            // goes to dispatchDeleteMessage.
            builder.setPreExecute((Consumer<AccountManagerActivity>) activity -> runDeleteOnUi(builder, activity))
                    .setAsyncExec(activity -> buildDeleteMessageFor(info, activity))
                    .setDoneCallback((activity, message) -> dispatchDeleteMessage(activity, message))
                    .start();
        }
    }

    /**
     * Result 1 from the dialog result listener opens the login screen, unless a
     * LoginShowDialogActivity is already on top of the stack, which prevents stacking two login
     * screens.
     */
    @Override
    public void onResult(int result) {
        if ((result == 1) && (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class)) {
            LoginLauncher builder = new LoginLauncher(this);
            builder.putExtra("start_activity_state", true);
            builder.startForResult(false, 200);
        }
    }

    /**
     * Ignores taps in edit mode, on a null entry, on an entry with no userId, and on the account
     * that is already current. Any other tap asks for confirmation before switching.
     */
    private void onAccountClick(AccountInfo2 info) {
        if (isEditAccount) return;
        if (info == null) return;
        if (info.userId != null) {
            if ((info.userId).equals(AccountDbManager.getInstance().getCurrentUserId())) return;
            ConfirmDialog dialog = new ConfirmDialog(this, R.string.confirm_switch_account);
            dialog.setOnResultListener(b1 -> AccountManagerActivity.this.onDeleteConfirmed(info, b1));
            dialog.show();
        }
    }

    /**
     * Points the app's shared services at the newly logged-in userId: push registration, push
     * settings, chats, unread count, live-room user, then the stored current id. Finally it hands
     * the pending URL from AppSystemMessageManager back to updateUrl. Called only from the success
     * path of buildSwitchMessage, on the worker thread.
     */
    private void finishAccountSwitch(String userId) {
        AppUtils.uploadPushInfo(userId);
        saveUserPushSetting();
        ChatManager.getInstance().reloadChats(userId);
        MessageManager.getInstance().fetchNewMsgCount();
        LiveRoomManager.getInstance().currentUserId = userId;
        AccountDbManager.getInstance().setCurrentUserId(userId);
        AppSystemMessageManager.Companion settings = AppSystemMessageManager.Companion;
        String config = settings.getInstance().getPendingUrl();
        settings.getInstance().updateUrl(config);
    }

    /**
     * Returns 0 on success and 1 on any failure that carries no server text; a failure code with
     * text is thrown as NetworkException instead. Both callers turn nonzero and thrown results
     * into MSG_ERROR.
     */
    private int switchAccountLogin(String phone, String pwd, AccountApi api, boolean isPhone, String areaCode) throws NetworkException {
        AppLog.logKlog("======================>\u5207\u6362\u8d26\u53f7 \u4f20\u8f93\u8d26\u53f7 " + phone + "   " + areaCode);
        Object[] result;
        // For phone logins the third argument is "3|" plus the area code, falling back to "86"
        // when the code is null or empty; for example areaCode null gives "3|86". Other logins
        // pass "1".
        if (isPhone) {
            result = api.talentLogin(phone, pwd, "3|" + (((areaCode == null) || areaCode.isEmpty()) ? "86" : areaCode), 1);
        } else {
            result = api.talentLogin(phone, pwd, "1", 1);
        }
        // An empty or null response counts as failure without touching groups.
        if ((result == null) || (result.length <= 0)) {
            return 1;
        }
        int status = 1;
        // result[0] is a "|"-separated status string. For example "0|123|a|b|2" has code "0",
        // userId "123" and state "2", so protocol version 2 is saved for user 123 and 0 is
        // returned.
        String ret = (String) result[0];
        if ((ret != null) && (ret.length() > 0)) {
            String[] retArray = ret.split("\\|");
            if ((retArray != null) && (retArray.length > 0) && (retArray[0] != null) && (retArray[0].length() > 0)) {
                String retCode = retArray[0];
                if ("0".equals(retCode)) {
                    // A success code with fewer than five fields still returns 1.
                    if (retArray.length >= 5) {
                        String userId = retArray[1];
                        String nUserAccountState = retArray[4];
                        // A blank state field skips the save. A non-numeric one makes parseInt
                        // throw NumberFormatException, which the callers' catch(Exception) reports
                        // as an error with that exception's message.
                        if ((nUserAccountState != null) && (nUserAccountState.trim().length() > 0)) AccountDbManager.getInstance().saveProtocolVersion(userId, Integer.parseInt(nUserAccountState), 0);
                        status = 0;
                    }
                } else {
                    // A nonzero code with an empty or missing second field falls through and
                    // returns 1.
                    if (retArray.length >= 2) {
                        String content = retArray[1];
                        if ((content != null) && !content.isEmpty()) {
                            AppLog.logKlog("\u767b\u5f55\u5931\u8d25 " + content);
                            throw new NetworkException(content);
                        }
                    }
                }
            }
        }
        // Groups are stored locally whenever result[1] is a list, even when status stays 1, but not
        // after the exception above.
        if ((result.length >= 2) && (result[1] instanceof ArrayList)) {
            GroupManager.getInstance().saveLocalGroups((ArrayList) result[1]);
        }
        return status;
    }

    /**
     * Hides all five rows; refreshAccountList then shows only the rows it binds, so rows of
     * removed accounts disappear.
     */
    private void hideAccountViews() {
        ((LinearLayout) findViewById(R.id.acc1_layout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.acc2_layout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.acc3_layout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.acc4_layout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.acc5_layout)).setVisibility(View.GONE);
    }

    /**
     * The dialog is built once, cannot be cancelled by Back or an outside touch, and is closed
     * only by its confirm, cancel or outer cancel views. The text and listeners are set again on
     * every call.
     */
    private void showLogoutDialog() {
        if (logoutDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            logoutDialogView = inflater.inflate(R.layout.cover_old_recode_dialog, null, false);
            logoutDialog = new Dialog(this, R.style.PlayerDialogStyle);
            logoutDialog.setCancelable(false);
            logoutDialog.setCanceledOnTouchOutside(false);
            logoutDialog.setContentView(logoutDialogView);
        }
        TextView txt_cover_tips = (TextView) logoutDialogView.findViewById(R.id.cover_tips);
        txt_cover_tips.setText("确认退出登录吗？");
        Button button_ensure_recode = (Button) logoutDialogView.findViewById(R.id.ensure_cover_record_btn);
        Button button_cancle_recode = (Button) logoutDialogView.findViewById(R.id.cancle_cover_record_btn);
        button_ensure_recode.setOnClickListener(view -> onLogoutConfirmed(view));
        button_cancle_recode.setOnClickListener(view -> onLogoutCancelClick(view));
        logoutDialogView.findViewById(R.id.cancle_rel).setOnClickListener(view -> onCancelRelClick(view));
        logoutDialog.show();
        // The width is applied to the window after show(): screen width minus 100 units scaled by
        // ScreenAdapter.
        WindowManager.LayoutParams lp = logoutDialog.getWindow().getAttributes();
        lp.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(100);
        logoutDialog.getWindow().setAttributes(lp);
    }

    /**
     * The divider under the add row is shown only when at least one account row sits above it.
     */
    private void showAddAccountButton() {
        LinearLayout accountAdd = (LinearLayout) findViewById(R.id.account_add_layout);
        accountAdd.setVisibility(View.VISIBLE);
        accountAdd.setOnClickListener(this);
        ImageView addAcountLine = (ImageView) findViewById(R.id.add_account_line);
        if (((accountList == null) || (accountList.size() == 0))) {
            addAcountLine.setVisibility(View.GONE);
        } else {
            addAcountLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves the title bar, the add row, the logout button, the five rows and the
     * five row buttons. Each row branch checks the list size first, so a stale slot never indexes
     * past the list.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.topRightLayout) {
            // XOR with true flips the flag; the redraw order updates title text and logout first,
            // then the rows and button icons, then the add row.
            isEditAccount ^= true;
            updateEditMode();
            refreshAccountList();
            updateAddVisibility();
        } else if (id == R.id.account_add_layout) {
            // Unlike onResult and handleMessage, this path calls startForResult with true.
            LoginLauncher builder = new LoginLauncher(this);
            builder.putExtra("start_activity_state", true);
            if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                builder.startForResult(true, 200);
            }
        } else if (id == R.id.acc1_layout) {
            if (accountList != null && accountList.size() > 0) {
                onAccountClick(accountList.get(0));
            }
        } else if (id == R.id.acc2_layout) {
            if (accountList != null && accountList.size() > 1) {
                onAccountClick(accountList.get(1));
            }
        } else if (id == R.id.acc3_layout) {
            if (accountList != null && accountList.size() > 2) {
                onAccountClick(accountList.get(2));
            }
        } else if (id == R.id.acc4_layout) {
            if (accountList != null && accountList.size() > 3) {
                onAccountClick(accountList.get(3));
            }
        } else if (id == R.id.acc5_layout) {
            if (accountList != null && accountList.size() > 4) {
                onAccountClick(accountList.get(4));
            }
        } else if (id == R.id.acc1_btn) {
            // Row buttons only get this listener in edit mode (see highlightSelected), and
            // deleteAccount checks the flag again.
            if (accountList != null && accountList.size() > 0) {
                deleteAccount(accountList.get(0));
            }
        } else if (id == R.id.acc2_btn) {
            if (accountList != null && accountList.size() > 1) {
                deleteAccount(accountList.get(1));
            }
        } else if (id == R.id.acc3_btn) {
            if (accountList != null && accountList.size() > 2) {
                deleteAccount(accountList.get(2));
            }
        } else if (id == R.id.acc4_btn) {
            if (accountList != null && accountList.size() > 3) {
                deleteAccount(accountList.get(3));
            }
        } else if (id == R.id.acc5_btn) {
            if (accountList != null && accountList.size() > 4) {
                deleteAccount(accountList.get(4));
            }
        } else if (id == R.id.logout_button) {
            showLogoutDialog();
        }
    }

    /**
     * Only the title bar is set up here; rows are first drawn by onResume, so they are reloaded
     * every time the screen returns to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_binding_layout);
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAccountList();
    }

    /**
     * Runs on the worker thread. Deleting the logged-in account clears the login flag before the
     * user is removed. Entries without a userId are removed by nickname instead. The MSG_REFRESH
     * result makes handleMessage reload the list.
     */
    private Message buildDeleteMessage(AccountInfo2 info) {
        String delUserId = info.userId;
        if (delUserId != null) {
            if (delUserId.equals(AccountDbManager.getInstance().getCurrentUserId())) { //删除当前登录账号 清除 login 标识
                AccountDbManager.getInstance().onLoginChanged(false);
            }
        }
        AppLog.logKlog("AccountManagerActivity    delUserId    " + delUserId);
        if (delUserId == null) {
            AccountDbManager.getInstance().removeUserByNickName(info.nickName);
        } else {
            AccountDbManager.getInstance().removeUser(delUserId);
        }
        Message msg = Message.obtain();
        msg.what = this.MSG_REFRESH;
        return msg;
    }

    /**
     * Runs on the worker thread with the id captured by logout(). The second check reads the
     * current id again after onLoginChanged(false), so MessageManager logs out only if the id
     * still matches at that point. -99 reaches the final refreshAccountList in handleMessage.
     */
    private Message buildLogoutMessage(String userId) {
        if (userId != null) {
            if (userId.equals(AccountDbManager.getInstance().getCurrentUserId())) {
                AccountDbManager.getInstance().onLoginChanged(false);
            }
        }
        if (userId != null) {
            if (userId.equals(AccountDbManager.getInstance().getCurrentUserId())) {
                MessageManager.getInstance().logout();
            }
        }
        Message msg = Message.obtain();
        msg.what = -99;
        return msg;
    }

    /**
     * Runs on the worker thread. A destroyed activity or null info skips all work and returns
     * MSG_DONE. Otherwise the first return wins among expired login, device validation, phone,
     * password and third-party login. Only paths that reach the end without returning run
     * refreshUserAfterModify and finishAccountSwitch.
     */
    private Message buildSwitchMessage(AccountInfo2 info) {
        boolean asbile = ((!destroyed) && (info != null));
        if (asbile) {
            AccountApi api = new AccountApi();
            AccountInfo acConnectionInfo = null;
            // No break, so when several connections share the userId the last one is used.
            if (connectionList != null && !connectionList.isEmpty()) {
                for (AccountInfo c : connectionList) {
                    String parentUserid = info.userId;
                    if (((parentUserid != null) && parentUserid.equals(c.userId))) {
                        acConnectionInfo = c;
                    }
                }
            }
            Message msg = Message.obtain();
            // 登陆状态过期
            if (AccountDbManager.getInstance().hasExitState(info.userId)) {
                // The warning must be shown on the UI thread. MSG_SWITCH_OK after removal makes
                // handleMessage refresh the rows and open the login screen.
                runOnUiThread(() -> AccountManagerActivity.this.showExpiredToast());
                AccountDbManager.getInstance().removeUser(info.userId);
                msg.what = this.MSG_SWITCH_OK;
                msg.obj = acConnectionInfo;
                return msg;
            }
            // Without a connection record the app is only logged out locally, and the switch still
            // completes through finishAccountSwitch below.
            if (acConnectionInfo == null) {
                AccountDbManager.getInstance().onLoginChanged(false);
                MessageManager.getInstance().logout();
            } else {
                // A true answer from validateLoginDevice is handled like an expired login: the
                // user is removed and the login screen is opened.
                if (api.validateLoginDevice(info.userId, acConnectionInfo.accountType)) {
                    AccountDbManager.getInstance().removeUser(info.userId);
                    msg.what = this.MSG_SWITCH_OK;
                    msg.obj = acConnectionInfo;
                    return msg;
                }
                // The type string is normalised first: null becomes "0", "0|ID" becomes "6" and
                // "0|Email" becomes "4". After that, "0|ID" no longer contains "0" and goes to the
                // non-phone branch.
                String parentUserId = acConnectionInfo.accountType;
                AppLog.logKlog("acConnectionInfo.accountType   " + acConnectionInfo.accountType);
                String accountType = "0";
                if (parentUserId != null) {
                    accountType = parentUserId;
                }
                if (accountType.equals("0|ID")) {
                    accountType = "6";
                } else if (accountType.equals("0|Email")) {
                    accountType = "4";
                }
                // Any type still containing a "0" gets only a local logout, then finishes the
                // switch.
                if (!accountType.contains("0")) {
                    if ("5".equals(accountType)) //手机
                    {
                        // A phone account whose connection was not updated today is not logged in
                        // here; MSG_LOGIN_REQUIRED opens the phone login screen prefilled from
                        // info.
                        if (acConnectionInfo.isUpdatedToday()) {
                            AccountDbManager.getInstance().onLoginChanged(false);
                            MessageManager.getInstance().logout();
                            try {
                                // The fixed password string is passed as given; only the phone
                                // number and area code come from the connection.
                                int status = switchAccountLogin(acConnectionInfo.account, "99999999", api, true, acConnectionInfo.areaCode);
                                if (status != 0) {
                                    msg.what = this.MSG_ERROR;
                                    msg.obj = "切换账号失败";
                                    return msg;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg.what = this.MSG_ERROR;
                                msg.obj = e.getMessage();
                                return msg;
                            }


                        } else {
                            // Returns before any logout, so the current session stays as it was.
                            msg.what = this.MSG_LOGIN_REQUIRED;
                            msg.obj = info;
                            return msg;
                        }


                    } else {
                        // Password login needs both account and password to be non-null and
                        // non-empty; otherwise the third-party login below is tried with the
                        // normalised type.
                        String iparentUserId = acConnectionInfo.account;
                        String parentUserPwd;
                        if (((iparentUserId != null) && ("".equals(iparentUserId) ^ true))
                                && ((parentUserPwd = acConnectionInfo.password) != null) && ("".equals(parentUserPwd) ^ true)) {
                            AccountDbManager.getInstance().onLoginChanged(false);
                            MessageManager.getInstance().logout();
                            try {
                                int status = switchAccountLogin(acConnectionInfo.account, acConnectionInfo.password, api, false, "");
                                if (status != 0) {
                                    msg.what = this.MSG_ERROR;
                                    msg.obj = "切换账号失败";
                                    return msg;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg.what = this.MSG_ERROR;
                                msg.obj = e.getMessage();
                                return msg;
                            }

                        } else {
                            // The local logout happens before the network call, so a failure
                            // leaves no user logged in.
                            AccountDbManager.getInstance().onLoginChanged(false);
                            MessageManager.getInstance().logout();
                            try {
                                // A null result gives MSG_ERROR with no obj, which handleMessage
                                // shows as the generic failure toast.
                                if (api.thirdPartyLogin(accountType, info.userId, info.nickName, info.sex, info.province, info.city, info.school, info.headUrl, 1, false) == null) {
                                    msg.what = this.MSG_ERROR;
                                    return msg;
                                }
                                AccountDbManager.getInstance().saveFbQqLogin(info.userId, accountType);
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg.what = this.MSG_ERROR;
                                return msg;
                            }
                        }
                    }
                } else {
                    AccountDbManager.getInstance().onLoginChanged(false);
                    MessageManager.getInstance().logout();
                }
            }

            // Reached after a successful login or a local-only logout.
            AccountDbManager.getInstance().refreshUserAfterModify(info.userId);
            finishAccountSwitch(info.userId);
        }
        Message msg = Message.obtain();
        msg.what = this.MSG_DONE;
        return msg;
    }

    /**
     * The current id is read on the UI thread before the task starts, so later changes do not
     * affect which user is logged out.
     */
    private void logout() {
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        WeakAsyncTask.AsyncBuilder<AccountManagerActivity, Message> builder = WeakAsyncTask.factory.create(this);
        builder.setPreExecute((Consumer<AccountManagerActivity>) activity -> runLogoutOnUi(builder, activity))
                .setAsyncExec(activity -> buildLogoutMessageFor(userId, activity))
                .setDoneCallback((activity, message) -> dispatchLogoutMessage(activity, message))
                .start();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onLogoutCancelClick(View view) {
        logoutDialog.dismiss();
    }

    /**
     * The network call runs on the worker thread inside finishAccountSwitch, and reads whatever
     * current id AccountDbManager reports at that moment.
     */
    private void saveUserPushSetting() {
        AppUtils.saveNotificationSettings(new ChatMessageSync().getUserPushSetting(AccountDbManager.getInstance().getCurrentUserId()));
    }

    private void onCancelRelClick(View view) {
        logoutDialog.dismiss();
    }

    /**
     * Same guards as the delete callback, for the logout task.
     */
    private static void dispatchLogoutMessage(AccountManagerActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) return;
        activity.dismissLoadingDialog();
        activity.handleMessage(message);
    }

    /**
     * Same guards as the delete callback, for the switch task.
     */
    private static void dispatchSwitchMessage(AccountManagerActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) return;
        activity.dismissLoadingDialog();
        activity.handleMessage(message);
    }

    private void showExpiredToast() {
        ToastDialogHelper.showWarningDialog(this, "账号已过期，请重新登录");
    }

    /**
     * The image cache, progress mask and a stored preference are reset on the UI thread before the
     * switch task starts, even if the switch later fails.
     */
    private void switchAccount(AccountInfo2 info) {
        DataCacheUtil.INSTANCE.clearImageCache();
        AppUtils.resetProgressMask();
        PrefsHelper.removePref(AppUtils.getStringRes(R.string.SP_KEY_STATUS_BANG));//清除弹出状态
        WeakAsyncTask.AsyncBuilder<AccountManagerActivity, Message> builder = WeakAsyncTask.factory.create(this);
        builder.setPreExecute((Consumer<AccountManagerActivity>) activity -> runSwitchOnUi(builder, activity))
                .setAsyncExec(activity -> buildSwitchMessageFor(info, activity))
                .setDoneCallback((activity, message) -> dispatchSwitchMessage(activity, message))
                .start();
    }

    private void hideAddAccount() {
        LinearLayout accountAdd = (LinearLayout) findViewById(R.id.account_add_layout);
        accountAdd.setVisibility(View.GONE);
    }

    /**
     * MSG_ERROR, MSG_REFRESH, MSG_SWITCH_OK and MSG_LOGIN_REQUIRED each return early. -99 and
     * MSG_DONE, the literal 2, fall through to the final refresh. Any other code returns without
     * redrawing.
     */
    private void handleMessage(Message msg) {
        if (msg == null) return;
        if (msg.what != -99) {
            int nwht = msg.what;
            // The rows are redrawn first because the worker may already have logged out or removed
            // users before failing.
            if (nwht == this.MSG_ERROR) {
                refreshAccountList();
                // A non-empty String obj, such as a server message from switchAccountLogin, is
                // shown as is; an empty string, a null obj or any non-String obj gives the generic
                // toast.
                if (((msg.obj instanceof String))) {
                    String message = (String) msg.obj;
                    if (((!message.isEmpty() ? true : false) == false)) {
                        ToastDialogHelper.showFailToast("切换账号失败！");
                    } else {
                        ToastDialogHelper.showFailToast(message);
                    }
                } else {
                    ToastDialogHelper.showFailToast("切换账号失败！");
                }
                return;
            } else if (nwht == this.MSG_REFRESH) {
                // refreshAccountList below reloads the list again from the database.
                accountList = AccountDbManager.getInstance().getAllUserInfos();
                if ((accountList != null)) {
                    for (int i = 0; i < accountList.size(); ++i) {
                        String aconnectionUserNameEN = accountList.get(i).userId;
                        String aconnectionUserWxName = accountList.get(i).nickName;
                    }
                }
                refreshAccountList();
                return;
            } else if (nwht != 2) {
                // The login screen is skipped when a LoginShowDialogActivity is already on top.
                if (msg.what == this.MSG_SWITCH_OK) {
                    refreshAccountList();
                    if (ActivityStackManager.getInstance().getTopActivity().getClass() == LoginShowDialogActivity.class) {
                        return;
                    }
                    LoginLauncher builder = new LoginLauncher(this);
                    builder.putExtra("start_activity_state", true);
                    builder.startForResult(false, 200);
                    return;
                }
                if (msg.what != this.MSG_LOGIN_REQUIRED) return;

                // Opens the phone login screen unless it is already on top.
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != TePhoneNewLoginActivity.class) {
                    AccountInfo2 u = (AccountInfo2) msg.obj;
                    Intent intent = new Intent(this, TePhoneNewLoginActivity.class);
                    String areaCode = u.areaCode;
                    // The number is prefilled only when the area code is null or "86" and the
                    // account is exactly 11 characters; otherwise the screen opens empty.
                    if ((areaCode == null || areaCode != null && areaCode.equals("86")) && u.account != null && u.account.length() == 11) {
                        intent.putExtra("phone", u.account);
                        intent.putExtra("areaCode", "86");
                        intent.putExtra("area", "中国大陆");
                    }
                    startActivity(intent);
                }
                return;

            }
        }
        // Reached for -99 and MSG_DONE.
        refreshAccountList();
    }

    /**
     * Fills slot index+1 from accountList.get(index); an index outside 0 to 4 leaves every view
     * null and returns before any of them are used.
     */
    @SuppressLint({"SetTextI18n"})
    private void bindAccountItem(int index) {
        TextView accountLastUse = null;
        LinearLayout accountLayout = null;
        MyCircleImageView accountIcon = null;
        TextView accountID = null;
        TextView accountName = null;
        AccountInfo2 u1 = accountList.get(index);
        if (index == 0) {
            accountLayout = (LinearLayout) findViewById(R.id.acc1_layout);
            accountIcon = (MyCircleImageView) findViewById(R.id.acc1_icon);
            accountID = (TextView) findViewById(R.id.acc1_account);
            accountName = (TextView) findViewById(R.id.acc1_name);
            accountLastUse = (TextView) findViewById(R.id.last_use_tag1);
        } else if (index == 1) {
            accountLayout = (LinearLayout) findViewById(R.id.acc2_layout);
            accountIcon = (MyCircleImageView) findViewById(R.id.acc2_icon);
            accountID = (TextView) findViewById(R.id.acc2_account);
            accountName = (TextView) findViewById(R.id.acc2_name);
            accountLastUse = (TextView) findViewById(R.id.last_use_tag2);
        } else if (index == 2) {
            accountLayout = (LinearLayout) findViewById(R.id.acc3_layout);
            accountIcon = (MyCircleImageView) findViewById(R.id.acc3_icon);
            accountID = (TextView) findViewById(R.id.acc3_account);
            accountName = (TextView) findViewById(R.id.acc3_name);
            accountLastUse = (TextView) findViewById(R.id.last_use_tag3);
        } else if (index == 3) {
            accountLayout = (LinearLayout) findViewById(R.id.acc4_layout);
            accountIcon = (MyCircleImageView) findViewById(R.id.acc4_icon);
            accountID = (TextView) findViewById(R.id.acc4_account);
            accountName = (TextView) findViewById(R.id.acc4_name);
            accountLastUse = (TextView) findViewById(R.id.last_use_tag4);
        } else if (index == 4) {
            accountLayout = (LinearLayout) findViewById(R.id.acc5_layout);
            accountIcon = (MyCircleImageView) findViewById(R.id.acc5_icon);
            accountID = (TextView) findViewById(R.id.acc5_account);
            accountName = (TextView) findViewById(R.id.acc5_name);
            accountLastUse = (TextView) findViewById(R.id.last_use_tag5);
        }
        if ((accountLayout == null)) {
            return;
        } else if ((AccountDbManager.getInstance().hasLoginUser())) {
            // The last-used tag is shown only when nobody is logged in, edit mode is off, and this
            // row's userId equals lastUsedUserId.
            accountLastUse.setVisibility(View.GONE);
        } else if (isEditAccount) {
            accountLastUse.setVisibility(View.GONE);
        } else {
            if (lastUsedUserId != null && lastUsedUserId.equals(u1.userId)) accountLastUse.setVisibility(View.VISIBLE);
            else
                accountLastUse.setVisibility(View.GONE);
        }
        // The row's click listener is set here; its button listener is set in highlightSelected.
        accountLayout.setVisibility(View.VISIBLE);
        accountLayout.setOnClickListener(this);
        loadAvatar(accountIcon, accountList.get(index).headUrl);
        accountName.setText(accountList.get(index).nickName);
        AppLog.logKlog("AccountManagerActivity     userName   " + accountList.get(index).nickName + "      accountType      " + accountList.get(index).accountType);
        // A null type is shown as "0". Exact matches "1" to "5" are tested before the
        // contains("0") case, so for example "10" is treated as a "0" type.
        String accountType = accountList.get(index).accountType;
        if (accountType == null) accountType = "0";
        // Both "3" and "4" show the same login label.
        if ("1".equals(accountType)) {
            accountID.setText("QQ登录");
        } else if ("2".equals(accountType)) {
            accountID.setText("Facebook登录");
        }else if ("3".equals(accountType)) {

            accountID.setText("微信登录");

        } else if ("4".equals(accountType)) {
            accountID.setText("微信登录");
        } else if ("5".equals(accountType)) {
            AccountInfo2 u = accountList.get(index);
            if (u.areaCode != null && u.account != null) {
                accountID.setText("+" + u.areaCode + " " + u.account);
            } else {
                accountID.setText(u.account);
            }
        } else if (accountType.contains("0")) {
            // For "0|ID" the parts are ["0","ID"] and the id is shown as "ID:" plus kgId, or
            // hidden when kgId is empty. For "0|Email" the account is shown. Any other second part
            // leaves the text unchanged.
            AccountInfo2 u = accountList.get(index);
            String[] accountTypes = accountType.split("\\|");
            if (accountTypes.length > 1) {
                String HsourceType = accountTypes[1];
                if ("ID".equals(HsourceType)) {
                    if ((u.kgId != null && (u.kgId.isEmpty() ^ true))) {
                        accountID.setText("ID:" + u.kgId);
                    } else {
                        accountID.setVisibility(View.GONE);
                    }
                } else if ("Email".equals(HsourceType)) {
                    if (u.account != null) {
                        accountID.setText(u.account);
                    } else {
                        accountID.setVisibility(View.GONE);
                    }
                }
            } else {
                // A type with no "|" part shows kgId if present, then account, and hides the field
                // when both are missing.
                if ((u.kgId != null && (u.kgId.isEmpty() ^ true))) {
                    accountID.setText("ID:" + u.kgId);
                    return;
                }
                if (u.account != null) {
                    accountID.setText(u.account);
                } else accountID.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In edit mode every button shows the delete icon and gets the click listener, whatever the
     * index. Otherwise only the slot at index shows the selected icon, and any index outside 0 to
     * 4, such as -1, shows arrows on all five.
     */
    private void highlightSelected(int index) {
        ImageView accountBtn1 = (ImageView) findViewById(R.id.acc1_btn);
        ImageView accountBtn2 = (ImageView) findViewById(R.id.acc2_btn);
        ImageView accountBtn3 = (ImageView) findViewById(R.id.acc3_btn);
        ImageView accountBtn4 = (ImageView) findViewById(R.id.acc4_btn);
        ImageView accountBtn5 = (ImageView) findViewById(R.id.acc5_btn);
        if (isEditAccount) {
            accountBtn1.setBackgroundResource(R.drawable.account_del);
            accountBtn2.setBackgroundResource(R.drawable.account_del);
            accountBtn3.setBackgroundResource(R.drawable.account_del);
            accountBtn4.setBackgroundResource(R.drawable.account_del);
            accountBtn5.setBackgroundResource(R.drawable.account_del);
            accountBtn1.setOnClickListener(this);
            accountBtn2.setOnClickListener(this);
            accountBtn3.setOnClickListener(this);
            accountBtn4.setOnClickListener(this);
            accountBtn5.setOnClickListener(this);
        } else if (index == 0) {
            accountBtn1.setBackgroundResource(R.drawable.account_sel);
            accountBtn2.setBackgroundResource(R.drawable.account_arrow);
            accountBtn3.setBackgroundResource(R.drawable.account_arrow);
            accountBtn4.setBackgroundResource(R.drawable.account_arrow);
            accountBtn5.setBackgroundResource(R.drawable.account_arrow);
        } else if (index == 1) {
            accountBtn1.setBackgroundResource(R.drawable.account_arrow);
            accountBtn2.setBackgroundResource(R.drawable.account_sel);
            accountBtn3.setBackgroundResource(R.drawable.account_arrow);
            accountBtn4.setBackgroundResource(R.drawable.account_arrow);
            accountBtn5.setBackgroundResource(R.drawable.account_arrow);
        } else if (index == 2) {
            accountBtn1.setBackgroundResource(R.drawable.account_arrow);
            accountBtn2.setBackgroundResource(R.drawable.account_arrow);
            accountBtn3.setBackgroundResource(R.drawable.account_sel);
            accountBtn4.setBackgroundResource(R.drawable.account_arrow);
            accountBtn5.setBackgroundResource(R.drawable.account_arrow);
        } else if (index == 3) {
            accountBtn1.setBackgroundResource(R.drawable.account_arrow);
            accountBtn2.setBackgroundResource(R.drawable.account_arrow);
            accountBtn3.setBackgroundResource(R.drawable.account_arrow);
            accountBtn4.setBackgroundResource(R.drawable.account_sel);
            accountBtn5.setBackgroundResource(R.drawable.account_arrow);
        } else if (index == 4) {
            accountBtn1.setBackgroundResource(R.drawable.account_arrow);
            accountBtn2.setBackgroundResource(R.drawable.account_arrow);
            accountBtn3.setBackgroundResource(R.drawable.account_arrow);
            accountBtn4.setBackgroundResource(R.drawable.account_arrow);
            accountBtn5.setBackgroundResource(R.drawable.account_sel);
        } else {
            accountBtn1.setBackgroundResource(R.drawable.account_arrow);
            accountBtn2.setBackgroundResource(R.drawable.account_arrow);
            accountBtn3.setBackgroundResource(R.drawable.account_arrow);
            accountBtn4.setBackgroundResource(R.drawable.account_arrow);
            accountBtn5.setBackgroundResource(R.drawable.account_arrow);
        }
    }

    /**
     * Order matters here. syncAccountData may prune the database and call this method again before
     * returning, and in that case the outer call goes on with the lists reloaded by the inner one.
     * All rows are hidden before up to MAX_DISPLAY_ACCOUNTS are bound, and edit mode and highlight
     * are applied last.
     */
    private void refreshAccountList() {
        accountList = AccountDbManager.getInstance().getAllUserInfos();
        connectionList = AccountDbManager.getInstance().getConnections();
        syncAccountData();
        updateAddVisibility();
        hideAccountViews();
        if ((accountList != null) && (accountList.size() > 0)) {
            for (int i = 0; i < accountList.size(); ++i) {
                if ((i < this.MAX_DISPLAY_ACCOUNTS)) {
                    bindAccountItem(i);
                } else {
                    break;
                }
            }
            RelativeLayout LogoutButton = (RelativeLayout) findViewById(R.id.logout_button);
            if ((LogoutButton != null)) LogoutButton.setOnClickListener(this);
        } else {
            RelativeLayout LogoutButton = (RelativeLayout) findViewById(R.id.logout_button);
            if ((LogoutButton != null)) LogoutButton.setVisibility(View.GONE);
            // With no accounts, edit mode is forced off and the add row is shown again.
            isEditAccount = false;
            updateAddVisibility();
        }
        // The title text and the logout button may change here after the row pass.
        updateEditMode();
        highlightCurrent();
    }

    private void updateAddVisibility() {
        // For example, five accounts hide the add row, and four show it unless edit mode is on.
        if (((accountList != null) && (accountList.size() >= this.MAX_DISPLAY_ACCOUNTS)) || isEditAccount)
            hideAddAccount();
        else showAddAccountButton();
    }

    /**
     * All buttons are first reset with -1. A current user found only at index 5 or later leaves
     * every button as an arrow, since that slot does not exist.
     */
    private void highlightCurrent() {
        highlightSelected(-1);
        int userIndex = -1;
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if ((accountList != null) && (accountList.size() > 0)) {
            for (int i = 0; i < accountList.size(); ++i) {
                if ((userId != null) && userId.equals(accountList.get(i).userId)) {
                    userIndex = i;
                    break;
                }
            }
        } else {
            return;
        }
        if (userIndex >= 0) highlightSelected(userIndex);
    }

    /**
     * Called from initTitleBar, the edit toggle and every refresh. The logout button is shown only
     * outside edit mode and while AccountDbManager reports a logged-in user.
     */
    private void updateEditMode() {
        View rightLayout = findViewById(R.id.topRightLayout);
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(this);
        TextView rightText = (TextView) findViewById(R.id.topRightTV);
        rightText.setVisibility(View.VISIBLE);
        RelativeLayout logoutlayout = (RelativeLayout) findViewById(R.id.logout_button);
        AppLog.logKlog(" logoutLayout     " + (logoutlayout == null) + "          isEditAccount       " + this.isEditAccount);
        if (isEditAccount) {
            if (logoutlayout != null) logoutlayout.setVisibility(View.GONE);
            rightText.setText(R.string.edit_over);
        } else {
            if (logoutlayout != null) {
                if (AccountDbManager.getInstance().hasLoginUser()) {
                    logoutlayout.setVisibility(View.VISIBLE);
                } else {
                    logoutlayout.setVisibility(View.GONE);
                }
            }
            rightText.setText(R.string.edit_info);
        }
    }

    /**
     * The local cache path is derived from the URL itself; the default icon is passed as the
     * placeholder.
     */
    private void loadAvatar(MyCircleImageView avatarView, String avatarUrl) {
        ImageLoader.loadWithPlaceholder(avatarView, avatarUrl, DataCacheUtil.INSTANCE.getAppImagePath(avatarUrl), R.drawable.user_default_icon);
    }

    /**
     * The back arrow just finishes the activity; the right side is set up by updateEditMode.
     */
    private void initTitleBar() {
        TextView titleText = (TextView) findViewById(R.id.titleTV);
        titleText.setText(AppUtils.getStringRes(R.string.manage_account));
        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(view -> onBackClick(view));
        updateEditMode();
    }

    /**
     * Runs inside refreshAccountList. It first removes accounts whose userId is null, empty or "0"
     * and reloads if any were removed. With connections present, it drops the oldest entries
     * beyond five (keeping the current user), or adds the current user when missing. It then
     * copies connection fields onto the accounts and sets lastUsedUserId.
     */
    private void syncAccountData() {
        boolean hasToRefreshList = false;
        int currentIsInList = 0;
        if ((accountList != null) && (accountList.size() > 0)) {

            // 删除本地账号缓存无效账号
            for (AccountInfo2 acc : accountList) {
                String accountid = acc.userId;
                // null, "", and "0" all count as invalid.
                if (((accountid == null) || (accountid != null) && ((accountid.length() == 0) || acc.userId.equals("0")))) {
                    AppLog.logKlog("Delete UserId   checkId   " + acc.userId + "  accountType  " + acc.accountType);
                    AccountDbManager.getInstance().removeUser(acc.userId);
                    hasToRefreshList = true;
                }
            }
            // 刷新账号列表
            if (hasToRefreshList) {
                // The nested refresh redraws everything, and the early return stops this pass from
                // working on the list it loaded before the removals.
                refreshAccountList();
                return;
            }
        }
        AppLog.logKlog("Delete UserId   initUserAccountData   out accList   " + accountList + "   aConnectionList   " + connectionList);
        // Without both accounts and connections, nothing is merged and lastUsedUserId keeps its
        // earlier value.
        if ((accountList == null) || (accountList.size() <= 0)) return;
        if ((connectionList == null) || (connectionList.size() <= 0)) return;
        AppLog.logKlog("Delete UserId   initUserAccountData   in ");
        if (accountList.size() > this.MAX_DISPLAY_ACCOUNTS) {
            // Removes the first size minus five entries, skipping the current user. For example,
            // with seven accounts, j runs over 0 and 1; if index 1 is current, only index 0 is
            // removed and six remain until a later refresh.
            for (int j = 0; j < accountList.size() - this.MAX_DISPLAY_ACCOUNTS; ++j) {
                String userId = accountList.get(j).userId;
                AppLog.logKlog("AccountManagerActivity   accList    (" + userId + "," + accountList.get(j).nickName + ")");
                if ((userId.equals(AccountDbManager.getInstance().getCurrentUserId()) ^ true)) {
                    AccountDbManager.getInstance().removeUser(userId);
                    hasToRefreshList = true;
                }
            }
            if (hasToRefreshList) {
                refreshAccountList();
                return;
            }
        } else if (hasToRefreshList) {
            this.refreshAccountList();
            return;
        } else {
            // When the current user is missing from the list, it is appended in memory only if
            // both a user record and a connection exist; otherwise the login flag is passed as
            // true instead.
            for (AccountInfo2 aconnectionInfo : accountList) {
                String userId = aconnectionInfo.userId;
                if ((userId != null) && userId.equals(AccountDbManager.getInstance().getCurrentUserId())) {
                    currentIsInList = 1;
                }
            }
            if (currentIsInList == 0) {
                AccountInfo2 acc = AccountDbManager.getInstance().findUserInfo(AccountDbManager.getInstance().getCurrentUserId());
                if ((AccountDbManager.getInstance().findConnection(AccountDbManager.getInstance().getCurrentUserId()) != null) && acc != null) {
                    accountList.add(acc);
                } else {
                    AccountDbManager.getInstance().onLoginChanged(true);
                }
            }
        }
        // Each account takes its type, and usually its account, from the first connection with the
        // same userId; accounts with no matching connection keep their stored values.
        for (AccountInfo2 acc : accountList) {
            String accountUserId = acc.userId;
            for (AccountInfo acConnectionInfo : connectionList) {
                String acUserId = acConnectionInfo.userId;
                if ((accountUserId != null) && accountUserId.equals(acUserId)) {
                    acc.accountType = acConnectionInfo.accountType;
                    // account is overwritten by the connection's account for every type except
                    // exactly "0". kgId and areaCode keep their old values when the connection
                    // holds null.
                    if ("0".equals(acc.accountType) ^ true) acc.account = acConnectionInfo.account;
                    if (((acConnectionInfo.kgId != null))) acc.kgId = acConnectionInfo.kgId;
                    if (((acConnectionInfo.areaCode != null))) acc.areaCode = acConnectionInfo.areaCode;
                    break;
                }
            }
        }
        // userId here holds the greatest lastUpdateTime seen so far, not an id. compareTo is
        // lexicographic, so times must be equal-width strings: "9" sorts after "10". Since it
        // starts from "", any non-empty time beats it; if none does, lastUsedUserId keeps its
        // previous value.
        String userId = "";
        for (AccountInfo acConnectionInfo : connectionList) {
            if (acConnectionInfo.lastUpdateTime.compareTo(userId) > 0) {
                userId = acConnectionInfo.lastUpdateTime;
                lastUsedUserId = (acConnectionInfo.userId);
            }
        }
    }

    /**
     * Invoked when the loading dialog is cancelled; cancelling the builder stops the delete task.
     * executeLogoutTask and executeSwitchTask do the same for their tasks.
     */
    private static void executeDeleteTask(WeakAsyncTask.AsyncBuilder t) {
        t.cancel();
    }

    /**
     * Back on the loading dialog cancels the task. The logout and switch variants below work the
     * same way.
     */
    private static void runDeleteOnUi(WeakAsyncTask.AsyncBuilder builder, AccountManagerActivity activity) {
        activity.showLoadingDialog(() -> executeDeleteTask(builder));
    }

    private static void executeLogoutTask(WeakAsyncTask.AsyncBuilder t) {
        t.cancel();
    }

    private static void runLogoutOnUi(WeakAsyncTask.AsyncBuilder builder, AccountManagerActivity activity) {
        activity.showLoadingDialog(() -> executeLogoutTask(builder));
    }

    private static void executeSwitchTask(WeakAsyncTask.AsyncBuilder t) {
        t.cancel();
    }

    private static void runSwitchOnUi(WeakAsyncTask.AsyncBuilder builder, AccountManagerActivity activity) {
        activity.showLoadingDialog(() -> executeSwitchTask(builder));
    }

    /**
     * Async step of the delete task: it runs on the worker thread and gets the activity instance
     * from the WeakAsyncTask. The logout and switch variants below do the same for their tasks.
     */
    private static Message buildDeleteMessageFor(AccountInfo2 info, AccountManagerActivity activity) {
        return activity.buildDeleteMessage(info);
    }

    /**
     * Async step of the logout task; the id was fixed when logout() built the task.
     */
    private static Message buildLogoutMessageFor(String userId, AccountManagerActivity activity) {
        return activity.buildLogoutMessage(userId);
    }

    /**
     * Async step of the switch task; the whole login sequence in buildSwitchMessage runs inside
     * this call.
     */
    private static Message buildSwitchMessageFor(AccountInfo2 info, AccountManagerActivity activity) {
        return activity.buildSwitchMessage(info);
    }
}
