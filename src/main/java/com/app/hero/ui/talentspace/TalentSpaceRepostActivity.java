/*
 * Screen for reposting a shared item with an optional comment of up to 140 characters, prefilled
 * with a quote when another user's repost is being forwarded. onCreate reads the share id, the
 * original author and text, and the forward flag from the Intent, then builds the title and input.
 * The send button validates the trimmed text and runs sendRepost on a WeakAsyncTask behind a
 * cancellable loading dialog; the done callback shows the outcome through handleResult and
 * showPrompt. Closing an alert that signals success sets a static flag and finishes, and results
 * for one request code are passed on to WeiboConfig.
 */
package com.app.hero.ui.talentspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;

import app.download2.AccountDbManager;

import app.error2.ServerErrorHandler;

import app.http.RepostPublisher;

import app.task.WeakAsyncTask;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;

import app.util2.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

import oauth.AuthCallback;
import oauth.WeiboConfig;

public class TalentSpaceRepostActivity extends SwipeBackActivity implements CompoundButton.OnCheckedChangeListener, AuthCallback {
    private final int unsetType = -1;
    private final int defaultType = 0;
    /**
     * Shared by the live counter, the clear button and the send check.
     */
    private final int maxWords = 140;

    /**
     * True when the Intent asks to forward another user's repost; initInput then prefills the
     * quote.
     */
    private boolean repostOthers = false;
    private String shareId = "";
    private String userName = "";
    private String orgContent = "";
    private String userId = null;

    private EditText inputEdit = null;
    private TextView wordsLimitTv = null;
    private CheckBox repostCheckBox = null;

    private RepostPublisher repostService = null;

    private InputMethodManager inputMethodManager = null;

    /**
     * Set true when a result alert other than a failure or validation message is closed.
     */
    public static boolean isReposted = false;

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    }

    /**
     * Runs on the background thread. A result becomes a what 0 Message only if it is non-null and
     * ServerErrorHandler accepts it, and an exception becomes what -1 when the handler accepts its
     * message. Every other path returns null, which handleResult ignores, so nothing is shown.
     */
    private Message sendRepost(final String comment, final boolean isRepost) {
        Message msg = Message.obtain();
        msg.what = -1000;

        if (repostService == null) {
            repostService = new RepostPublisher();
        }

        String resultCode = null;
        try {

            // The last two arguments are fixed at true and false for every repost sent from this
            // screen.
            resultCode = repostService.publishRepost(userId, shareId, comment, userName, orgContent, isRepost, true, false);
            if (resultCode != null && ServerErrorHandler.getInstance().handleErrorMessage(resultCode, false)) {
                msg.obj = resultCode;
                msg.what = 0;
                return msg;
            }
        } catch (Exception e) {
            if (ServerErrorHandler.getInstance().handleErrorMessage(e.getMessage(), false)) {
                msg.what = -1;
                return msg;
            }
        }
        msg = null;
        return msg;
    }

    private void initInput() {
        inputEdit = (EditText) findViewById(R.id.input_edit);
        inputEdit.requestFocus();
        if (repostOthers) {
            // With userName "a" and orgContent "hi" the field holds "//@a:hi" and the cursor goes
            // to 7, the end; trailing spaces in the quote would leave the cursor before them.
            String temp = "//@" + userName + ":" + orgContent;
            inputEdit.setText(temp);
            inputEdit.setSelection(temp.trim().length());
        }
        //弹出键盘
        new Timer().schedule(new TimerTask() {
            public void run() {
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);

        inputEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void afterTextChanged(Editable arg0) {
                // This counter uses the trimmed length, so leading and trailing spaces cost
                // nothing and the number matches the send check; it goes negative past 140.
                int number = maxWords - (temp.toString().trim().length());
                wordsLimitTv.setText(Integer.toString(number));
            }
        });

        wordsLimitTv = (TextView) findViewById(R.id.words_limit_tv);
        int number = maxWords - (inputEdit.getText().toString().trim().length());
        wordsLimitTv.setText(Integer.toString(number));
        repostCheckBox = (CheckBox) findViewById(R.id.comment_check_box);

        // The checkbox label names the original author only when userName is not the empty string.
        if (!"".equals(userName)) {
            repostCheckBox.setText(AppUtils.getStringRes(R.string.curent_comment_to) + userName);
        }

        View wordsLimitLayout = findViewById(R.id.words_limit_Layout);
        wordsLimitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing the text fires the watcher, and the counter is then reset to 140.
                inputEdit.setText("");
                wordsLimitTv.setText(Integer.toString(maxWords));
            }
        });

        View sendBtn = findViewById(R.id.send_Btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            private static void handleMessage(TalentSpaceRepostActivity ctx, Message message) {
                // Results that arrive after the screen has closed are dropped; they are shown only
                // while it is neither finishing nor destroyed.
                if (!ctx.isFinishing() && !ctx.destroyed) {
                    ctx.dismissLoadingDialog();
                    ctx.handleResult(message);
                }
            }

            public void onClick(View v) {
                // The trimmed text that is checked here is the text that gets sent.
                final String comment = inputEdit.getText().toString().trim();
                if (comment == null || comment.length() <= 0) {
                    showPrompt(AppUtils.getStringRes(R.string.content_no_null));
                    return;
                }
                if (comment.length() > maxWords) {
                    showPrompt(AppUtils.getStringRes(R.string.content_execcd));
                    return;
                }

                // The repost choice is taken on the UI thread when the button is pressed, so later
                // changes to the box do not affect this request.
                final boolean isRepost = repostCheckBox.isChecked();
                WeakAsyncTask.AsyncBuilder<TalentSpaceRepostActivity, Message> task = WeakAsyncTask.TaskChain.begin(TalentSpaceRepostActivity.this);
                // Cancelling the loading dialog cancels the request.
                task.setPreExecute((TalentSpaceRepostActivity ctx)->
                        ctx.showLoadingDialog(()-> task.cancel()))
                        .setAsyncExec((TalentSpaceRepostActivity ctx)->
                                ctx.sendRepost(comment, isRepost))
                        .setDoneCallback((TalentSpaceRepostActivity ctx, Message message)->
                                handleMessage(ctx, message)).start();
            }
        });
    }

    private void initTitle() {
        TextView titleTv = (TextView) findViewById(R.id.titleTV);
        titleTv.setText(R.string.repost_str);

        View backView = findViewById(R.id.topLeftLayout);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                }
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        });
    }

    /**
     * Null shows nothing; -1 shows the network error text; 0 shows the server's text; any other
     * code is ignored.
     */
    private void handleResult(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case -1:
                showPrompt(HeroApplication.getInstance().getResources().getString(R.string.net_error));
                break;

            case 0:
                showPrompt((String) msg.obj);
                break;

            default:

                break;
        }

    }

    private void showPrompt(final String msg) {
        IosAlertDialog alert = new IosAlertDialog(this, new DialogResultListener() {
            public void onResult(int result) {
                // Closing the alert keeps the screen open if the message contains the failure text
                // or equals one of the three prompts; any other message counts as success.
                if (msg.contains(AppUtils.getStringRes(R.string.fail_info))) {
                    return;
                }
                if (msg.equals(AppUtils.getStringRes(R.string.please_choose_repost_method))) {
                    return;
                }
                if (msg.equals(AppUtils.getStringRes(R.string.content_no_null))) {
                    return;
                }
                if (msg.equals(AppUtils.getStringRes(R.string.content_execcd))) {
                    return;
                }
                isReposted = true;
                finish();
            }
        });
        alert.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        alert.setMessage(msg);
        alert.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 32973 are passed to WeiboConfig; all others go only to
        // super.
        if (requestCode == 32973) {
            WeiboConfig.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_space_repost_layout);
        Intent intent = getIntent();
        shareId = intent.getStringExtra("share_id");
        userName = intent.getStringExtra("user_name");
        orgContent = intent.getStringExtra("org_content");
        repostOthers = intent.getBooleanExtra("repost_others_repost", false);
        this.userId = AccountDbManager.getInstance().getCurrentUserId();
        initTitle();
        initInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        // References are dropped so the publisher and input manager are not held after
        // destruction.
        if (repostService != null) {
            repostService = null;
        }
        if (inputMethodManager != null) {
            inputMethodManager = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
