/*
 * Lets the user set a new password for an ID passed in as the "kgId" extra, reusing the ID-binding
 * layout with the ID row hidden. The Complete button validates the password. It then sends the
 * password with the current user id and kgId through AccountApi.updateKgidInfo on a worker thread,
 * and handles the reply on the UI thread. On success savePassword replaces the locally stored
 * binding for the current user, and the activity finishes with "isSetPwd" true. Otherwise a toast
 * shows the server message or a generic failure.
 */
package com.app.hero.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import api.AccountApi;

import app.cache.UserInfoStore;
import app.download2.AccountDbManager;
import app.ui.dialog.LoadingProgressDialog;
import app.live.model.AccountBindInfo;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import keyboard.KeyboardUtil;

import java.util.regex.Pattern;

public class TalentPersonSetPwd extends SwipeBackActivity implements OnClickListener {

    private LinearLayout idLayout;
    private LinearLayout pwdLayout;
    private EditText pwdEditText;
    private LinearLayout clearLayout;
    private ImageView clearIcon;
    /**
     * Becomes true only just before the success result is returned; it is the value sent as
     * "isSetPwd".
     */
    private boolean pwdSet = false;
    private String userId;
    /**
     * ID taken from the launching intent; it is both sent to the server and stored with the new
     * password.
     */
    private String kgId;
    private TextView hintTV;
    private AccountApi api = new AccountApi();
    
    

    /**
     * 检查输入是否有效
     */
    private boolean checkPassword() {
        String pwd = pwdEditText.getText().toString();
        // An empty or all-space entry gets the new-password prompt before the format check runs.
        if (pwd == null || pwd.trim().equals("")) {
            ToastDialogHelper.showWarningToast("请输入新密码");
            return false;
        }
        
        // Allows 6 to 16 letters, digits or underscores, so "secret_1" passes, "12345" fails on
        // length and "my pass1" fails on the space.
        if (!Pattern.matches("^[a-zA-Z0-9_]{6,16}$", pwd)) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.enter_password_prompt));
            return false;
        }

        return true;
    }

    private void readIntent() {
        kgId = getIntent().getStringExtra("kgId");
        // userId comes from AccountDbManager at startup, not from the intent.
        userId = AccountDbManager.getInstance().getCurrentUserId();
    }

    /**
     * 初始化TopLayout布局
     */
    private void initTopBar() {
        ((TextView) findViewById(com.app.hero.ui.R.id.titleTV)).setText(com.app.hero.ui.R.string.setPWorde);
        
        View topLeftLayout = findViewById(com.app.hero.ui.R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View topRightLayout = findViewById(com.app.hero.ui.R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener(this);

        TextView topRightTV = (TextView) findViewById(com.app.hero.ui.R.id.topRightTV);
        topRightTV.setVisibility(View.VISIBLE);
        topRightTV.setText(com.app.hero.ui.R.string.complete_str);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        clearLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.clear_layout);
        pwdLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.pwd_layout);
        idLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.ID_layout);
        // The shared layout also contains the ID row, which this screen hides because the caller
        // fixes the ID.
        idLayout.setVisibility(View.GONE);
        clearLayout.setOnClickListener(this);

        clearIcon = (ImageView) findViewById(com.app.hero.ui.R.id.clear_iv);
        clearIcon.setVisibility(View.GONE);
        hintTV = (TextView)findViewById(com.app.hero.ui.R.id.hite_tv);
        pwdEditText = (EditText) findViewById(com.app.hero.ui.R.id.pwd_et);
        hintTV.setText(com.app.hero.ui.R.string.IDtipone);
        pwdEditText.setHint(com.app.hero.ui.R.string.passHiteOne);

        pwdEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Shows the clear icon only while the password field holds text.
                if (pwdEditText.getText().toString() != null
                        && pwdEditText.getText().toString().length() > 0) {
                    // 输入不为空时显示清空按钮
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * 保存密码
     */
    private void savePassword() {
        String oldAccount = AccountDbManager.getInstance().getCurrentUserId();
        UserInfoStore store = new UserInfoStore();
        // The previous entry for this user id is removed before the new binding is written.
        store.delete(oldAccount);
        
        // The password is stored untrimmed, which matches what was sent because checkPassword
        // rejects whitespace.
        AccountBindInfo accountRequire = new AccountBindInfo(oldAccount, kgId, pwdEditText.getText().toString());
        store.save(accountRequire);
    }
    
    /**
     * Launches this screen for a result; the caller gets "isSetPwd" back when the server accepts
     * the password.
     */
    public static void start(Activity activity,String kgId,int requestCode) {
        Intent i = new Intent(activity,TalentPersonSetPwd.class);
        i.putExtra("kgId", kgId);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.app.hero.ui.R.id.clear_layout) {
            if (pwdEditText != null) {
                // Clearing the text also fires the watcher, which hides the clear icon.
                pwdEditText.setText("");
                KeyboardUtil.hideKeyboard(pwdEditText);
            }
        } else if (id == com.app.hero.ui.R.id.topRightLayout) {                    //点击右上方完成键
            if (checkPassword()) {
                // Cancelling only hides the loading dialog; the request thread keeps running and
                // its reply is still handled.
                showLoadingDialog(new LoadingProgressDialog.CancelCallback() {
                    
                    @Override
                    public void onCancelled() {
                        dismissLoadingDialog();
                    }
                });
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            final Object[] results = api.updateKgidInfo(userId, pwdEditText
                                    .getText().toString(), kgId);
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    if (results != null) {
                                        // Code "0" saves the password locally and finishes with a
                                        // result. Any other code shows results[1] as the message,
                                        // and a null array only closes the loading dialog.
                                        if (results[0].toString().equals("0")) {
                                            savePassword();
                                            Intent intent = new Intent();
                                            pwdSet = true;
                                            intent.putExtra("isSetPwd", pwdSet);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else{
                                            ToastDialogHelper.showWarningToast(results[1].toString());
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Any exception from the request closes the loading dialog and shows a
                            // generic failure toast on the UI thread.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    ToastDialogHelper.showWarningToast("密码设置失败，请稍后重试");
                                }
                            });
                        }
                    };
                }).start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.app.hero.ui.R.layout.talent_person_id_binding);
        initTopBar();
        // Sets kgId and userId during onCreate, before the Complete button can send them.
        readIntent();
        initViews();
    }
}
