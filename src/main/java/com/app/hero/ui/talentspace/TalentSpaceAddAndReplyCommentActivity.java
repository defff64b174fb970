/*
 * Screen for writing a comment or a reply, chosen by the type extra, on a shared item, limited to
 * 140 characters, with an option to repost it to the user's own space. onCreate reads the ids and
 * the original comment from the Intent, then builds the title and input. The send button validates
 * the trimmed text and runs sendComment on a WeakAsyncTask behind a cancellable loading dialog;
 * the done callback turns the returned Message into an alert through handleResult and showPrompt.
 * Closing an alert that signals success sets a static flag, returns RESULT_OK and finishes.
 */
package com.app.hero.ui.talentspace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;

import app.download2.AccountDbManager;

import app.error2.ServerErrorHandler;

import app.http.CommentPublisher;

import app.task.WeakAsyncTask;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;

import app.util2.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TalentSpaceAddAndReplyCommentActivity extends SwipeBackActivity {
    /**
     * 1 means reply and 2 means publish; it picks the title and is passed through to the
     * publisher.
     */
    private int commentType = 0;
    private String shareId = "";
    private String commentId = "";
    private String userId = "";
    private String orgCommentUsername = null;
    private String orgComment = null;

    private EditText inputEdit = null;
    private LinearLayout wordsLimitLayout = null;
    private TextView wordsLimitTv = null;
    private CheckBox repostCheckBox = null;

    private CommentPublisher commentService = null;

    /**
     * Set true when a result alert other than a failure or validation message is closed.
     */
    public static boolean commentPosted = false;

    private InputMethodManager inputMethodManager = null;

    /**
     * Runs on the background thread and encodes the outcome as a Message: what 0 with the server's
     * text in obj, -1 when ServerErrorHandler accepts the exception message, or null when it does
     * not, which handleResult ignores.
     */
    private Message sendComment(final String comment, final boolean isRepost) {
        Message msg = Message.obtain();
        msg.what = -1000;

        try {
            String resultCode = "";
            if (commentService == null) {
                commentService = new CommentPublisher();
            }
            // For a type other than 1 or 2 nothing is published and resultCode stays "", so the
            // result is what 0 with empty text, which showPrompt drops without an alert.
            if (commentType == 1) {
                resultCode = commentService.publish(commentType, userId, shareId, commentId, comment, isRepost, orgCommentUsername, orgComment);
            } else if (commentType == 2) {
                resultCode = commentService.publish(commentType, userId, shareId, commentId, comment, isRepost, orgCommentUsername, orgComment);
            }
            msg.obj = resultCode;
            msg.what = 0;
        } catch (Exception e) {
            if (ServerErrorHandler.getInstance().handleErrorMessage(e.getMessage(), false)) {
                msg.what = -1;
            } else {
                msg = null;
            }
        }

        return msg;
    }

    private void initInput() {
        inputEdit = (EditText) findViewById(R.id.input_edit);
        inputEdit.requestFocus();
        /**弹出键盘*/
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
                // This counter uses the raw length, spaces included, and can go negative: 150
                // characters show -10. wordsLimitTv is assigned further down in initInput; the
                // watcher reads the field only when the text changes.
                int number = 140 - (temp.length());
                wordsLimitTv.setText(Integer.toString(number));
            }
        });

        wordsLimitLayout = (LinearLayout) findViewById(R.id.words_limit_Layout);
        wordsLimitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing the text also fires the watcher, and the counter is then set to the
                // full 140.
                inputEdit.setText("");
                wordsLimitTv.setText(Integer.toString(140));
            }
        });

        wordsLimitTv = (TextView) findViewById(R.id.words_limit_tv);
        int number = 140 - (inputEdit.getText().toString().length());
        wordsLimitTv.setText(Integer.toString(number));

        repostCheckBox = (CheckBox) findViewById(R.id.comment_check_box);
        repostCheckBox.setText(AppUtils.getStringRes(R.string.current_time_repost_to_my_space));

        Button sendBtn = (Button) findViewById(R.id.send_Btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            private static void handleMessage(TalentSpaceAddAndReplyCommentActivity ctx, Message message) {
                // The callback may arrive after the screen has closed, so the result is shown only
                // while the activity is neither finishing nor destroyed (the inherited flag).
                if (!ctx.isFinishing() && !ctx.destroyed) {
                    ctx.dismissLoadingDialog();
                    ctx.handleResult(message);
                }
            }

            public void onClick(View v) {
                String comment = inputEdit.getText().toString().trim();
                // The check uses trimmed text, and the async step sends that same trimmed text.
                if (comment == null || comment.length() <= 0) {
                    showPrompt(AppUtils.getStringRes(R.string.content_no_null));
                    return;
                }
                if (comment.length() > 140) {
                    showPrompt(AppUtils.getStringRes(R.string.content_execcd));
                    return;
                }
                // The repost box is read inside the async step, when it runs, not at the moment
                // the button is pressed.
                WeakAsyncTask.AsyncBuilder<TalentSpaceAddAndReplyCommentActivity, Message> task = WeakAsyncTask.factory.create(TalentSpaceAddAndReplyCommentActivity.this);
                // Cancelling the loading dialog cancels the request.
                task.setPreExecute((TalentSpaceAddAndReplyCommentActivity ctx)->
                        ctx.showLoadingDialog(()-> task.cancel()))
                        .setAsyncExec((TalentSpaceAddAndReplyCommentActivity ctx)->
                                ctx.sendComment(comment, ctx.repostCheckBox.isChecked()))
                        .setDoneCallback((TalentSpaceAddAndReplyCommentActivity ctx,
                                               Message message)->handleMessage(ctx, message)).start();
            }
        });
    }

    private void initTitle() {
        TextView titleTv = (TextView) findViewById(R.id.titleTV);
        if (titleTv != null) {
            // Any type other than 1 gets the publish title.
            if (commentType == 1) {
                titleTv.setText(AppUtils.getStringRes(R.string.reply_comment));
            } else if (commentType == 2) {
                titleTv.setText(getResources().getString(R.string.publish_comment));
            } else {
                titleTv.setText(getResources().getString(R.string.publish_comment));
            }
        }

        View backView = findViewById(R.id.topLeftLayout);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                }
                // The keyboard is toggled off before finishing when the back area is tapped.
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
        // Null, empty or blank text shows no dialog, so an empty server result ends silently.
        if (msg == null || msg.trim().length() <= 0) {
            return;
        }
        IosAlertDialog alert = new IosAlertDialog(this, new DialogResultListener() {
            public void onResult(int result) {
                // Closing the alert keeps the screen open for a message containing the failure
                // text or equal to either validation prompt; any other message counts as success.
                if (msg.contains(AppUtils.getStringRes(R.string.fail_info))) {
                    return;
                }
                if (msg.equals(AppUtils.getStringRes(R.string.content_no_null))) {
                    return;
                }
                if (msg.equals(AppUtils.getStringRes(R.string.content_execcd))) {
                    return;
                }
                commentPosted = true;
                Intent intent = new Intent();
                // The RESULT_OK Intent carries no extras.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        alert.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        alert.setMessage(msg);
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_space_add_and_reply_comment_layout);
        shareId = getIntent().getStringExtra("share_id");
        commentType = getIntent().getIntExtra("type", 0);
        commentId = getIntent().getStringExtra("comment_id");
        orgCommentUsername = getIntent().getStringExtra("org_comment_username");
        orgComment = getIntent().getStringExtra("org_comment");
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
        if (commentService != null) {
            commentService = null;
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
