/*
 * Collects a report reason of at most 70 characters and submits it through one of three services,
 * chosen by the type extra. Type 1 sends the report item as a comment report. Type 3 sends the
 * typed text with the item's name and icon URL. Any other type sends the item as a room report.
 * Each submission runs on a WeakAsyncTask whose background step returns a Message with what 1, 2
 * or 3, and showReportResult turns that into a toast, closing the screen only on success.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.Timer;
import java.util.TimerTask;

import app.ui.adapter4.TalentItem;
import api.RoomApi;
import app.download2.BarrageApi;
import app.async.function.Consumer;
import app.error.NetworkException;
import app.emoji.bean.RawResponse;
import app.http.UserSpaceService;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

public class ReportInputActivity extends SwipeBackActivity
{
    // 举报类型，决定提交到哪个接口
    private int reportType = 2;
    /**
     * Item from the intent. The post button does nothing while it is null, and its comment is
     * overwritten with the reason before any submission.
     */
    private TalentItem reportInfo = null;

    private EditText inputEdit = null;
    private LinearLayout wordsLimitLayout = null;
    private TextView wordsLimitText = null;
    /**
     * Fetched lazily and shared by the back button and the delayed keyboard toggle in initInput.
     */
    private InputMethodManager inputMethodManager = null;

    private UserSpaceService commentReportService = null;
    private RoomApi userReportService = null;

    private void initTitleBar() {

        TextView titleName = (TextView) this.findViewById(R.id.titleTV);
        titleName.setText(getResources().getString(R.string.msg_menu_report));

        View leftButton = this.findViewById(R.id.topLeftLayout);
        leftButton.setVisibility(View.VISIBLE);

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (inputMethodManager == null) {
                    inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                }
                // Toggles the soft keyboard with hide flags before the screen closes.
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);

                ReportInputActivity.this.finish(); // 关闭当前页面
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initInput() {
        inputEdit = (EditText) this.findViewById(R.id.input_edit);
        inputEdit.requestFocus();

        String reason = this.getIntent().getStringExtra("BUNDLE_DEFAULT_TEXT");
        // A blank default reason leaves the field empty with a hint. Otherwise the caret goes to
        // the trimmed length, which is the end unless the reason ends in spaces.
        if (reason == null || reason.trim().length() <= 0) {
            inputEdit.setHint(R.string.editText_reason_str);
        }
        else {
            inputEdit.setText(reason);
            inputEdit.setSelection(reason.trim().length());
        }

        // Runs once on a Timer thread 300 ms later, after the field has requested focus, and
        // toggles the soft keyboard.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (inputMethodManager == null) {
                    inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                }
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);

        // Attached after the default text is set, because wordsLimitText is only assigned below
        // and an earlier change event would reach it while still null. The counter shows the
        // remaining characters, 70 minus the length: 64 for a six-character reason, and negative
        // past the limit.
        inputEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence charSequence;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs before afterTextChanged, so the saved text is the current one
                // when the counter updates.
                charSequence = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int wordsLimit = 70 - charSequence.length();
                wordsLimitText.setText(Integer.toString(wordsLimit));
            }
        });

        wordsLimitLayout = (LinearLayout) this.findViewById(R.id.words_limit_Layout);
        wordsLimitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setText fires the watcher, which already writes 70; the explicit reset writes
                // the same value.
                inputEdit.setText("");
                wordsLimitText.setText(Integer.toString(70));
            }
        });

        wordsLimitText = (TextView) this.findViewById(R.id.words_limit_tv);
        // Starts the counter from any default text set above.
        wordsLimitText.setText(Integer.toString(70 - inputEdit.getText().toString().length()));

        // 隐藏同步复选框
        this.findViewById(R.id.comment_check_box).setVisibility(View.GONE);

        final Button postBtn = (Button) this.findViewById(R.id.send_Btn);
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked on trimmed input, so text with trailing spaces can pass
                // while the counter shows a negative number: 68 characters plus 4 spaces shows -2
                // and is accepted.
                String inputStr = inputEdit.getText().toString().trim();
                if (inputStr == null || inputStr.length() <= 0) {
                    ToastDialogHelper.showWarningToast(getResources().getString(R.string.content_no_null));
                    return;
                }
                if (inputStr.length() > 70) {
                    ToastDialogHelper.showWarningToast(String.format(AppUtils.getStringRes(R.string.content_execcd2),
                            70));
                    return;
                }
                if (reportInfo != null) {
                    // With a non-blank time on the item, the reason and that time are combined
                    // through the report_reason_str format; otherwise the reason is stored as
                    // typed.
                    if (reportInfo.getTime() != null && reportInfo.getTime().trim().length() > 0) {
                        reportInfo.setComment(String.format(AppUtils.getStringRes(R.string.report_reason_str),
                                inputStr, reportInfo.getTime()));
                    }
                    else {
                        reportInfo.setComment(inputStr);
                    }
                    // 上报举报内容
                    submitReport();
                }
            }
        });
    }

    private void submitReport() {
        // 提交举报
        if (reportType == 1) {

            // Type 1: comment report through UserSpaceService. The builder is captured by the
            // pre-execute lambda so the dialog can cancel it.
            WeakAsyncTask.AsyncBuilder<ReportInputActivity, Message> builder = WeakAsyncTask.factory.create(this);

            builder.setPreExecute((Consumer<ReportInputActivity>) (t) -> {
                // Cancelling the loading dialog cancels this same builder's task.
                t.showLoadingDialog(() -> builder.cancel());
            }).setAsyncExec(HostService::sendCommentMessage)
                    .setDoneCallback(HostService::handleCommentResult).start();
        }
        else if (reportType == 3) {
            // Type 3 sends the untrimmed field text, not reportInfo's comment. reportInfo must
            // still be present because its name and icon URL go with the report.
            if (reportInfo != null) {
                final String inputStr = inputEdit.getText().toString();
                if (inputStr == null || inputStr.trim().length() <= 0) {
                    ToastDialogHelper.showFailToast("请输入举报内容");
                    return;
                }
                // This loading dialog gets no cancel action, so it offers no way to cancel the
                // request; inputStr is captured for the background step.
                WeakAsyncTask.factory.<ReportInputActivity, Message>create(this).setPreExecute((t) -> {
                    t.showLoadingDialog(null);
                }).setAsyncExec((t) -> HostService.sendCustomMessage(inputStr, t))
                        .setDoneCallback(HostService::handleCustomResult).start();

            }
            else {
                ToastDialogHelper.showFailToast(getResources().getString(R.string.report_fail));
            }

        }
        else {

            // Any other type is a room report through RoomApi; cancelling its dialog cancels the
            // task, as for type 1.
            WeakAsyncTask.AsyncBuilder<ReportInputActivity, Message> builder = WeakAsyncTask.factory.create(this);

            builder.setPreExecute((Consumer<ReportInputActivity>) (t) -> {
                t.showLoadingDialog(() -> builder.cancel());
            }).setAsyncExec(HostService::sendUserMessage)
                    .setDoneCallback(HostService::handleUserResult).start();
        }
    }

    private void showReportResult(Message msg) {
        // Codes: 1 is success, which shows a toast and closes the screen; 2 is failure, shown with
        // the server message when that is a non-blank string; 3 is a network error. Any other
        // code, including -1000, shows nothing.
        if (msg == null) {
            return;
        }
        switch (msg.what)
        {
            case 1:
                ToastDialogHelper.showSuccessToast(getResources().getString(R.string.report_succ));
                this.finish();
                break;
            case 2:
                String retMsg = getResources().getString(R.string.report_fail);
                if (msg.obj != null) {
                    retMsg = (String) msg.obj;
                    if (retMsg == null || retMsg.trim().length() <= 0) {
                        retMsg = getResources().getString(R.string.report_fail);
                    }
                }
                ToastDialogHelper.showFailToast(retMsg);
                break;
            case 3:
                ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
                break;
        }
    }

    public static void start(Activity activity, int type,
            TalentItem reportInfo, String defaultReason) {
        // A null activity is ignored. The item goes in as an extra that onCreate reads back with
        // getSerializableExtra.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ReportInputActivity.class);
        intent.putExtra("BUNDLE_TYPE", type);
        intent.putExtra("BUNDLE_REPORT_INFO", reportInfo);
        intent.putExtra("BUNDLE_DEFAULT_TEXT", defaultReason);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_space_add_and_reply_comment_layout);

        reportType = this.getIntent().getIntExtra("BUNDLE_TYPE", 2);
        reportInfo = (TalentItem) getIntent().getSerializableExtra("BUNDLE_REPORT_INFO");
        initTitleBar();
        initInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private Message sendCommentReport() {
        Message resultMsg = Message.obtain();
        // -1000 is replaced on every path that returns. Only NetworkException is caught, so other
        // exceptions propagate out of the background step.
        resultMsg.what = -1000;
        try {
            // The service is created on first use and reused for later submissions.
            if (commentReportService == null) {
                commentReportService = new UserSpaceService();
            }
            boolean isSuc = commentReportService.reportComment(reportInfo);
            if (isSuc == true) {
                resultMsg.what = 1;
            }
            else {
                resultMsg.what = 2;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            resultMsg.what = 3; // 网络异常
        }
        return resultMsg;
    }

    private Message sendCustomReport(String content) {
        Message resultMsg = Message.obtain();
        // Unlike the other two senders, this maps every exception to code 2. A non-zero response
        // code also carries the response message for the failure toast.
        BarrageApi barrageService = new BarrageApi();
        try {
            RawResponse response = barrageService.reportRecord(reportInfo.getName(), reportInfo.getIconUrl(), content);
            if (response != null) {
                if (response.code == 0) {
                    resultMsg.what = 1;
                }
                else {
                    resultMsg.what = 2;
                    resultMsg.obj = response.message;
                }
            }
            else {
                resultMsg.what = 2;
            }
        } catch (Exception e) {
            resultMsg.what = 2;
        }
        return resultMsg;
    }

    private Message sendUserReport() {
        Message resultMsg = Message.obtain();
        resultMsg.what = -1000;
        try {
            if (userReportService == null) {
                userReportService = new RoomApi();
            }
            boolean isSuc = userReportService.reportRoom(reportInfo);
            if (isSuc == true) {
                resultMsg.what = 1;
            }
            else {
                resultMsg.what = 2;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            resultMsg.what = 3; // 网络异常
        }
        return resultMsg;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(this.findViewById(R.id.rootLayout));
    }

    /**
     * Static helpers take the activity as a parameter, so the task steps hold no implicit
     * reference to it. Each done callback skips all UI work once the activity is finishing or
     * destroyed; otherwise it dismisses the loading dialog before showing the result.
     */
    private static class HostService
    {
        static Message sendCommentMessage(final ReportInputActivity instance) {
            Message ret = instance.sendCommentReport();
            return ret;
        }

        static void handleCommentResult(final ReportInputActivity instance, Message msg) {
            if (instance.isFinishing() || instance.destroyed) {
                return;
            }
            instance.dismissLoadingDialog();
            instance.showReportResult(msg);
        }

        static Message sendUserMessage(final ReportInputActivity instance) {
            Message ret = instance.sendUserReport();
            return ret;
        }

        static void handleUserResult(final ReportInputActivity instance, Message msg) {
            if (instance.isFinishing() || instance.destroyed) {
                return;
            }
            instance.dismissLoadingDialog();
            instance.showReportResult(msg);
        }

        static Message sendCustomMessage(String inputStr, final ReportInputActivity instance) {
            Message ret = instance.sendCustomReport(inputStr);
            return ret;
        }

        static void handleCustomResult(final ReportInputActivity instance, Message msg) {
            if (instance.isFinishing() || instance.destroyed) {
                return;
            }
            instance.dismissLoadingDialog();
            instance.showReportResult(msg);
        }
    }
}
