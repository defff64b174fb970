/*
 * Lists the barrage comments left on one recording (recId from the launching intent) for the
 * current account, and lets the user tick items to delete, report or block their senders. Each
 * network call runs through a WeakAsyncTask chain: an optional pre-step shows a loading dialog,
 * and the async step calls a BarrageApi method and packs the outcome into a Message whose what
 * code is a MSG constant (or 1 for a first page). The done callback then hands that Message to
 * handleResult, which updates the list, footer and toasts. The list, pageIndex, hasNoMore and
 * loading flags are shared by the initial load, scroll-triggered paging and the removals. Barrage
 * ids removed locally are collected and returned to the caller in finish().
 */
package com.app.hero.ui.onlineplayer;

import app.adapter.BarrageListAdapter;
import app.download2.AccountDbManager;
import app.download2.BarrageApi;
import app.emoji.bean.BarrageItem;
import app.emoji.bean.ItemPage;
import app.emoji.bean.RawResponse;
import app.task.WeakAsyncTask;
import app.util2.ToastDialogHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

public class BarrageSetupActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, BarrageListAdapter.OnBarrageCheckedListener {

    private final int MAX_DISPLAY_ACCOUNTS = 1;

    /**
     * What codes carried by result Messages from the async steps; handleResult switches on them.
     * MSG_REFRESH marks a failed first-page load, MSG_ERROR a failed next page and MSG_DONE an
     * accepted next page.
     */
    private final int MSG_REFRESH = 2;

    private final int MSG_DONE = 3;

    private final int MSG_ERROR = 4;

    /**
     * MSG_ACT_FINISH and MSG_LOGIN_REQUIRED are what shieldUser returns for success and for any
     * failure; handleResult shows them as block success and block failure.
     */
    private final int MSG_ACT_FINISH = 5;

    private final int MSG_LOGIN_REQUIRED = 6;

    /**
     * Outcomes of operateBarrages: type 0 maps to the DEL pair, any other type to the REPORT pair.
     */
    private final int MSG_REPORT_DONE = 7;

    private final int MSG_REPORT_ERROR = 8;

    private final int MSG_DEL_DONE = 9;

    private final int MSG_DEL_ERROR = 10;

    private View topRightLayout = null; // 右上角布局

    private TextView topRightTV = null; // 右上角TextView

    private TextView loadTipsTv = null;

    private ListView listView = null;

    private View footerView = null;

    private LinearLayout footerMoreLayout; // Footer中的加载更多布局

    private TextView footerMoreText; // Footer中的加载提示TextView

    private String userId = null;

    private String recId = null;

    /**
     * Number of the last page merged into barrages. It starts at 1 for the first load, and
     * loadMoreBarrages asks for pageIndex + 1. Only appendBarrages advances it, so a failed
     * next-page request retries the same page.
     */
    private int pageIndex = 1;

    /**
     * Set once the server reports no further page or a page comes back empty. It hides the footer
     * and stops scroll-triggered paging, and nothing here sets it back to false.
     */
    private boolean hasNoMore = false; // 是否移除Footer

    private boolean loading = false; // 加载更多时只允许操作一次

    /**
     * Filled as a side effect of getSelectedUserIds and emptied when the block request ends, on
     * success or failure, so it holds only the senders of the request in flight.
     */
    private ArrayList<String> selectedUserIds; // 被选择要屏蔽的用户ID

    /**
     * An id is added only if not already present, so it appears at most once.
     */
    private ArrayList<String> deletedBarrageIds; // 已删除或被屏蔽用户的弹幕ID（关闭页面时返回）

    private BarrageApi barrageService = null;

    /**
     * Items shown by the list; each item's checked flag records the user's selection and is what
     * the selection helpers read.
     */
    private ArrayList<BarrageItem> barrages = null;

    private BarrageListAdapter adapter = null;

    /**
     * Drops every checked item after a successful delete, walking from the end so remove(i) never
     * shifts an index still to be visited. For example, with items 0..3 and 1 and 3 checked, 3
     * goes first, then 1, leaving 0 and 2. Exceptions are swallowed, so the adapter is refreshed
     * either way.
     */
    private void removeSelectedBarrages() {
        try {
            if (barrages != null && barrages.size() > 0) {
                for (int i = barrages.size() -1; i >= 0; i--) {
                    if (barrages.get(i).checked) {
                        if (!deletedBarrageIds.contains(barrages.get(i).id)) {
                            deletedBarrageIds.add(barrages.get(i).id);
                        }
                        barrages.remove(i);
                    }
                }
            }
        } catch (Exception e) {
        }
        refreshAdapter();
    }

    /**
     * Fetches page pageIndex for the first load or a reload. A page is accepted only when its
     * total field is 0: its items replace barrages and the Message gets what 1, and hasNoMore is
     * set if the page reports no more. Any other total yields MSG_REFRESH with the page keyword as
     * error text. A null page or an exception yields MSG_REFRESH with no text, so handleResult
     * uses its default.
     */
    private Message loadBarrageList() {
        Message m = Message.obtain();
        try {
            ItemPage itemPage = barrageService.getMyRecordBarrageList(recId, pageIndex);
            if (itemPage != null) {
                if (itemPage.total == 0) {
                    barrages = itemPage.items;
                    if (!itemPage.hasMore) {
                        hasNoMore = true;
                    }
                    m.what = 1;
                } else {
                    m.what = MSG_REFRESH;
                    m.obj = itemPage.keyword;
                }
            } else {
                m.what = MSG_REFRESH;
            }
        } catch (Exception e) {
            m.what = MSG_REFRESH;
        }
        return m;
    }

    /**
     * Same request for page pageIndex + 1, but without touching barrages. Accepted items travel in
     * m.obj with MSG_DONE so appendBarrages merges them in the done callback. Failures become
     * MSG_ERROR with the keyword or no text.
     */
    private Message loadMoreBarrages() {
        Message m = Message.obtain();
        try {
            ItemPage itemPage = barrageService.getMyRecordBarrageList(recId, pageIndex + 1);
            if (itemPage != null) {
                if (itemPage.total == 0) {
                    if (!itemPage.hasMore) {
                        hasNoMore = true;
                    }
                    m.obj = itemPage.items;
                    m.what = MSG_DONE;
                } else {
                    m.what = MSG_ERROR;
                    m.obj = itemPage.keyword;
                }
            } else {
                m.what = MSG_ERROR;
            }
        } catch (Exception e) {
            m.what = MSG_ERROR;
        }
        return m;
    }

    /**
     * Sends one delete (type 0) or report (any other type) request for the '|'-joined ids. Code 0
     * gives that pair's DONE code, and a non-zero code gives its ERROR code with the server
     * message. A null response or an exception gives the ERROR code with no message.
     */
    private Message operateBarrages(String srcBarrageId, int type) {
        Message m = Message.obtain();
        try {
            RawResponse response = barrageService.deleteOrReportBarrage(userId, recId, srcBarrageId, type);
            if (response != null) {
                if (response.code == 0) {
                    if (type == 0) {
                        m.what = MSG_DEL_DONE;
                    } else {
                        m.what = MSG_REPORT_DONE;
                    }
                } else {
                    if (type == 0) {
                        m.obj = response.message;
                        m.what = MSG_DEL_ERROR;
                    } else {
                        m.obj = response.message;
                        m.what = MSG_REPORT_ERROR;
                    }
                }
            } else {
                if (type == 0) {
                    m.what = MSG_DEL_ERROR;
                } else {
                    m.what = MSG_REPORT_ERROR;
                }
            }
        } catch (Exception e) {
            if (type == 0) {
                m.what = MSG_DEL_ERROR;
            } else {
                m.what = MSG_REPORT_ERROR;
            }
        }
        return m;
    }

    /**
     * Joins the ids of checked items with '|' and cuts the trailing separator; for example,
     * checked ids a and c become "a|c|" then "a|c". Returns null when nothing is checked, the list
     * is empty or an exception occurs, which operateSelectedBarrages treats as no selection.
     */
    private String getSelectedBarrageIds() {
        StringBuffer temp = new StringBuffer();
        String selectedBarrageIds = null;
        try {
            if (barrages != null && barrages.size() > 0) {
                for (int i = 0; i < barrages.size(); i++) {
                    if (barrages.get(i).checked) {
                        temp.append(barrages.get(i).id + "|");
                    }
                }

                if (temp.toString() != null && !temp.toString().trim().equals("")) {
                    selectedBarrageIds = temp.toString().substring(0, temp.toString().length() - 1);
                }
            }
        } catch (Exception e) {
        }
        return selectedBarrageIds;
    }

    /**
     * Builds the same '|'-joined string from the senders of checked items and also adds each
     * sender to selectedUserIds for removeShieldedBarrages. A sender with two checked items
     * appears twice in both. Returns null when nothing is checked.
     */
    private String getSelectedUserIds() {
        StringBuffer temp = new StringBuffer();
        String selectedUserIdsStr = null;
        try {
            if (barrages != null && barrages.size() > 0) {
                for (int i = 0; i < barrages.size(); i++) {
                    if (barrages.get(i).checked) {
                        temp.append(barrages.get(i).sender + "|");
                        selectedUserIds.add(barrages.get(i).sender);
                    }
                }

                if (temp.toString() != null && !temp.toString().trim().equals("")) {
                    selectedUserIdsStr = temp.toString().substring(0, temp.toString().length() - 1);
                }
            }
        } catch (Exception e) {
        }
        return selectedUserIdsStr;
    }

    /**
     * Reached from every done callback and the only place the Message codes become UI changes; a
     * null Message is ignored. Error branches show the text from m.obj when it is non-blank and a
     * fixed default otherwise.
     */
    private void handleResult(Message m) {
        if (m == null) {
            return;
        }

        switch (m.what) {
            case 1: // 弹幕列表
                showBarrages();
                break;
            case MSG_ERROR:
                // A failed next page leaves pageIndex unchanged and turns the footer into a retry
                // prompt; tapping it reaches onClick and requests the same page again.
                footerMoreText.setText("点击重新加载");
                String errorStr = (String) m.obj;
                if (errorStr == null || errorStr.trim().length() == 0) {
                    errorStr = "加载失败";
                }
                ToastDialogHelper.showFailToast(errorStr);
                break;
            case MSG_REFRESH:
                String tempStr = (String) m.obj;
                if (tempStr == null || tempStr.trim().length() == 0) {
                    tempStr = "加载失败";
                }
                // A failed first load hides the list and both action panels and shows the error in
                // the tips text instead.
                loadTipsTv.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                findViewById(com.app.hero.ui.R.id.barrage_explain_layout).setVisibility(View.GONE);
                findViewById(com.app.hero.ui.R.id.barrage_operation_layout).setVisibility(View.GONE);
                loadTipsTv.setText(tempStr);
                ToastDialogHelper.showFailToast(tempStr);
                break;
            case MSG_ACT_FINISH:
                ToastDialogHelper.showSuccessToast("屏蔽成功");
                removeShieldedBarrages();
                break;
            case MSG_REPORT_ERROR:
                String reportErrorMsg = (String) m.obj;
                if (reportErrorMsg == null || reportErrorMsg.trim().length() == 0) {
                    reportErrorMsg = "举报失败";
                }
                ToastDialogHelper.showFailToast(reportErrorMsg);
                break;
            case MSG_DEL_ERROR:
                String delErrorMsg = (String) m.obj;
                if (delErrorMsg == null || delErrorMsg.trim().length() == 0) {
                    delErrorMsg = "删除失败";
                }
                ToastDialogHelper.showFailToast(delErrorMsg);
                break;
            case MSG_DEL_DONE:
                ToastDialogHelper.showSuccessToast("删除成功");
                removeSelectedBarrages();
                break;
            case MSG_REPORT_DONE:
                ToastDialogHelper.showSuccessToast("举报成功");
                break;
            case MSG_DONE:
                appendBarrages(m);
                break;
            case MSG_LOGIN_REQUIRED:
                String msg = (String) m.obj;
                if (msg == null || msg.trim().length() == 0) {
                    msg = "屏蔽失败";
                }
                // Clearing here mirrors the success path in removeShieldedBarrages, so senders of
                // a failed request are not carried into the next one.
                selectedUserIds.clear();
                ToastDialogHelper.showFailToast(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the load-more footer; initViews calls it first because footerView is still null
     * until then. Its text view is the click target handled in onClick.
     */
    private void initFooter() {

        footerView = LayoutInflater.from(this).inflate(com.app.hero.ui.R.layout.footer_more_view, null);
        footerMoreLayout = (LinearLayout) footerView.findViewById(com.app.hero.ui.R.id.moreLayout);
        footerMoreLayout.setVisibility(View.VISIBLE);
        footerMoreText = (TextView) footerView.findViewById(com.app.hero.ui.R.id.moreTxt);
        footerMoreText.setOnClickListener(this);
    }

    /**
     * The left area closes the page through finish, so the deleted ids are returned; the right
     * area is routed to onClick, which opens the blocked-user page.
     */
    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(com.app.hero.ui.R.id.titleTV);
        titleTV.setText("弹幕设置");

        // 标题栏左边布局 - 显示返回键
        View topLeftLayout = findViewById(com.app.hero.ui.R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 右上角布局
        topRightLayout = findViewById(com.app.hero.ui.R.id.topRightLayout);
        topRightTV = (TextView) findViewById(com.app.hero.ui.R.id.topRightTV);
        topRightTV.setVisibility(View.VISIBLE);
        topRightTV.setText("屏蔽用户");
        topRightLayout.setOnClickListener(this);
    }

    private void initViews() {
        initFooter();
        loadTipsTv = (TextView) findViewById(com.app.hero.ui.R.id.load_tips_tv);
        listView = (ListView) findViewById(com.app.hero.ui.R.id.barrage_listview);
        // The footer is added as non-selectable, so tapping it does not reach onItemClick. The
        // list stays hidden behind the tips text until showBarrages finds items.
        listView.addFooterView(footerView, null, false);
        loadTipsTv.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        findViewById(com.app.hero.ui.R.id.shield_barrage_user_btn).setOnClickListener(this);
        findViewById(com.app.hero.ui.R.id.report_barrage_btn).setOnClickListener(this);
        findViewById(com.app.hero.ui.R.id.del_barrage_btn).setOnClickListener(this);
    }

    /**
     * Done callbacks are static and receive the activity from the task. Each returns early once
     * the activity is finishing or destroyed, so handleResult never runs after onDestroy has
     * nulled the lists.
     */
    private static void refreshOnLoad(BarrageSetupActivity activity, Message m) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleResult(m);
    }

    /**
     * Dismisses no dialog, since loadMore shows none.
     */
    private static void appendOnLoadMore(BarrageSetupActivity activity, Message m) {
        // Cleared on the UI thread, together with the pageIndex update, so a failed request never
        // leaves loadMore blocked for good and no page is fetched twice.
        activity.loading = false;
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.handleResult(m);
    }

    /**
     * Same guard and dialog dismissal as refreshOnLoad, for delete and report results.
     */
    private static void handleOperationResult(BarrageSetupActivity activity, Message m) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleResult(m);
    }

    /**
     * Same guard and dialog dismissal as refreshOnLoad, for block results.
     */
    private static void handleShieldResult(BarrageSetupActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleResult(message);
    }

    /**
     * Starts a first-page load or reload. isSetDlg decides whether reloadIfNeeded shows the
     * loading dialog, and refreshOnLoad dismisses the dialog either way.
     */
    private void loadBarrages(boolean isSetDlg) {
        WeakAsyncTask.factory.<BarrageSetupActivity, Message>create(this)
                .setPreExecute(activity -> reloadIfNeeded(isSetDlg, activity))
                .setAsyncExec(BarrageSetupActivity::loadBarrageListTask)
                    .setDoneCallback(BarrageSetupActivity::refreshOnLoad)
                        .start();
    }

    /**
     * Requests the next page unless one is already in flight. The flag is set before the task
     * starts, so a further scroll or tap meanwhile is ignored until appendOnLoadMore clears it.
     * Both the footer tap and onScrollStateChanged come here.
     */
    private void loadMore() {
        if (loading) {
            return;
        }
        loading = true;

        WeakAsyncTask.factory.<BarrageSetupActivity, Message>create(this)
                .setAsyncExec(BarrageSetupActivity::loadMoreBarragesTask)
                    .setDoneCallback(BarrageSetupActivity::appendOnLoadMore)
                        .start();
    }

    /**
     * Checks the selection before starting the task, so an empty selection only shows a toast. The
     * async lambda captures only the id string and type; the task passes in the activity. Only a
     * successful delete removes items, and a report leaves the list unchanged.
     */
    private void operateSelectedBarrages(int operateType) {
        String srcBarrageIds = getSelectedBarrageIds();
        if (srcBarrageIds == null || srcBarrageIds.trim().length() == 0) {
            ToastDialogHelper.showFailToast("请选择要操作的弹幕");
            return;
        }

        WeakAsyncTask.factory.<BarrageSetupActivity, Message>create(this)
                .setPreExecute(BarrageSetupActivity::refreshBeforeOperate)
                    .setAsyncExec(activity -> operateBarragesTask(srcBarrageIds, operateType, activity))
                        .setDoneCallback(BarrageSetupActivity::handleOperationResult)
                            .start();
    }

    /**
     * Same pattern for blocking. getSelectedUserIds fills selectedUserIds here, and handleResult
     * clears it on both outcomes.
     */
    private void shieldSelectedUsers() {
        String userIds = getSelectedUserIds();
        if (userIds == null || userIds.trim().length() == 0) {
            ToastDialogHelper.showFailToast("请选择要屏蔽的用户");
            return;
        }

        WeakAsyncTask.factory.<BarrageSetupActivity, Message>create(this)
                .setPreExecute(BarrageSetupActivity::refreshBeforeShield)
                    .setAsyncExec(activity -> shieldUserTask(userIds, activity))
                        .setDoneCallback(BarrageSetupActivity::handleShieldResult)
                            .start();
    }

    /**
     * Called for what 1. With items, it shows the list and panels and builds a fresh adapter on
     * barrages, replacing any earlier one after a reload. With none, it sets hasNoMore and shows
     * the empty-list text. The footer is updated in both cases.
     */
    private void showBarrages() {
        if (barrages != null && barrages.size() > 0) {
            loadTipsTv.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            findViewById(com.app.hero.ui.R.id.barrage_explain_layout).setVisibility(View.VISIBLE);
            findViewById(com.app.hero.ui.R.id.barrage_operation_layout).setVisibility(View.VISIBLE);
            adapter = new BarrageListAdapter(BarrageSetupActivity.this, barrages);
            adapter.setOnCheckedListener(this);
            listView.setAdapter(adapter);
        } else {
            hasNoMore = true;
            loadTipsTv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            findViewById(com.app.hero.ui.R.id.barrage_explain_layout).setVisibility(View.GONE);
            findViewById(com.app.hero.ui.R.id.barrage_operation_layout).setVisibility(View.GONE);
            loadTipsTv.setText("还没有用户留下弹幕哦~");
        }
        updateFooterVisibility();
    }

    /**
     * Only hides the footer; nothing shows it again once hidden.
     */
    private void updateFooterVisibility() {
        if (hasNoMore) {
            footerMoreLayout.setVisibility(View.GONE);
            footerMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * Merges a MSG_DONE page. pageIndex advances even when the page is empty, and an empty page
     * also ends paging. For example, after pages 1 and 2, an empty third page sets hasNoMore and
     * pageIndex to 3.
     */
    private void appendBarrages(Message m) {
        ArrayList<BarrageItem> moreItems = (ArrayList<BarrageItem>) m.obj;
        if (moreItems != null && moreItems.size() > 0) {
            barrages.addAll(moreItems);
            if (adapter != null) {
                adapter.setItems(barrages);
                adapter.notifyDataSetChanged();
            }
        } else {
            hasNoMore = true;
        }
        pageIndex++;
        updateFooterVisibility();
    }

    /**
     * After a successful block, removes every item whose sender is in selectedUserIds, including
     * unchecked items from the same sender. It walks from the end so removals skip nothing and
     * adds each removed id once.
     */
    private void removeShieldedBarrages() {
        if (selectedUserIds.size() > 0) {
            try {
                for (int i = barrages.size() -1; i >= 0; i--) { // 从后往前遍历
                    if (selectedUserIds.contains(barrages.get(i).sender)) {
                        if (!deletedBarrageIds.contains(barrages.get(i).id)) {
                            deletedBarrageIds.add(barrages.get(i).id);
                        }
                        barrages.remove(i);
                    }
                }
            } catch (Exception e) {
            }

            selectedUserIds.clear();

            // If the block emptied the list, paging restarts from page 1 with no dialog, and
            // showBarrages then lists what the server returns or shows the empty text.
            if (barrages.size() == 0) {
                pageIndex = 1;
                loadBarrages(false);
            }
        }
        refreshAdapter();
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the adapter when a row's check control changes; it writes the flag the selection
     * helpers read.
     */
    @Override
    public void onBarrageChecked(int position, boolean isChecked) {
        barrages.get(position).checked = isChecked;
        refreshAdapter();
    }

    /**
     * Receives the '|'-joined sender string built by getSelectedUserIds and calls the block
     * endpoint once for all of them. Code 0 yields MSG_ACT_FINISH. A non-zero code (with the
     * server message), a null response or an exception yields MSG_LOGIN_REQUIRED.
     */
    protected Message shieldUser(String shieldedUserId) {
        Message msg = Message.obtain();
        try {
            RawResponse response = barrageService.shieldUserBarrage(recId, userId, shieldedUserId);
            if (response != null) {
                if (response.code == 0) {
                    msg.what = MSG_ACT_FINISH;
                } else {
                    msg.obj = response.message;
                    msg.what = MSG_LOGIN_REQUIRED;
                }
            } else {
                msg.what = MSG_LOGIN_REQUIRED;
            }
        } catch (Exception e) {
            msg.what = MSG_LOGIN_REQUIRED;
        }
        return msg;
    }

    /**
     * Static bridges let each lambda or method reference in the task chains take the activity as a
     * parameter.
     */
    private static Message shieldUserTask(String userIds, BarrageSetupActivity activity) {
        return activity.shieldUser(userIds);
    }

    private static void refreshBeforeShield(BarrageSetupActivity activity) {
        activity.showLoadingDialog(null);
    }

    private static Message operateBarragesTask(String srcBarrageIds, int operateType, BarrageSetupActivity activity) {
        return activity.operateBarrages(srcBarrageIds, operateType);
    }

    private static void refreshBeforeOperate(BarrageSetupActivity activity) {
        activity.showLoadingDialog(null);
    }

    private static Message loadMoreBarragesTask(BarrageSetupActivity activity) {
        return activity.loadMoreBarrages();
    }

    private static Message loadBarrageListTask(BarrageSetupActivity activity) {
        return activity.loadBarrageList();
    }

    /**
     * Shows the loading dialog only when asked; the first load in onCreate asks, the reload after
     * a block does not.
     */
    private static void reloadIfNeeded(boolean isSetDlg, BarrageSetupActivity activity) {
        if (isSetDlg) {
            activity.showLoadingDialog(null);
        }
    }

    /**
     * Closing through finish returns deletedBarrageIds under "delBarrageIdList" with result code
     * -1 (Activity.RESULT_OK), even when the list is empty.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("delBarrageIdList", deletedBarrageIds);
        setResult(-1, intent);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A footer tap serves both as the retry after MSG_ERROR and as a manual next-page
            // request.
            case com.app.hero.ui.R.id.moreTxt:
                footerMoreText.setText("正在加载...");
                loadMore();
                break;
            case com.app.hero.ui.R.id.topRightLayout:
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != BarrageShieldUserActivity.class) { // 已在最上层时不再打开
                    Intent intent1 = new Intent(BarrageSetupActivity.this, BarrageShieldUserActivity.class);
                    intent1.putExtra("recId", recId);
                    startActivity(intent1);
                }
                break;
            case com.app.hero.ui.R.id.shield_barrage_user_btn:
                shieldSelectedUsers();
                break;
            case com.app.hero.ui.R.id.report_barrage_btn:
                // Type 1 is report and 0 is delete, matching the branches in operateBarrages.
                operateSelectedBarrages(1);
                break;
            case com.app.hero.ui.R.id.del_barrage_btn:
                operateSelectedBarrages(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(com.app.hero.ui.R.layout.barrage_setup_activity_layout);

        Intent data = getIntent();
        recId = data.getStringExtra("recId");

        initTitleBar();
        initViews();

        // The service, the account id and both lists are set before loadBarrages because the async
        // step and handleResult use them.
        barrageService = new BarrageApi();
        userId = AccountDbManager.getInstance().getCurrentUserId();
        selectedUserIds = new ArrayList<>();
        deletedBarrageIds = new ArrayList<>();

        loadBarrages(true);
    }

    /**
     * Nulls the lists after the base teardown; the done callbacks check the destroyed flag first,
     * so a late result does not reach them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (barrages != null) {
            barrages.clear();
            barrages = null;
        }

        if (selectedUserIds != null) {
            selectedUserIds.clear();
            selectedUserIds = null;
        }
    }

    /**
     * Toggles the tapped row's checked flag. Positions index barrages directly because the list
     * has no headers and the footer is not selectable.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        barrages.get(position).checked = !barrages.get(position).checked;
        refreshAdapter();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * When the last position is visible (getCount includes the footer) and the footer is still
     * shown, the next page is requested. loadMore's flag drops repeated scroll events, and
     * hasNoMore stops this once paging has ended.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (hasNoMore) {
            return;
        }
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (footerMoreLayout.getVisibility() == View.VISIBLE) {
                loadMore();
            }
        }
    }
}
