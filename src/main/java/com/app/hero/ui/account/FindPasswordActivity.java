/*
 * Runs a password-reset screen where the user picks email or phone recovery, requests a
 * verification code, then submits that code with a new password. switchMode swaps the visible
 * inputs and resets the shared state: the four inputs and the 60-second countdown held in
 * codeTimer. emailWatcher enables the get-code button only when the account field passes the
 * current mode's rule. Code requests and the reset call go through WeakAsyncTask builders: a
 * pre-execute step shows the loading dialog, an async step returns a Message, and the done
 * callback dismisses the dialog and passes the Message to handleResultMessage, which switches on
 * msg.what.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;

import app.ui.adapter2.FilterableTextAdapter;

import app.emoji.bean.RawResponse;

import app.ui.dialog.RecordDialog;

import java.util.ArrayList;
import java.util.regex.Pattern;

import api.AccountApi;
import api.PhoneAccountApi;

import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.TickListener;
import app.util2.TickTimer;
import app.util2.ToastDialogHelper;

import app.download2.AccountDbManager;

import app.task.WeakAsyncTask;

import keyboard.KeyboardUtil;

import widget.ConfirmDialog;

/**
 * 找回密码页面.
 */
public class FindPasswordActivity extends SwipeBackActivity
        implements View.OnClickListener, FilterableTextAdapter.FilterListener, TickListener {

    /**
     * 验证码已发送
     */
    private final int MSG_CODE_SENT = 0;
    /**
     * 验证码发送失败
     */
    private final int MSG_CODE_FAILED = 1;
    /**
     * 开始计时
     */
    private final int MSG_START_TIMER = 2;
    /**
     * 获取验证码失败
     */
    private final int MSG_VERIFY_FAILED = 3;
    /**
     * 重置密码成功
     */
    private final int MSG_SUCCESS = 4;
    /**
     * 操作失败
     */
    private final int MSG_ERROR = 5;

    private final String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z]{2,}){1}$)";
    /**
     * Created lazily by requestResetPassword or checkEmail, whichever runs first, and set back to
     * null in onDestroy.
     */
    private AccountApi accountApi = null;
    private FilterableTextAdapter<String> suggestAdapter = null;
    /**
     * Starts as an empty list bound to the adapter in initViews; onTextFiltered replaces it with
     * each search result.
     */
    private ArrayList<String> suggestions = null;

    /**
     * 邮箱模式
     */
    private final int MODE_EMAIL = 1;
    /**
     * 手机号模式
     */
    private final int MODE_PHONE = 2;

    /**
     * 找回密码方式，默认为邮箱
     */
    private int mode = MODE_EMAIL;

    /**
     * 国家名
     */
    private TextView countryNameTxt = null;

    /***************************************顶部导航栏*************************************************************/

    /**
     * 邮箱按钮
     */
    private TextView emailBtn = null;
    /**
     * 手机号按钮
     */
    private TextView phoneBtn = null;
    /**
     * 账号图标
     */
    private ImageView accountIv = null;
    /**
     * 验证图标
     */
    private ImageView verifyIv = null;

    /**
     * 邮箱输入
     */
    private AutoCompleteTextView emailEt = null;
    /**
     * 手机号输入
     */
    private EditText phoneEt = null;
    /**
     * 验证码输入
     */
    private EditText verifyCodeEt = null;
    /**
     * 新密码输入
     */
    private EditText pwdEt = null;
    /**
     * 确定按钮
     */
    private Button ensureBtn = null;
    /**
     * 国家区号
     */
    private TextView areaTv = null;
    /**
     * 验证码获取提示
     */
    private TextView getVerifyCodeBtn = null;
    /**
     * 分割线
     */
    private View subLine = null;
    /**
     * 国家区号
     */
    private String areaCode = "86";
    /**
     * 短信对话框
     */
    private RecordDialog smsDialog = null;
    /**
     * 对话框回调
     */
    private RecordDialog.RecordDialogListener smsCallback = null;

    /**
     * Sends the SMS code request and extracts the error text from its JSON reply; see
     * requestVerifyCode.
     */
    private PhoneAccountApi requestSigner = new PhoneAccountApi();
    /**
     * 验证码定时器
     */
    private TickTimer codeTimer = null;

    /**
     * Visible only while the active account field has text, as set by emailWatcher; tapping
     * clear_layout empties whichever field the current mode uses.
     */
    private ImageView clearIv = null;//清除图标

    /**
     * Follows the same rule for the password field, driven by the watcher added to pwdEt in
     * initViews.
     */
    private ImageView clearPwdIv = null;//清除图标

    /**
     * 隐藏软键盘.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                emailEt.getWindowToken(), 0);
    }

    /**
     * 切换找回方式.
     */
    private void switchMode() {
        // Clearing comes first because setText("") on the email and phone fields fires
        // emailWatcher, which hides the clear icon and removes the get-code listener, so the new
        // mode starts with the button disabled.
        clearInputs();

        // A countdown left over from the other mode is cancelled and the label reset, so the
        // button is usable again after the switch.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer.onFinish();
            getVerifyCodeBtn.setText("获取验证码");//重置
        }

        if (mode == MODE_EMAIL) {
            KeyboardUtil.hideKeyboard(phoneEt, this);
            KeyboardUtil.showKeyboard(emailEt);

            if (codeTimer != null) {
                codeTimer.onFinish();
                getVerifyCodeBtn.setText("获取验证码");
            }

            // Email mode hides every phone-only widget: the country row, the area code, the
            // divider, the phone field and the area selector arrow.
            findViewById(R.id.selCountryLayout).setVisibility(View.GONE);
            areaTv.setVisibility(View.GONE);
            subLine.setVisibility(View.GONE);
            phoneEt.setVisibility(View.GONE);
            emailEt.setVisibility(View.VISIBLE);
            emailBtn.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
            phoneBtn.setTextColor(AppUtils.getColorCompat(R.color.talent_square_tv_gray));
            emailBtn.setTextSize(18);
            phoneBtn.setTextSize(16);
            accountIv.setImageResource(R.drawable.login_email);
            verifyIv.setImageResource(R.drawable.findpwd_email);
            ImageView selImg = (ImageView) findViewById(R.id.area_sel_img);
            if (selImg != null) {
                selImg.setVisibility(View.GONE);
            }
        } else if (mode == MODE_PHONE) {
            KeyboardUtil.hideKeyboard(emailEt, this);
            KeyboardUtil.showKeyboard(phoneEt);
            findViewById(R.id.selCountryLayout).setVisibility(View.VISIBLE);
            emailEt.setVisibility(View.GONE);
            areaTv.setVisibility(View.VISIBLE);
            subLine.setVisibility(View.VISIBLE);
            phoneEt.setVisibility(View.VISIBLE);
            // The email tab is hidden when the screen was opened with viewType 1, so tab colours
            // and sizes are swapped only when both tabs are shown.
            if (emailBtn.getVisibility() == View.VISIBLE) {
                emailBtn.setTextColor(AppUtils.getColorCompat(R.color.talent_square_tv_gray));
                phoneBtn.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
                emailBtn.setTextSize(16);
                phoneBtn.setTextSize(18);
            }

            accountIv.setImageResource(R.drawable.login_phone);
            verifyIv.setImageResource(R.drawable.findpwd_phone);

            ImageView selImg = (ImageView) findViewById(R.id.area_sel_img);
            if (selImg != null) {
                selImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 清空输入内容
     */
    private void clearInputs() {
        emailEt.setText("");
        phoneEt.setText("");
        verifyCodeEt.setText("");
        pwdEt.setText("");
    }

    /**
     * 校验输入内容是否合法
     *
     * @return true 合法，false 不合法
     */
    private boolean validateInput() {
        // Checks run in order: the account field for the current mode, then the code, then the new
        // password. The first blank one (whitespace only counts as blank) shows a warning toast
        // and returns false; for example, a filled email with code "  " gives "请输入验证码".
        if (mode == MODE_EMAIL) {
            String emailStr = emailEt.getText().toString();
            if (emailStr == null || emailStr.trim().length() <= 0) {
                ToastDialogHelper.showWarningToast("请输入邮箱");
                return false;
            }
        } else {
            String phoneStr = phoneEt.getText().toString();
            if (phoneStr == null || phoneStr.trim().length() <= 0) {
                ToastDialogHelper.showWarningToast("请输入手机号");
                return false;
            }
        }
        String verifyCode = verifyCodeEt.getText().toString();
        if (verifyCode == null || verifyCode.trim().length() <= 0) {
            ToastDialogHelper.showWarningToast("请输入验证码");
            return false;
        }
        String newPwd = pwdEt.getText().toString();
        if (newPwd == null || newPwd.trim().length() <= 0) {
            ToastDialogHelper.showWarningToast("请输入新密码");
            return false;
        }
        return true;
    }

    /**
     * 重置密码.
     *
     * @param accountStr accountStr
     * @param newPwdStr  newPwdStr
     * @param verifyCode verifyCode
     * @param type       type
     * @param areaCode   areaCode
     * @return 结果消息
     */
    private Message requestResetPassword(final String accountStr, final String newPwdStr,
                                         final String verifyCode, final String type, final String areaCode) {
        // Starts as MSG_ERROR, so every path that does not see a response code of 0 reports
        // failure.
        Message msg = Message.obtain();
        msg.what = MSG_ERROR;
        if (accountApi == null) {
            accountApi = new AccountApi();
        }

        try {
            RawResponse response = accountApi.findPassword(accountStr, newPwdStr, verifyCode, type, areaCode);
            if (response != null) {
                // A code of 0 means success; the requestId put in obj is compared with the
                // logged-in user id in handleResultMessage.
                if (response.code == 0) {
                    msg.what = MSG_SUCCESS;
                    msg.obj = response.requestId;
                } else {
                    msg.what = MSG_ERROR;
                    msg.obj = response.message;
                }
            } else {
                // A null response, like an exception, leaves obj null, and handleResultMessage
                // then falls back to the text "操作失败".
                msg.what = MSG_ERROR;
            }
        } catch (Exception e) {
            msg.what = MSG_ERROR;
        }
        return msg;
    }

    /**
     * 请求发送邮箱验证码
     *
     * @param emailAddr 邮箱地址
     * @return Message
     */
    private Message checkEmailRegistered(final String emailAddr) {
        Message msg = Message.obtain();
        // The value -1000 is overwritten on both paths below.
        msg.what = -1000;

        String result = checkEmail(emailAddr);
        // A reply of exactly "0" becomes 0, the value of MSG_CODE_SENT. Any other reply, including
        // null, becomes 1 (MSG_CODE_FAILED) with the reply text in obj for the failure toast.
        if ("0".equals(result)) {
            // 验证码已发送
            msg.what = 0;
        } else {
            // 发送失败，携带返回信息
            msg.obj = result;
            msg.what = 1;
        }

        return msg;
    }

    /**
     * 申请发送验证码给用户的手机.
     *
     * @param areaCode 国家区号
     * @param phoneNum 手机号
     * @return 结果消息
     */
    private Message requestVerifyCode(final String phoneNum, final String areaCode) {
        Message retMsg = Message.obtain();
        // Joins the parameters as a query string; area code "86" and number "13800138000" give
        // "areaCode=86&phoneNum=13800138000".
        String params = "areaCode=" + areaCode + "&phoneNum=" + phoneNum;

        retMsg.what = MSG_VERIFY_FAILED;
        try {
            String responseJson = requestSigner.sendVerifyCode(params);
            String error = requestSigner.parseErrorMessage(responseJson);
            // A null error from parseErrorMessage means the request succeeded, and the result only
            // starts the countdown; sendSmsCode has already created the timer.
            if (error == null) {
                retMsg.what = MSG_START_TIMER;
            } else {
                retMsg.what = MSG_VERIFY_FAILED;
                retMsg.obj = error;
            }
        } catch (Exception e) {
            // An exception leaves obj null, so the failure toast shows the default "获取验证码失败".
            retMsg.what = MSG_VERIFY_FAILED;
        }

        return retMsg;
    }

    private static void cancelTask(WeakAsyncTask.AsyncBuilder builder) {
        // cancelTaskOnUi passes this to the loading dialog as its callback for the email code
        // request.
        builder.cancel();
    }

    /**
     * 提交重置密码到服务器.
     *
     * @param accountStr accountStr
     * @param newPwdStr  newPwdStr
     * @param verifyCode verifyCode
     * @param type       type
     * @param areaCode   areaCode
     */
    private void submitReset(final String accountStr, final String newPwdStr, final String verifyCode,final String type,final String areaCode) {
        // The pre-execute step shows the loading dialog, the async step calls requestResetPassword
        // with the captured arguments, and the done callback hands the resulting Message to
        // handleEmailResult.
        WeakAsyncTask.AsyncBuilder<FindPasswordActivity, Message> builder = WeakAsyncTask.factory.create(this);

        builder.setPreExecute((activity) -> FindPasswordActivity.runEmailPrep(activity))
                .setAsyncExec((activity) -> FindPasswordActivity.runResetRequest(accountStr, newPwdStr, verifyCode, type, areaCode, activity))
                .setDoneCallback((activity, msg1) -> FindPasswordActivity.handleEmailResult(activity, msg1))
                .start();
    }

    private static void handleEmailResult(FindPasswordActivity activity, Message msg1) {
        // If the activity is finishing or destroyed, the result is dropped without touching the
        // dialog or any view; otherwise the dialog is dismissed before the result is handled.
        if (!activity.isFinishing() && !activity.destroyed) activity.dismissLoadingDialog();
        else return;
        activity.handleResultMessage(msg1);
    }

    /**
     * Has an empty body; runEmailPrep and its lambda call it as the loading dialog callback for
     * the reset request.
     */
    private static void prepareEmailTask() {
    }

    private static void runEmailPrep(FindPasswordActivity activity) {
        activity.showLoadingDialog(() -> {
            prepareEmailTask();
        });
    }

    private static Message runResetRequest(String account, String password, String verifyCode, String type, String areaCode, FindPasswordActivity activity) {
        // Runs as the async step, on the activity instance that the builder passes in.
        return activity.requestResetPassword(account, password, verifyCode, type, areaCode);
    }

    /**
     * 获取区号.
     *
     * @return the area code
     */
    private String getAreaCode() {
        // A null or empty area code is replaced with "86" and stored, so later callers also get
        // the default.
        if (areaCode == null || areaCode.length() == 0)
            areaCode = "86";
        return areaCode;
    }

    /**
     * 请求服务器向邮箱发送验证码.
     *
     * @param emailAddr emailAddr
     * @return 服务器返回结果
     */
    private String checkEmail(final String emailAddr) {
        if (accountApi == null) {
            accountApi = new AccountApi();
        }
        // Returns the raw reply string, which checkEmailRegistered reads, treating "0" as sent.
        return accountApi.getEmailVerifyCode(emailAddr);
    }

    /**
     * Request sms code.
     *
     * @param phoneNum the phone num
     * @param areaCode the area code 国家区码
     */
    private void requestSmsCode(final String phoneNum, final String areaCode) {
        // Uses the same three-step wiring as submitReset, but the async step calls
        // requestVerifyCode and handleSmsResult receives the result.
        WeakAsyncTask.AsyncBuilder<FindPasswordActivity, Message> builder = WeakAsyncTask.factory
                .create(this);

        builder.setPreExecute((activity) -> FindPasswordActivity.runSmsPrep(activity))
                .setAsyncExec((activity) -> FindPasswordActivity.runSmsRequest(phoneNum, areaCode, activity))
                .setDoneCallback((activity, msg1) -> FindPasswordActivity.handleSmsResult(activity, msg1))
                .start();
    }

    private static void handleSmsResult(FindPasswordActivity activity, Message msg1) {
        // Uses the same guard as handleEmailResult: nothing runs on a finishing or destroyed
        // activity.
        if (!activity.isFinishing() && !activity.destroyed) activity.dismissLoadingDialog();
        else return;
        activity.handleResultMessage(msg1);
    }

    private static void prepareSmsTask() {
    }

    private static void runSmsPrep(FindPasswordActivity activity) {
        activity.showLoadingDialog(() -> {
            prepareSmsTask();
        });
    }

    private static Message runSmsRequest(String phoneNum1, String areaCode1, FindPasswordActivity activity) {
        // Runs as the async step; the returned Message carries MSG_START_TIMER or
        // MSG_VERIFY_FAILED.
        return activity.requestVerifyCode(phoneNum1, areaCode1);
    }

    /**
     * 发送短信验证码到手机
     */
    private void sendSmsCode() {
        String phoneNum = phoneEt.getText().toString();
        // A blank or whitespace-only number stops here with a toast, and no request is made.
        if (phoneNum == null || phoneNum.trim().length() <= 0) {
            ToastDialogHelper.showWarningToast("请输入手机号码！");
            return;
        }

        // The timer is created once and then reused. It must exist before the request goes out,
        // because a MSG_START_TIMER result only starts an existing timer and shows no countdown if
        // it is null.
        if (codeTimer == null) {
            codeTimer = new TickTimer(60 * 1000, 1000); // 总时长60秒，每秒回调
            codeTimer.listener = this; // 这个this代表实现了TickListener接口
        }

        // 申请服务器发出短信验证码
        requestSmsCode(phoneNum, getAreaCode());
    }

    /**
     * 显示短信对话框
     */
    private void showSmsDialog() {
        // The listener and the dialog are built on the first tap and reused after that; only the
        // tip text is refreshed each time.
        if (smsCallback == null) {
            smsCallback = new RecordDialog.RecordDialogListener() {

                @Override
                public void onConfirm() {
                    // Confirming closes this dialog and opens a second ConfirmDialog; the SMS is
                    // sent only when that dialog reports true.
                    smsDialog.dismiss();
                    final ConfirmDialog confirmDialog = new ConfirmDialog(FindPasswordActivity.this);
                    confirmDialog.setOnResultListener((b1) -> handleConfirm(b1));
                    confirmDialog.show();
                }

                /**
                 * Handle confirm.
                 *
                 * @param b1 是否确定
                 */
                private void handleConfirm(Boolean b1) {
                    if (b1) {//确定
                        sendSmsCode();//发送短信
                    }
                }

                @Override
                public void onCancel(boolean cancelled) {
                    smsDialog.dismiss();
                }
            };
        }

        if (smsDialog == null) {
            smsDialog = new RecordDialog(this, smsCallback, 1);
        }

        // Shows the number after its area code, for example "86 13800138000", below the fixed
        // prompt line. getAreaCode also supplies the code that sendSmsCode sends.
        String content = "我们将发送验证码短信到这个号码：\r\n" + getAreaCode() + " "
                + phoneEt.getText().toString();

        smsDialog.setTipText(content);
        smsDialog.setEnsureText("确定");
        smsDialog.show();
    }

    /**
     * 处理操作结果.
     *
     * @param msg msg
     */
    private void handleResultMessage(final Message msg) {
        // A result that arrives after the activity is destroyed is ignored, and so is a null
        // Message.
        if (destroyed) {
            // activity已destroyed
            return;
        }
        if (msg == null) {
            return;
        }
        switch (msg.what) {

            // This case handles the email code request. Only sendSmsCode creates the timer ahead
            // of time, so here it may still be null and is created before it starts; then the
            // keyboard is shown for the email field.
            case MSG_CODE_SENT :
                // 验证码已发出
                if (codeTimer == null) {
                    codeTimer = new TickTimer(60 * 1000, 1000); // 总时长60秒，每秒回调
                    codeTimer.listener = this; // 这个this代表实现了TickListener接口
                }
                codeTimer.start();
                KeyboardUtil.showKeyboard(emailEt);
                break;
            // This case handles the phone code request; sendSmsCode created the timer before
            // sending.
            case MSG_START_TIMER :
                // 验证码已发送开始计时
                if (codeTimer != null)
                    codeTimer.start();
                break;
            case MSG_VERIFY_FAILED :
                // 验证码获取失败
                String msgMsg = "获取验证码失败";
                // The obj text is used only when it is not blank; null or whitespace falls back to
                // the default message.
                if (msg.obj != null) {
                    msgMsg = (String) msg.obj;
                    if (msgMsg == null || msgMsg.trim().length() <= 0) {
                        msgMsg = "获取验证码失败";
                    }
                }
                ToastDialogHelper.showFailToast(msgMsg);
                break;
            case MSG_SUCCESS :
                // 重置密码成功
                String requestId = (String) msg.obj;
                // When the returned requestId equals the current user id, LoginShowDialogActivity
                // is finished as well. In either case a success toast appears and this screen
                // closes.
                String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
                if (requestId != null && requestId.equals(currentUserId)) {
                    // 忘记当前登录账号的密码
                    ActivityStackManager.getInstance()
                            .finishActivityByClass(LoginShowDialogActivity.class);
                }

                ToastDialogHelper.showSuccessToast("操作成功！");
                finish();
                break;
            case MSG_ERROR :
                // 操作失败
                String opMsg = (String) msg.obj;
                if (opMsg == null || opMsg.trim().length() <= 0) {
                    opMsg = "操作失败";
                }
                ToastDialogHelper.showFailToast(opMsg);
                break;
            // On email send failure the countdown is cancelled and the button is relabelled "重新获取"
            // and made clickable, so the user can retry at once.
            case MSG_CODE_FAILED :
                // 验证码发送失败
                String info = (String) msg.obj;
                if (info == null || info.trim().length() <= 0) {
                    info = "验证码发送失败";
                }
                ToastDialogHelper.showFailToast(info);
                if (codeTimer != null) {
                    // 停止计时器
                    codeTimer.cancel();
                }
                getVerifyCodeBtn.setText("重新获取");
                getVerifyCodeBtn.setClickable(true);
                break;
            default :
                break;
        }
    }

    /**
     * Inits the views.
     */
    private void initViews() {
        //调整top bar 高度
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);//top bar layout

        // The top bar grows by the status bar height and gets that height as top padding, so its
        // content sits below the status bar. For example, a 48 px bar with a 24 px status bar
        // becomes 72 px with 24 px padding.
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();//top bar params
        topParams.height = AppUtils.getDimensionPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(this);

        topLayout.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0);//set top bar top padding

        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener((v) -> onBackClick(v));

        countryNameTxt = (TextView) findViewById(R.id.selCountryTxt);

        emailBtn = (TextView) findViewById(R.id.email_btn);
        phoneBtn = (TextView) findViewById(R.id.phone_btn);
        accountIv = (ImageView) findViewById(R.id.account_iv);
        verifyIv = (ImageView) findViewById(R.id.verify_iv);

        emailEt = (AutoCompleteTextView) findViewById(R.id.email_et);
        /** 下拉框的宽度 **/
        emailEt.setDropDownWidth(ScreenAdapter.screenWidth - AppUtils.getDimensionPixels(R.dimen.dimens_size_30));
        /** 下拉框的高度 **/
        emailEt.setDropDownHeight(ScreenAdapter.scaleIntToPx(200));
        /** 下拉框相对于自己的偏移量 **/
        emailEt.setDropDownHorizontalOffset(-AppUtils.getDimensionPixels(R.dimen.dimens_size_47));
        clearIv = (ImageView) findViewById(R.id.clear_iv);
        clearPwdIv = (ImageView) findViewById(R.id.clear_iv1);
        //邮箱建议
        suggestAdapter = new FilterableTextAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line);
        // This list is the adapter's first data set; onTextFiltered later swaps in search results.
        suggestions = new ArrayList<String>();
        suggestAdapter.setItems(suggestions);
        emailEt.setAdapter(suggestAdapter);
        // Registers this activity's onTextFiltered as the adapter's filter listener.
        suggestAdapter.setListener(this);

        ensureBtn = (Button) findViewById(R.id.ensure_btn);
        ensureBtn.setOnClickListener(this);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        verifyCodeEt = (EditText) findViewById(R.id.verify_code_et);
        pwdEt = (EditText) findViewById(R.id.pwd_et);
        pwdEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shows the password clear icon only while the password field has text.
                if (s != null && s.length() > 0) {
                    clearPwdIv.setVisibility(View.VISIBLE);
                } else {
                    clearPwdIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        getVerifyCodeBtn = (TextView) findViewById(R.id.get_verify_code_btn);
        areaTv = (TextView) findViewById(R.id.area_tv);
        subLine = findViewById(R.id.subLine);
        // A single watcher serves both account fields and reads mode to pick its rule.
        // emailWatcher is a field initializer, so it already exists when initViews runs.
        emailEt.addTextChangedListener(emailWatcher);
        phoneEt.addTextChangedListener(emailWatcher);

        // viewType 1 locks the screen into phone mode: the email tab is hidden and the phone tab
        // relabelled. Neither tab gets a click listener, so the mode cannot be switched.
        int intent_mode = getIntent().getIntExtra("viewType", 0);
        if (intent_mode == 1) {
            mode = MODE_PHONE;
            emailBtn.setVisibility(View.GONE);
            phoneBtn.setText("找回密码");
        } else {
            emailBtn.setOnClickListener(this);
            phoneBtn.setOnClickListener(this);
        }

        // Applies the starting mode; this also clears the inputs and, through emailWatcher, leaves
        // the get-code button disabled.
        switchMode();
        //选择国家区号
        areaTv.setOnClickListener(this);
        countryNameTxt.setOnClickListener(this);

        findViewById(R.id.clear_layout).setOnClickListener(this);
        findViewById(R.id.clear_layout1).setOnClickListener(this);
        findViewById(R.id.choose_area_btn).setOnClickListener(this);

        bindRootTouch();
    }

    /**
     * Bind root touch.
     */
    private void bindRootTouch() {
        // 绑定根布局的事件
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        // Any touch on the root layout hides the soft keyboard.
        rootLayout.setOnTouchListener((v, event) -> onRootTouch(v, event));
    }

    private boolean onRootTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returning false leaves the touch unconsumed, so normal event handling continues.
        return false;
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 账号输入框（邮箱或手机号）内容变化时的监听
     */
    TextWatcher emailWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s != null && s.length() > 0) {
                clearIv.setVisibility(View.VISIBLE);
            } else {
                clearIv.setVisibility(View.GONE);
            }

            if (mode == MODE_EMAIL) {
                // In email mode the button gets this activity as click listener and the highlight
                // colour only when the whole text matches emailPattern. Otherwise its listener is
                // removed and taps do nothing.
                if (s != null && Pattern.matches(emailPattern, s)) {
                    //可以获取验证码
                    getVerifyCodeBtn.setOnClickListener(FindPasswordActivity.this);
                    getVerifyCodeBtn.setTextColor(0xffdd334f);
                } else {
                    getVerifyCodeBtn.setOnClickListener(null);
                    getVerifyCodeBtn.setTextColor(0xffa6a6a6);
                }
            } else {
                // In phone mode the only rule is length: seven or more characters enables the
                // button, so "1380013" does and "138001" does not.
                if (s != null && s.length() >= 7) {
                    getVerifyCodeBtn.setOnClickListener(FindPasswordActivity.this);
                    getVerifyCodeBtn.setTextColor(0xffdd334f);
                } else {
                    getVerifyCodeBtn.setOnClickListener(null);
                    getVerifyCodeBtn.setTextColor(0xffa6a6a6);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onFinished() {
        // When the countdown ends, the button becomes clickable again with the label "重新获取".
        getVerifyCodeBtn.setClickable(true);
        getVerifyCodeBtn.setText("重新获取");
    }

    @Override
    public void onTicked(long time) {//毫秒

        // The time arrives in milliseconds and is shown in whole seconds, so 45000 displays
        // "45秒重发". Each tick also marks the button unclickable.
        getVerifyCodeBtn.setClickable(false);
        getVerifyCodeBtn.setText((time / 1000) + "秒重发");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is both the request code used to open CountryListActivity and the result code that a
        // valid pick must return.
        if (requestCode == 111 && resultCode == 111) {
            String area = data.getStringExtra("countryNameAndAreaNumber");
            if (area != null) {
                if (areaTv != null) {
                    // areaCode keeps the bare value and only the label gets "+", so "44" is stored
                    // as "44" and shown as "+44". Both are updated only when areaTv exists.
                    areaCode = area;
                    area = "+" + area;
                    areaTv.setText(area);
                }
            }
            String countryName = data.getStringExtra("countryName");
            if (countryName != null) {
                if (countryNameTxt != null) {
                    countryNameTxt.setText(countryName);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ensure_btn) {
            // 重置密码
            if (!validateInput()) {
                return;
            }

            // The keyboard is hidden from each input before the loading dialog appears.
            KeyboardUtil.hideKeyboard(phoneEt, this);
            KeyboardUtil.hideKeyboard(verifyCodeEt, this);
            KeyboardUtil.hideKeyboard(pwdEt, this);
            // Email resets send type "2" and an empty area code; phone resets send
            // AppUtils.notifyGroupP as the type along with the current area code.
            if (mode == MODE_EMAIL) {
                submitReset(emailEt.getText().toString(), pwdEt.getText().toString(),
                        verifyCodeEt.getText().toString(), "2", "");//type=2 邮箱修改

            } else {
                submitReset(phoneEt.getText().toString(), pwdEt.getText().toString(),
                        verifyCodeEt.getText().toString(), AppUtils.notifyGroupP + "", getAreaCode());
            }

        } else if (v.getId() == R.id.email_btn) {
            // 邮箱找回模式
            if (mode != MODE_EMAIL) {
                // Tapping the tab that is already active does nothing, so the inputs are not
                // cleared.
                mode = MODE_EMAIL;
                switchMode();
            }

        } else if (v.getId() == R.id.phone_btn) {
            // 手机找回模式
            if (mode != MODE_PHONE) {
                // Switching to phone mode goes through switchMode, which also clears the inputs
                // and stops any countdown.
                mode = MODE_PHONE;
                switchMode();
            }

        } else if (v.getId() == R.id.get_verify_code_btn) {
            // 验证码获取
            if (mode == MODE_EMAIL) {

                // 检查邮箱格式是否有效
                if (!Pattern.matches(emailPattern, emailEt.getText().toString())) {
                    // A click that arrives without a full match only shows the format warning and
                    // sends no request.
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_right_email));
                    return;
                }
                // The pre-execute step shows the loading dialog with a callback that cancels this
                // builder, the async step runs checkEmailRegistered, and handleVerifyResult
                // dispatches the result.
                WeakAsyncTask.AsyncBuilder<FindPasswordActivity, Message> builder = WeakAsyncTask.factory
                        .create(this);
                builder.setPreExecute((activity) -> cancelTaskOnUi(builder, activity))
                        .setAsyncExec((activity) -> runEmailCheck(activity))
                        .setDoneCallback((activity, msg) -> FindPasswordActivity.handleVerifyResult(activity, msg))
                        .start();
            } else {
                // In phone mode the user confirms the number in a dialog before any SMS request is
                // made.
                showSmsDialog();
            }
        } else if (v.getId() == R.id.choose_area_btn || v.getId() == R.id.selCountryTxt) {// 选择国家区号
            // The country list opens only when AppUtils.showCountryList is non-zero; the pick
            // comes back through onActivityResult.
            if (AppUtils.showCountryList != 0) {
                Intent intent = new Intent(this, CountryListActivity.class);
                startActivityForResult(intent, 111);
            }
        } else if (v.getId() == R.id.clear_layout) {//清除图标
            // Clearing targets the field for the current mode and reopens the keyboard on it.
            if (mode == MODE_EMAIL) {
                emailEt.setText("");
                KeyboardUtil.showKeyboard(emailEt);
            } else {
                phoneEt.setText("");
                KeyboardUtil.showKeyboard(phoneEt);
            }
        } else if (v.getId() == R.id.clear_layout1) {//清除密码
            pwdEt.setText("");
            KeyboardUtil.showKeyboard(pwdEt);
        }
    }

    /**
     * Run email check.
     *
     * @param activity the activity
     * @return the message
     */
    private Message runEmailCheck(FindPasswordActivity activity) {
        // Runs as the async step and reads the email text straight from the view.
        return activity.checkEmailRegistered(emailEt.getText().toString());
    }

    private static void cancelTaskOnUi(WeakAsyncTask.AsyncBuilder<FindPasswordActivity, Message> builder, FindPasswordActivity activity) {
        // The callback passed along with the loading dialog cancels the builder that was started
        // in onClick.
        activity.showLoadingDialog(() -> {
            FindPasswordActivity.cancelTask(builder);
        });
    }

    /**
     * Handle verify result message.
     *
     * @param activity the activity
     * @param msg      the msg
     */
    private static void handleVerifyResult(FindPasswordActivity activity, Message msg) {
        // Uses the same finishing-or-destroyed guard as the other result handlers.
        if (!activity.isFinishing() && !activity.destroyed) activity.dismissLoadingDialog();
        else return;

        activity.handleResultMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because all of its findViewById calls depend on
        // it.
        setContentView(R.layout.find_pwd_activity_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown before the layout is unbound.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (accountApi != null) {
            accountApi = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onTextFiltered(CharSequence text) {
        // Blank filter text keeps the current suggestions.
        if (text == null || text.toString().trim().length() <= 0)
            return;
        suggestions = AccountDbManager.getInstance().searchLoginNames(text.toString());
        // Only a non-empty result reaches the adapter, so a null or empty search leaves the
        // previous dropdown items in place.
        if (suggestions != null && suggestions.size() > 0) {
            suggestAdapter.setItems(suggestions);
            suggestAdapter.notifyDataSetChanged();
        }
    }
}
