/*
 * Lets the signed-in user finish their profile by entering a nickname and password and optionally
 * picking a sex, then sends these to the server. A tap on the top-right action runs checkInputs on
 * the UI thread. A WeakAsyncTask then runs doSubmit in the background and hands the resulting
 * Message to onSubmitFinished, which passes it to handleSubmitResult. The submit and the local
 * save after success share two values: userId, read in onCreate, and the sex field set by onClick.
 * On success the nickname and sex are stored through AccountDbManager and the screen closes;
 * otherwise a failure toast is shown.
 */
package com.app.hero.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.regex.Pattern;

import api.AccountApi;
import api.WelfareApi;

import app.emoji.bean.RawResponse;

import keyboard.KeyboardUtil;

import app.download2.AccountDbManager;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

/**
 * 完善用户信息
 */
public class SupplyUserInfoActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Sex codes. doSubmit and handleSubmitResult send them as strings, so the server and the local
     * store see "-1", "0" or "1".
     */
    private final int SEX_NONE = -1;
    private final int SEX_FEMALE = 0;
    private final int SEX_MALE = 1;
    private EditText nickNameEt = null;
    private EditText pwdEt = null;
    private TextView femaleTv = null;
    private TextView maleTv = null;
    private LinearLayout sexBgLayout = null;
    /**
     * Starts with no choice and only onClick changes it, so an untouched selection is still
     * submitted as "-1".
     */
    private int sex = SEX_NONE;
    private AccountApi accountService = null;
    private WelfareApi welfareApi = null;
    /**
     * Set once in onCreate from the current account, then reused for both the server call and the
     * local save.
     */
    private String userId = null;

    /**
     * Clear icons for the nickname and password fields; the text watchers show each one only while
     * its field holds text.
     */
    private ImageView clearIv = null;
    private ImageView clearIv1 = null;

    //检查用户输入的内容
    private boolean checkInputs(String nickName, String password) {


        // Checks run in a fixed order and stop at the first failure, each failure showing one
        // warning toast: non-blank nickname, allowed characters, byte length, non-blank password,
        // password format.
        if (nickName == null || nickName.trim().length() <= 0) {
            ToastDialogHelper.showWarningToast("昵称不能为空！");
            return false;
        }

        // The whole nickname must consist of CJK ideographs in U+4E00–U+9FA5, ASCII letters,
        // digits, underscore or hyphen, so any space, even a leading or trailing one, fails here.
        boolean isLegal = Pattern.matches("^[\u4e00-\u9fa5A-Za-z0-9_-]+$", nickName);
        if (!isLegal) {
            ToastDialogHelper.showWarningToast(getResources().getString(R.string.check_nick_name));
            return false;
        }

        try {
            // Length is measured in GBK bytes, where an ASCII character takes one byte and a CJK
            // ideograph two. For example, "abc" (3 bytes) fails, while "ab小" and "小明" (4 bytes
            // each) pass; the upper bound is 30 bytes.
            if (nickName.getBytes("GBK").length < 4 || nickName.getBytes("GBK").length > 30) {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.nick_name_length));
                return false;
            }

        } catch (Exception e) {
            // If the encoding cannot be applied, the nickname is rejected with the same length
            // warning rather than passed through.
            e.printStackTrace();
            ToastDialogHelper.showWarningToast(getResources().getString(R.string.nick_name_length));
            return false;
        }

        if (password == null || password.trim().length() <= 0) {
            ToastDialogHelper.showWarningToast("密码不能为空！");
            return false;
        }

        // The password must be 6 to 16 characters drawn from ASCII letters, digits and underscore;
        // for example "abc_12" passes and "abc12" (5 characters) fails.
        boolean isPwd = password == null ? false : Pattern.matches("^[a-zA-Z0-9_]{6,16}$", password);
        if (!isPwd) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.enter_password_prompt));
            return false;
        }

        return true;
    }

    //提交用户信息
    private Message doSubmit(String nickName, String password) {
        // Runs on the background stage of the WeakAsyncTask, so it touches no views. The result
        // carries the server code in what; obj holds the nickname for code 0 and the server
        // message otherwise.
        Message ret = Message.obtain();

        // The API objects are created on the first submit and kept for later attempts.
        if (accountService == null) {
            accountService = new AccountApi();
        }

        if (welfareApi == null) {
            welfareApi = new WelfareApi();
        }

        try {
            // A fresh token is fetched on every submit and sent along with userId, nickname, sex
            // code and password.
            String token = welfareApi.getPaySecret();
            RawResponse rawResponse =
                    accountService.perfectUser(userId, token, nickName, "" + sex, password);

            if (rawResponse != null) {
                ret.what = rawResponse.code;
                if (ret.what == 0) {
                    ret.obj = nickName;
                } else {
                    ret.obj = rawResponse.message;
                }
            } else {
                // A missing response or any exception yields what 1 with no obj, which
                // handleSubmitResult turns into its generic failure text.
                ret.what = 1;
            }
        } catch (Exception e) {
            ret.what = 1;

        }

        return ret;
    }

    /**
     * Both labels are reset to black first, so switching from one sex to the other leaves only the
     * newly chosen label white; SEX_NONE shows the neutral background.
     */
    private void updateSexSelection() {
        femaleTv.setTextColor(Color.BLACK);
        maleTv.setTextColor(Color.BLACK);

        if (sex == SEX_FEMALE) {
            sexBgLayout.setBackgroundResource(R.drawable.female_sel_bg);
            femaleTv.setTextColor(Color.WHITE);
        } else if (sex == SEX_MALE) {
            sexBgLayout.setBackgroundResource(R.drawable.male_sel_bg);
            maleTv.setTextColor(Color.WHITE);
        } else {
            sexBgLayout.setBackgroundResource(R.drawable.no_sex_bg);
        }
    }

    private void initTopBar() {
        ((TextView) this.findViewById(R.id.titleTV)).setText("完善个人信息");
        View backBtn = findViewById(R.id.topLeftLayout);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        // The top-right action is routed through onClick, where it triggers submitUserInfo.
        topRightLayout.setOnClickListener(this);
        TextView topRightTV = (TextView) this.findViewById(R.id.topRightTV);
        topRightTV.setVisibility(View.VISIBLE);
        topRightTV.setText("完成");
    }

    private void initViews() {
        this.initTopBar();

        nickNameEt = (EditText) this.findViewById(R.id.nickName_et);
        // The watcher reads clearIv only when the text changes; clearIv is assigned further down
        // in this method, before any typing can reach the watcher.
        nickNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s == null || s.length() <= 0) {
                    clearIv.setVisibility(View.GONE);
                } else {
                    clearIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pwdEt = (EditText) this.findViewById(R.id.pwd_et);
        pwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s == null || s.length() <= 0) {
                    clearIv1.setVisibility(View.GONE);
                } else {
                    clearIv1.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        femaleTv = (TextView) findViewById(R.id.female_tv);
        maleTv = (TextView) findViewById(R.id.male_tv);
        sexBgLayout = (LinearLayout) findViewById(R.id.sex_bg_layout);
        clearIv = (ImageView) this.findViewById(R.id.clear_iv);
        clearIv1 = (ImageView) this.findViewById(R.id.clear_iv1);
        femaleTv.setOnClickListener(this);
        maleTv.setOnClickListener(this);
        this.findViewById(R.id.clear_layout).setOnClickListener(this);
        this.findViewById(R.id.clear_layout1).setOnClickListener(this);
    }

    //提交完成后的回调
    private static void onSubmitFinished(final SupplyUserInfoActivity activity, Message msg) {
        // The callback can arrive after the user has left the screen; returning here keeps the
        // dialog, toast and finish away from an activity that is already going away.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleSubmitResult(msg);
    }

    //点击完成按钮，完成个人信息
    private void submitUserInfo() {
        final String nickName = nickNameEt.getText().toString();
        final String password = pwdEt.getText().toString();

        if (!checkInputs(nickName, password)) {//参数检查
            return;
        }

        //异步提交
        WeakAsyncTask.factory.<SupplyUserInfoActivity, Message>create(this)
                .setPreExecute(activity ->
                        showLoading(activity))
                .setAsyncExec(activity ->
                        runSubmitTask(nickName, password, activity))
                .setDoneCallback((activity, msg) ->
                        onSubmitFinished(activity, msg))
                .start();
    }

    //处理结果
    private void handleSubmitResult(Message msg) {
        if (msg == null) {
            return;
        }

        if (msg.what == 0) {
            String nickname = (String) msg.obj;
            // The local account record gets the same nickname and sex code that the server
            // accepted, before the screen closes.
            AccountDbManager.getInstance().saveAccountBasic(userId, nickname, "" + sex);
            ToastDialogHelper.showSuccessToast("完善信息成功！");
            finish();
        } else {
            String errInfo = (String) msg.obj;
            if (errInfo == null || errInfo.trim().length() <= 0) {
                errInfo = "操作失败";
            }

            ToastDialogHelper.showFailToast(errInfo);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.female_tv) {
            // Tapping the selected sex again clears it. With sex 0, a tap on female gives -1,
            // while a tap on male from any state gives 1.
            if (sex == SEX_FEMALE) {
                sex = SEX_NONE;
            } else {
                sex = SEX_FEMALE;
            }
            updateSexSelection();
        } else if (v.getId() == R.id.male_tv) {
            if (sex == SEX_MALE) {
                sex = SEX_NONE;
            } else {
                sex = SEX_MALE;
            }
            updateSexSelection();
        } else if (v.getId() == R.id.topRightLayout) {//点击完成
            submitUserInfo();
        } else if (v.getId() == R.id.clear_layout) {
            // Emptying the text fires the watcher, which hides the clear icon, and the keyboard
            // reopens on the same field.
            nickNameEt.setText("");
            KeyboardUtil.showKeyboard(nickNameEt);
        } else if (v.getId() == R.id.clear_layout1) {
            pwdEt.setText("");
            KeyboardUtil.showKeyboard(pwdEt);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.supply_user_info_activity_layout);

        // userId has to be read before any submit, since doSubmit and handleSubmitResult both
        // depend on it.
        userId = AccountDbManager.getInstance().getCurrentUserId();
        this.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 关闭登录相关的activity
        ActivityStackManager.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
    }

    private static void showLoading(SupplyUserInfoActivity activity) {
        activity.showLoadingDialog(null);
    }

    private static Message runSubmitTask(String nickName,
                                         String password,
                                         SupplyUserInfoActivity activity) {
        // Background-stage helper that delegates to doSubmit on the activity the task passes in.
        return activity.doSubmit(nickName, password);
    }
}
