/*
 * Shows the users whose barrage is shielded for the id passed in the "recId" extra, pages through
 * them and lets the user lift a shield. Each request method runs in a WeakAsyncTask async step and
 * packs its outcome into a Message whose what is one of the six codes below. A static deliver
 * callback then checks that the activity is still alive and hands the Message to dispatchResult,
 * which updates the views. The users list, pageIndex, reachedEnd, loadingMore and
 * pendingRemovePosition are shared between these steps. onCreate must set up the views,
 * recommendId and shieldRepo before the first task starts.
 */
package com.app.hero.ui.onlineplayer;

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

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.emoji.bean.NamedRef;
import app.emoji.bean.ResultPage;

import java.util.ArrayList;

import app.download2.BarrageApi;

import app.util2.ToastDialogHelper;

import app.emoji.bean.RawResponse;

import app.task.WeakAsyncTask;

import app.adapter.UserListAdapter;

import app.download2.AccountDbManager;

/**
 * Acts as its own listener for four things: a row tap opens that user's space, a scroll to the
 * footer loads more, a footer tap retries, and the adapter's unblock callback removes a shield.
 */
public class BarrageShieldUserActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener, UserListAdapter.OnUnblockListener {
    /**
     * Result codes: the LOAD pair is for the first page, MORE for later pages and UNSHIELD for
     * removal; dispatchResult switches on them.
     */
    private final int LOAD_OK = 1;
    private final int LOAD_ERROR = 2;
    private final int MORE_OK = 3;
    private final int MORE_ERROR = 4;
    private final int UNSHIELD_OK = 5;
    private final int UNSHIELD_ERROR = 6;
    private String recommendId = null;
    private String currentUserId = null;
    private BarrageApi shieldRepo = null;
    /**
     * Number of the last page applied, starting at 1; the first load asks for pageIndex and each
     * later load asks for pageIndex + 1.
     */
    private int pageIndex = 1;
    private ListView userListView = null;
    private TextView loadTipView = null;
    private UserListAdapter userAdapter = null;
    /**
     * Taken from each page response but passed only to the adapter constructor.
     */
    private String nextCursor = null;
    /**
     * The same list object is handed to the adapter, so each change here is followed by setItems
     * and notifyDataSetChanged.
     */
    private ArrayList<NamedRef> users = null;
    /**
     * Once true, it stops scroll-driven loading and hides the footer; nothing sets it back to
     * false.
     */
    private boolean reachedEnd = false;
    private boolean loadingMore = false;
    private View footerView = null;
    private TextView moreText;
    private LinearLayout moreLayout;
    /**
     * Row index saved by onUnblock and read by removeUserAt after a successful unshield; -1 means
     * no row is pending.
     */
    private int pendingRemovePosition = -1;

    /**
     * Writes users and nextCursor straight onto the activity from the async step; showUserList
     * reads them later in the done callback. A non-zero total becomes LOAD_ERROR, with the page
     * keyword as the error text.
     */
    private Message fetchFirstPage() {
        Message message = Message.obtain();
        try {
            ResultPage page = shieldRepo.getShieldUserBarrageList(recommendId, pageIndex);
            if (page != null) {
                // 0 means the request succeeded
                if (page.total == 0) {
                    users = page.items;
                    nextCursor = page.nextToken;
                    if (!page.hasMore) {
                        reachedEnd = true;
                    }
                    message.what = LOAD_OK;
                } else {
                    message.what = LOAD_ERROR;
                    message.obj = page.keyword;
                }
            } else {
                // A null page or a thrown exception leaves obj empty, so dispatchResult falls back
                // to its default text.
                message.what = LOAD_ERROR;
            }
        } catch (Exception e) {
            message.what = LOAD_ERROR;
        }
        return message;
    }

    /**
     * Unlike the first load, it passes the new items through message.obj instead of touching
     * users, so the list is only changed by appendUsers in the done callback. It leaves pageIndex
     * unchanged, so a failed page is requested again on retry.
     */
    private Message fetchNextPage() {
        Message message = Message.obtain();
        try {
            ResultPage page = shieldRepo.getShieldUserBarrageList(recommendId, pageIndex + 1);
            if (page != null) {
                if (page.total == 0) {
                    this.nextCursor = page.nextToken;
                    if (!page.hasMore) {
                        reachedEnd = true;
                    }
                    message.obj = page.items;
                    message.what = MORE_OK;
                } else {
                    message.what = MORE_ERROR;
                    message.obj = page.keyword;
                }
            } else {
                message.what = MORE_ERROR;
            }
        } catch (Exception e) {
            message.what = MORE_ERROR;
        }
        return message;
    }

    /**
     * The removed row is not carried in the Message; removeUserAt finds it through
     * pendingRemovePosition. A code of 0 counts as success.
     */
    protected Message requestUnshield(String userId) {
        Message message = Message.obtain();
        try {
            RawResponse response = shieldRepo.unshieldUserBarrage(recommendId, currentUserId, userId);
            if (response != null) {
                if (response.code == 0) {
                    message.what = UNSHIELD_OK;
                } else {
                    message.what = UNSHIELD_ERROR;
                    message.obj = response.message;
                }
            } else {
                message.what = UNSHIELD_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.what = UNSHIELD_ERROR;
        }
        return message;
    }

    /**
     * Error cases use built-in text when obj is null or only whitespace. A first-load error
     * replaces the list with the tip view, while a later-page error keeps the list and turns the
     * footer into a retry link. Unknown codes are ignored.
     */
    private void dispatchResult(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case LOAD_OK:
                showUserList();
                break;
            case LOAD_ERROR:
                String errorMsg = (String) msg.obj;
                if (errorMsg == null || errorMsg.trim().length() == 0) {
                    errorMsg = "加载失败";
                }
                loadTipView.setVisibility(View.VISIBLE);
                userListView.setVisibility(View.GONE);
                loadTipView.setText(errorMsg);
                ToastDialogHelper.showFailToast(errorMsg);
                break;
            case MORE_OK:
                appendUsers(msg);
                break;
            case MORE_ERROR:
                String textMsg = (String) msg.obj;
                if (textMsg == null || textMsg.trim().length() == 0) {
                    textMsg = "加载失败";
                }
                // Tapping this text reaches loadMore through onClick, and it asks for the same
                // page again because pageIndex did not advance.
                moreText.setText("点击重新加载");
                ToastDialogHelper.showFailToast(textMsg);
                break;
            case UNSHIELD_OK:
                removeUserAt();
                ToastDialogHelper.showSuccessToast("取消屏蔽成功");
                break;
            case UNSHIELD_ERROR:
                String result = (String) msg.obj;
                if (result == null || result.trim().length() == 0) {
                    result = "取消屏蔽失败";
                }
                ToastDialogHelper.showFailToast(result);
                break;
        }
    }

    private void loadMore() {
        // Blocks overlapping page requests. It is set here on the UI thread and cleared by
        // deliverNextPage.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        // No pre-execute step here, so no loading dialog is shown; the footer is the only sign of
        // loading.
        WeakAsyncTask.factory.<BarrageShieldUserActivity, Message>create(this).setAsyncExec(activity -> {
            return fetchNextPageTask(activity);
        }).setDoneCallback((activity, message) -> {
            deliverNextPage(activity, message);
        }).start();
    }

    /**
     * Inflated without a parent. It must run before initViews adds the footer and before any
     * updateFooterVisibility call, since that uses moreLayout and moreText.
     */
    private void initFooterView() {
        footerView = (LayoutInflater.from(this).inflate(R.layout.footer_more_view, null));
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);
    }

    private void initTitleBar() {
        TextView titleText = (TextView) this.findViewById(R.id.titleTV);
        titleText.setText("解除屏蔽");
        View backView = this.findViewById(R.id.topLeftLayout);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BarrageShieldUserActivity.this.finish();
            }
        });
    }

    private void initViews() {
        initFooterView();
        loadTipView = (TextView) this.findViewById(R.id.load_tv);
        userListView = (ListView) this.findViewById(R.id.shield_user_listview);
        // Added as a non-selectable footer with no header before it, so list positions match
        // indices in users, and the footer is the last row that onScrollStateChanged checks for.
        userListView.addFooterView(footerView, null, false);
        userListView.setOnItemClickListener(this);
        userListView.setOnScrollListener(this);
    }

    /**
     * Builds a fresh adapter over users. A null or empty first page sets reachedEnd, so the footer
     * is hidden and scrolling never asks for more.
     */
    private void showUserList() {
        if (users != null && users.size() > 0) {
            loadTipView.setVisibility(View.GONE);
            userListView.setVisibility(View.VISIBLE);
            userAdapter = new UserListAdapter(this, users, userListView, nextCursor, this);
            userListView.setAdapter(userAdapter);
        } else {
            reachedEnd = true;
            loadTipView.setVisibility(View.VISIBLE);
            userListView.setVisibility(View.GONE);
            loadTipView.setText("暂无屏蔽用户");
        }
        updateFooterVisibility();
    }

    /**
     * It only hides the footer; because reachedEnd is never cleared, the footer does not come
     * back.
     */
    private void updateFooterVisibility() {
        if (reachedEnd) {
            moreLayout.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    private void appendUsers(Message msg) {
        ArrayList<NamedRef> more = (ArrayList<NamedRef>) msg.obj;
        if (more == null || more.size() <= 0) {
            reachedEnd = true;
        } else {
            users.addAll(more);
            if (userAdapter != null) {
                userAdapter.setItems(users);
                userAdapter.notifyDataSetChanged();
            }
        }
        pageIndex++;
        updateFooterVisibility();
    }

    /**
     * The size check skips an index that is no longer in range, and any exception is swallowed.
     * When the last row goes, the empty-list tip is shown. pendingRemovePosition keeps its value
     * afterwards.
     */
    private void removeUserAt() {
        try {
            if (users != null && pendingRemovePosition != -1 && users.size() > pendingRemovePosition) {
                users.remove(pendingRemovePosition);
                if (userAdapter != null) {
                    userAdapter.setItems(users);
                    userAdapter.notifyDataSetChanged();
                }
                if (users.size() == 0) {
                    loadTipView.setVisibility(View.VISIBLE);
                    userListView.setVisibility(View.GONE);
                    loadTipView.setText("暂无屏蔽用户");
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onUnblock(int position) {
        // Saved before the task starts because the result Message does not carry the position. A
        // null entry sends no request. The loading dialog opened in pre-execute is closed in
        // deliverUnshieldResult.
        pendingRemovePosition = position;
        NamedRef user = users.get(position);
        if (user != null) {
            WeakAsyncTask.factory.<BarrageShieldUserActivity, Message>create(this).setPreExecute(activity -> {
                prepareUnshield(activity);
            }).setAsyncExec(activity -> {
                return requestUnshieldTask(user, activity);
            }).setDoneCallback((activity, message) -> {
                deliverUnshieldResult(activity, message);
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moreTxt) {
            loadMore();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.barrage_shield_user_activity_layout);
        Intent intent = this.getIntent();
        recommendId = intent.getStringExtra("recId");
        initTitleBar();
        initViews();
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        shieldRepo = new BarrageApi();
        WeakAsyncTask.factory.<BarrageShieldUserActivity, Message>create(this).setPreExecute(activity -> {
            prepareFirstLoad(activity);
        }).setAsyncExec(activity -> {
            return fetchFirstPageTask(activity);
        }).setDoneCallback((activity, message) -> {
            deliverFirstPage(activity, message);
        }).start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            NamedRef user = users.get(position);
            if (user != null) {
                UserSpaceInfoActivity.launch(this, user.id);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (reachedEnd) {
            return;
        }
        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
            if (moreLayout.getVisibility() == View.VISIBLE) {
                loadMore();
            }
        }
    }

    /**
     * These static helpers get the activity as a parameter from WeakAsyncTask and forward to the
     * instance methods.
     */
    private static Message fetchNextPageTask(BarrageShieldUserActivity activity) {
        return activity.fetchNextPage();
    }

    private static void prepareFirstLoad(BarrageShieldUserActivity activity) {
        activity.showLoadingDialog(null);
    }

    private static Message fetchFirstPageTask(BarrageShieldUserActivity activity) {
        return activity.fetchFirstPage();
    }

    private static void prepareUnshield(BarrageShieldUserActivity activity) {
        activity.showLoadingDialog(null);
    }

    private static Message requestUnshieldTask(NamedRef user, BarrageShieldUserActivity activity) {
        return activity.requestUnshield(user.id);
    }

    /**
     * If the activity is finishing or destroyed, the result is dropped and the dialog is not
     * dismissed here.
     */
    private static void deliverFirstPage(BarrageShieldUserActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.dispatchResult(message);
    }

    private static void deliverUnshieldResult(BarrageShieldUserActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.dispatchResult(message);
    }

    private static void deliverNextPage(BarrageShieldUserActivity activity, Message message) {
        // Cleared on every outcome, on the UI thread, so a later scroll or a retry tap can start
        // another load only after this page has been applied.
        activity.loadingMore = false;
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dispatchResult(message);
    }

    /**
     * Only delegates to the superclass; a task that finishes later is stopped by the destroyed
     * check in the deliver callbacks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
