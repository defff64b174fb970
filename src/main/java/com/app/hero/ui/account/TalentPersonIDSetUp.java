/*
 * Lets the signed-in user pick an ID from a selection dialog, enter a password, and submit both
 * through AccountApi.updateKgidInfo. onCreate builds the top bar, reads the intent, then wires the
 * views. The dialog callback onIdChosen fills accountTV and selectedId, and checkInput later
 * compares the two. Tapping the top-right button validates the input and runs the request on a
 * worker thread. Back on the UI thread, it either finishes with a result or shows a warning. On
 * success saveAccount writes the binding locally, both to UserInfoStore and as a JSON connection
 * record keyed by the current user id.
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
import api.NotifyManager;

import app.emoji.bean.AccountInfo;
import app.cache.PrivateStore;
import app.cache.UserInfoStore;
import app.download2.AccountDbManager;
import app.ui.dialog.LoadingProgressDialog;
import app.live.model.AccountBindInfo;
import app.live.model.UserInfo;
import app.dialog2.SelectIdDialog;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import keyboard.KeyboardUtil;

import java.util.regex.Pattern;

public class TalentPersonIDSetUp extends SwipeBackActivity implements OnClickListener,
        SelectIdDialog.SelectIdListener {

    private LinearLayout idLayout;
    private LinearLayout pwdLayout;
    private EditText pwdEditText;
    private LinearLayout clearLayout;
    private ImageView clearIcon;
    /**
     * True when the launching intent carried a non-empty "account" extra; it only chooses which
     * password hint initViews shows.
     */
    private boolean hasAccount = false;
    /**
     * Current user id captured once in readIntent and sent as the first argument of
     * updateKgidInfo.
     */
    private String userId;
    private boolean bound = false;
    /**
     * The open ID selection dialog, or null; opening a new one, choosing an ID and onDestroy each
     * dismiss and clear it, so at most one is open.
     */
    private SelectIdDialog idDialog;
    private TextView accountTV;
    private TextView hintTV;
    /**
     * ID last confirmed through onIdChosen; checkInput requires the displayed account text to
     * equal it, so the ID can only come from the dialog.
     */
    private String selectedId = null;
    private AccountApi api = new AccountApi();

    /**
     * 检查输入是否有效
     */
    private boolean checkInput() {

        // A blank account label means no ID has been chosen yet; whitespace-only text counts as
        // blank because of trim.
        if (accountTV.getText().toString().trim().length() <= 0) {
            ToastDialogHelper.showWarningToast("请选择ID号");
            return false;
        }
        
        if (selectedId != null && selectedId.trim().length() > 0) {
            // Example: selectedId "1001" with label "1001" goes on to the password checks; any
            // mismatch, or a missing selectedId, is rejected with the same prompt.
            if(accountTV.getText().toString().equals(selectedId)) {
                String pwd = pwdEditText.getText().toString();
                if (pwd == null || pwd.trim().equals("")) {
                    ToastDialogHelper.showWarningToast("请输入密码");
                    return false;
                }
                
                // Accepts 6 to 16 letters, digits or underscores: "abc_12" passes, "abc12" is too
                // short and "abc 123" fails on the space. Because whitespace is rejected here, the
                // later trim() calls on the password leave it unchanged.
                if (!Pattern.matches("^[a-zA-Z0-9_]{6,16}$", pwd)) {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.enter_password_prompt));
                    return false;
                }
                return true;
            }
            ToastDialogHelper.showWarningToast("请手动选择正确的ID号");
            return false;                   
        }
        else {
            ToastDialogHelper.showWarningToast("请手动选择正确的ID号");
            return false;                   
        }
        
    }

    /**
     * userId is read from AccountDbManager, not from the intent; only whether the account extra is
     * non-empty matters.
     */
    private void readIntent() {
        String account = getIntent().getStringExtra("account");
        userId = AccountDbManager.getInstance().getCurrentUserId();
        if (account != null && account.length() > 0) {
            hasAccount = true;
        } else {
            hasAccount = false;
        }
    }

    /**
     * 初始化TopLayout布局
     */
    private void initTopBar() {
        ((TextView) findViewById(com.app.hero.ui.R.id.titleTV)).setText(com.app.hero.ui.R.string.changeID);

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
        // The top-right Complete button is routed to onClick, where it triggers validation and the
        // update request.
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
        idLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.ID_layout);
        pwdLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.pwd_layout);
        clearLayout.setOnClickListener(this);

        clearIcon = (ImageView) findViewById(com.app.hero.ui.R.id.clear_iv);
        clearIcon.setVisibility(View.GONE);
        hintTV = (TextView) findViewById(com.app.hero.ui.R.id.hite_tv);
        accountTV = (TextView) findViewById(com.app.hero.ui.R.id.account_et);
        // The account label is filled only by the dialog; long-click is turned off and a tap opens
        // the selector instead.
        accountTV.setLongClickable(false);
        accountTV.setOnClickListener(this);
        pwdEditText = (EditText) findViewById(com.app.hero.ui.R.id.pwd_et);
        hintTV.setText(com.app.hero.ui.R.string.IDtips);
        if (hasAccount) {                               //如果已经绑定过账号
            pwdEditText.setHint(com.app.hero.ui.R.string.passHiteTwo);
        } else {
            pwdEditText.setHint(com.app.hero.ui.R.string.passHiteOne);
        }

        pwdEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Shows the clear icon only while the password field holds text, so it appears
                // once typing starts and hides again after clearing.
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
     * 保存账号和密码
     */
    private void saveAccount() {
        // Sets the default activate state to "1" for the current user only when the locally stored
        // profile belongs to that same user.
        String oldAccount = AccountDbManager.getInstance().getCurrentUserId();
        UserInfo localProfile = new PrivateStore().getProfile();
        if ((oldAccount != null) && (localProfile != null) && oldAccount.equals(localProfile.getUserId())) {
            AccountDbManager.getInstance().saveDefaultActivateState(
                    AccountDbManager.getInstance().getCurrentUserId(), "1");
        }
        String account = accountTV.getText().toString().trim();
        String pwd = pwdEditText.getText().toString().trim();
        // Nothing more is stored if either value is blank after trimming; the activate state above
        // has already been written by then.
        if (account == null || account.trim().length() <= 0 || pwd == null
                || pwd.trim().length() <= 0) {
            return;
        }
        UserInfoStore store = new UserInfoStore();
        AccountBindInfo accountRequire = new AccountBindInfo(
                AccountDbManager.getInstance().getCurrentUserId(), account, pwd);
        store.save(accountRequire);

        // Reuses the current user's existing connection record when there is one, otherwise starts
        // a new one, then overwrites account, password, type and ID before saving it back as JSON.
        AccountInfo accountInfo = AccountDbManager.getInstance().findConnection(
                AccountDbManager.getInstance().getCurrentUserId());
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
        }
        accountInfo.account = account;
        accountInfo.password = pwd;
        accountInfo.accountType = "6";
        accountInfo.kgId = selectedId;
        String text = accountInfo.toJson();
        AccountDbManager.getInstance().saveConnection(AccountDbManager.getInstance().getCurrentUserId(),
                text);
    }

    /**
     * Launches this screen for a result; on success the caller receives "id" and "isBound" in the
     * result intent.
     */
    public static void start(Activity activity, String account, int requestCode) {
        Intent i = new Intent(activity, TalentPersonIDSetUp.class);
        i.putExtra("account", account);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.app.hero.ui.R.id.account_et) {
            // Dismisses any earlier dialog before creating a new one, so repeated taps do not
            // stack dialogs.
            if(idDialog != null )
            {
            	idDialog.dismiss();
            	idDialog = null;
            }
            idDialog = new SelectIdDialog(TalentPersonIDSetUp.this, TalentPersonIDSetUp.this,
                    com.app.hero.ui.R.style.SelectIDDialogStyle, this);
            idDialog.show();
        } else if (id == com.app.hero.ui.R.id.clear_layout) {
            if (pwdEditText != null) {
                // Clearing the text also fires the watcher, which hides the clear icon.
                pwdEditText.setText("");
                KeyboardUtil.hideKeyboard(pwdEditText);
            }
        } else if (id == com.app.hero.ui.R.id.topRightLayout) {
            if (checkInput()) {
                // Cancelling only hides the loading dialog; the worker thread keeps running and
                // its result is still applied.
                showLoadingDialog(new LoadingProgressDialog.CancelCallback() {

                    @Override
                    public void onCancelled() {
                        dismissLoadingDialog();
                    }
                });
                // The network call runs off the main thread; every UI change afterwards goes back
                // through runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            final Object[] results = api.updateKgidInfo(userId, pwdEditText.getText().toString().trim(), accountTV
                                    .getText().toString().trim());
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    if (results != null) {
                                        // Result code "0" means success; "-1" shows the server
                                        // message from results[1]; any other code, or a null
                                        // array, just closes the loading dialog.
                                        if (results[0].toString().equals("0")) {
                                            Intent intent = new Intent();
                                            intent.putExtra("id", accountTV.getText().toString());
                                            intent.putExtra("isBound", true);
                                            // The result is set before saveAccount and finish, so
                                            // the caller receives the chosen ID and isBound true.
                                            setResult(RESULT_OK, intent);
                                            saveAccount();
                                            finish();
                                        } else if (results[0].toString().equals("-1")) {
                                            ToastDialogHelper.showWarningToast(results[1].toString());
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Any exception from the request ends in a generic retry toast, shown
                            // on the UI thread after the loading dialog closes.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    ToastDialogHelper.showWarningToast("网络异常，请稍后重试");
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
        // Must run before initViews, which reads hasAccount to pick the password hint.
        readIntent();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Dismisses an open selector so its window is not left behind after the activity ends.
        if (idDialog != null) {
            idDialog.dismiss();
            idDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onIdChosen(boolean isChosen, String idStr) {
        // Only a confirmed, non-blank ID updates the label and selectedId; the dialog is closed
        // whether or not an ID was chosen.
        if(isChosen && idStr != null && idStr.trim().length() > 0)
        {
            bound = isChosen;
            accountTV.setText(idStr);
            selectedId = idStr;
        } 
        
        if(idDialog != null)
        {
        	idDialog.dismiss();
        	idDialog = null;
        }
    }
    
    @Override
    public void onIdCountChanged(int count) {
        // Forwards the dialog's ID count to other listeners under the key "refreshDim".
        NotifyManager.getInstance().notifyKey("refreshDim", count);
    }
}
