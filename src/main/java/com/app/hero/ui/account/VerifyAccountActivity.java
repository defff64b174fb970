/*
 * Binds a phone number to the current account by SMS verification code. The phone field's watcher
 * attaches the get-code listener at seven characters, and tapping it shows a confirm dialog. On
 * confirm, sendVerifyCode requests a code asynchronously and, once the server reports success,
 * starts a 60-second TickTimer whose callbacks lock and relabel the button until onFinished
 * releases it. The verify button checks the inputs and the agreement box, then buildVerifyMessage
 * sends the bind request. handleSendResult acts on the result codes 2 to 5 from both requests, and
 * on success it stores an activate state of "1" and closes. The area code defaults to "86", can be
 * replaced from a country list, and the agreement box can be set through a NotifyManager listener.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLEncoder;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import api.PhoneAccountApi;
import api.NotifyManager;
import api.WelfareApi;

import app.download2.AccountDbManager;

import app.ui.dialog.RecordDialog;

import app.error.NetworkException;

import keyboard.KeyboardUtil;

import app.net.ApiEndpoint;
import app.net.UrlConfig;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;
import app.util2.TickListener;
import app.util2.TickTimer;
import app.util2.ToastDialogHelper;

public class VerifyAccountActivity extends BaseActivity implements View.OnClickListener, TickListener {
    private Button areaButton = null;
    private TextView agreementText = null;
    private CheckBox agreementCheck = null;
    private EditText phoneEdit = null;
    private EditText verifyCodeEdit = null;
    private Button getCodeButton = null;
    private Button verifyButton = null;
    /**
     * "86" is the fallback that currentAreaCode restores whenever this field is null or empty.
     */
    private String areaCode = "86";
    private RecordDialog confirmDialog = null;
    private RecordDialog.RecordDialogListener dialogCallback = null;
    /**
     * One instance serves both the send-code request and the bind request.
     */
    private PhoneAccountApi verifyApi = new PhoneAccountApi();
    /**
     * handleSendResult switches on the literals 2 to 5, which match these four fields.
     */
    private final int MSG_CODE_SENT = 2;
    private final int MSG_CODE_FAILED = 3;
    private final int MSG_VERIFY_OK = 4;
    private final int MSG_VERIFY_FAILED = 5;
    private WelfareApi verifyCodeHelper = null;
    /**
     * Created on the first send request and reused afterwards. onDestroy cancels it.
     */
    private TickTimer countDownTimer = null;
    private ImageView clearIcon = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_account_activity_layout);
        this.verifyCodeHelper = new WelfareApi();
        // Registers this activity under the key "refreshAgreement" with the selector
        // "changeUserAgreement:", which matches the public method below. onDestroy removes the
        // same key.
        NotifyManager.getInstance().addListener(this, "changeUserAgreement:", "refreshAgreement");
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotifyManager.getInstance().removeKey("refreshAgreement");
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    private void initViews() {
        this.phoneEdit = (EditText) findViewById(R.id.phone_edit);
        // getCodeButton gets no click listener here. The watcher attaches one once the number is
        // long enough.
        this.phoneEdit.addTextChangedListener(this.phoneWatcher);
        this.verifyCodeEdit = (EditText) findViewById(R.id.verifycode_edit);
        this.getCodeButton = (Button) findViewById(R.id.phone_reget_verify_code_btn);
        this.verifyButton = (Button) findViewById(R.id.verify_account_btn);
        this.verifyButton.setOnClickListener(this);
        this.areaButton = (Button) findViewById(R.id.choose_area_btn);
        this.agreementText = (TextView) findViewById(R.id.kuro_agreement_tv);
        this.agreementCheck = (CheckBox) findViewById(R.id.ensure_agreement_cb);
        // The box starts unchecked, so validateInput blocks verification until the user checks it.
        this.agreementCheck.setChecked(false);
        this.clearIcon = (ImageView) findViewById(R.id.clear_iv);
        this.areaButton.setOnClickListener(this);
        this.agreementText.setOnClickListener(this);
        findViewById(R.id.checkBox_layout).setOnClickListener(this);
        findViewById(R.id.clear_layout).setOnClickListener(this);
    }

    private void initTitleBar() {
        TextView titleTv = (TextView) findViewById(R.id.titleTV);
        titleTv.setText("绑定手机号");
        View topLeftBtn = findViewById(R.id.topLeftLayout);
        topLeftBtn.setVisibility(0);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerifyAccountActivity.this.finish();
            }
        });
    }

    /**
     * Checks run in this order: phone, code, agreement box. The first failure shows a warning
     * toast and returns false. Whitespace-only input counts as empty.
     */
    private boolean validateInput() {
        String phone = this.phoneEdit.getText().toString();
        String verifyCode = this.verifyCodeEdit.getText().toString();
        if (phone == null || phone.trim().equals("")) {
            ToastDialogHelper.showWarningToast("请输入手机号");
            return false;
        } else if (verifyCode == null || verifyCode.trim().equals("")) {
            ToastDialogHelper.showWarningToast("请输验证码");
            return false;
        } else if (!this.agreementCheck.isChecked()) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.agreement_show_tip));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlike deliverSendResult, this dismisses no progress dialog, because the verify chain shows
     * none.
     */
    private static void deliverVerifyResult(VerifyAccountActivity screen, Message msg) {
        if (!screen.isFinishing() && !screen.destroyed) {
            screen.handleSendResult(msg);
        }
    }

    private Message verifyAndBind(String phone, String verifyCode, VerifyAccountActivity screen) {
        String areaNum = currentAreaCode();
        // The type sent to the server is AppUtils.notifyGroupP.
        return screen.buildVerifyMessage(phone, areaNum, AppUtils.notifyGroupP, verifyCode);
    }

    private static Message runBuildSendCode(String phone, String areaNum, VerifyAccountActivity screen) {
        return screen.buildSendCodeMessage(phone, areaNum);
    }

    private static void deliverSendResult(VerifyAccountActivity screen, Message msg) {
        if (!screen.isFinishing() && !screen.destroyed) {
            screen.hideLoadingThenHandle();
            screen.handleSendResult(msg);
        }
    }

    /**
     * The result starts as the failure code 5 and becomes 4 only when parseResponseMessage returns
     * null. A non-null error text goes into obj. Any exception leaves 5 with a null obj, which
     * shows the default failure toast.
     */
    private Message buildVerifyMessage(String phone, String areaNum, int appCode, String code) {
        Message message = Message.obtain();
        message.what = 5;
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        try {
            StringBuilder params = new StringBuilder();
            // Values are URL encoded before they are appended, for example
            // "areaCode=86&phoneNum=...&code=...".
            params.append("areaCode=");
            // URLEncoder turns a space into "+", so a phone typed as "138 0000" is sent as
            // "138+0000". userId and the secret are appended without encoding.
            params.append(URLEncoder.encode(areaNum, "UTF-8"));
            params.append("&phoneNum=");
            params.append(URLEncoder.encode(phone, "UTF-8"));
            params.append("&code=");
            params.append(URLEncoder.encode(code, "UTF-8"));
            params.append("&userId=");
            params.append(userId);
            params.append("&type=");
            params.append(appCode);
            params.append("&verifyCode=");
            params.append(this.verifyCodeHelper.getPaySecret());
            String resp = this.verifyApi.bindPhoneNumber(params.toString());
            String err = this.verifyApi.parseResponseMessage(resp);
            if (err == null) {
                message.what = 4;
            } else {
                message.obj = err;
            }
        } catch (Exception e) {
            message.what = 5;
        }
        return message;
    }

    /**
     * Here areaCode and phoneNum are appended without encoding. The result starts as the failure
     * code 3 and becomes 2 when parseErrorMessage returns null. Only NetworkException is caught in
     * this method.
     */
    private Message buildSendCodeMessage(String phone, String areaNum) {
        Message message = Message.obtain();
        message.what = 3;
        StringBuilder params = new StringBuilder();
        params.append("areaCode=");
        params.append(areaNum);
        params.append("&phoneNum=");
        params.append(phone);
        try {
            String resp = this.verifyApi.sendVerifyCode(params.toString());
            String err = this.verifyApi.parseErrorMessage(resp);
            if (err == null) {
                message.what = 2;
            } else {
                message.obj = err;
            }
        } catch (NetworkException e) {
            message.what = 3;
        }
        return message;
    }

    private void hideLoadingThenHandle() {
        dismissProgressDialog();
    }

    private void sendVerifyCode(final String phone) {
        if (this.countDownTimer == null) {
            // 60000 ms in total with one tick per 1000 ms: onTicked fires about once a second, and
            // onFinished fires after a minute.
            this.countDownTimer = new TickTimer(60000L, 1000L);
            this.countDownTimer.listener = this;
        }
        final String areaNum = currentAreaCode();
        // The pre-execute step shows a progress dialog, and deliverSendResult dismisses it before
        // handling the result.
        WeakAsyncTask.factory.<VerifyAccountActivity, Message>create(this)
                .setPreExecute(screen -> runHideLoading(screen))
                .setAsyncExec(screen -> runBuildSendCode(phone, areaNum, screen))
                .setDoneCallback((screen, msg) -> deliverSendResult(screen, msg))
                .start();
    }

    private void handleSendResult(Message msg) {
        String text;
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 2:
                // The countdown starts only after the server accepts the send request, so a failed
                // request leaves the button usable.
                CountDownTimer timer = this.countDownTimer;
                if (timer != null) {
                    timer.start();
                }
                KeyboardUtil.hideKeyboard(this.verifyCodeEdit);
                return;
            case 3:
                String errText = (String) msg.obj;
                if (errText == null || errText.trim().length() <= 0) {
                    text = "获取验证码失败!";
                } else {
                    text = errText;
                }
                ToastDialogHelper.showFailToast(text);
                return;
            case 4:
                bindSucceeded();
                return;
            case 5:
                String errText2 = (String) msg.obj;
                String text2 = (errText2 == null || errText2.trim().length() <= 0) ? "验证失败!" : errText2;
                ToastDialogHelper.showFailToast(text2);
                return;
            default:
                return;
        }
    }

    /**
     * As a side effect, a null or empty areaCode is reset to "86" before it is returned.
     */
    private String currentAreaCode() {
        String code = this.areaCode;
        if (code == null || code.length() == 0) {
            this.areaCode = "86";
        }
        return this.areaCode;
    }

    /**
     * Shows the progress dialog with a cancel callback that does nothing, so cancelling it does
     * not stop the request.
     */
    private void hideKeyboardTask() {
        showProgressDialog(() -> {
        });
    }

    private static void runHideLoading(VerifyAccountActivity screen) {
        screen.hideKeyboardTask();
    }

    private void showConfirmDialog() {
        // The listener and the dialog are built once and reused. Each call rewrites the tip text
        // with the current area code and phone.
        if (this.dialogCallback == null) {
            this.dialogCallback = new RecordDialog.RecordDialogListener() {
                @Override
                public void onConfirm() {
                    VerifyAccountActivity.this.confirmDialog.dismiss();
                    String phone = VerifyAccountActivity.this.phoneEdit.getText().toString();
                    VerifyAccountActivity.this.sendVerifyCode(phone);
                }

                @Override
                public void onCancel(boolean wasVisible) {
                    VerifyAccountActivity.this.confirmDialog.dismiss();
                }
            };
        }
        if (this.confirmDialog == null) {
            this.confirmDialog = new RecordDialog(this, this.dialogCallback, 1);
        }
        StringBuilder msg = new StringBuilder();
        msg.append("我们将发送验证码短信到这个号码：\r\n");
        msg.append(currentAreaCode());
        msg.append(" ");
        msg.append(this.phoneEdit.getText().toString());
        this.confirmDialog.setTipText(msg.toString());
        this.confirmDialog.setEnsureText("确定");
        this.confirmDialog.show();
    }

    /**
     * Stores "1" as the default activate state of the current user, then closes the screen.
     */
    private void bindSucceeded() {
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        AccountDbManager.getInstance().saveDefaultActivateState(userId, "1");
        finish();
    }

    @Override
    public void onFinished() {
        // Called when the 60-second countdown ends. It makes the button clickable again and
        // relabels it for a new request.
        this.getCodeButton.setClickable(true);
        this.getCodeButton.setText("重新获取");
    }

    /**
     * Called with the value sent under changeUserAgreement. Only Boolean values change the box,
     * and anything else is ignored.
     */
    public void changeUserAgreement(Object object) {
        if (this.agreementCheck == null || object == null) {
            return;
        }
        if (object instanceof Boolean) {
            boolean yes = ((Boolean) object).booleanValue();
            this.agreementCheck.setChecked(yes);
        }
    }

    @Override
    public void onTicked(long millisUntilFinished) {
        this.getCodeButton.setClickable(false);
        // Integer division truncates. For example, 42500 ms left gives 42, so the label reads
        // "42秒重发".
        this.getCodeButton.setText((millisUntilFinished / 1000) + "秒重发");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The country list uses 111 as both the request code and the result code.
        if (requestCode == 111 && resultCode == 111) {
            String newAreaCode = data.getStringExtra("countryNameAndAreaNumber");
            if (newAreaCode != null && this.areaButton != null) {
                this.areaCode = newAreaCode;
                this.areaButton.setText(newAreaCode);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.choose_area_btn) {
            // When AppUtils.showCountryList is 0, tapping the area button does nothing.
            if (AppUtils.showCountryList != 0) {
                Intent intent = new Intent(this, CountryListActivity.class);
                startActivityForResult(intent, 111);
            }
        } else if (view.getId() == R.id.kuro_agreement_tv) {
            Intent agreementIntent = new Intent(this, WebViewOfBrowseActivity.class);
            agreementIntent.putExtra("key_url", UrlConfig.resolveUrl(ApiEndpoint.USER_AGREEMENT));
            agreementIntent.putExtra("key_ui_type", 4);
            agreementIntent.putExtra("USERAGREEMENT_TYPE", 1);
            startActivity(agreementIntent);
        } else if (view.getId() == R.id.phone_reget_verify_code_btn) {
            showConfirmDialog();
        } else if (view.getId() == R.id.checkBox_layout) {
            // Tapping the row around the checkbox toggles it, so the whole row acts as the touch
            // target.
            if (this.agreementCheck.isChecked()) {
                this.agreementCheck.setChecked(false);
            } else {
                this.agreementCheck.setChecked(true);
            }
        } else if (view.getId() == R.id.verify_account_btn) {
            if (!validateInput()) {
                return;
            }
            // The raw, untrimmed texts are sent. validateInput only trims them for its emptiness
            // check.
            final String phone = this.phoneEdit.getText().toString();
            final String verifyCode = this.verifyCodeEdit.getText().toString();
            WeakAsyncTask.factory.<VerifyAccountActivity, Message>create(this)
                    .setAsyncExec(screen -> verifyAndBind(phone, verifyCode, screen))
                    .setDoneCallback((screen, msg) -> deliverVerifyResult(screen, msg))
                    .start();
        } else if (view.getId() == R.id.clear_layout) {
            // Clearing the text triggers the watcher, which hides the clear icon and detaches the
            // get-code listener.
            this.phoneEdit.setText("");
            KeyboardUtil.hideKeyboard(this.phoneEdit);
        }
    }

    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && s.length() > 0) {
                // 0 is View.VISIBLE and 8 is View.GONE. The clear icon shows only while the field
                // holds text.
                VerifyAccountActivity.this.clearIcon.setVisibility(0);
            } else {
                VerifyAccountActivity.this.clearIcon.setVisibility(8);
            }
            // The code button is only clickable once the number has at least 7 characters.
            if (s == null || s.length() < 7) {
                // Removing the listener, rather than disabling the button, is what blocks taps.
                // The text color switches between the two states to show this.
                VerifyAccountActivity.this.getCodeButton.setOnClickListener(null);
                VerifyAccountActivity.this.getCodeButton.setTextColor(-5855578);
                return;
            }
            VerifyAccountActivity.this.getCodeButton.setOnClickListener(VerifyAccountActivity.this);
            VerifyAccountActivity.this.getCodeButton.setTextColor(-2280625);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
