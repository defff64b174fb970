/*
 * Runs a phone-number login screen: the user enters a number with an area code and either a
 * password or an SMS verification code, and the activity sends these to the account service off
 * the main thread. Each background step packs its outcome into a Message whose what value matches
 * one of the MSG_ constants, and handleResultMessage routes it on the main thread. A
 * password-login success leads to a profile fetch and a protocol-version check. A reply code of -1
 * retries the same input as an SMS registration login, and an account the server reports with full
 * profile fields is sent to profile entry. Fields such as userId, errorMsg, userInfo and
 * loginService are written by background work and read later by the UI, so the order of send,
 * parse and handle matters. When login completes, the activity either returns a result or opens
 * the destination named in its launch intent.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import app.cache.UserInfoStore;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.RecordDialog;
import app.live.model.AccountBindInfo;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.gift2.RoomDetail;
import app.live2.LiveRoomManager;
import app.download2.AccountDbManager;
import app.emoji.bean.AccountInfo;
import app.emoji.bean.AccountInfo2;
import app.chat.ChatManager;
import api.AccountApi;
import api.PhoneAccountApi;
import api.ChatMessageSync;
import api.GroupManager;
import app.message2.MessageManager;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.TickListener;
import app.util2.TickTimer;
import app.util2.ToastDialogHelper;
import keyboard.KeyboardUtil;
import widget.ConfirmDialog;
import app.task.WeakAsyncTask;
import app.async.function.Consumer;
import app.error.NetworkException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class TePhoneNewLoginActivity extends SwipeBackActivity implements View.OnClickListener, TickListener {
    /**
     * Result codes carried in Message.what. createPasswordLoginMessage, createSmsLoginMessage and
     * requestSmsCode set the same values as bare literals (5, 6, 7, 10, 11, 12, 13), so changing a
     * constant here without changing those literals breaks routing in handleResultMessage.
     * MSG_LOGIN_FAIL_WITH_REASON is never a message code; it only selects the message text in
     * showLoginFailDialog.
     */
    private final int MSG_LOGIN_FAIL_WITH_REASON = 2;
    private final int MSG_LOGIN_SUCC = 5;
    private final int MSG_LOGIN_FAIL = 6;
    private final int MSG_LOGIN_EXCEPTION = 7;
    private final int MSG_GET_USER_INFO_SUCC = 8;
    private final int MSG_GET_USER_INFO_FAIL = 9;
    private final int MSG_ADD_USER_INFO = 10;
    private final int MSG_SMS_LOGIN_FAIL = 11;
    private final int MSG_SEND_CODE_SUCC = 12;
    private final int MSG_SEND_CODE_FAIL = 13;
    private TextView countryNameView = null;
    private EditText phoneEdit = null;
    private EditText verifyCodeEdit = null;
    /**
     * True means password mode and false means SMS-code mode; doPasswordLogin turns it into the
     * "1|" or "3|" prefix of the login type, and the change_login_mode button flips it.
     */
    private boolean usePwdLogin = true;
    private TextView getCodeButton = null;
    private TextView changeModeButton = null;
    /**
     * Created lazily by sendSmsCode, started only when the server accepts a code request, and
     * cancelled in onDestroy.
     */
    private TickTimer countDownTimer = null;
    private PhoneAccountApi loginApi = new PhoneAccountApi();
    /**
     * Filled from field 1 of a successful password-login reply; fetchUserInfo, onLoginSuccess and
     * the protocol check all read it afterwards.
     */
    private String userId = null;
    /**
     * Created lazily by whichever of doPasswordLogin, createSmsLoginMessage or fetchUserInfo runs
     * first, then reused by both the background tasks and the profile thread.
     */
    private AccountApi loginService = null;
    private AccountInfo2 userInfo = null;
    /**
     * Cleared at the start of each password login and set from server reply text;
     * showLoginFailDialog and the SMS-failure toast read it later on the UI thread.
     */
    private String errorMsg = null;
    private IosAlertDialog loadingDialog5 = null;
    private ImageView clearImage = null;
    private boolean phoneChanged = false;
    /**
     * Dialing prefix without the plus sign. It is replaced by launch extras or the country picker,
     * and getAreaCode puts the default back if it ever becomes empty.
     */
    private String areaCode = "86";
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is visible only while the number field has text.
            if (s != null && s.length() > 0) {
                clearImage.setVisibility(View.VISIBLE);
            } else {
                clearImage.setVisibility(View.GONE);
            }

            // The get-code button is wired and coloured only from 7 characters on. For example,
            // "139123" (6 chars) leaves it grey with no listener, so taps never reach onClick;
            // typing a seventh digit attaches this activity as its listener.
            if (s != null && s.length() >= 7) {
                getCodeButton.setOnClickListener(TePhoneNewLoginActivity.this);
                getCodeButton.setTextColor(0xffdd334f);
            } else {
                getCodeButton.setOnClickListener(null);
                getCodeButton.setTextColor(0xffa6a6a6);
            }

            phoneChanged = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private RecordDialog smsConfirmDialog = null;
    private RecordDialog.RecordDialogListener smsConfirmListener = null;
    /**
     * Runs on the main looper so the profile-fetch thread can hand results to the UI. Messages
     * that arrive after the activity is finishing or the inherited destroyed flag is set are
     * dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!destroyed && !isFinishing()) {
                handleResultMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_phone_login_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTicked or onFinished calls from touching the button after the
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.titleTV);
        title.setText("手机登录");
        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(this::onBackClick);
    }

    private void initViews() {
        initTitleBar();
        countryNameView = (TextView) findViewById(R.id.selCountryTxt);
        phoneEdit = (EditText) findViewById(R.id.phone_et);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_et);
        getCodeButton = (TextView) findViewById(R.id.get_verify_code_btn);
        changeModeButton = (TextView) findViewById(R.id.change_login_mode);
        changeModeButton.setOnClickListener(this);
        clearImage = (ImageView) findViewById(R.id.clear_iv);
        phoneEdit.addTextChangedListener(phoneWatcher);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.clear_iv).setOnClickListener(this);
        findViewById(R.id.phone_area_code).setOnClickListener(this);
        countryNameView.setOnClickListener(this);
        // The number and area are prefilled only when all three extras are present; the log line
        // runs either way, printing null for missing values.
        if (getIntent() != null) {
            String phoneNum = getIntent().getStringExtra("phone");
            String areaCodeNum = getIntent().getStringExtra("areaCode");
            String areaTxt = getIntent().getStringExtra("area");
            if (phoneNum != null && areaCodeNum != null && areaTxt != null) {
                countryNameView.setText(areaTxt);
                // Setting the text fires phoneWatcher, so a prefilled number of 7 or more
                // characters already enables the get-code button.
                phoneEdit.setText(phoneNum);
                TextView areaCodeTv = (TextView) findViewById(R.id.areaCodeTv);
                areaCode = areaCodeNum;
                areaCodeTv.setText("+" + areaCode);
            }

            AppLog.logKlog("change account--->>> phone:" + phoneNum + ",areaCode:" + areaCodeNum + ",area:" + areaTxt);
        }

        String phoneTxt = null;
        if (phoneEdit.getText() != null) {
            phoneTxt = phoneEdit.getText().toString();
        }

        // With an empty field the watcher has not run, so the button is disabled here explicitly.
        if (phoneTxt == null || phoneTxt.length() == 0) {
            getCodeButton.setOnClickListener(null);
            getCodeButton.setTextColor(0xffa6a6a6);
        }
    }

    /**
     * Done callback for the password-login task. It receives the activity from WeakAsyncTask and
     * skips all work once the activity is finishing or destroyed; otherwise it hides the loading
     * dialog before routing, so the dialog never outlives the request. dispatchSafeMessage and
     * dispatchSmsMessage behave the same for the SMS-login and send-code tasks.
     */
    private static void dispatchLoginMessage(TePhoneNewLoginActivity activityRef, Message msg) {
        if (activityRef.isFinishing()) {
            return;
        } else if (activityRef.destroyed) {
            return;
        } else {
            activityRef.dismissLoadingDialog();
            activityRef.handleResultMessage(msg);
        }
    }

    private static void dispatchSafeMessage(TePhoneNewLoginActivity activityRef, Message msg) {
        if (activityRef.isFinishing()) {
            return;
        } else if (activityRef.destroyed) {
            return;
        } else {
            activityRef.dismissLoadingDialog();
            activityRef.handleResultMessage(msg);
        }
    }

    private static void dispatchSmsMessage(TePhoneNewLoginActivity activityRef, Message msg) {
        if (activityRef.isFinishing()) {
            return;
        } else if (activityRef.destroyed) {
            return;
        } else {
            activityRef.dismissLoadingDialog();
            activityRef.handleResultMessage(msg);
        }
    }

    @Override
    public void onFinished() {
        getCodeButton.setClickable(true);
        getCodeButton.setText("重新获取");
    }

    @Override
    public void onTicked(long millisUntilFinished) {
        getCodeButton.setClickable(false);
        getCodeButton.setText(millisUntilFinished / 1000L + "秒重发");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the agreement screen opened from handleResultMessage. A result of -1
        // (RESULT_OK) or 0 (RESULT_CANCELED) closes this screen with the same code, and other
        // result codes are ignored.
        if (requestCode == 100) {
            if (resultCode == -1) {
                finishWithResult(-1);
            } else if (resultCode == 0) {
                finishWithResult(0);
            }
        } else if (requestCode == 101) {
            if (resultCode == -1) {
                finishWithResult(-1);
            } else if (resultCode == 0) {
                finishWithResult(0);
            }
        } else if (requestCode == 111 && resultCode == 111) {
            String name = data.getStringExtra("countryName");
            String codeNum = data.getStringExtra("countryNameAndAreaNumber");
            TextView areaCodeTv = (TextView) findViewById(R.id.areaCodeTv);
            if (areaCodeTv != null && codeNum != null) {
                areaCode = codeNum;
                areaCodeTv.setText("+" + areaCode);
            }

            if (name != null && countryNameView != null) {
                countryNameView.setText(name);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.phone_area_code:
            case R.id.selCountryTxt:
                // The country picker opens only when AppUtils.showCountryList is non-zero;
                // otherwise the default area code stays.
                if (AppUtils.showCountryList != 0) {
                    Intent intent = new Intent(TePhoneNewLoginActivity.this, CountryListActivity.class);
                    startActivityForResult(intent, 111);
                }
                break;
            case R.id.clear_iv:
                // Clearing the field fires phoneWatcher, which hides this icon and disables the
                // get-code button again.
                phoneEdit.setText("");
                KeyboardUtil.showKeyboard(phoneEdit);
                break;
            case R.id.login_btn:
                // An empty number or code field shows a warning toast and stops here before any
                // network work.
                if (!checkInputValid()) {
                    return;
                }

                startLogin();
                break;
            case R.id.get_verify_code_btn:
                // The code is sent only after the two-step confirmation in showSmsConfirmDialog.
                showSmsConfirmDialog();
                break;
            case R.id.change_login_mode:
                AppLog.logKlog("Btn text    " + changeModeButton.getText().toString());
                if (changeModeButton == null || getCodeButton == null || verifyCodeEdit == null) {
                    break;
                }

                // The current mode is read from the button's label rather than from usePwdLogin: a
                // label containing "短信" switches to SMS-code mode, and any other label switches
                // back to password mode. The code field is emptied in both directions, so a
                // password is never reused as a code.
                if (changeModeButton.getText().toString().contains("短信")) {
                    changeModeButton.setText(AppUtils.getStringRes(R.string.login_with_pwd));
                    usePwdLogin = false;
                    getCodeButton.setVisibility(View.VISIBLE);
                    verifyCodeEdit.setHint(AppUtils.getStringRes(R.string.phone_check_code));
                    verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    verifyCodeEdit.setText("");
                } else {
                    changeModeButton.setText(AppUtils.getStringRes(R.string.login_by_phone));
                    usePwdLogin = true;
                    getCodeButton.setVisibility(View.GONE);
                    verifyCodeEdit.setHint(AppUtils.getStringRes(R.string.pwd_check_code));
                    verifyCodeEdit.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    verifyCodeEdit.setText("");
                }
                break;
            case R.id.kuro_agreement_tv:
                // Opens the user agreement page in the in-app browser with UI type 4 and agreement
                // type 1.
                Intent intent2 = new Intent(TePhoneNewLoginActivity.this, WebViewOfBrowseActivity.class);
                intent2.putExtra("key_url", UrlConfig.resolveUrl(ApiEndpoint.USER_AGREEMENT));
                intent2.putExtra("key_ui_type", 4);
                intent2.putExtra("USERAGREEMENT_TYPE", 1);
                startActivity(intent2);
        }

    }

    private void startLogin() {
        // Both modes log in through doPasswordLogin; the mode only changes the login-type prefix
        // sent with the request.
        if (checkInputValid()) {
            // 执行登录操作
            final WeakAsyncTask.AsyncBuilder<TePhoneNewLoginActivity, Message> loginTask = WeakAsyncTask.factory.create(this);
            // The loading dialog is up before the network call starts; cancelling it cancels the
            // task.
            loginTask.setPreExecute((Consumer<TePhoneNewLoginActivity>) activity -> {
                activity.showLoadingDialog(() -> {
                    loginTask.cancel();
                });
            }).setAsyncExec(activity -> {
                // The number and the code or password are read from the fields when the task runs,
                // not when the button was tapped.
                return activity.createPasswordLoginMessage(phoneEdit.getText().toString(),
                        verifyCodeEdit.getText().toString());
            }).setDoneCallback(TePhoneNewLoginActivity::dispatchLoginMessage).start();
        }
    }

    /**
     * Maps the integer from doPasswordLogin to a message code: -100 becomes 10 (add user info), 0
     * becomes 5 (success), any other value becomes 6 with the raw code in arg1, and any exception
     * becomes 7. The -1000 placeholder is overwritten on every path that returns.
     */
    private Message createPasswordLoginMessage(String phoneNum, String password) {
        Message message = Message.obtain();
        message.what = -1000;

        try {
            int loginResult = doPasswordLogin(phoneNum, password);

            if (loginResult == -100) {
                message.what = 10;
            } else if (loginResult == 0) {
                message.what = 5;
            } else {
                message.what = 6;
                message.arg1 = loginResult;
            }
        } catch (Exception e) {
            message.what = 7;
        }

        return message;

    }

    private int doPasswordLogin(String phoneNum, String pwd) throws NetworkException {
        // Stays 1 when the reply is missing or empty or its first field is not numeric, and the
        // caller treats that as a plain failure.
        int nResult = 1;
        errorMsg = null;
        if (loginService == null) {
            loginService = new AccountApi();
        }


        // 1: password login, 3: SMS verify code login
        String pwdTypeAndAreaCode = (usePwdLogin ? "1|" : "3|") + getAreaCode();
        AppLog.logKlog("pwdTypeAndAreaCode    " + pwdTypeAndAreaCode);
        // The request sends the number, the secret, the type-and-area string (for example "1|86"
        // for a password, or "3|852" for a code with area 852) and the constant 2. Element 0 of
        // the result is the pipe-separated reply text, and element 1, when present, is a group
        // list.
        Object[] result = loginService.talentLogin(phoneNum, pwd, pwdTypeAndAreaCode, 2);
        if (result != null && result.length > 0) {
            String response = (String) result[0];
            if (response != null && response.length() > 0) {
                // The pipe is escaped because String.split takes a regular expression.
                String[] resArr = response.split("\\|");
                if (resArr != null && resArr.length > 0 && resArr[0] != null &&
                        resArr[0].length() > 0) {
                    if (AppUtils.isNumeric(resArr[0])) {
                        nResult = Integer.parseInt(resArr[0]);
                    }

                    AppLog.logKlog("resArr     " + Arrays.toString(resArr));
                    // Status 0 with at least 5 fields is a login. For example,
                    // "0|123|Nick|x|2|1|h.png|Prov|City" has 9 fields: userId becomes "123",
                    // protocol version 2 is saved, and a profile with city "City" is stored. With
                    // 0 and fewer than 5 fields, field 1 is kept as error text.
                    if ("0".equals(resArr[0])) {
                        if (resArr.length >= 5) {
                            userId = resArr[1];
                            // Field 4 must parse as an integer. A non-numeric value throws
                            // NumberFormatException, which createPasswordLoginMessage turns into
                            // MSG_LOGIN_EXCEPTION.
                            if (resArr[4] != null && resArr[4].trim().length() > 0) {
                                AccountDbManager.getInstance()
                                        .saveProtocolVersion(userId, Integer.parseInt(resArr[4]), 0);
                            }

                            // The profile is stored only when the reply has at least 8 fields; the
                            // city at index 8 is optional. It is saved under the phone number with
                            // an empty secret and account type "5", so saveUserInfo writes no bind
                            // info here.
                            if (resArr.length >= 8) {
                                AccountInfo2 info = new AccountInfo2();
                                info.userId = resArr[1];
                                info.nickName = resArr[2];
                                info.sex = resArr[5];
                                info.headUrl = resArr[6];
                                info.province = resArr[7];
                                info.city = resArr.length > 8 ? resArr[8] : null;
                                info.areaCode = getAreaCode();
                                saveUserInfo(info, phoneNum, "", "5");
                                // A new account goes on to fill in its profile
                                if (nResult == 0) {
                                    nResult = -100;
                                }
                            }

                            // The default activation state "1" is saved only when the logged-in
                            // user is already the store's current user and that user does not need
                            // activation.
                            String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
                            if (currentUserId != null && userId != null &&
                                    currentUserId.equals(userId) &&
                                    !AccountDbManager.getInstance().needsActivation(currentUserId)) {
                                AccountDbManager.getInstance().saveDefaultActivateState(currentUserId, "1");
                            }
                        } else {
                            errorMsg = resArr[1];
                        }
                    } else if ("1".equals(resArr[0])) {
                        // Status 1 carries the server's error text in field 1; status 2 wraps
                        // field 1 between two resource strings, a server notice followed by a
                        // please-wait message.
                        errorMsg = resArr[1];
                    } else if ("2".equals(resArr[0])) {
                        errorMsg = AppUtils.getStringRes(R.string.server_info) +
                                resArr[1] +
                                AppUtils.getStringRes(R.string.waiting_again);
                    }
                }
            }



            // The group list in element 1 is saved locally whatever the status code was, as long
            // as the result has at least two elements.
            if (result.length >= 2) {
                GroupManager.getInstance().saveLocalGroups((ArrayList) result[1]);
                return nResult;
            }
            return nResult;
        } else {
            return nResult;
        }


    }

    /**
     * Fallback used when a password login returns -1; the same number, area code and field text
     * are sent as an SMS registration login, and the result goes through dispatchSafeMessage.
     */
    private void startSmsLogin(final String phoneNum, final String areaCode, final String verifyCode) {
        final WeakAsyncTask.AsyncBuilder<TePhoneNewLoginActivity, Message> loginAsync = WeakAsyncTask.factory.create(this);
        loginAsync.setPreExecute((Consumer<TePhoneNewLoginActivity>) activity -> activity.showLoadingDialog(() -> loginAsync.cancel()))
                .setAsyncExec(activity -> activity.createSmsLoginMessage(phoneNum, areaCode, verifyCode))
                .setDoneCallback(TePhoneNewLoginActivity::dispatchSafeMessage).start();
    }

    /**
     * Status 0 maps to MSG_ADD_USER_INFO, so this path always goes to profile entry; any other
     * status maps to MSG_SMS_LOGIN_FAIL.
     */
    private Message createSmsLoginMessage(String phoneNum, String areaCode, String verifyCode) {
        Message message = Message.obtain();
        message.what = -1000;
        if (loginService == null) {
            loginService = new AccountApi();
        }

        int loginResult = doSmsLogin(phoneNum, areaCode, verifyCode);
        if (loginResult == 0) {
            message.what = 10;
        } else {
            message.what = 11;
        }

        return message;
    }

    private int doSmsLogin(String phoneNum, String areaCode, String verifyCode) {
        int nResult = 1;
        String response = loginService.registerByPhone(phoneNum, areaCode, verifyCode);
        if (response != null && response.length() > 0) {
            String[] resArr = response.split("\\|");
            // An SMS login reply is only parsed when it has at least 11 fields. Field 2 is the
            // user id, 3 the share-song protocol version, 5 the nickname, 7 the credential stored
            // with the account, 8 the province, 9 the city and 10 the avatar.
            if (resArr != null && resArr.length >= 11 && resArr[0] != null &&
                    resArr[0].length() > 0) {
                if (AppUtils.isNumeric(resArr[0])) {
                    nResult = Integer.parseInt(resArr[0]);
                }

                // Success also requires a non-empty field 1. The account is then stored with field
                // 7 as its credential under type "5", the phone number is remembered as the
                // account, and push info is uploaded for the new user id.
                if (resArr[0].equals("0") && resArr[1] != null && resArr[1].length() > 0) {
                    AccountInfo2 info = new AccountInfo2();
                    info.userId = resArr[2];
                    info.nickName = resArr[5];
                    info.sex = "0";
                    info.headUrl = resArr[10];
                    info.province = resArr[8];
                    info.city = resArr[9];
                    info.areaCode = areaCode;
                    DataCacheUtil.INSTANCE.deleteDefaultFile();
                    saveUserInfo(info, phoneNum, resArr[7], "5");
                    PrefsHelper.putStringPref("TALENT_ACCOUNT", phoneNum);
                    (new UserInfoStore()).save(new AccountBindInfo(resArr[2], phoneNum, resArr[7]));
                    if (resArr.length >= 4) {
                        PrefsHelper.putIntPref("KURO_OK_SHARE_SONG_PROTOCOL_VERSION",
                                AppUtils.parseIntSafe(resArr[3]));
                    }
                    AppUtils.uploadPushInfo(resArr[2]);

                } else {
                    // For a non-zero status, field 1 is the error text shown by the
                    // MSG_SMS_LOGIN_FAIL toast.
                    errorMsg = resArr[1];
                }
            }
        }

        return nResult;
    }

    private boolean checkInputValid() {
        // Both checks trim first, so a field with only spaces counts as empty.
        if (phoneEdit.getText().toString().trim().length() <= 0) {
            ToastDialogHelper.showWarningToast("请输入手机号");
            return false;
        } else if (verifyCodeEdit.getText().toString().trim().length() <= 0) {
            ToastDialogHelper.showWarningToast("请输入验证码");
            return false;
        } else {
            return true;
        }

    }

    /**
     * Fetches the profile on a plain thread. The loading dialog is hidden through runOnUiThread,
     * while onLoginSuccess runs on this worker thread. The outcome reaches handleResultMessage
     * through handler, where a null profile means failure.
     */
    private void fetchUserInfo() {
        if (loginService == null) {
            loginService = new AccountApi();
        }

        showLoadingDialog(null);
        (new Thread() {

            @Override
            public void run() {
                userInfo = loginService.getUserInfo(userId);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
                if (userInfo != null) {
                    onLoginSuccess();
                    handler.sendEmptyMessage(MSG_GET_USER_INFO_SUCC);
                } else {
                    handler.sendEmptyMessage(MSG_GET_USER_INFO_FAIL);
                }

            }
        }).start();
    }

    private void saveUserInfo(AccountInfo2 info, String secondKey, String thirdKey,
                              String flag) {
        // Clears the default cache file first, then saves the profile and merges the account
        // record. An existing record for the user is reused, its account, secret, type, token and
        // area fields are overwritten, and it is stored back as JSON.
        DataCacheUtil.INSTANCE.deleteDefaultFile();
        if (info != null) {
            AccountDbManager.getInstance().saveUserInfo(info);
            AccountInfo detail = AccountDbManager.getInstance().findConnection(info.userId);
            if (detail == null) {
                detail = new AccountInfo();
            }

            detail.account = secondKey;
            detail.password = thirdKey;
            detail.accountType = flag;
            detail.token = info.token;
            detail.areaCode = info.areaCode;
            String jsonValue = detail.toJson();
            AccountDbManager.getInstance().saveConnection(info.userId, jsonValue);
            // Bind info is written only when both the account and the secret are non-blank, so the
            // empty secret passed by password logins never creates one.
            if (secondKey != null && secondKey.trim().length() > 0 && thirdKey != null &&
                    thirdKey.trim().length() > 0) {
                (new UserInfoStore()).save(new AccountBindInfo(info.userId, secondKey, thirdKey));
            }
        }

    }

    private void showErrorDialog(String msg) {
        // The dialog is not shown once the screen is finishing or destroyed; a blank message falls
        // back to the generic login-failure text.
        if (!destroyed && !isFinishing()) {
            IosAlertDialog errorDialog = new IosAlertDialog(this, null);
            errorDialog.setTitle(getResources().getString(R.string.dia_warm_prompt));
            if (msg != null && msg.trim().length() > 0) {
                errorDialog.setMessage(msg);
            } else {
                errorDialog.setMessage(AppUtils.getStringRes(R.string.login_fail));
            }

            errorDialog.show();
        }

    }

    /**
     * Two-step confirmation: the RecordDialog shows the target number, its confirm button opens a
     * ConfirmDialog, and a code is sent only if that dialog reports true. The listener and the
     * dialog are built once and reused, and the tip text is refreshed on every call.
     */
    private void showSmsConfirmDialog() {
        if (smsConfirmListener == null) {
            smsConfirmListener = new RecordDialog.RecordDialogListener() {
                @Override
                public void onCancel(boolean flag) {
                    smsConfirmDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    smsConfirmDialog.dismiss();
                    ConfirmDialog confirmDialog = new ConfirmDialog(TePhoneNewLoginActivity.this);
                    confirmDialog.setOnResultListener(confirmed -> {
                        sendIfConfirmed(confirmed);
                    });
                    confirmDialog.show();
                }

                private void sendIfConfirmed(Boolean flag) {
                    if (flag) {
                        sendSmsCode();
                    }

                }


            };
        }

        if (smsConfirmDialog == null) {
            smsConfirmDialog = new RecordDialog(this, smsConfirmListener, 1);
        }

        // Shows the number with its bare area code, for example "86 13800000000" on the line after
        // the prompt.
        String txt = "我们将发送验证码短信到这个号码：\r\n" + getAreaCode() + " " +
                phoneEdit.getText().toString();
        smsConfirmDialog.setTipText(txt);
        smsConfirmDialog.setEnsureText("确定");
        smsConfirmDialog.show();
    }

    /**
     * Always returns a non-empty code; an empty or null value is reset to "86" and kept in the
     * field.
     */
    private String getAreaCode() {
        if (areaCode == null || areaCode.length() == 0) {
            areaCode = "86";
        }

        return areaCode;
    }

    private void recordUserAgreement() {
        // Despite the method name, this fetches the current user's push settings from the server
        // and saves them locally.
        AppUtils.saveNotificationSettings((new ChatMessageSync()).getUserPushSetting(AccountDbManager.getInstance()
                .getCurrentUserId()));
    }

    private void sendSmsCode() {
        final String phoneNum = phoneEdit.getText().toString();
        if (phoneNum != null && phoneNum.trim().length() > 0) {
            // The countdown runs 60000 ms with 1000 ms ticks. It is created once and only prepared
            // here; it starts only after the server accepts the request.
            if (countDownTimer == null) {
                countDownTimer = new TickTimer(60000L, 1000L);
                countDownTimer.listener = this;
            }

            final String areaCodeNum = getAreaCode();
            WeakAsyncTask.AsyncBuilder<TePhoneNewLoginActivity, Message> smsTask = WeakAsyncTask.factory.create(this);
            smsTask.setPreExecute(activity -> {
                activity.showLoadingDialog(null);
            }).setAsyncExec(activity -> {
                return activity.requestSmsCode(phoneNum, areaCodeNum);
            }).setDoneCallback(TePhoneNewLoginActivity::dispatchSmsMessage).start();
        } else {
            ToastDialogHelper.showWarningToast("请输入手机号码！");
        }

    }

    private Message requestSmsCode(String phoneNum, String areaCode) {
        Message message = Message.obtain();
        message.what = 13;
        // The request body is form-encoded, for example "areaCode=86&phoneNum=13800000000".
        String body = "areaCode=" + areaCode + "&phoneNum=" + phoneNum;

        try {
            String response = loginApi.sendVerifyCode(body);
            // A null parse result means success (code 12). Otherwise the message keeps code 13
            // with the server's error text in obj. An exception also gives 13 but with a null obj,
            // so the toast falls back to the default text.
            String error = loginApi.parseErrorMessage(response);
            if (error == null) {
                message.what = 12;
            } else {
                message.obj = error;
            }

            return message;
        } catch (Exception e) {
            message.what = 13;
            return message;
        }
    }

    private void handleResultMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            // A successful password login records the phone number as the login name before
            // fetching the profile.
            case MSG_LOGIN_SUCC:
                KeyboardUtil.hideKeyboard(verifyCodeEdit, this);
                PrefsHelper.putStringPref("TALENT_ACCOUNT", phoneEdit.getText().toString());
                AccountDbManager.getInstance().saveLoginName(phoneEdit.getText().toString());
                fetchUserInfo();
                break;
            case MSG_GET_USER_INFO_SUCC:
                AppLog.logKlog("TePhoneNewLoginActivity     GET_USER_INFO_SUCC  ");
                // Opens the agreement gate only when the user id is set and the remote flag is on;
                // otherwise nothing happens and the screen stays open. For example, stored 0 and
                // latest 3 starts an async check, stored 2 and latest 3 opens the agreement screen
                // with request 100, and stored 3 and latest 3 saves the profile and finishes with
                // RESULT_OK.
                int protocolVersion = AccountDbManager.getInstance().getProtocolVersion(userId, 0);
                boolean remoteFlag = PrefsHelper.isRemoteFlagSet();
                int latestProtocolVersion = PrefsHelper.getIntPref("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
                if (userId != null && userId.trim().length() > 0 && remoteFlag) {
                    if (protocolVersion == 0 && latestProtocolVersion > 0) {
                        AccountDbManager.getInstance().checkProtocolAsync(userId, latestProtocolVersion, true);
                    } else if (PrefsHelper.getIntPref("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF",
                            0) > protocolVersion) {
                        // Avoids stacking a second agreement screen when one is already on top.
                        if (ActivityStackManager.getInstance().getTopActivity().getClass() !=
                                AgreementModifyActivity.class) {
                            AgreementModifyActivity.launch(this, userId, latestProtocolVersion, 0, 100);
                        }
                    } else {
                        // The fetched profile is saved under the typed phone number with an empty
                        // secret.
                        saveUserInfo(userInfo, phoneEdit.getText().toString(), "", "5");
                        finishWithResult(-1);
                        // After 50 ms, if a live screen is open, its free count is cleared, the
                        // stack is popped back to the live screens, and the room is left.
                        HeroApplication.postDelayedToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityStackManager.getInstance().hasLiveActivity()) {
                                    RoomDetail rd = LiveRoomManager.getInstance().getCurrentRoomDetail();
                                    if (rd != null) {
                                        rd.freeCount = 0;
                                        LiveRoomManager.getInstance().setRoomInfo(rd);
                                    }
                                    ActivityStackManager.getInstance().finishActivitiesUntil(LiveActivity.class, false);
                                    ActivityStackManager.getInstance().finishActivitiesUntil(LiveMainActivity.class, false);
                                    LiveRoomManager.getInstance().leaveKRoom();
                                }
                            }
                        }, 50L);

                    }
                }
                break;
            case MSG_ADD_USER_INFO:
                // A recent-login screen is closed before profile entry opens; this screen itself
                // stays in the stack.
                ActivityStackManager.getInstance().finishActivityByClass(RecentLoginStateActivity.class);
                startActivity(new Intent(this, RegisteredAddUserInfoActivity.class));
                break;
            case MSG_GET_USER_INFO_FAIL:
                showLoginFailDialog(MSG_GET_USER_INFO_FAIL);
                break;
            case MSG_LOGIN_EXCEPTION:
                showErrorDialog(AppUtils.getStringRes(R.string.net_error));
                break;
            case MSG_LOGIN_FAIL:
                // Reply code -1 makes the same input go through the SMS registration login instead
                // of showing an error.
                if (msg.arg1 == -1) {
                    String phoneNum = phoneEdit.getText().toString();
                    String verifyCode = verifyCodeEdit.getText().toString();
                    this.startSmsLogin(phoneNum, getAreaCode(), verifyCode);
                } else {
                    showLoginFailDialog(MSG_LOGIN_FAIL_WITH_REASON);
                }
                break;
            case MSG_SMS_LOGIN_FAIL:
                // Falls back to a default failure text when the server sent none.
                if (errorMsg == null || errorMsg.trim().length() <= 0) {
                    errorMsg = "登录失败";
                }

                ToastDialogHelper.showFailToast(errorMsg);
                break;
            case MSG_SEND_CODE_SUCC:
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable at once.
                if (countDownTimer != null) {
                    countDownTimer.start();
                }

                KeyboardUtil.showKeyboard(verifyCodeEdit);
                break;
            case MSG_SEND_CODE_FAIL:
                String errorText = (String) msg.obj;
                if (errorText == null || errorText.trim().length() <= 0) {
                    errorText = "获取验证码失败";
                }

                ToastDialogHelper.showFailToast(errorText);
        }

    }

    /**
     * Launch extras decide how to leave. A requestCode extra of -1 (or none) also closes
     * LoginShowDialogActivity. With start_activity_state set, the result code is returned, and
     * exit animation is suppressed when a requestCode was given and the destination is not that
     * dialog activity. Otherwise a named destination is opened by class name, with GiftActivity
     * receiving its data extra. Every branch finishes this screen.
     */
    private void finishWithResult(int resultCode) {
        String activityName = getIntent().getStringExtra("dst_activity_name");
        AppLog.logKlog("TePhoneNewLoginActivity     resultState   " + resultCode + "     activityName     " + activityName);
        boolean isStartActivity = getIntent()
                .getBooleanExtra("start_activity_state", false);
        int requestCode = getIntent().getIntExtra("requestCode", -1);
        if (requestCode == -1) {
            ActivityStackManager.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
        }
        if (isStartActivity) {
            setResult(resultCode, new Intent());
            if (requestCode != -1 && !Objects.equals(activityName, LoginShowDialogActivity.class.getName())) {
                noAnimation = true;
            }
            finish();
        } else if (activityName != null && activityName.trim().length() > 0) {
            try {
                if (activityName.equals(GiftActivity.class.getName())) {
                    GiftActivity.open(this, getIntent().getStringExtra("INTENT_KEY_DATA"), null);
                } else {
                    startActivity(new Intent(this, Class.forName(activityName)));
                }
            } catch (ClassNotFoundException e) {
                // An unknown class name is only printed; the screen still finishes below.
                e.printStackTrace();
            }
            finish();
        } else {
            finish();
        }

    }

    /**
     * Runs on the profile-fetch worker thread after a non-null profile arrives, uploading push
     * info and reloading chats and message counts for userId.
     */
    private void onLoginSuccess() {
        AppUtils.uploadPushInfo(userId);
        recordUserAgreement();
        ChatManager.getInstance().reloadChats(userId);
        MessageManager.getInstance().fetchNewMsgCount();
    }

    private void showLoginFailDialog(int resCode) {
        // The dialog is kept in a field so onDialogClick can dismiss it; each call replaces the
        // previous one.
        this.loadingDialog5 = new IosAlertDialog(TePhoneNewLoginActivity.this, type ->
                onDialogClick(type));
        loadingDialog5.setTitle(getResources().getString(R.string.dia_warm_prompt));
        switch (resCode) {
            case MSG_LOGIN_FAIL_WITH_REASON:
                // When errorMsg is set, the server reason is appended after a comma, giving
                // "<failure text>,<reason>!".
                if (errorMsg != null && errorMsg.length() > 0) {
                    loadingDialog5.setMessage(AppUtils.getStringRes(R.string.login_fail) + "," + errorMsg + "!");
                } else {
                    loadingDialog5.setMessage(AppUtils.getStringRes(R.string.login_fail) + "!");
                }
                break;
            case MSG_GET_USER_INFO_FAIL:
                loadingDialog5.setMessage(AppUtils.getStringRes(R.string.get_person_fail));
                break;
            default:
                loadingDialog5.setMessage(AppUtils.getStringRes(R.string.login_fail) + "!");
        }

        loadingDialog5.show();
    }

    private void onDialogClick(int which) {
        // Only button type 1 dismisses the dialog; other types leave it to the dialog's own
        // handling.
        if (which == 1) {
            loadingDialog5.dismiss();
        }

    }

}
