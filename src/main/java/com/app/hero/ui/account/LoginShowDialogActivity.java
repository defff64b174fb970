/*
 * Runs the login picker dialog and its third-party sign-ins. Phone and mailbox buttons hand off to
 * other login activities, while WeChat, QQ and Facebook each gather a UserProfile, send it to the
 * server through requestLogin in a WeakAsyncTask, and report back as Message codes to
 * handleLoginMessage. WeChat returns by reopening this activity with intent extras that onCreate
 * reads, and QQ chains two listeners with the ResultCallback onResult in between. After a
 * successful server login, the session token picks between opening RegisteredAddUserInfoActivity
 * and finishing at once. finishLogin either returns a result to the caller or starts the activity
 * named in the launching intent.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.kt.RegisteredAddUserInfoActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.market.GiftActivity;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import qqshare.ShareUiListener;
import qqshare.AuthError;
import app.auth.AuthResultHandler;
import app.cache.UserInfoStore;
import app.callback2.AuthCallback;
import app.callback2.ThirdPartyLogin;
import app.chat.ChatManager;
import app.download2.AccountDbManager;
import app.emoji.bean.AccountInfo;
import app.emoji.bean.AccountInfo2;
import app.gift2.RoomDetail;
import app.live.model.AccountBindInfo;
import app.live.model.UserProfile;
import app.live.model.UserSession;
import app.live2.LiveRoomManager;
import app.message2.MessageManager;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.share.TencentShareHelper;
import app.share.WeChatApi;
import app.task.WeakAsyncTask;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;

import api.AccountApi;
import api.ChatMessageSync;
import api.NotifyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginShowDialogActivity extends SwipeBackActivity implements View.OnClickListener, TencentShareHelper.ResultCallback {

    /**
     * Message.what codes read by handleLoginMessage: requestLogin produces 1 or 2, and
     * fetchUserInfo produces 3 or 4.
     */
    private final int constantOne = 1;
    private final int constantTwo = 2;
    private final int constantThree = 3;
    private final int constantFour = 4;
    private final int constantFive = 5;
    private final int constantSix = 6;
    private final int constantSeven = 7;
    private final int constantEight = 8;
    private final int constantNine = 9;
    private final int constantTen = 10;
    private final int constantEleven = 11;
    /**
     * Set by requestLogin from the server profile's getUrl(), then used by onLoginSuccess and by
     * the agreement-version check in handleLoginMessage case 8.
     */
    private String userId = null;

    /**
     * Created lazily by startQqLogin and reused, so the accessToken and tokenExpiresIn fields and
     * the callback stay tied to one helper across the QQ steps.
     */
    private TencentShareHelper qqLoginHelper = null;
    private String openId = null;
    /**
     * Filled only by readIntentExtras from the intent that reopens this activity after WeChat
     * authorization.
     */
    private String weChatAppId = null;
    private String weChatCode = null;
    private boolean weChatLoginBack = false;
    private AccountApi userInfoFetcher = null;
    private AccountInfo2 currentUser = null;
    /**
     * Read by handleLoginMessage case 11 and by showLoginFailDialog type 2; case 11 writes its
     * fallback text back into this field, so later reads see that text.
     */
    private String loginErrorMessage = null;
    private IosAlertDialog loginFailDialog = null;

    private CheckBox agreementCheckBox;
    private String headerIconUrl;
    /**
     * Held only while a Facebook login is in progress, so onActivityResult can forward results to
     * it; both callbacks reset it to null.
     */
    private ThirdPartyLogin facebookLoginHelper = null;
    /**
     * Time of the last agreement warning toast, used by checkAgreementChecked to throttle repeats;
     * starting at 0 lets the first warning show.
     */
    private long lastAgreementTipTime = 0L;

    private WeChatApi weChatHelper = null;
    /**
     * Written by qqAuthListener.onComplete and read later in onResult, so they must be set before
     * the QQ ResultCallback fires.
     */
    private String accessToken = null;
    private String tokenExpiresIn = null;


    /**
     * Shows a prompt-titled alert, and falls back to the generic login failure text when the
     * message is null or only whitespace.
     */
    private void showErrorDialog(String message) {
        // Skips the dialog while the activity is closing, since a dialog cannot be shown over a
        // finishing or destroyed window.
        if (!destroyed && !isFinishing()) {
            IosAlertDialog dialog = new IosAlertDialog(this, null);
            dialog.setTitle(getResources().getString(com.app.hero.ui.R.string.dia_warm_prompt));
            if (message != null && message.trim().length() > 0) {
                dialog.setMessage(message);
            } else {
                dialog.setMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.login_fail));
            }
            dialog.show();
        }

    }


    // Launch WeChat login.
    private void startWeChatLogin() {
        // Without the WeChat client no auth request is sent; a failure toast is shown and the
        // method returns.
        if (!getWeChatHelper().isInstalled()) {
            ToastDialogHelper.showFailToast("请安装微信客户端");
            return;
        }
        // Nothing here waits for the reply; onCreate starts the code exchange when the activity is
        // opened with weChatLoginBack and a non-blank code and appId.
        getWeChatHelper().sendAuthRequest("#phonelogin#");
    }

    // Gate login flow: must check agreement checkbox before proceeding
    private boolean checkAgreementChecked() {
        long current = System.currentTimeMillis();
        if (!agreementCheckBox.isChecked()) {
            // Throttles the warning to one toast per 600 ms. Taps at 1000, 1400 and 1700 ms show a
            // toast at 1000, skip 1400 (400 is not over 600), and show at 1700 (700).
            if (current - lastAgreementTipTime > 600L) {
                lastAgreementTipTime = current;
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.agreement_show_tip));
            }
            return false;
        }
        return true;
    }

    // WeChat post-auth profile fetch
    // exchanges appId+code for user profile via server API
    private Message fetchUserInfo(String appId, String code) {
        // Runs as the async step of loginWithWeChatCode; the returned Message goes to
        // handleLoginMessage once the task is done.
        Message msg = Message.obtain();
        AccountApi api = new AccountApi();
        try {
            UserProfile profile = api.getWechatUserInfo(appId, code);
            AppLog.logKlog("LoginShowDialogActivity     userInfo   " + profile + "    msg   " + msg);
            if (profile != null) {
                // A retryCount of 0 counts as success and passes the profile on as code 3; any
                // other value sends profile.localPath as the failure text for code 4.
                if (profile.retryCount == 0) {
                    msg.obj = profile;
                    msg.what = 3;
                } else {
                    msg.obj = profile.localPath;
                    msg.what = 4;
                }
            } else {
                // A null profile or any exception yields code 4 with a null obj, which makes
                // handleLoginMessage show its default failure toast.
                msg.what = 4;
            }
        } catch (Exception e) {
            msg.what = 4;
        }
        return msg;
    }


    // Login orchestrator: 3rd party login -> session verification -> cache update
    private Message requestLogin(String loginType, UserProfile thirdPartyUserInfo) {
        String inputType = loginType;
        Message result = Message.obtain();
        // Starting value only; every path through the try and the catch replaces it with 1 or 2.
        result.what = -1000;

        try {
            AccountApi accountApi = new AccountApi();

            // 微信登录时，性别取值反转后再发给服务器
            if (inputType == "3" && thirdPartyUserInfo != null) {
                // Only WeChat (type "3") flips the gender field: "1" becomes "0" and any other
                // value, null included, becomes "1". QQ's "0" or "1" from qqUserInfoListener is
                // sent as it is.
                if ("1".equals(thirdPartyUserInfo.getCoverUrl())) {
                    thirdPartyUserInfo.setCoverUrl("0");
                } else {
                    thirdPartyUserInfo.setCoverUrl("1");
                }
            }

            // For a QQ profile built by qqUserInfoListener, these getters carry nickname (album),
            // gender (coverUrl), province (fileName), city (lyricUrl), openId (title) and avatar
            // (artist). A null thirdPartyUserInfo throws here, and the catch turns that into code
            // 2.
            UserSession session = accountApi.thirdPartyLogin(inputType, thirdPartyUserInfo.getSongId(), thirdPartyUserInfo.getAlbum(),
                    thirdPartyUserInfo.getCoverUrl(), thirdPartyUserInfo.getFileName(), thirdPartyUserInfo.getLyricUrl(), thirdPartyUserInfo.getTitle(),
                    thirdPartyUserInfo.getArtist(), 2, false);
            if (session != null) {
                UserProfile userProfile = session.getProfile();
                if (userProfile != null) {
                    // The server profile's URL field is used as the user id for the rest of the
                    // login.
                    this.userId = userProfile.getUrl();
                    // get user info
                    AccountInfo2 info = userProfile.toSongInfo();
                    // Token "0" runs the post-login sync inside this async step; token "1" instead
                    // works out the header icon that onThirdPartyLoginResult hands to
                    // RegisteredAddUserInfoActivity.
                    if ("0".equals(session.getSessionToken())) {
                        this.onLoginSuccess();
                    } else if ("1".equals(session.getSessionToken())) {
                        // Header icon precedence is the third-party avatar, then the Facebook
                        // profile avatar, then info.coverUrl. For example, a Facebook login
                        // with both avatars set ends up with the third-party one.
                        headerIconUrl = info.coverUrl;
                        // set user account
                        switch (inputType) {
                            // The third-party nickname is stored in the name field for the login
                            // platform: "1" QQ, "2" Facebook, "3" WeChat.
                            case "1":
                                info.qqName = thirdPartyUserInfo.getAlbum();
                                break;
                            case "2":
                                info.fbName = thirdPartyUserInfo.getAlbum();
                                if (userProfile.getArtist() != null && userProfile.getArtist().length() > 0) {
                                    headerIconUrl = userProfile.getArtist();
                                }
                                break;
                            case "3":
                                info.wechatName = thirdPartyUserInfo.getAlbum();
                                break;
                        }

                        // Runs after the switch, so a non-empty third-party avatar wins over the
                        // one the Facebook case picked.
                        if (thirdPartyUserInfo.getArtist() != null && thirdPartyUserInfo.getArtist().length() > 0) {
                            headerIconUrl = thirdPartyUserInfo.getArtist();
                        }
                    }

                    // judge whether is the same user
                    String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
                    // When the logged-in user matches the current database user, the Facebook or
                    // QQ login flag is saved as "1", but only if it is not already stored.
                    if (currentUserId != null && info.userId != null && currentUserId.equals(info.userId)) {
                        if (!AccountDbManager.getInstance().hasFbQqLogin(currentUserId)) {
                            AccountDbManager.getInstance().saveFbQqLogin(currentUserId, "1");
                        }
                    }

                    // save login into database
                    AccountDbManager.getInstance().saveLoginType(userId, inputType);

                    // save userSession and account
                    String loginType_1 = inputType;
                    // The account record keeps WeChat as type "4", while saveLoginType above
                    // received "3". For example, a WeChat login stores "3" as the login type and
                    // "4" as accountType.
                    if (inputType == "3") {
                        loginType_1 = "4";
                    }
                    // The password is null, so saveUserSession stores the account JSON but never
                    // the credential binding.
                    saveUserSession(info, info.account, null, loginType_1);
                    result.what = 1;
                    // The session token travels as obj, and code 1 makes handleLoginMessage pass
                    // it to onThirdPartyLoginResult.
                    result.obj = session.getSessionToken();
                } else {
                    // A session without a profile counts as an auth failure, the same as a null
                    // session or an exception.
                    result.what = 2;
                }
            } else {
                result.what = 2;
            }
        } catch (Exception e) {
            result.what = 2;
        }
        return result;
    }


    // Facebook login: requires overseas IP check
    private void startFacebookLogin() {
        // Facebook login goes ahead only when the overseas-IP preference is true; otherwise an
        // error dialog is shown and nothing starts.
        if (!PrefsHelper.getBooleanPref("KURO_OK_OVERSEAS_IP", false)) {
            showErrorDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.facebook_invalide));
            return;
        }
        showLoadingDialog(null);
        // Stored in the field before login() so that onActivityResult can pass the Facebook
        // activity result to this helper.
        this.facebookLoginHelper = new ThirdPartyLogin();
        this.facebookLoginHelper.login(ThirdPartyLogin.LoginPlatform.FB, new AuthCallback() {
            @Override
            public void onError(String errorMessage) {
                // Both callbacks clear the helper and close the loading dialog before reporting,
                // so a later onActivityResult no longer forwards to it.
                LoginShowDialogActivity.this.facebookLoginHelper = null;
                LoginShowDialogActivity.this.dismissLoadingDialog();
                if (errorMessage != null) {
                    LoginShowDialogActivity.this.showErrorDialog(errorMessage);
                } else {
                    LoginShowDialogActivity.this.showErrorDialog("Facebook登录失败");
                }
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                LoginShowDialogActivity.this.facebookLoginHelper = null;
                LoginShowDialogActivity.this.dismissLoadingDialog();
                if (userProfile != null) {
                    // A null profile on success just ends the flow with the loading dialog closed
                    // and no message.
                    LoginShowDialogActivity.this.loginWithThirdParty("2", userProfile);
                }
            }
        });
    }


    private void finishLogin(int resultCode) {
        String key = "dst_activity_name";
        // Both extras come from the intent that opened this dialog; the phone and mailbox buttons
        // pass the same keys on.
        String activityName = this.getIntent().getStringExtra(key);
        String key_back = "start_activity_state";
        boolean backStateActivity = this.getIntent().getBooleanExtra(key_back, false);
        AppLog.logKlog("LoginShowDialogActivity   did    finishLogin     需要回调    " + backStateActivity + "    活动名称     " + activityName);
        // With start_activity_state set, the caller gets resultCode back and no destination
        // activity is started.
        if (backStateActivity) {
            Intent intent = new Intent();
            this.setResult(resultCode, intent);
            if (!destroyed) {
                this.finish();
            }
        } else {

            if (activityName != null && activityName.trim().length() > 0) {

                if (activityName != null && activityName.trim().length() > 0) {
                    try {
                        // GiftActivity is opened through its own helper with the INTENT_KEY_DATA
                        // extra; any other name is loaded by reflection and started with a plain
                        // intent.
                        if (activityName.equals(GiftActivity.class.getName())) {
                            String songIdString = this.getIntent().getStringExtra("INTENT_KEY_DATA");
                            GiftActivity.open(this, songIdString, null);
                        } else {
                            Intent intent = new Intent(this, Class.forName(activityName));
                            this.startActivity(intent);
                        }
                    } catch (ClassNotFoundException e) {
                        // An unknown class name only prints the stack trace; the dialog still
                        // finishes below.
                        e.printStackTrace();
                    }
                }

                // The destroyed flag keeps finish() from running a second time on an activity
                // already torn down.
                if (!destroyed) {
                    this.finish();
                }
            } else {
                if (!destroyed) {
                    this.finish();
                }
            }
        }
    }


    // WeChat OAuth callback: reads the auth result passed in the intent extras
    private void readIntentExtras() {
        Intent intent = getIntent();
        // The code is masked in the log so the one-time WeChat code is not written out.
        weChatLoginBack = intent.getBooleanExtra("weChatLoginBack", false);
        weChatAppId = intent.getStringExtra("weChatAppId");
        weChatCode = intent.getStringExtra("weChatCode");
        AppLog.logKlog("weChatLoginBack    " + weChatLoginBack + "     weChatAppId       " + weChatAppId + "       weChatCode        " + (weChatCode != null ? "***" : null));
    }

    private void reportUserStatus() {
        ChatMessageSync chatSync = new ChatMessageSync();
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        // Fetches the current user's push setting and saves it as the local notification settings.
        AppUtils.saveNotificationSettings(chatSync.getUserPushSetting(userId));
    }

    private void loginWithWeChatCode(String appId, String code) {
        AppLog.logKlog("LoginShowDialogActivity     appId   " + appId + "    code   " + (code != null ? "***" : null));
        // The builder hands the activity to each lambda as a parameter, and the lambdas call
        // through that parameter rather than through this.
        WeakAsyncTask.AsyncBuilder<LoginShowDialogActivity, Message> build = WeakAsyncTask.factory.create(this);
        build.setPreExecute(activity -> {
            activity.showLoadingDialog(null);
        }).setAsyncExec((activity) -> {
            return activity.fetchUserInfo(appId, code);
        }).setDoneCallback((activity, message) -> {
            // If the activity closed while the request ran, the result is dropped and the loading
            // dialog is left alone.
            if (!activity.isFinishing() && !activity.destroyed) {
                activity.dismissLoadingDialog();
                activity.handleLoginMessage(message);
            }
        }).start();
    }

    private WeChatApi getWeChatHelper() {
        // Created on first use and then reused for both the install check and the auth request.
        if (weChatHelper == null) {
            weChatHelper = new WeChatApi(this);
        }
        return weChatHelper;
    }

    // Result handler for the background login steps
    private void handleLoginMessage(Message msg) {
        // A null message is ignored, so callers may pass a task result without checking it.
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case constantOne:// 登录成功
                // msg.obj is the session token from requestLogin, which decides between opening
                // the add-user-info screen and finishing.
                this.onThirdPartyLoginResult((String) msg.obj);
                break;
            case constantTwo:
                showErrorDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.acc_auth_fail));
                break;
            case constantThree:// 微信登录时，获取用户信息成功
                // The WeChat profile from fetchUserInfo goes into the same server login as QQ and
                // Facebook, with login type "3".
                UserProfile thirdPartyUserInfo = (UserProfile) msg.obj;
                AppLog.logKlog("LoginShowDialogActivity       QQAndFBLoginUserInfo    " + thirdPartyUserInfo);
                this.loginWithThirdParty("3", thirdPartyUserInfo);
                break;
            case constantFour:// 微信登录时，获取用户信息失败
                String failMsg = (String) msg.obj;
                // Code 4 from fetchUserInfo may carry no text, so a fixed message is put in place
                // of a null or blank one.
                if (failMsg == null || failMsg.trim().length() == 0) {
                    failMsg = "登录信息获取失败";
                }
                ToastDialogHelper.showFailToast(failMsg);
                break;
            case constantSeven:
                showErrorDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
                break;
            case constantEight:// 检查用户协议版本
                // This case runs the agreement-version check. With stored version 0 and latest 3,
                // it asks the server to check 3 and returns without finishing. With stored 2 and latest
                // 3, it opens AgreementModifyActivity for request 100. With stored 3 and latest 3,
                // it saves the session with type "5" and finishes with -1.
                int usagreementInfo = AccountDbManager.getInstance().getProtocolVersion(userId, 0);
                // Nothing happens in this case unless userId is non-blank and the remote flag is
                // set.
                boolean uz = PrefsHelper.isRemoteFlagSet();
                int latestV = PrefsHelper.getIntPref("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
                if (userId != null && userId.trim().length() > 0 && uz) {
                    if (usagreementInfo == 0 && latestV > 0) {
                        AccountDbManager.getInstance().checkProtocolAsync(userId, latestV, true);
                        return;
                    }

                    if (latestV > usagreementInfo) {
                        // Checks the top activity so AgreementModifyActivity is not stacked a
                        // second time; its result returns under request 100 to onActivityResult.
                        if (ActivityStackManager.getInstance().getTopActivity().getClass() != AgreementModifyActivity.class) {
                            AgreementModifyActivity.launch(this, userId, latestV, 0, 100);
                        }
                    } else {
                        // This saves currentUser with account type "5", a null username and an
                        // empty password, so saveUserSession writes no credential binding.
                        saveUserSession(currentUser, null, "", "5");
                        finishLogin(-1);
                    }
                }
                break;
            case constantNine:// 获取自建用户信息失败
                // Type 9 selects the "get personal info failed" text in showLoginFailDialog.
                showLoginFailDialog(constantNine);
                break;
            case constantTen:// 跳转到补充用户信息Activity
                // The supplementary-info screen is started without a request code, so no result
                // comes back to onActivityResult.
                Intent intent = new Intent(this, SupplyUserInfoActivity.class);
                this.startActivity(intent);
                break;
            case constantEleven: {
                // A null or blank error is replaced with a default text, which stays in
                // loginErrorMessage afterwards.
                if (loginErrorMessage == null || loginErrorMessage.trim().length() <= 0) {
                    loginErrorMessage = "登录失败";
                }
                ToastDialogHelper.showFailToast(loginErrorMessage);
                break;
            }
            default:
                break;
        }
    }

    // Post-login: uploads push info, syncs settings, chats and the new message count
    private void onLoginSuccess() {
        // Called from requestLogin when the session token is "0", and it relies on userId having
        // just been set there.
        AppUtils.uploadPushInfo(userId);
        this.reportUserStatus();
        ChatManager.getInstance().reloadChats(userId);
        MessageManager.getInstance().fetchNewMsgCount();
    }

    private void initViews() {

        Window window = this.getWindow();
        // A transparent window background, together with the transparent layout set in onCreate,
        // makes the activity look like a floating dialog.
        window.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.transparent)));
        // 初始化各个Button
        View telephoneView = this.findViewById(R.id.telephoneBtn);
        telephoneView.setOnClickListener(this);

        // 电子邮箱
        View mailboxView = this.findViewById(R.id.mailboxBtn);
        mailboxView.setOnClickListener(this);
        // 微信
        View weiXinView = this.findViewById(R.id.weiXinBtn);
        weiXinView.setOnClickListener(this);
        // QQ
        View qqView = this.findViewById(R.id.qqBtn);
        qqView.setOnClickListener(this);
        // FB
        View fbView = this.findViewById(R.id.fbBtn);
        fbView.setOnClickListener(this);

        // 返回关闭
        View returnView = this.findViewById(R.id.loginexitBtn);
        returnView.setOnClickListener(this);


        agreementCheckBox = this.findViewById(R.id.ensure_agreement_cb);
        // The checkbox is cleared on every create, so each login attempt needs a fresh tick unless
        // changeUserAgreement sets it.
        agreementCheckBox.setChecked(false);
        View agreementView = this.findViewById(R.id.kuro_agreement_tv);
        agreementView.setOnClickListener(this);

        TextView agreementTextView = this.findViewById(R.id.kuro_agreement_txt);
        agreementTextView.setOnClickListener(this);
    }

    // Forwards a background result to the UI while the activity is still alive
    private static void forwardThirdPartyMessage(LoginShowDialogActivity activity, Message message) {
        // When the activity is finishing or destroyed, the result is dropped, including the
        // loading-dialog dismissal.
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissLoadingDialog();
            activity.handleLoginMessage(message);
        }
    }

    private static void finishLiveActivities() {
        // Runs only when a live activity is in the stack; otherwise the room state is left
        // untouched.
        if (ActivityStackManager.getInstance().hasLiveActivity()) {
            RoomDetail context = LiveRoomManager.getInstance().getCurrentRoomDetail();
            if (context != null) {
                // Sets the current room's freeCount to 0 and stores the room back before the live
                // activities are closed.
                context.freeCount = 0;
                LiveRoomManager.getInstance().setRoomInfo(context);
            }
            // Closes activities down to LiveActivity and then to LiveMainActivity, then leaves the
            // room.
            ActivityStackManager.getInstance().finishActivitiesUntil(LiveActivity.class, false);
            ActivityStackManager.getInstance().finishActivitiesUntil(LiveMainActivity.class, false);
            LiveRoomManager.getInstance().leaveKRoom();
        }
    }

    private void showLoginFailDialog(int errorType) {
        // The dialog is kept in a field so the listener can dismiss it when button 1 is chosen.
        this.loginFailDialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int which) {
                if (which == 1) {
                    LoginShowDialogActivity.this.loginFailDialog.dismiss();
                }
            }
        });
        loginFailDialog.setTitle(this.getResources().getString(com.app.hero.ui.R.string.dia_warm_prompt));
        switch (errorType) {
            // Type 2 appends the stored error text after a comma, for example
            // "<login_fail>,<error>!", and drops it when empty.
            case constantTwo:
                if (this.loginErrorMessage != null && this.loginErrorMessage.length() > 0) {
                    loginFailDialog.setMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.login_fail) + "," + this.loginErrorMessage + "!");
                } else {
                    loginFailDialog.setMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.login_fail) + "!");
                }
                break;
            case constantNine:
                loginFailDialog.setMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.get_person_fail));
                break;
            default:
                loginFailDialog.setMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.login_fail) + "!");
                break;
        }
        loginFailDialog.show();
    }

    private void loginWithThirdParty(String loginType, UserProfile thirdPartyUserInfo) {
        // Cleared first so an icon from an earlier attempt cannot carry into this login, because
        // requestLogin sets it only for token "1".
        this.headerIconUrl = null;
        // Declared final so the cancel lambda in the loading dialog can refer to the same builder.
        final WeakAsyncTask.AsyncBuilder<LoginShowDialogActivity, Message> build = WeakAsyncTask.factory.create(this);
        build.setPreExecute((activity) -> {
            // cancelling the loading dialog cancels the task
            activity.showLoadingDialog(() -> {
                // Closing the loading dialog cancels the running login task.
                build.cancel();
            });
        }).setAsyncExec((activity) -> {
            return activity.requestLogin(loginType, thirdPartyUserInfo);

        }).setDoneCallback((activity, message) -> {
            // The done step goes through the static forwarder, which checks that the activity is
            // alive before handling the result.
            forwardThirdPartyMessage(activity, message);
        }).start();
    }

    private void onThirdPartyLoginResult(String loginStatus) {
        // Token "1" leads to RegisteredAddUserInfoActivity, with any header icon found by
        // requestLogin; every other value, null included, ends the login.
        if ("1".equals(loginStatus)) {
            LoginShowDialogActivity act = this;
            Intent intent;

            AppLog.logKlog("LoginShowDialogActivity   qqAndFBLoginHeaderIcon    " + headerIconUrl);
            int requestCode = act.getIntent().getIntExtra("requestCode", -1);
            // Request code 200 comes from the launching intent and routes the user through phone
            // binding before adding user info.
            if (requestCode == 200) {
                // Finishes the RecentLoginStateActivity and LoginShowDialogActivity instances
                // found in the stack, this one included, before binding starts.
                ActivityStackManager.getInstance().finishActivityByClass(RecentLoginStateActivity.class);
                ActivityStackManager.getInstance().finishActivityByClass(LoginShowDialogActivity.class);

                intent = new Intent(this, BindingTelephoneActivity.class);
                intent.putExtra("isShowPwd", 0);
                intent.putExtra("viewType", 0);
                intent.putExtra("requestCode", requestCode);

                Intent intentJump = new Intent(act, RegisteredAddUserInfoActivity.class);
                if (headerIconUrl != null && headerIconUrl.length() > 0) {
                    intentJump.putExtra("headerIcon", headerIconUrl);
                }
                // BindingTelephoneActivity gets the add-user-info intent as jumpIntent, carrying
                // the header icon when one is known.
                intent.putExtra("jumpIntent", intentJump);
                act.startActivity(intent);

            } else {
                intent = new Intent(act, RegisteredAddUserInfoActivity.class);
                if (headerIconUrl != null && headerIconUrl.length() > 0) {
                    intent.putExtra("headerIcon", headerIconUrl);
                }
                // Request 101 comes back to onActivityResult, which then calls finishLogin with -1
                // or 0.
                this.startActivityForResult(intent, 101);
            }
        } else {
            // Other tokens finish the login at once with result -1.
            this.finishLogin(-1);
            // The live activities are cleared 50 ms later on the main thread, after finishLogin
            // has run.
            HeroApplication.postDelayedToMainThread(() -> {
                this.finishLiveActivities();

            }, 50L);
        }
    }

    // qq登录
    private void startQqLogin() {
        // The helper is reused across taps, and callback points at this activity so onResult
        // receives the next QQ step.
        if (qqLoginHelper == null) {
            qqLoginHelper = new TencentShareHelper();
        }

        // Order of the QQ flow: qqAuthListener stores the openid and token, the helper reports to
        // onResult, and shareToQq sends the profile JSON to qqUserInfoListener.
        qqLoginHelper.callback = this;
        qqLoginHelper.login(this, qqAuthListener);
    }

    // 保存用户信息
    private void saveUserSession(AccountInfo2 songInfo, String username, String password, String loginType) {

        // The default cache file is deleted even when songInfo is null, and in that case nothing
        // else is saved.
        DataCacheUtil.INSTANCE.deleteDefaultFile();

        if (songInfo != null) {

            // 保存用户个人信息
            AccountDbManager.getInstance().saveUserInfo(songInfo);

            // Builds an account record with the credentials, login type and platform names, saved
            // as JSON under the user id.
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.account = username;
            accountInfo.password = password;
            accountInfo.accountType = loginType;
            accountInfo.qqName = songInfo.qqName;
            accountInfo.fbName = songInfo.fbName;
            accountInfo.wechatName = songInfo.wechatName;
            String text = accountInfo.toJson();
            AccountDbManager.getInstance().saveConnection(songInfo.userId, text);

            // The credential binding is saved only when both username and password are non-blank,
            // which the third-party and agreement paths never supply.
            if (username != null && username.trim().length() > 0) {
                if (password != null && password.trim().length() > 0) {
                    // save user account
                    UserInfoStore userInfoStore = new UserInfoStore();
                    AccountBindInfo bindRequest = new AccountBindInfo(songInfo.userId, username, password);
                    userInfoStore.save(bindRequest);
                }
            }
        }
    }

    @Override
    public void onResult(String result) {
        // A blank result ends the QQ flow with the auth-failure dialog.
        if (result != null && result.trim().length() > 0) {
            // Uses the token and expiry stored earlier by qqAuthListener together with this
            // result, then asks QQ for the profile JSON.
            qqLoginHelper.setAuthInfo(result, accessToken, tokenExpiresIn);
            qqLoginHelper.shareToQq(this, qqUserInfoListener);
        } else {
            showErrorDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.acc_auth_fail));
        }
    }

    ShareUiListener qqAuthListener = new ShareUiListener() {

        @Override
        public void onComplete(Object o) {
            // The response is cast to JSONObject, and only a non-blank openid goes on to the token
            // step.
            JSONObject object = (JSONObject) o;
            if (object.has("openid")) {

                try {
                    openId = object.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (openId != null && openId.trim().length() > 0) {
                    // optString gives an empty string when access_token or expires_in is missing.
                    accessToken = object.optString("access_token");
                    tokenExpiresIn = object.optString("expires_in");
                    // The reply comes back through the helper's callback, which startQqLogin set
                    // to this activity's onResult.
                    qqLoginHelper.loadOpenIdAsync(accessToken);

                } else {
                    showErrorDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.acc_auth_fail));
                }
            } else {
                showErrorDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.acc_auth_fail));
            }
        }

        @Override
        public void onError(AuthError error) {

            // A QQ error with a message shows that message; a null error falls back to the generic
            // auth-failure text.
            if (error != null) {
                showErrorDialog(error.errorMessage);
            } else {
                showErrorDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.acc_auth_fail));
            }
        }

        @Override
        public void onCancel() {
            // A user cancel shows the cancel prompt rather than the failure prompt.
            showErrorDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.acc_auth_cancel));
        }

        @Override
        public void onWarning(int totalSize) {
        }
    };

    private ShareUiListener qqUserInfoListener = new ShareUiListener() {

        @Override
        public void onComplete(Object o) {
            try {
                JSONObject object = (JSONObject) o;
                // A negative "ret" in the profile JSON counts as failure; a missing "ret" counts
                // as success.
                if (object.has("ret") && object.getInt("ret") < 0) {
                    showErrorDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.acc_auth_fail));
                } else {
                    AppLog.logKlog("LoginShowDialogActivity     jsonSB     " + object);

                    // Fields of the QQ profile are stored in the UserProfile setters that
                    // requestLogin reads back, and absent keys leave those fields unset.
                    UserProfile thirdPartyUserInfo = new UserProfile();
                    // openId
                    thirdPartyUserInfo.setTitle(openId);
                    // 昵称
                    if (object.has("nickname")) {
                        thirdPartyUserInfo.setAlbum(object.getString("nickname"));
                    }

                    // 头像
                    if (object.has("figureurl")) {
                        // "figureurl_qq_2" is preferred, with "figureurl" used when it is absent.
                        thirdPartyUserInfo.setArtist(object.optString("figureurl_qq_2", object.getString("figureurl")));
                    }

                    // 省
                    if (object.has("province")) {
                        thirdPartyUserInfo.setFileName(object.getString("province"));
                    }

                    // 市
                    if (object.has("city")) {
                        thirdPartyUserInfo.setLyricUrl(object.getString("city"));
                    }

                    // 性别 0:男，1:女
                    if (object.has("gender")) {
                        String gender = object.getString("gender");
                        // "男" maps to "0" and any other value to "1", so a gender of "女" gives
                        // "1". With type "1", requestLogin sends this unchanged.
                        thirdPartyUserInfo.setCoverUrl("男".equals(gender) ? "0" : "1");
                    }
                    // 和登录类型一起发给服务器
                    loginWithThirdParty("1", thirdPartyUserInfo);
                }
            } catch (Exception e) {
                // Any exception here, a failed cast included, shows the auth-failure dialog.
                showErrorDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.acc_auth_fail));
            }
        }

        @Override
        public void onError(AuthError error) {

            if (error != null) {
                showErrorDialog(error.errorMessage);
            } else {
                showErrorDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.acc_auth_fail));
            }

        }

        @Override
        public void onCancel() {
            showErrorDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.acc_auth_cancel));
        }

        @Override
        public void onWarning(int totalSize) {


        }
    };

    /**
     * Messages posted to this main-looper handler go to the same dispatcher as the task results.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            LoginShowDialogActivity.this.handleLoginMessage(message);
        }
    };

    public void changeUserAgreement(Object obj) {
        // Accepts only a Boolean payload; other objects or a null payload leave the checkbox as it
        // is.
        if (agreementCheckBox != null && obj != null && obj instanceof Boolean) {
            boolean isOk = (Boolean) obj;
            agreementCheckBox.setChecked(isOk);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The Facebook helper sees every activity result first, before the request-code checks
        // below.
        if (facebookLoginHelper != null) {
            facebookLoginHelper.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK (-1) and RESULT_CANCELED (0) are ignored, and that includes
        // the QQ and request-200 branches.
        if (resultCode != -1 && resultCode != 0) {
            return;
        }

        // Request 100 is AgreementModifyActivity: -1 finishes the login as accepted and 0 finishes
        // it as declined.
        if (requestCode == 100) {
            if (resultCode == -1) {
                // 同意
                this.finishLogin(-1);
            } else if (resultCode == 0) {
                // 不同意
                this.finishLogin(0);
            }
        } else if (requestCode == 101) {
            if (resultCode == -1) {
                // 成功
                this.finishLogin(-1);
            } else if (resultCode == 0) {
                // 关掉
                this.finishLogin(0);
            }
        } else if (requestCode == 11101) {
            // Passes the QQ auth result to qqAuthListener; exceptions are caught and produce no
            // message.
            try {
                AuthResultHandler.handleResult(requestCode, resultCode, data, qqAuthListener);
            } catch (Exception e) {

            }
        } else if (requestCode == 111) {
            // 注册界面传回来的国家和区号
            if (resultCode == 111) {
                String nameAndNum = data.getStringExtra("countryNameAndAreaNumber");
            }
        } else if (requestCode == 200) {
            // Request 200 passes the result code on to this dialog's own caller.
            AppLog.logKlog("LoginShowDialogActivity   resultCode    " + resultCode);
            Intent intent = new Intent();
            this.setResult(resultCode, intent);
            // A cancel leaves the dialog open; any other result finishes it with noAnimation set.
            if (resultCode != 0) {
                this.noAnimation = true;
                this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.telephoneBtn://手机登录
                // The phone login gets the destination, the return-state flag, the data extra and
                // the request code, so it can finish the same way finishLogin would.
                if (checkAgreementChecked()) {
                    // 从其他activity请求登录，完成登录后，根据这个activity名字再启动此activity
                    String activityName = this.getIntent().getStringExtra("dst_activity_name");
                    boolean backStateActivity = this.getIntent().getBooleanExtra("start_activity_state", false);
                    String songIdString = this.getIntent().getStringExtra("INTENT_KEY_DATA");

                    Intent intent = new Intent(this, TePhoneNewLoginActivity.class);
                    // With no destination given, this class's name is used as the destination.
                    if (activityName != null) {
                        intent.putExtra("dst_activity_name", activityName);
                    } else {
                        intent.putExtra("dst_activity_name", this.getClass().getName());
                    }
                    intent.putExtra("start_activity_state", backStateActivity);
                    intent.putExtra("INTENT_KEY_DATA", songIdString);
                    int requestCode = this.getIntent().getIntExtra("requestCode", -1);
                    intent.putExtra("requestCode", requestCode);
                    // With a request code, the result returns to onActivityResult; -1 means a
                    // plain start with no result.
                    if (requestCode != -1) {
                        this.startActivityForResult(intent, requestCode);
                    } else {
                        this.startActivity(intent);
                    }
                }
                break;
            case R.id.mailboxBtn://邮箱登录
                // The mailbox login gets the same extras and request-code handling as the phone
                // login above.
                if (checkAgreementChecked()) {
                    // 从其他activity请求登录，完成登录后，根据这个activity名字再启动此activity
                    String activityName = this.getIntent().getStringExtra("dst_activity_name");
                    boolean backStateActivity = this.getIntent().getBooleanExtra("start_activity_state", false);
                    String songIdString = this.getIntent().getStringExtra("INTENT_KEY_DATA");

                    Intent intent = new Intent(this, AccountMailOrIDLoginActivity.class);
                    if (activityName != null) {
                        intent.putExtra("dst_activity_name", activityName);
                    } else {
                        intent.putExtra("dst_activity_name", this.getClass().getName());
                    }
                    intent.putExtra("start_activity_state", backStateActivity);
                    intent.putExtra("INTENT_KEY_DATA", songIdString);
                    int requestCode = this.getIntent().getIntExtra("requestCode", -1);
                    intent.putExtra("requestCode", requestCode);
                    if (requestCode != -1) {
                        this.startActivityForResult(intent, requestCode);
                    } else {
                        this.startActivity(intent);
                    }
                }
                break;
            case R.id.weiXinBtn: //微信登录
                // The three platform buttons run only after checkAgreementChecked passes; the
                // agreement links below open without that check.
                if (checkAgreementChecked()) {
                    this.startWeChatLogin();
                }
                break;

            case R.id.qqBtn://QQ登录
                if (checkAgreementChecked()) {
                    this.startQqLogin();
                }
                break;

            case R.id.fbBtn:// FB登录
                if (checkAgreementChecked()) {
                    this.startFacebookLogin();
                }
                break;

            case R.id.kuro_agreement_tv:
            case R.id.kuro_agreement_txt: {
                // Opens the user agreement URL in the in-app browser with UI type 4 and agreement
                // type 1.
                Intent webIntent = new Intent(LoginShowDialogActivity.this, WebViewOfBrowseActivity.class);
                webIntent.putExtra("key_url", UrlConfig.resolveUrl(ApiEndpoint.USER_AGREEMENT));
                webIntent.putExtra("key_ui_type", 4);
                webIntent.putExtra("USERAGREEMENT_TYPE", 1);
                LoginShowDialogActivity.this.startActivity(webIntent);
                break;
            }
            case R.id.loginexitBtn://退出对话框
                AppLog.logKlog("LoginShowDialogActivity clicked exitBtn:" + TimeUtils.now());
                // Closes the dialog without setting a result.
                this.finish();
                break;
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化界面
        // 将activity的背景设置为透明的
        LayoutInflater li = LayoutInflater.from(this);
        // Inflated with no parent and given a transparent background, so only the dialog content
        // is drawn.
        View layout = li.inflate(R.layout.login_dialog_layout_2, null);
        layout.setBackgroundColor(0x00000000);
        this.setContentView(layout);

        // Must run before the weChatLoginBack checks below, which read the fields it fills.
        readIntentExtras();
        // 登录的时候，以屏蔽滑动关闭
        this.setSwipeEnabled(false);

        // 设置对话框以外无效
        this.setFinishOnTouchOutside(false);

        // When the activity reopens after WeChat, the opening animation is suppressed.
        if (weChatLoginBack) {
            // 微信登录返回时禁用进入动画
            this.overridePendingTransition(0, 0);
        }
        // 注册 notify处理用户协议修改
        NotifyManager.getInstance().addListener(this, "changeUserAgreement:", "refreshAgreement");
        // Views are set up before any WeChat login starts, because the login flow's dialogs and
        // checks use this activity's views.
        this.initViews();


        // 从微信返回
        if (weChatLoginBack && weChatCode != null && weChatCode.trim().length() > 0) {
            // The code exchange starts only when both the code and the app id are non-blank.
            if (weChatAppId != null && weChatAppId.trim().length() > 0) {
                this.loginWithWeChatCode(weChatAppId, weChatCode);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the "refreshAgreement" listener that onCreate registered.
        NotifyManager.getInstance().removeKey("refreshAgreement");
        AppLog.logKlog("LoginShowDialogActivity onDestroy:" + TimeUtils.now());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
