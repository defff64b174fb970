/*
 * Lets the signed-in user bind a phone number to the account, or replace the bound number in two
 * steps: first proving the old number, then entering a new one. Verification codes are requested
 * through a two-dialog confirmation and then a background task, and the resend button counts down
 * through the tick callbacks. Pressing confirm validates the inputs and runs a second background
 * task that calls the bind, verify or change API chosen by viewType. Both tasks report back
 * through one Message handler, where what is 1 for code sent, 2 for success and 3 for failure.
 */
package com.app.hero.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.ui.dialog.RecordDialog;

import api.AccountApi;
import api.PhoneAccountApi;
import api.NotifyManager;
import api.WelfareApi;

import app.download2.AccountDbManager;

import app.net.ApiEndpoint;
import app.net.UrlConfig;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;
import app.util2.TickListener;
import app.util2.TickTimer;
import app.util2.ToastDialogHelper;

import widget.ConfirmDialog;

import keyboard.KeyboardUtil;

import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.Pair;

/**
 * Also receives TickTimer callbacks for the resend countdown and view clicks for every clickable
 * control, handled in one switch.
 */
public class BindingTelephoneActivity extends SwipeBackActivity implements View.OnClickListener, TickListener {

    /**
     * viewType values: 0 is first-time binding, modeVerify is the old-number check and modeChange
     * is entering the new number after that check.
     */
    private final int modeVerify = 1;
    private final int modeChange = 2;
    private final int modeBind = 3;
    private WelfareApi userSession;

    private int needPassword = 0;//是否需要密码 0不需要 1需要
    /**
     * Read once from the "viewType" extra in onCreate; the title, the visible rows, the validation
     * and the API chosen in performBindingRequest all branch on it.
     */
    private int viewType = 0;
    private TextView countryNameTv = null;
    private TextView areaCodeTv = null;
    private Button chooseAreaBtn = null;
    private Button regetCodeBtn = null;
    private EditText phoneEdit = null;
    private EditText verifyCodeEdit = null;
    private EditText pwdEdit;
    private String areaCode = "86";//默认86
    private CheckBox agreementCheckBox = null;
    private TextView agreementTextView = null;
    private Button ensureButton = null;
    private LinearLayout pwdLayout = null;
    private RecordDialog confirmDialog = null;
    private RecordDialog.RecordDialogListener confirmListener = null;

    private PhoneAccountApi phoneApiClient = new PhoneAccountApi();
    /**
     * Created lazily on the first code request and reused, so repeated requests restart one timer.
     */
    private TickTimer countDownTimer = null;

    private ImageView clearPhoneIcon;
    private ImageView clearPwdIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.app.hero.ui.R.layout.binding_telephone_layout);
        // The listener is registered by method-name string, so renaming changeUserAgreement breaks
        // delivery of the "refreshAgreement" key; onDestroy removes the key.
        NotifyManager.getInstance().addListener(this, "changeUserAgreement:", "refreshAgreement");

        userSession = new WelfareApi();
        this.viewType = getIntent().getIntExtra("viewType", 0);
        this.needPassword = getIntent().getIntExtra("isShowPwd", 0);
        // The password row exists only for first-time binding, so any verify or change mode
        // overrides the "isShowPwd" extra to 0.
        if (this.viewType != 0)
            this.needPassword = 0;
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops tick callbacks from writing to a button whose activity is
        // gone.
        NotifyManager.getInstance().removeKey("refreshAgreement");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // If the caller passed both a "jumpIntent" Intent and a "requestCode" other than -1, that
        // intent is launched as this screen is destroyed, so the next screen follows binding
        // whichever way this one closes.
        int requestCode = getIntent().getIntExtra("requestCode", -1);
        if (getIntent().getParcelableExtra("jumpIntent") != null
                && getIntent().getParcelableExtra("jumpIntent") instanceof Intent && requestCode != -1) {
            startActivityForResult((Intent) getIntent().getParcelableExtra("jumpIntent"), requestCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitleBar() {
        TextView titleView = findViewById(com.app.hero.ui.R.id.titleTV);
        // Any non-zero viewType counts as a change flow for the title; the subtitle texts below
        // then pick between the verify step and the new-number step.
        if (this.viewType != 0) {
            titleView.setText("更换手机号");
        } else {
            titleView.setText("手机号绑定");
        }
        View backView = findViewById(com.app.hero.ui.R.id.topLeftLayout);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this::onTitleBackClicked);
        if (this.viewType != 0) {
            TextView textView = (TextView) findViewById(com.app.hero.ui.R.id.sub_title);
            textView.setVisibility(View.VISIBLE);
            textView.setText(this.viewType == modeVerify ? com.app.hero.ui.R.string.change_phone_number_1 : com.app.hero.ui.R.string.change_phone_number_2);
            textView = findViewById(com.app.hero.ui.R.id.top_titleTxt);
            textView.setText(this.viewType == modeVerify ? com.app.hero.ui.R.string.change_phone_number_3 : com.app.hero.ui.R.string.change_phone_number_4);
        }
    }

    private void initViews() {
        countryNameTv = findViewById(com.app.hero.ui.R.id.selCountryTxt);
        areaCodeTv = findViewById(com.app.hero.ui.R.id.areaCodeTv);
        chooseAreaBtn = findViewById(com.app.hero.ui.R.id.choose_area_btn);
        regetCodeBtn = findViewById(com.app.hero.ui.R.id.phone_reget_verify_code_btn);
        phoneEdit = findViewById(com.app.hero.ui.R.id.phone_edit);
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        verifyCodeEdit = findViewById(com.app.hero.ui.R.id.verifycode_edit);
        pwdEdit = findViewById(com.app.hero.ui.R.id.pwd_edit);
        // Shows the password clear icon only while the field holds text.
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    clearPwdIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPwdIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        agreementCheckBox = findViewById(com.app.hero.ui.R.id.ensure_agreement_cb);
        agreementCheckBox.setChecked(false);
        agreementTextView = findViewById(com.app.hero.ui.R.id.kuro_agreement_tv);
        ensureButton = findViewById(com.app.hero.ui.R.id.ensure_btn);
        pwdLayout = findViewById(com.app.hero.ui.R.id.pwd_layout);

        clearPhoneIcon = findViewById(com.app.hero.ui.R.id.clear_iv);
        clearPwdIcon = findViewById(com.app.hero.ui.R.id.clear_iv1);

        // With needPassword 0 the row is hidden and validateBindingInput skips the password checks
        // as well.
        if (this.needPassword != 1) {
            pwdLayout.setVisibility(View.GONE);
        }

        countryNameTv.setOnClickListener(this);
        chooseAreaBtn.setOnClickListener(this);
        agreementTextView.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
        findViewById(com.app.hero.ui.R.id.clear_layout).setOnClickListener(this);
        findViewById(com.app.hero.ui.R.id.clear_layout1).setOnClickListener(this);

        getIntent().getStringExtra("phoneNum");
        getIntent().getStringExtra("areaCode");

        // The agreement row is hidden while the old number is checked, matching
        // validateBindingInput, which skips the agreement check in that mode.
        if (this.viewType == modeVerify) {
            findViewById(com.app.hero.ui.R.id.kuro_agreement_linear).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is used both as the request code in onClick and as the result code expected back
        // from CountryListActivity; both must match for the chosen country to be applied.
        if (requestCode == 111 && resultCode == 111) {
            String countryAreaCodeNumber = data.getStringExtra("countryNameAndAreaNumber");
            String countryName = data.getStringExtra("countryName");
            // The stored areaCode has no "+", so it can be sent as is, while the label adds "+"; a
            // result of "44" shows "+44".
            if (countryAreaCodeNumber != null && areaCodeTv != null) {
                areaCode = countryAreaCodeNumber;
                areaCodeTv.setText("+" + countryAreaCodeNumber);
            }
            if (countryName != null && countryNameTv != null) {
                countryNameTv.setText(countryName);
            }
        }
    }

    private void onTitleBackClicked(View backView) {
        finish();
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case com.app.hero.ui.R.id.selCountryTxt:
            case com.app.hero.ui.R.id.choose_area_btn: {
                // When AppUtils.showCountryList is 0 the country picker is disabled and the area
                // code stays at its current value.
                if (AppUtils.showCountryList == 0) return;
                Intent intent = new Intent(BindingTelephoneActivity.this, CountryListActivity.class);
                startActivityForResult(intent, 111);
                break;

            }
            case com.app.hero.ui.R.id.phone_reget_verify_code_btn: {
                // Reachable only while phoneTextWatcher has attached this listener, meaning the
                // number has at least 7 characters.
                showCodeConfirmDialog();
                break;

            }
            case com.app.hero.ui.R.id.clear_layout: {
                phoneEdit.setText("");
                KeyboardUtil.showKeyboard(phoneEdit);
                break;
            }
            case com.app.hero.ui.R.id.clear_layout1: {
                pwdEdit.setText("");
                KeyboardUtil.showKeyboard(pwdEdit);
                break;
            }
            case com.app.hero.ui.R.id.ensure_btn: {
                String phoneNum = phoneEdit.getText().toString();
                String code = getAreaCode();
                String verifyCode = verifyCodeEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                // A failing check shows its own toast and stops here, so no request is sent.
                if (!validateBindingInput(phoneNum, verifyCode, pwd)) return;
                startBinding(phoneNum, code, pwd, verifyCode, AppUtils.notifyGroupP + "");
                break;
            }
            case com.app.hero.ui.R.id.kuro_agreement_tv: {
                Intent intent = null;
                // Skips opening the agreement page when a WebViewOfBrowseActivity is already on
                // top of the stack, so repeated taps do not stack copies.
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
                    intent = new Intent(this, WebViewOfBrowseActivity.class);
                    String url = UrlConfig.resolveUrl(ApiEndpoint.USER_AGREEMENT);
                    intent.putExtra("key_url", url);
                    intent.putExtra("key_ui_type", 4);
                    intent.putExtra("USERAGREEMENT_TYPE", 1);
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 手机号码输入监听：控制清除按钮的显示，号码不少于7位时获取验证码按钮才可点击
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && s.length() > 0) {
                clearPhoneIcon.setVisibility(View.VISIBLE);
            } else {
                clearPhoneIcon.setVisibility(View.GONE);
            }
            // The resend button is enabled by attaching or detaching the click listener rather
            // than by enabled state: 6 characters leave it grey and inert, and the 7th attaches
            // the listener and turns it red.
            if (s != null && s.length() >= 7) {
                regetCodeBtn.setOnClickListener(BindingTelephoneActivity.this);
                regetCodeBtn.setTextColor(Color.rgb(0xDD, 0x33, 0x4F));
            } else {
                regetCodeBtn.setOnClickListener(null);
                regetCodeBtn.setTextColor(Color.rgb(0xA6, 0xA6, 0xA6));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Checks run in order and stop at the first failure with a toast: phone, verification code,
     * password (only when needPassword is set), then the agreement box (skipped in modeVerify).
     */
    private boolean validateBindingInput(String phone, String verifyCode, String pwd) {
        if (!validatePhone(phone)) return false;
        if (verifyCode == null || verifyCode.trim().length() <= 0) {
            ToastDialogHelper.showWarningToast("请输入验证码");
            return false;
        }

        if (needPassword != 0) {
            if (null == pwd || pwd.trim().length() <= 0) {
                ToastDialogHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.please_enter_password));
                return false;
            }
            // Accepts only 6 to 16 letters, digits or underscores, so "abc12" (5 characters) and
            // "abc-123" (hyphen) both fail while "abc_123" passes.
            if (!Pattern.matches("^[a-zA-Z0-9_]{6,16}$", pwd)) {
                ToastDialogHelper.showWarningToast("密码由6-16位字符组成");
                return false;
            }
        }

        // Agreement consent is needed for binding and for the new-number step, but not while
        // proving the old number.
        if (viewType != modeVerify && !agreementCheckBox.isChecked()) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.agreement_show_tip));
            return false;
        }

        return true;
    }

    private boolean validatePhone(String phoneNum) {
        if (phoneNum == null || phoneNum.trim().isEmpty()) {
            ToastDialogHelper.showWarningToast("请输入手机号码！");
            return false;
        }

        // In modeVerify the typed number must equal the "phoneNum" extra passed in by the caller;
        // Objects.equals also rejects input when that extra is missing.
        if (this.viewType == modeVerify) {
            String model = getIntent().getStringExtra("phoneNum");
            if (!Objects.equals(model, phoneNum)) {
                ToastDialogHelper.showWarningToast("输入的手机号不是原手机号！");
                return false;
            }
        }
        return true;
    }

    private String getAreaCode() {
        // Falls back to "86" when the value is null or empty, and writes the fallback back into
        // the field.
        if (areaCode == null || areaCode.length() == 0) areaCode = "86";
        return areaCode;
    }

    private void showCodeConfirmDialog() {
        // The listener and the dialog are built once and reused; only the tip text is refreshed on
        // each call, so it always shows the number currently typed.
        if (confirmListener == null) {
            confirmListener = new RecordDialog.RecordDialogListener() {
                @Override
                public void onCancel(boolean bEdit) {
                    confirmDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    confirmDialog.dismiss();
                    ConfirmDialog dialog = new ConfirmDialog(BindingTelephoneActivity.this);
                    dialog.setOnResultListener(this::onConfirmed);
                    dialog.show();
                }

                private void onConfirmed(Boolean confirmed) {
                    // Sending needs two confirmations: the RecordDialog's confirm, then this
                    // ConfirmDialog returning true; cancelling either sends nothing.
                    if (confirmed) requestVerifyCode();
                }
            };
        }
        if (confirmDialog == null) {
            confirmDialog = new RecordDialog(BindingTelephoneActivity.this, confirmListener, 1);
        }
        // For area code 86 and number 5551234 the tip ends with "86 5551234".
        String content = "我们将发送验证码短信到这个号码：\r\n" + getAreaCode() + " " + phoneEdit.getText().toString();
        confirmDialog.setTipText(content);
        confirmDialog.setEnsureText("确定");
        confirmDialog.show();
    }

    private void requestVerifyCode() {
        String phoneNum = phoneEdit.getText().toString();
        // Validated again because the number may have changed while the dialogs were open; in
        // modeVerify it must still match the original number.
        if (!validatePhone(phoneNum)) return;

        // A 60-second countdown ticking each second; it is only started by handleResultMessage
        // once the server accepts the send.
        if (countDownTimer == null) {
            countDownTimer = new TickTimer(60 * 1000L, 1000L);
            countDownTimer.listener = this;
        }

        startSendCode(phoneNum, getAreaCode());
    }

    @Override
    public void onTicked(long secondsLeft) {
        regetCodeBtn.setClickable(false);
        regetCodeBtn.setText((secondsLeft / 1000) + "秒重发");
    }

    @Override
    public void onFinished() {
        regetCodeBtn.setClickable(true);
        regetCodeBtn.setText("重新获取");
    }

    /**
     * Called through NotifyManager under "refreshAgreement"; only a Boolean payload changes the
     * checkbox, and anything else is ignored.
     */
    public void changeUserAgreement(Object obj) {
        if (agreementCheckBox != null && obj != null) {
            if (obj instanceof Boolean) {
                boolean isCheck = (Boolean) obj;
                agreementCheckBox.setChecked(isCheck);
                return;
            }
        }
    }

    private void startSendCode(final String phoneNum, final String areaCode) {
        // The pre-execute, background and done steps are static methods that get the activity as
        // an argument instead of capturing it; the network call runs in the background step.
        WeakAsyncTask.factory.<BindingTelephoneActivity, Message>create(this)
                .setPreExecute(BindingTelephoneActivity::beforeSendCode)
                .setAsyncExec(a -> queryPhoneInBackground(phoneNum, areaCode, a))
                .setDoneCallback(BindingTelephoneActivity::onVerifyFinished)
                .start();
    }

    private static void beforeSendCode(BindingTelephoneActivity a) {
        a.showLoadingDialog(BindingTelephoneActivity::doNothing);
    }

    private static void doNothing() {
    }

    private static Message queryPhoneInBackground(String phoneNum, String areaCode, BindingTelephoneActivity a) {
        return a.queryPhoneRegistration(phoneNum, areaCode);
    }

    private static void onVerifyFinished(BindingTelephoneActivity a, Message msg) {
        // Drops the result if the screen is finishing or destroyed, so no dialog or toast is
        // touched on a dead activity.
        if (a.isFinishing() || a.destroyed) return;
        a.dismissLoadingDialog();
        a.handleResultMessage(msg);
    }

    private Message queryPhoneRegistration(String phoneNum, String areaCode) {
        Message message = Message.obtain();
        // For area code 86 and number 5551234 in modeVerify this builds
        // "areaCode=86&phoneNum=5551234&source=1".
        String extraParams = "areaCode=" + areaCode + "&phoneNum=" + phoneNum;
        if (this.viewType == modeVerify) extraParams += "&source=1";
        // Starts as failure, so only a response with no parsed error message turns it into 1.
        message.what = 3;
        try {
            String result = phoneApiClient.sendVerifyCode(extraParams);
            String errorMsg = phoneApiClient.parseErrorMessage(result);
            // A non-null error message becomes obj and is shown by the failure branch as the toast
            // text.
            if (errorMsg == null) {
                message.what = 1;
            } else {
                message.obj = errorMsg;
            }
        } catch (Exception e) {
            // An exception leaves obj null, so the failure branch falls back to a generic text.
            message.what = 3;
        }
        return message;
    }

    private void handleResultMessage(Message result) {
        if (result == null) return;
        // Shared by both tasks: 1 comes only from the code request, 2 only from binding, and 3
        // from either.
        switch (result.what) {
            case 1: {
                // The countdown starts only after the server accepts the send, and focus moves to
                // the code field.
                if (countDownTimer != null)
                    countDownTimer.start();
                KeyboardUtil.showKeyboard(verifyCodeEdit);
                break;
            }
            case 3: {
                // A blank server text is replaced by a mode-specific fallback: 绑定失败 for binding,
                // 验证失败 for the old-number check, 更换失败 for a change.
                String msg = (String) result.obj;
                String message = null;
                if (msg != null && msg.trim().length() > 0) {
                    message = msg;
                } else {
                    if (viewType == 0) {
                        message = "绑定失败";
                    } else if (viewType == modeVerify) {
                        message = "验证失败";
                    } else {
                        message = "更换失败";
                    }
                }
                ToastDialogHelper.showFailToast(message);
                break;
            }
            case 2: {
                // The activation state is saved for binding and for a completed change, but not
                // after merely verifying the old number.
                if (viewType != modeVerify) {
                    AccountDbManager.getInstance().saveDefaultActivateState(AccountDbManager.getInstance().getCurrentUserId(), "1");
                }
                String message = (String) result.obj;
                // A completed change publishes the new number alone and as an (area code, number)
                // pair for listeners, then closes.
                if (viewType == modeChange) {
                    NotifyManager.getInstance().notifyKey("account_phone_changed", message);
                    NotifyManager.getInstance().notifyKey("account_phone_changed_2", new Pair<String, String>(getAreaCode(), message));
                    finish();
                } else if (viewType == modeVerify) {
                    // A verified old number restarts this screen with its own intent switched to
                    // viewType 2, carrying the old number, area code and the "authCode" saved by
                    // performBindingRequest into the change step.
                    Intent intent = getIntent();
                    intent.putExtra("viewType", 2);
                    startActivity(intent);
                    finish();
                } else {
                    // First-time binding hands the bound number back to the caller with RESULT_OK
                    // and a refresh flag.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("phoneNum", message);
                    resultIntent.putExtra("refresh", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    private void startBinding(String phoneNum, String code, String pwd, String verifyCode, String notifyGroup) {
        // Same task pattern as startSendCode; the result again goes through handleResultMessage.
        WeakAsyncTask.factory.<BindingTelephoneActivity, Message>create(this)
                .setPreExecute(BindingTelephoneActivity::showLoadingForBind)
                .setAsyncExec(a -> bindInBackground(phoneNum, code, pwd, verifyCode, notifyGroup, a))
                .setDoneCallback(BindingTelephoneActivity::onBindFinished)
                .start();
    }

    private static void showLoadingForBind(BindingTelephoneActivity a) {
        a.showLoadingDialog(BindingTelephoneActivity::doNothingBeforeBind);
    }

    private static void doNothingBeforeBind() {
    }

    private static Message bindInBackground(String phoneNum, String code, String pwd, String verifyCode, String notifyGroup, BindingTelephoneActivity a) {
        return a.performBindingRequest(phoneNum, code, pwd, verifyCode, notifyGroup);
    }

    private static void onBindFinished(BindingTelephoneActivity a, Message msg) {
        if (a.isFinishing() || a.destroyed) return;
        a.dismissLoadingDialog();
        a.handleResultMessage(msg);
    }

    private Message performBindingRequest(String phoneNum, String code, String pwd, String verifyCode, String notifyGroup) {
        Message message = Message.obtain();
        String result = null;
        try {
            // Only the server reply string decides the outcome: "0" is success, and any other
            // value is passed on as the error text.
            String session = userSession.getPaySecret();
            String userId = AccountDbManager.getInstance().getCurrentUserId();
            AccountApi api = new AccountApi();
            // viewType 0 activates the account with the number and password, modeVerify checks the
            // old number, and any other value updates old to new.
            if (viewType == 0) {
                result = api.activateUser(userId, phoneNum, pwd, "", "", "5", "", "",
                        session, code, verifyCode, notifyGroup);
            } else if (viewType == modeVerify) {
                Pair<String, String> verifyResult = api.verifyPhoneNumber(userId, code, phoneNum, verifyCode);
                result = verifyResult.getFirst();
                // The auth code from the old-number check is stored on this intent, which
                // handleResultMessage reuses to relaunch for the change step.
                getIntent().putExtra("authCode", verifyResult.getSecond());
            } else {
                // The change step reads the old number, old area code and auth code from the
                // extras set by the caller and by the verify step.
                String oldPhone = getIntent().getStringExtra("phoneNum");
                String oldAreaCode = getIntent().getStringExtra("areaCode");
                String authString = getIntent().getStringExtra("authCode");
                result = api.updatePhoneNum(userId, oldAreaCode, oldPhone, code, phoneNum, verifyCode, authString);
            }
            // On success obj carries the entered number, which handleResultMessage uses as the new
            // phone number.
            if ("0".equals(result)) {
                message.what = 2;
                message.obj = phoneNum;
            } else {
                message.what = 3;
                message.obj = result;
            }
        } catch (Exception e) {
            // Any exception from the session, the user id or the API call becomes a failure with
            // null obj, giving the generic failure toast.
            message.what = 3;
        }
        return message;
    }

}
