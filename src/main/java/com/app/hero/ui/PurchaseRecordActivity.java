/*
 * Lists the current user's stored purchase records and lets the user re-check one with the server.
 * onCreate starts a WeakAsyncTask that loads the records from PurchaseStore while a progress
 * layout is shown, then displays them or an empty message. The adapter reports a tap through
 * onCheckClick, and checkRecord stores the position in selectedIndex before starting a second
 * task. That task sends records.get(selectedIndex) to WelfareApi.googlePayAddDiamond and encodes
 * the outcome as 100, 101 or 102 in Message.what; handleResult then shows a dialog. selectedIndex
 * is shared by the request and the later update, so both act on the same row only while no other
 * check starts in between.
 */
package com.app.hero.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import api.WelfareApi;

import app.async.function.Consumer;

import app.cache.PurchaseStore;

import app.download2.AccountDbManager;

import app.emoji.bean.OrderRecord;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.model3.Response;

import app.task.WeakAsyncTask;
import app.task.WeakAsyncTask.AsyncBuilder;

import app.ui.adapter2.PurchaseCheckListener;
import app.ui.adapter2.PurchaseRecordAdapter;

import app.ui.dialog.IosAlertDialog;

import app.util2.AppUtils;

import java.util.ArrayList;

public class PurchaseRecordActivity extends SwipeBackActivity implements PurchaseCheckListener {
    /**
     * Row position of the record being re-checked. It is read by fetchRecord and by
     * markRecordChecked.
     */
    private int selectedIndex = 0;
    private ListView listView = null;
    private TextView emptyText = null;
    private LinearLayout listLayout = null;
    private LinearLayout progressLayout = null;
    private ArrayList<OrderRecord> records = null;
    private PurchaseRecordAdapter recordAdapter = null;
    private PurchaseStore recordStore = null;
    private WelfareApi recordService = null;

    /**
     * Runs in the async step. A returned Response yields 102 with the response in obj, a
     * NetworkException yields 101, and a DataFetchException yields 100. The record sent is chosen
     * by selectedIndex.
     */
    private Message fetchRecord(int index) {
        Message message = Message.obtain();
        message.what = -1000;
        if (recordService == null) {
            recordService = new WelfareApi();
        }
        try {
            Response response = recordService.googlePayAddDiamond(records.get(selectedIndex));
            message.what = 102;
            message.obj = response;
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = 101;
        } catch (DataFetchException e) {
            e.printStackTrace();
            message.what = 100;
        }
        return message;
    }

    private void handleResult(Message message) {
        if (message == null) {
            return;
        }
        // For 102: status 0 marks the record and shows the success text. Any other status with a
        // non-blank message shows that message, and status 3 also marks the record. Otherwise the
        // generic failure text is shown. For example, status 3 with message "x" shows "x" and
        // marks the record, while status 3 with an empty message shows check_again_fail and marks
        // nothing.
        switch (message.what) {
            case 100:
                showDialog(AppUtils.getStringRes(R.string.check_again_fail));
                break;
            case 101:
                showDialog(AppUtils.getStringRes(R.string.net_error));
                break;
            case 102:
                Response response = (Response) message.obj;
                if (response != null) {
                    if (response.getStatus() == 0) {
                        markRecordChecked();
                        showDialog(AppUtils.getStringRes(R.string.check_again_succ));
                        break;
                    }
                    if (response.getMessage() != null && response.getMessage().trim().length() > 0) {
                        showDialog(response.getMessage());
                        if (response.getStatus() == 3) {
                            markRecordChecked();
                        }
                        break;
                    }
                    showDialog(AppUtils.getStringRes(R.string.check_again_fail));
                } else {
                    showDialog(AppUtils.getStringRes(R.string.check_again_fail));
                    break;
                }
                break;
        }
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.lvContent);
        emptyText = (TextView) findViewById(R.id.tvError);
        listLayout = (LinearLayout) findViewById(R.id.listViewLayout);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText(R.string.buy_record);
        View backLayout = findViewById(R.id.topLeftLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Pre-execute step of the load task. It hides the list until the records are ready.
     */
    private static void showProgress(PurchaseRecordActivity activity) {
        activity.progressLayout.setVisibility(View.VISIBLE);
        activity.listLayout.setVisibility(View.GONE);
    }


    /**
     * Skipped when the activity is finishing or destroyed. showRecords reads the records field set
     * in the async step rather than the passed list.
     */
    private static void hideProgressAndShow(PurchaseRecordActivity activity, ArrayList list) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.progressLayout.setVisibility(View.GONE);
            activity.showRecords();
        }
    }

    /**
     * Runs in the async step and assigns activity.records there. The same list is then handed to
     * the done callback.
     */
    private ArrayList loadRecordsInto(PurchaseRecordActivity activity) {
        activity.records = loadRecords();
        return activity.records;
    }

    /**
     * The dialog is dismissed before the result is handled, and both are skipped once the activity
     * is finishing or destroyed.
     */
    private static void dispatchResult(PurchaseRecordActivity activity, Message msg) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissLoadingDialog();
            activity.handleResult(msg);
        }
    }

    /**
     * The cancel callback captures only the builder, so closing the loading dialog cancels the
     * pending check.
     */
    private static void startTask(AsyncBuilder builder, PurchaseRecordActivity activity) {
        activity.showLoadingDialog(() -> finishTask(builder));
    }

    private static void finishTask(AsyncBuilder builder) {
        builder.cancel();
    }

    private static Message buildFetchMessage(int index, PurchaseRecordActivity activity) {
        return activity.fetchRecord(index);
    }

    /**
     * A null or empty list shows the empty text instead of the list. The adapter is created only
     * on the first call and reused after that.
     */
    private void showRecords() {
        if (records == null || records.size() <= 0) {
            showEmpty();
            return;
        }
        if (recordAdapter == null) {
            recordAdapter = new PurchaseRecordAdapter(this, records, listView, this);
        }
        listView.setAdapter(recordAdapter);
        listLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Blank or null text shows nothing. For example, "  " opens no dialog.
     */
    private void showDialog(String str) {
        if (str != null && str.trim().length() > 0) {
            IosAlertDialog iosAlertDialog = new IosAlertDialog(this, null);
            iosAlertDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
            iosAlertDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
            iosAlertDialog.setMessage(str);
            iosAlertDialog.show();
        }
    }

    private void showEmpty() {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(AppUtils.getStringRes(R.string.purchase_no_record));
        listLayout.setVisibility(View.GONE);
    }

    public ArrayList<OrderRecord> loadRecords() {
        if (recordStore == null) {
            recordStore = new PurchaseStore();
        }
        ArrayList<OrderRecord> holdList = recordStore.findRecords(AccountDbManager.getInstance().getCurrentUserId());
        return holdList;
    }

    /**
     * Marks the record at selectedIndex as completed and refreshes the list if an adapter exists.
     * It then writes that record back through PurchaseStore.updateRecord so the change survives
     * reloading.
     */
    private void markRecordChecked() {
        records.get(selectedIndex).setCompleted(true);
        if (recordAdapter != null) {
            recordAdapter.notifyDataSetChanged();
        }
        if (recordStore == null) {
            recordStore = new PurchaseStore();
        }
        recordStore.updateRecord(records.get(this.selectedIndex));
    }

    /**
     * Called from onCheckClick with the adapter position. The position is stored before the task
     * starts, because the async step reads selectedIndex.
     */
    public void checkRecord(int index) {
        selectedIndex = index;
        AsyncBuilder<PurchaseRecordActivity, Message> iAsyncBuilder = WeakAsyncTask.factory.create(this);
        AsyncBuilder<PurchaseRecordActivity, Message> builder = iAsyncBuilder.setPreExecute((Consumer<PurchaseRecordActivity>) (activity -> startTask(iAsyncBuilder, activity)))
                .setAsyncExec(activity -> buildFetchMessage(index, activity))
                .setDoneCallback((activity, paramAnonymousMessage) -> dispatchResult(activity, paramAnonymousMessage));
        builder.start();
    }

    private void init2() {
        initTitleBar();
        bindViews();
        // Load task: the progress layout is shown first, the records are read from the store for
        // the current user, and the list or empty text is shown when done.
        AsyncBuilder<PurchaseRecordActivity, ArrayList> activity2 = WeakAsyncTask.factory.create(this);
        activity2.setPreExecute(owner -> showProgress(owner))
                .setAsyncExec(owner -> loadRecordsInto(owner))
                .setDoneCallback((owner, paramM) -> hideProgressAndShow(owner, paramM)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_record);
        init2();
    }

    @Override
    public void onCheckClick(int index) {
        checkRecord(index);
    }
}
