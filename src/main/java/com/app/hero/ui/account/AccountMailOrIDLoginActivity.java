/*
 * Drives the ID-or-email login screen. After the input checks pass, a background task sends the
 * credentials to the account API, and the parsed reply code becomes a Message that
 * handleLoginMessage routes on the main thread. A successful reply stores the account name, and a
 * plain thread then fetches the user profile, runs post-login syncs and posts FLAG_SIX or
 * FLAG_SEVEN to the main-looper handler. FLAG_SIX compares the stored user protocol version with
 * the latest one and either opens the agreement page or saves credentials and closes through
 * finishLogin. userId, userInfo and errorMessage are written on worker threads and read later on
 * the main thread.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.market.GiftActivity;
import com.app.hero.ui.page.live.LiveActivity;

import app.ui.adapter2.FilterableTextAdapter;

import app.cache.UserInfoStore;

import app.ui.dialog.DialogResultListener;

import java.util.ArrayList;
import java.util.Objects;

import app.gift2.RoomDetail;

import api.ChatMessageSync;
import api.GroupManager;
import api.AccountApi;

import app.chat.ChatManager;

import app.util2.ToastDialogHelper;
import app.util2.PrefsHelper;
import app.util2.AppUtils;
import app.util2.AppLog;
import app.util2.DataCacheUtil;

import app.live2.LiveRoomManager;

import app.message2.MessageManager;

import app.ui.dialog.IosAlertDialog;

import app.emoji.bean.AccountInfo;
import app.emoji.bean.AccountInfo2;

import app.download2.AccountDbManager;

import app.live.model.AccountBindInfo;

import app.task.WeakAsyncTask;

import app.error.NetworkException;

import keyboard.KeyboardUtil;

public class AccountMailOrIDLoginActivity extends SwipeBackActivity implements View.OnClickListener, FilterableTextAdapter.FilterListener {

    private AutoCompleteTextView accountEt;
    private AutoCompleteTextView passwordEt;
    private ImageView clearAccountBtn, clearPasswordBtn;
    /**
     * Set by requestLogin on the login worker from the second reply field, then read by the
     * profile thread and by the protocol check in FLAG_SIX.
     */
    private String userId = null;
    /**
     * Written by the profile thread in loadUserInfoAsync before it posts FLAG_SIX, so it is set by
     * the time FLAG_SIX is handled.
     */
    private AccountInfo2 userInfo = null;
    private AccountApi loginApi = null;
    /**
     * Filled by requestLogin for reply codes 1 and 2 and for a short success reply. It is shown by
     * the FLAG_FOUR toast and the FLAG_ONE dialog, and a value from an earlier attempt stays until
     * it is overwritten.
     */
    private String errorMessage = null;
    private FilterableTextAdapter<String> accountAdapter = null;
    private ArrayList<String> suggestionList = null;
    /**
     * Message what codes passed from worker threads to the main thread. FLAG_THREE to FLAG_FIVE
     * come from buildLoginMessage, FLAG_SIX and FLAG_SEVEN come from loadUserInfoAsync, and
     * FLAG_ONE and FLAG_SEVEN also choose the text in showLoginError.
     */
    private final int FLAG_ONE = 2;
    private final int FLAG_TWO = 4;
    private final int FLAG_THREE = 5;
    private final int FLAG_FOUR = 6;
    private final int FLAG_FIVE = 7;
    private final int FLAG_SIX = 8;
    private final int FLAG_SEVEN = 9;
    /**
     * Kept in a field so that the dialog's own listener can dismiss it.
     */
    private IosAlertDialog loadingDialog4 = null;

    /**
     * Both checks trim the text, so whitespace-only input is rejected, but the untrimmed text is
     * what gets sent.
     */
    private boolean validateInput() {
        if (accountEt.getText().toString().trim().length() <= 0) {
            ToastDialogHelper.showWarningToast("请输入账号");
            return false;
        }
        if (passwordEt.getText().toString().trim().length() <= 0) {
            ToastDialogHelper.showWarningToast(getResources().getString(R.string.please_enter_password));
            return false;
        }
        return true;
    }

    /**
     * Runs on the task's worker thread. A code of 0 from requestLogin gives FLAG_THREE, and any
     * other code gives FLAG_FOUR with the code in arg1. Any exception, including NetworkException
     * or a parse failure on the reply, gives FLAG_FIVE.
     */
    private Message buildLoginMessage(String username, String password) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            int k = requestLogin(username, password);
            if (k == 0) {
                msg.what = AccountMailOrIDLoginActivity.this.FLAG_THREE;
            } else {
                msg.what = AccountMailOrIDLoginActivity.this.FLAG_FOUR;
                msg.arg1 = k;
            }
        } catch (Exception e) {
            msg.what = AccountMailOrIDLoginActivity.this.FLAG_FIVE;
        }
        return msg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code is ignored and this screen stays open.
        if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
            return;
        }
        AppLog.logKlog("AccountMailOrIDLoginActivity     requestCode  " + requestCode + "  requestCode   " + resultCode);
        // 100 is the request code used when launching AgreementModifyActivity, and its agree or
        // refuse result is passed straight on as this screen's result.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                //同意
                finishLogin(RESULT_OK);
            } else if (resultCode == RESULT_CANCELED) {
                //拒绝
                finishLogin(RESULT_CANCELED);
            }
        } else if (requestCode == 101) {
            // Request 101 is handled the same way as 100.
            if (resultCode == RESULT_OK) {
                finishLogin(RESULT_OK);
            } else if (resultCode == RESULT_CANCELED) {
                finishLogin(RESULT_CANCELED);
            }
        }
    }

    /**
     * Closes the screen according to how it was started. A caller that asked for a callback
     * (start_activity_state) gets resultcode with an empty Intent. Otherwise a named
     * dst_activity_name is started, GiftActivity through its open helper with INTENT_KEY_DATA and
     * any other class by reflection. With neither extra the screen just finishes, and each branch
     * ends in finish().
     */
    private void finishLogin(int resultcode) {
        int requestCode = getIntent().getIntExtra("requestCode", -1);
        String targetActivity = getIntent().getStringExtra("dst_activity_name");
        boolean callbackState = getIntent().getBooleanExtra("start_activity_state", false);
        // Without a requestCode extra, any LoginShowDialogActivity on the stack is closed as well.
        if (requestCode == -1) {
            ActivityStackManager.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
        }
        AppLog.logKlog("AccountMailOrIDLoginActivity   did    finishLogin     需要回调    " + callbackState + "    活动名称     " + targetActivity + "      结果状态     " + resultcode +"    requestCode    " + requestCode);
        if (callbackState) {

            Intent data = new Intent();
            setResult(resultcode, data);

            // For request 200, the close animation is suppressed unless the target is
            // LoginShowDialogActivity, in which case a success toast is shown instead.
            if (requestCode == 200) {
                if (!Objects.equals(targetActivity, LoginShowDialogActivity.class.getName())) {
                    noAnimation = true;
                } else {
                    ToastDialogHelper.showSuccessToast("登录成功");
                }

            }

            finish();

        } else if (targetActivity != null && targetActivity.trim().length() > 0) {

            try {
                if (targetActivity.equals(GiftActivity.class.getName())) {
                    String hostUserIdParam = getIntent().getStringExtra("INTENT_KEY_DATA");
                    GiftActivity.open(this, hostUserIdParam, null);
                } else {
                    Intent intent = new Intent(this, Class.forName(targetActivity));
                    startActivity(intent);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            finish();
        } else {
            finish();
        }

    }

    /**
     * Fetches the current user's push setting from the server and stores it as the notification
     * settings. It is a network call and is reached only from saveLoginData on the profile thread.
     */
    private void uploadDeviceInfo() {
        AppUtils.saveNotificationSettings(new ChatMessageSync().getUserPushSetting(AccountDbManager.getInstance().getCurrentUserId()));
    }

    /**
     * Runs on the profile thread once userInfo has loaded: push registration for userId,
     * notification settings, chat reload for userId and an unread count refresh.
     */
    private void saveLoginData() {
        AppUtils.uploadPushInfo(userId);
        uploadDeviceInfo();
        ChatManager chatManager = ChatManager.getInstance();
        chatManager.reloadChats(userId);
        MessageManager.getInstance().fetchNewMsgCount();
    }

    /**
     * Main-thread router for every login message. It is reached from dispatchLoginResult for the
     * API reply and from handler for the profile result.
     */
    private void handleLoginMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case FLAG_TWO: {
                String info = (String) msg.obj;
                ToastDialogHelper.showFailToast((info != null && info.trim()
                        .length() != 0) ? info : "登录信息获取失败");
                break;
            }
            case FLAG_THREE: {
                // Remembers the typed account so that onTextFiltered keeps the password when the
                // same account is typed again, and adds it to the stored login names used for
                // suggestions.
                PrefsHelper.putStringPref("TALENT_ACCOUNT",
                        accountEt.getText().toString());
                AccountDbManager.getInstance().saveLoginName(
                        accountEt.getText().toString());

                // The login is not finished yet, and the screen stays until FLAG_SIX or FLAG_SEVEN
                // arrives.
                loadUserInfoAsync(); // 加载人才信息
                break;
            }
            case FLAG_FOUR: {
                if (errorMessage != null && errorMessage.length() > 0) {
                    ToastDialogHelper.showFailToast(errorMessage);
                } else {
                    ToastDialogHelper.showFailToast("很遗憾登录失败！");
                }
                break;
            }
            case FLAG_FIVE: {
                // Reached on NetworkException or any other failure while logging in.
                showErrorDialog(AppUtils.getStringRes(R.string.net_error));
                break;
            }
            case FLAG_SIX: {

                // The stored version defaults to 0 when none was saved, for example when the fifth
                // field of the login reply was blank.
                int protocolVersion = AccountDbManager.getInstance().getProtocolVersion(userId, 0);
                boolean remoteFlagState = PrefsHelper.isRemoteFlagSet();
                int latestUserProtocolVersion = PrefsHelper.getIntPref("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
                //检查最新的版本

                if (userId != null && userId.trim().length() > 0 && remoteFlagState) {

                    // Reached only with a non-empty userId and the remote flag set; otherwise
                    // FLAG_SIX does nothing and the screen stays open. On a first login (stored 0)
                    // with a known latest version, the protocol is checked asynchronously and this
                    // branch does not close the screen.
                    if (protocolVersion == 0 && latestUserProtocolVersion > 0) {
                        //第一次登录,查询本地协议的版本
                        AccountDbManager.getInstance().checkProtocolAsync(userId, latestUserProtocolVersion, true);
                    } else {
                        // Example: stored 3 and latest 5 opens the agreement page with request
                        // 100, unless that page is already on top. Stored 5 and latest 5 completes
                        // the login.
                        if (latestUserProtocolVersion > protocolVersion) {
                            //跳转到协议一致提示页面
                            if (ActivityStackManager.getInstance().getTopActivity().getClass() != AgreementModifyActivity.class) {
                                AgreementModifyActivity.launch(this, userId, latestUserProtocolVersion, 0, 100);
                            }

                        } else {
                            String account = accountEt.getText().toString();
                            String accountType = "0|ID";
                            if (account.contains("@")) {
                                accountType = "0|Email";
                            }
                            // Credentials and profile are persisted before the screen closes, and
                            // the live-room reset is posted 50 ms later on the main thread.
                            saveLoginState(userInfo, account, passwordEt.getText().toString(), accountType);
                            finishLogin(RESULT_OK);
                            HeroApplication.postDelayedToMainThread(AccountMailOrIDLoginActivity::resetLiveActivities, 50);
                        }
                    }

                }

                break;

            }

            case FLAG_SEVEN: {
                showLoginError(FLAG_SEVEN);
                break;
            }
        }
    }


    /**
     * The back button in the title bar closes the screen without calling setResult.
     */
    private void initTitleBar() {
        TextView titleTV = findViewById(R.id.titleTV);
        titleTV.setText("ID/邮箱登录");
        final View leftBtn = this.findViewById(R.id.topLeftLayout);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountMailOrIDLoginActivity.this.finish();
            }
        });
    }

    private void initViews() {
        initTitleBar();

        accountEt = findViewById(R.id.account_et);
        accountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each clear button is visible only while its field has text, and INVISIBLE keeps
                // its layout space.
                if (s != null && s.length() > 0) {
                    clearAccountBtn.setVisibility(View.VISIBLE);
                } else {
                    clearAccountBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        passwordEt = findViewById(R.id.pwd_et_x);
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s != null && s.length() > 0) {
                    clearPasswordBtn.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearAccountBtn = findViewById(R.id.clear_layout);
        clearPasswordBtn = findViewById(R.id.clear_layout1);
        clearAccountBtn.setOnClickListener(this);
        clearPasswordBtn.setOnClickListener(this);
        // The adapter's filter calls onTextFiltered, which fills the suggestion list from stored
        // login names.
        accountAdapter = new FilterableTextAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        suggestionList = new ArrayList<>();
        accountAdapter.setItems(suggestionList);
        accountEt.setAdapter(accountAdapter);
        accountAdapter.setListener(this);
        // The dropdown is the screen width minus a fixed margin, has a scaled height and is
        // shifted left by a fixed offset.
        accountEt.setDropDownWidth(ScreenAdapter.screenWidth - AppUtils.getDimensionPixels(R.dimen.dimens_size_30));
        accountEt.setDropDownHeight(ScreenAdapter.scaleIntToPx(200));
        accountEt.setDropDownHorizontalOffset(-AppUtils.getDimensionPixels(R.dimen.dimens_size_108));
        accountEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggested account moves focus to the password field.
                if (passwordEt != null) {
                    passwordEt.requestFocus();
                }
            }


        });

        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.find_pwd_or_acc_tv).setOnClickListener(this);
    }

    /**
     * Posted 50 ms after a completed login. If a live screen is on the stack, it zeroes the
     * current room's freeCount, finishes the stack back through the live screens and leaves the
     * room.
     */
    private static void resetLiveActivities() {
        if (ActivityStackManager.getInstance().hasLiveActivity()) {
            //清除以前的房间信息
            RoomDetail roomDetail = LiveRoomManager.getInstance().getCurrentRoomDetail();
            if (roomDetail != null) {
                roomDetail.freeCount = 0;
                LiveRoomManager.getInstance().setRoomInfo(roomDetail);
            }
            ActivityStackManager.getInstance().finishActivitiesUntil(LiveActivity.class, false);
            ActivityStackManager.getInstance().finishActivitiesUntil(LiveMainActivity.class, false);
            LiveRoomManager.getInstance().leaveKRoom();
        }
    }

    /**
     * Bound to the main looper so that the profile thread can post results. Messages that arrive
     * once the screen is finishing or destroyed are dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (isFinishing() || destroyed) {
                return;
            }
            handleLoginMessage(msg);
        }
    };

    /**
     * type chooses the text: FLAG_ONE adds errorMessage to the failure text when present,
     * FLAG_SEVEN reports the profile failure, and any other value shows the plain failure text.
     */
    private void showLoginError(int type) {
        loadingDialog4 = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int resultCode) {
                // Only result 1 dismisses the dialog.
                if (resultCode == 1) {
                    loadingDialog4.dismiss();
                }
            }
        });
        loadingDialog4.setTitle(getResources().getString(R.string.dia_warm_prompt));

        switch (type) {
            case FLAG_ONE: {
                if (errorMessage != null && errorMessage.length() > 0) {
                    loadingDialog4.setMessage(AppUtils.getStringRes(R.string.login_fail) + "," + errorMessage + "!");
                } else {
                    loadingDialog4.setMessage(AppUtils.getStringRes(R.string.login_fail) + "!");
                }
                break;
            }
            case FLAG_SEVEN: {
                loadingDialog4.setMessage(AppUtils.getStringRes(R.string.get_person_fail));
                break;
            }
            default: {
                loadingDialog4.setMessage(AppUtils.getStringRes(R.string.login_fail) + "!");
                break;
            }
        }
        loadingDialog4.show();
    }

    /**
     * Done callback of the login task, given the activity and the worker's message. It hides the
     * loading dialog and routes the message, unless the screen is finishing or destroyed.
     */
    private static void dispatchLoginResult(AccountMailOrIDLoginActivity context, Message msg) {
        if (!context.isFinishing()) {
            if (!context.destroyed) {
                context.dismissLoadingDialog();
                context.handleLoginMessage(msg);
            }
        }
    }

    /**
     * Validates, hides the keyboard and then runs the task. The pre-execute step shows a loading
     * dialog whose callback cancels this same task, the worker builds the message, and the done
     * callback dispatches it.
     */
    private void attemptLogin() {

        if (!validateInput()) {
            return;
        }
        KeyboardUtil.hideKeyboard(accountEt, this);
        KeyboardUtil.hideKeyboard(passwordEt, this);
        WeakAsyncTask.AsyncBuilder<AccountMailOrIDLoginActivity, Message> builder = WeakAsyncTask.factory.create(this);
        builder.setPreExecute(context -> runTaskOnActivity(builder, context))
                .setAsyncExec(this::buildTaskMessage)
                .setDoneCallback(AccountMailOrIDLoginActivity::dispatchLoginResult)
                .start();

    }

    /**
     * Runs on the worker and reads the field text as it is at that moment.
     */
    private Message buildTaskMessage(AccountMailOrIDLoginActivity context) {
        return context.buildLoginMessage(accountEt.getText().toString(), passwordEt.getText().toString());
    }

    /**
     * The lambda given to showLoadingDialog cancels the login task when it is invoked.
     */
    private static void runTaskOnActivity(WeakAsyncTask.AsyncBuilder task, AccountMailOrIDLoginActivity context) {
        context.showLoadingDialog(() -> runTask(task));
    }

    private static void runTask(WeakAsyncTask.AsyncBuilder task) {
        task.cancel();
    }


    /**
     * data[0] is split on '|' and a numeric first field becomes the return value. Example:
     * '0|123|a|b|7' returns 0, sets userId to 123 and saves protocol version 7. '1|bad' returns 1
     * with errorMessage 'bad', and '2|x' returns 2 with x wrapped in the server text. A null
     * reply, empty text or non-numeric code returns 1.
     */
    private int requestLogin(String username, String password)
            throws NetworkException {

        if (loginApi == null) {
            loginApi = new AccountApi();
        }

        Object[] data = loginApi.talentLogin(username, password, "1", 2);
        if (data == null) {
            return 1;
        }
        int k = 1;
        if (data != null && data.length > 0) {
            String v = (String) data[0];
            if (v != null && v.length() > 0) {

                String[] a = v.split("\\|");
                if (a != null && a.length > 0 && a[0] != null
                        && a[0].length() > 0) {
                    if (AppUtils.isNumeric(a[0])) {
                        k = Integer.parseInt(a[0]);
                    }
                    if ("0".equals(a[0])) {
                        if (a.length >= 5) {
                            userId = a[1];
                            String strProtocolVersion = a[4];
                            if (strProtocolVersion != null && strProtocolVersion.trim().length() > 0) {
                                // parseInt throws on a non-numeric version, which
                                // buildLoginMessage turns into FLAG_FIVE.
                                AccountDbManager.getInstance().saveProtocolVersion(userId, Integer.parseInt(strProtocolVersion), 0);
                            }
                        } else {
                            // A success code with fewer than five fields still returns 0, but
                            // stores field 1 as errorMessage and leaves userId unchanged.
                            errorMessage = a[1];
                        }
                    } else if ("1".equals(a[0])) {
                        errorMessage = a[1];
                    } else if ("2".equals(a[0])) {
                        errorMessage = AppUtils
                                .getStringRes(R.string.server_info)
                                + a[1]
                                + AppUtils
                                .getStringRes(R.string.waiting_again);
                    }

                } else {
                    k = 1;
                }
            } else {
                k = 1;
            }
            /** 处理我的群列表 */
            if (data.length >= 2) {
                // 保存我的群列表到本地; 默认显示本地数据
                GroupManager.getInstance().saveLocalGroups((ArrayList) data[1]);
            }
        }
        // The return value comes only from the first reply field, and the group list in data[1]
        // has already been saved locally whatever the code.
        return k;
    }

    /**
     * Called on FLAG_THREE. A plain thread fetches the profile for userId, runs the post-login
     * syncs and then posts FLAG_SIX, or FLAG_SEVEN when no profile is returned. Only the handler
     * post reaches the UI.
     */
    private void loadUserInfoAsync() {

        if (loginApi == null) {
            loginApi = new AccountApi();
        }
        new Thread() {
            @Override
            public void run() {
                userInfo = loginApi.getUserInfo(userId);
                if (userInfo != null) {
                    saveLoginData();
                    handler.sendEmptyMessage(FLAG_SIX);
                } else {
                    handler.sendEmptyMessage(FLAG_SEVEN);
                }
            }
        }.start();
    }


    /**
     * Clears the default cache file first. With a profile, it stores the profile, stores account,
     * password, type and kgId as JSON under the user id, and keeps credentials in UserInfoStore
     * only when both are non-blank. A null profile leaves only the cache deletion.
     */
    private void saveLoginState(AccountInfo2 info, String account, String password, String accountType) {
        DataCacheUtil.INSTANCE.deleteDefaultFile();
        if (info != null) {
            AccountDbManager.getInstance().saveUserInfo(info);
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.account = account;
            accountInfo.password = password;
            accountInfo.accountType = accountType;
            accountInfo.kgId = info.kgId;
            String json = accountInfo.toJson();
            AccountDbManager.getInstance().saveConnection(info.userId, json);
            if (account != null && account.trim().length() > 0 && password != null && password.trim().length() > 0) {
                //本地有用户名密码才进行存储
                UserInfoStore store = new UserInfoStore();
                store.save(new AccountBindInfo(info.userId, account, password));
            }
        }
    }

    /**
     * A blank message falls back to the generic failure text, and nothing is shown once the screen
     * is finishing or destroyed.
     */
    private void showErrorDialog(String message) {
        if (destroyed || isFinishing()) {
            return;
        }
        IosAlertDialog messageDlg = new IosAlertDialog(this, null);
        messageDlg.setTitle(getResources().getString(R.string.dia_warm_prompt));
        if (message != null && message.trim().length() > 0) {
            messageDlg.setMessage(message);
        } else {
            messageDlg.setMessage(AppUtils.getStringRes(R.string.login_fail));
        }
        messageDlg.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn: {
                attemptLogin();
                break;
            }
            case R.id.find_pwd_or_acc_tv: {
                Intent intent = new Intent(this, FindPasswordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.clear_layout: {
                // Clearing the field also hides its clear button through the text watcher.
                accountEt.setText("");
                KeyboardUtil.clearFocus(accountEt);
                break;
            }
            case R.id.clear_layout1: {
                passwordEt.setText("");
                KeyboardUtil.clearFocus(passwordEt);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailbox_login_activity_layout);
        this.initViews();
    }

    /**
     * Adapter filter callback. The old suggestions are cleared, and for non-blank text the
     * password is wiped unless the text matches the remembered account. Example: with 'abc'
     * remembered, typing 'abc' keeps the password and 'abd' clears it.
     */
    @Override
    public void onTextFiltered(CharSequence text) {
        if (suggestionList != null) {
            suggestionList.clear();
        }
        if (text != null && text.toString().trim().length() > 0) {
            String account = PrefsHelper.getStringPref("TALENT_ACCOUNT", "");
            if (account == null || !(text.toString().trim().equals(account.trim()))) {
                passwordEt.setText("");
            }
            // The search result replaces the list. The adapter is updated only when the result is
            // non-empty, and a null result is handled by the null check at the top of the next
            // call.
            suggestionList = AccountDbManager.getInstance().searchLoginNames(text.toString());

            if (suggestionList != null && suggestionList.size() > 0) {
                accountAdapter.setItems(suggestionList);
                accountAdapter.notifyDataSetChanged();
            }
        }

    }
}
