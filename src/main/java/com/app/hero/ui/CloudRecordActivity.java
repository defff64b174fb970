/*
 * Shows a paged list of cloud-backed song records and lets the user load more pages, search, play
 * or delete a record. Each load and delete runs through a WeakAsyncTask builder whose background
 * step returns a Message. The Message's what code selects a branch in handleMessage2, which
 * updates records, the adapter and the list footer. records, pageIndex, noMoreData and loadingMore
 * are shared by the first-page load, load-more and delete paths, and selectedIndex carries a list
 * click through to the later play or delete choice. Download, version and payment managers call
 * back into this activity through listeners registered in onCreate and onResume and cleared in
 * onDestroy.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackBaseActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;
import com.app.hero.ui.me.MySongSearchResultActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import app.emoji.bean.ScanOptions;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;

import app.ui.adapter2.CloudSongListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.download2.CloudRecordDao;
import app.download2.CloudRecordDownloadManager;
import app.download2.VersionInfoCache;

import app.util2.EditTextUtil;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import app.order.CloudBackSongInfo;

import app.pay.PayOrderManager;
import app.pay.SongPayListener;

import app.task.WeakAsyncTask;

import app.async.function.Consumer;

import app.room.callback.CloudDownloadListener;

import app.error.NetworkException;
import app.error.DataFetchException;

public class CloudRecordActivity extends SwipeBackBaseActivity implements SongPayListener, AbsListView.OnScrollListener,
        View.OnClickListener, VersionInfoCache.Listener, CloudDownloadListener, IndexSelectListener {
    /**
     * Created only when the first page arrives (MSG_LOAD_DONE), so branches that run before that
     * check it for null.
     */
    private CloudSongListAdapter adapter = null;
    private View footerView;
    /**
     * Footer progress row; VISIBLE means more pages can be fetched, INVISIBLE keeps its space once
     * the last page is in, GONE gives way to moreText.
     */
    private LinearLayout moreLayout;
    /**
     * Footer error text; while it is VISIBLE, a tap on the footer retries the load (see onClick).
     */
    private TextView moreText;

    /**
     * Set once a page comes back shorter than the page size; after that loadMore and the scroll
     * trigger do nothing.
     */
    private boolean noMoreData = false;
    /**
     * Guards against starting a second load-more while one is running; only dispatchLoadMoreResult
     * clears it.
     */
    private boolean loadingMore = false;

    /**
     * Holds every record fetched so far, in list order; the adapter is built over this same list,
     * so edits here show after notifyDataSetChanged.
     */
    private ArrayList<CloudBackSongInfo> records = null;

    /**
     * Number of the last page loaded, counting from 1; load-more asks for pageIndex + 1 and
     * appendRecords bumps it after each success.
     */
    private int pageIndex = 1;

    /**
     * what codes for handleMessage2; the background steps start from -1000, which matches no case
     * and falls to default.
     */
    private final int MSG_LOAD_DONE = 1;
    private final int MSG_LOAD_EMPTY = 2;
    private final int MSG_LOAD_FAILED_ALT = 3;
    private final int MSG_REFRESH_ITEM = 4;
    private final int MSG_REFRESH_LIST = 5;
    private final int MSG_RELOAD_PAGE = 6;
    private final int MSG_LOAD_ERROR = 7;

    private final int MSG_MORE_ERROR = 8;
    private final int MSG_MORE_EMPTY = 9;
    private final int MSG_MORE_LOADED = 10;
    private final int MSG_REFRESH_ADAPTER = 11;
    private final int MSG_DELETE_NET_ERROR = 17;
    private final int MSG_DELETE_OK = 20;
    private final int MSG_DELETE_FAILED = 21;

    private TextView emptyText = null;
    private CustomEditText searchEdit = null;
    private View progressLayout = null;
    /**
     * Index into records of the row last clicked, read later by play, delete and MSG_DELETE_OK.
     */
    private int selectedIndex = 0;
    /**
     * Last scroll state seen by onScrollStateChanged, used by onSeatChanged to skip progress
     * updates during touch scrolls and flings.
     */
    private int scrollState = 0;
    private Dialog exitDialog;
    private View exitDialogView;

    /**
     * The callback returns false, so the Handler's own handleMessage also runs after
     * handleMessage2; a plain Handler does nothing there.
     */
    private Handler handler2 = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleMessage2(msg);
            return false;
        }
    }).get());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_list);
        // Registered before initViews starts the first load, so download callbacks can reach this
        // activity from the start.
        CloudRecordDownloadManager.getInstance().setListener(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        // These clear the listeners set in onCreate and onResume. records is nulled so late
        // callbacks see no data; onSeatOccupied checks for null.
        VersionInfoCache.getInstance().setListener(null);
        CloudRecordDownloadManager.getInstance().setListener(null);
        PayOrderManager.getInstance().setListener(null);
        if (records != null) {
            records.clear();
            records = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a payment is pending, back is consumed and the activity stays open; the title bar
        // back button follows the same rule.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (PayOrderManager.getInstance().isPayPending()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts MSG_REFRESH_ITEM so the list redraws with any download state that changed while
        // the activity was hidden.
        onSongSelected(null);
        if (PayOrderManager.getInstance().isPayPending()) {
            PayOrderManager.getInstance().showVerifyDialog();
        }
        // The payment listener is attached only when this flag is set; otherwise payment callbacks
        // are not routed here.
        if (AppUtils.chatHeaderLoaded) {
            PayOrderManager.getInstance().setListener(this);
        }
        VersionInfoCache.getInstance().setListener(this);
    }

    private void initViews() {
        initFooter();
        emptyText = findViewById(R.id.tvNoSong);
        progressLayout = findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);
        searchEdit = findViewById(R.id.queryEdit);
        searchEdit.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
                startSearch();
            }
        });
        // Search can start from the edit's drawable or from the keyboard's search action; both
        // lead to startSearch.
        EditTextUtil.setInputType(searchEdit, 1);
        EditTextUtil.setImeOptions(searchEdit, EditorInfo.IME_ACTION_SEARCH);
        EditTextUtil.setActionListener(searchEdit, new EditTextUtil.EditTextActionListener() {
            @Override
            public void onAction() {
                startSearch();
            }
        });
        initTitleBar();

        getListView().setSelector(R.drawable.song_list_selector);
        // Scroll events drive automatic load-more and record the scroll state used to throttle
        // progress updates.
        getListView().setOnScrollListener(this);
        loadRecords();
    }

    private void initFooter() {
        // The footer is added before any adapter is set, so it always occupies the last list
        // position; onScrollStateChanged depends on this.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.GONE);
        moreText = footerView.findViewById(R.id.moreTxt);
        footerView.setOnClickListener(this);
        getListView().addFooterView(footerView);
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText(R.string.cloud_rec_str);
        View backView = findViewById(R.id.topLeftLayout);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PayOrderManager.getInstance().isPayPending()) {
                    return;
                }
                finish();
            }
        });
    }

    private void loadRecords() {
        // prepareLoadFirstPage resets to page 1 and shows the spinner, runLoadFirstPage fetches,
        // and dispatchLoadResult hides the spinner and routes the Message. Each step receives the
        // activity as a parameter and does not capture this.
        WeakAsyncTask.factory.<CloudRecordActivity, Message>of(this)
                .onPreExecute(activity -> prepareLoadFirstPage(activity))
                .doInBackground(activity -> runLoadFirstPage(activity))
                .onResult((activity, message) -> dispatchLoadResult(activity, message))
                .start();
    }

    private void appendRecords(Message msg) {
        if (msg == null) {
            return;
        }
        ArrayList<CloudBackSongInfo> more = (ArrayList<CloudBackSongInfo>) msg.obj;
        // A short page means the server has no more. For example, with a page size of 20 and 13
        // items returned, noMoreData becomes true; a null list counts the same way.
        if (more == null || more.size() < AppUtils.textSizeSmall) {
            noMoreData = true;
        }
        if (records == null) {
            records = new ArrayList<CloudBackSongInfo>();
        }
        if (more != null) {
            records.addAll(more);
        }
        // Bumped only after a successful fetch, so a failed load-more asks for the same page
        // again.
        pageIndex++;
    }

    private void handleMessage2(Message msg) {
        if (msg == null) {
            return;
        }
        // Messages can arrive after onDestroy through the handler or the async task; at that point
        // records may be null and the views unbound.
        if (destroyed) {
            return;
        }
        switch (msg.what) {
            case MSG_LOAD_DONE:
                // Must run before the footer visibility below, which reads noMoreData.
                checkNoMoreData();
                adapter = new CloudSongListAdapter(this, records, getListView());
                setListAdapter(adapter);
                searchEdit.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                if (noMoreData) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case MSG_MORE_LOADED:
                // appendRecords adds to the same list the adapter holds, so notifyDataSetChanged
                // below is enough to show the new rows.
                appendRecords(msg);
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                if (noMoreData) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
            case MSG_REFRESH_ITEM:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case MSG_REFRESH_LIST:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case MSG_LOAD_FAILED_ALT:
                break;
            // Only redraws the existing adapter; it does not fetch the page again.
            case MSG_RELOAD_PAGE:
                refreshAdapter();
                break;
            case MSG_REFRESH_ADAPTER:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case MSG_LOAD_ERROR:
                // Network failure on the first page: the error text is shown but the list and
                // search box stay visible.
                emptyText.setText(AppUtils.getStringRes(R.string.net_error));
                emptyText.setVisibility(View.VISIBLE);
                break;
            case MSG_MORE_ERROR:
                showMoreError(AppUtils.getStringRes(R.string.net_error_str));
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            case MSG_MORE_EMPTY:
                showMoreError(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                break;
            // Used for an empty first page, for a DataFetchException on it, and after the last
            // record is deleted; it hides the list and search box.
            case MSG_LOAD_EMPTY:
                emptyText.setText(AppUtils.getStringRes(R.string.MSA_msg_no_back));
                emptyText.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.GONE);
                getListView().setVisibility(View.GONE);
                break;
            case MSG_DELETE_OK:
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
                // Removes the row chosen before the delete started. If that was the last row,
                // MSG_LOAD_EMPTY is queued instead of redrawing an empty list.
                records.remove(selectedIndex);
                if (records.size() <= 0) {
                    handler2.sendEmptyMessage(MSG_LOAD_EMPTY);
                } else {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case MSG_DELETE_NET_ERROR:
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error_str));
                break;
            case MSG_DELETE_FAILED:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.del_fail));
                break;
            default:
                break;
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showMoreError(String errorTxt) {
        // Swaps the footer's progress row for a tappable message so the user can retry.
        moreLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.VISIBLE);
        moreText.setText(errorTxt);
    }

    private Message deleteCurrentRecord() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            // The local mark runs only after the server delete returns; if deleteSong throws,
            // markCloud is skipped and the record stays in the list.
            CloudRecordDownloadManager.getInstance().deleteSong(records.get(selectedIndex).getRecordId());
            CloudRecordDao.getInstance().markCloud(records.get(selectedIndex).getRecordId());
            msg.what = MSG_DELETE_OK;
        } catch (NetworkException e) {
            msg.what = MSG_DELETE_NET_ERROR;
            e.printStackTrace();
        } catch (DataFetchException e) {
            msg.what = MSG_DELETE_FAILED;
            e.printStackTrace();
        }
        return msg;
    }

    private void deleteAllRecords() {
        // Kept in a local so onDeleteStarted can hand the same builder to the loading dialog's
        // cancel callback.
        WeakAsyncTask.AsyncBuilder<CloudRecordActivity, Message> task = WeakAsyncTask.factory.of(this);
        task.onPreExecute((Consumer<CloudRecordActivity>) activity -> onDeleteStarted(task, activity))
                .doInBackground(activity -> runDelete(activity))
                .onResult((activity, message) -> dispatchMessageIfAlive(activity, message))
                .start();
    }

    private void removeDeletedRecords(ArrayList<String> deletedIds) {
        if (records != null && records.size() > 0) {
            // Walks backward so removing index i does not shift rows not yet checked; the inner
            // break stops after the first matching id.
            for (int i = records.size() - 1; i >= 0; i--) {
                for (int j = 0; j < deletedIds.size(); j++) {
                    if ((deletedIds.get(j)) != null) {
                        if (deletedIds.get(j).equals(records.get(i).getRecordId())) {
                            records.remove(i);
                            break;
                        }
                    }
                }

            }
        }

        // When every record was removed, shows the same empty state as MSG_LOAD_EMPTY.
        if (records.size() <= 0) {
            emptyText.setText(AppUtils.getStringRes(R.string.MSA_msg_no_back));
            emptyText.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.GONE);
            getListView().setVisibility(View.GONE);
        }
    }

    private Message loadMoreRecords() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            // Fetches the page after pageIndex. For example, after the first load pageIndex is 1,
            // so this asks for page 2; on success appendRecords moves pageIndex to 2.
            ArrayList<CloudBackSongInfo> moreList = CloudRecordDownloadManager.getInstance().loadSongPage(pageIndex + 1, AppUtils.textSizeSmall);
            if (moreList == null) {
                // A null page is reported straight to the handler. The returned Message keeps what
                // = -1000, so handleMessage2 ignores it and the footer shows the retry text only
                // once.
                handler2.sendEmptyMessage(MSG_MORE_EMPTY);
            } else {
                msg.what = MSG_MORE_LOADED;
                msg.obj = moreList;
            }
        } catch (NetworkException e1) {
            e1.printStackTrace();
            msg.what = MSG_MORE_ERROR;
        } catch (DataFetchException e) {
            e.printStackTrace();
            msg.what = MSG_MORE_EMPTY;
        }
        return msg;
    }

    private Message loadFirstPage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            // Stores the result straight into records during the background step; handleMessage2
            // builds the adapter over it once MSG_LOAD_DONE arrives.
            records = CloudRecordDownloadManager.getInstance().loadSongPage(pageIndex, AppUtils.textSizeSmall);
            if (records == null || records.size() <= 0) {
                msg.what = MSG_LOAD_EMPTY;
            } else {
                msg.what = MSG_LOAD_DONE;
            }
        } catch (NetworkException e) {
            msg.what = MSG_LOAD_ERROR;
            e.printStackTrace();
        } catch (DataFetchException e) {
            // A data error on the first page shows the empty-list message, not the network error.
            msg.what = MSG_LOAD_EMPTY;
            e.printStackTrace();
        }
        return msg;
    }

    private void showItemMenu() {

        // The chosen item's id comes back through onIndexSelected, which this activity implements.
        IosListDialog iod = new IosListDialog(this, this);
        ArrayList<ScanOptions> soList = new ArrayList<>();
        soList.add(new ScanOptions(MENU_PLAY, AppUtils.getStringRes(R.string.MSA_play)));
        soList.add(new ScanOptions(MENU_DELETE, AppUtils.getStringRes(R.string.MSA_del)));
        iod.setItems(soList);
        iod.show();
    }

    /**
     * Cancels the builder given to it; the delete's loading dialog calls this when it is
     * dismissed.
     */
    private static void releaseTask(WeakAsyncTask.AsyncBuilder task) {
        task.cancel();
    }

    private void startSearch() {
        String searchString = searchEdit.getText().toString();
        // Blank or whitespace-only input shows a warning instead of searching. A search's
        // deletions and state changes come back through onActivityResult.
        if (searchString != null && searchString.trim().length() > 0) {
            MySongSearchResultActivity.startForResult(this, searchString, 1, "TYPE_CLOUD");
        } else {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
        }

    }

    private void checkNoMoreData() {
        // Same short-page rule as appendRecords, applied to the first page.
        if (records == null || records.size() < AppUtils.textSizeSmall) {
            noMoreData = true;
        }
    }

    private static void onDeleteStarted(WeakAsyncTask.AsyncBuilder task, CloudRecordActivity activity) {
        // The loading dialog receives a callback that cancels this same builder.
        activity.showLoadingDialog(() -> releaseTask(task));
    }

    private static Message runDelete(CloudRecordActivity activity) {
        return activity.deleteCurrentRecord();
    }

    private static void dispatchMessageIfAlive(CloudRecordActivity activity, Message msg) {
        // A result that arrives after the activity is finishing or destroyed is dropped, and the
        // loading dialog is not touched.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleMessage2(msg);
    }

    private static void prepareLoadFirstPage(CloudRecordActivity activity) {
        // Resets the page counter so that a reload starts again from page 1.
        activity.pageIndex = 1;
        activity.progressLayout.setVisibility(View.VISIBLE);
        activity.moreLayout.setVisibility(View.GONE);
    }

    private static Message runLoadFirstPage(CloudRecordActivity activity) {
        return activity.loadFirstPage();
    }

    private static void dispatchLoadResult(CloudRecordActivity activity, Message msg) {
        // Stale first-page results are dropped once the activity is finishing or destroyed.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.progressLayout.setVisibility(View.GONE);
        activity.handleMessage2(msg);
    }

    private static Message runLoadMore(CloudRecordActivity activity) {
        return activity.loadMoreRecords();
    }

    private static void dispatchLoadMoreResult(CloudRecordActivity activity, Message msg) {
        // Cleared on the main thread once the result arrives, whatever the outcome, so a failed
        // or empty load never blocks later loadMore calls.
        activity.loadingMore = false;
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.handleMessage2(msg);
    }

    private void loadMore() {
        // Both guards return quietly, so the scroll trigger and the footer tap can call this
        // repeatedly.
        if (noMoreData) {
            return;
        }
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        // No pre-execute step: the caller has already switched the footer into its loading state.
        WeakAsyncTask.factory.<CloudRecordActivity, Message>of(this)
                .doInBackground(activity -> runLoadMore(activity))
                .onResult((activity, message) -> dispatchLoadMoreResult(activity, message))
                .start();
    }

    @Override
    public void onClick(View view) {
        // Reacts only when the footer shows its error text; the tap switches back to the progress
        // row and retries the same page.
        if (footerView == view && moreText.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.GONE);
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (noMoreData) {
            return;
        }

        // The footer is the last position, so this fires once the footer is on screen and is
        // showing the progress row, not the retry text.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && moreLayout.getVisibility() == View.VISIBLE) {
            loadMore();
        }
    }

    @Override
    public void onSongSelected(String songId) {
        // songId is not used; any selection just queues a full list redraw.
        handler2.sendEmptyMessage(MSG_REFRESH_ITEM);
    }

    @Override
    public void onSeatOccupied(String userId, int seatId) {
        // Finds the first record whose id equals userId and stores seatId as its download state;
        // the null check on records covers callbacks after onDestroy.
        if (userId != null && records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                if ((records.get(i).getRecordId()).equals(userId)) {
                    records.get(i).setDownState(seatId);
                    break;
                }
            }
        }
        refreshAdapter();

    }

    @Override
    public void onSeatChanged(String userId, int seatId) {
        // Skips progress updates while the list moves by touch or fling; they resume once
        // scrolling stops.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            return;
        }
        if (adapter != null) {
            adapter.sendProgress(userId, seatId);
        }

    }

    /**
     * Launches this screen from another activity, with no extras.
     */
    public static void start(Activity from) {
        from.startActivity(new Intent(from, CloudRecordActivity.class));
    }

    @Override
    public void onDownloadFinished(CloudBackSongInfo user) {

    }

    @Override
    public void onIndexSelected(int index) {
        // Both actions use the row saved in selectedIndex by onListItemClick.
        if (index == MENU_PLAY) {
            OnlinePlayerActivity.start(this, records.get(selectedIndex).getRecordId(), true);
        } else if (index == MENU_DELETE) {
            // Play opens the online player at once, while delete first asks for confirmation
            // through showExitDialog.
            showExitDialog(AppUtils.getStringRes(R.string.del_file_prompt), AppUtils.getStringRes(R.string.dia_prompt_str));
        }
    }

    private void showExitDialog(String tips, String tips_red) {
        // The dialog and its view are built once and reused; each call fits them with fresh click
        // listeners.
        if (exitDialog == null) {
            exitDialogView = LayoutInflater.from(CloudRecordActivity.this).inflate(R.layout.exit_record_dialog, null, false);
            exitDialog = new Dialog(CloudRecordActivity.this, R.style.PlayerDialogStyle);
            exitDialog.setCancelable(false);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setContentView(exitDialogView);
        }
        ((TextView) exitDialogView.findViewById(R.id.exit_back_tips)).setText("你将彻底删除备份在云空间中的录音！");
        ((Button) exitDialogView.findViewById(R.id.ensure_exit_record_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                // Confirming runs the async delete of the record at selectedIndex.
                deleteAllRecords();
            }
        });

        ((RelativeLayout) exitDialogView.findViewById(R.id.exit_record_rel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.show();

        // Makes the dialog 100 scaled units narrower than the screen; the width is applied after
        // show().
        WindowManager.LayoutParams p = exitDialog.getWindow().getAttributes();
        p.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(100);
        exitDialog.getWindow().setAttributes(p);
    }

    /**
     * Ids given to the menu items in showItemMenu and matched in onIndexSelected.
     */
    private final int MENU_PLAY = 1;
    private final int MENU_DELETE = 2;

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position counts from the top of the list, so it indexes records directly for the data
        // rows.
        selectedIndex = position;
        showItemMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result leaves the list unchanged.
        if (resultCode == -1 && data != null) {
            // RESULT_DATA carries the ids of records deleted on the search screen.
            ArrayList<String> recordIdList = data.getStringArrayListExtra("RESULT_DATA");
            if (recordIdList != null && recordIdList.size() > 0) {
                removeDeletedRecords(recordIdList);
                adapter.notifyDataSetChanged();
            }

            ArrayList<String> recordStateList = data.getStringArrayListExtra("RECORD_INFO");
            if (recordStateList != null && recordStateList.size() > 0) {
                for (int j = 0; j < recordStateList.size(); j++) {
                    // Each entry is expected as id&&state. For example, "abc&&2" sets state 2 on
                    // every record with id abc. Other shapes leave songId null, which matches no
                    // record, so parseInt is never reached.
                    String[] recordsInfo = recordStateList.get(j).split("&&");
                    String songId = null;
                    String downloadState = null;
                    if (recordsInfo != null && recordsInfo.length == 2) {
                        songId = recordsInfo[0];
                        downloadState = recordsInfo[1];
                    }
                    for (int i = 0; i < records.size(); i++) {
                        CloudBackSongInfo info = records.get(i);
                        if (info.getRecordId().equals(songId)) {
                            info.setDownState(Integer.parseInt(downloadState));
                            records.set(i, info);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

    }
}
