/*
 * Shows a paged list of song rows fetched by record id, with long-press actions per row and a
 * footer that loads further pages. onCreate starts a background load of page 1, and loadMore
 * starts one for each later page. Each background step returns a Message whose what code is routed
 * through handleResult on the main thread, which updates the shared items list, the page counter,
 * the loading flag and the footer. Long-press stores selectedIndex, which the later copy, reply,
 * report and delete actions read. Delete runs a confirm dialog, then a cancellable background
 * call, then handleResult.
 */
package com.app.hero.ui.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.download2.AccountDbManager;
import app.ui.adapter4.SpaceContentAdapter;
import app.emoji.bean.ScanOptions;
import app.http.CommentCallback;
import app.http.TalentSpaceRouter;
import app.message2.PollTimer;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.ReportHelper;
import app.error.NetworkException;
import app.order.SongDetail;
import app.order.SongListResult;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows details for a single star record.
 */
public class StarSongDetailActivity extends SwipeBackActivity
        implements AbsListView.OnScrollListener, View.OnClickListener, CommentCallback, AdapterView.OnItemLongClickListener {

    /**
     * Read from the launching Intent's "recordId" extra in onCreate and passed to every
     * fetchDetail call.
     */
    private String recordId = null;
    /**
     * Number of the last page loaded; it starts at 1 for the first load and is raised only by
     * advancePage after a 333 result, so a failed next-page fetch leaves it unchanged and the same
     * page is tried again.
     */
    private int page = 1;
    private PollTimer songRepo = null;
    private ListView listView = null;
    private TextView noDataView = null;
    /**
     * Most recent fetch result; its isHasMore decides whether the footer stays visible and whether
     * scrolling may load more. While it is null, onScrollStateChanged does not stop early for lack
     * of pages.
     */
    private SongListResult lastPage = null;
    private SpaceContentAdapter adapter = null;
    /**
     * Backs the adapter. Page 1 is added in the background before the adapter exists; later pages
     * are added on the main thread in handleResult.
     */
    private List<Object> items = null;
    private View footerView = null;
    private LinearLayout moreLayout = null;
    private TextView moreText = null;
    /**
     * Guards against overlapping page loads: set by loadMore and loadNextPage, and cleared only by
     * the 111, 333 and 444 results.
     */
    private boolean loading = false;
    private String currentUserId = null;
    private TalentSpaceRouter commentService = null;
    /**
     * Row index from the last long-press, or -1 before any; reply, report and the 555 delete
     * result all read it rather than a passed-in position.
     */
    private int selectedIndex = -1;
    private ReportHelper replyDialog = null;

    /**
     * Runs off the main thread. If commentService.getCount returns 0 for the id the result is 555,
     * handled as a successful delete; any other count gives 666. A NetworkException leaves -1000,
     * which handleResult ignores, so no toast is shown.
     */
    private Message deleteMessage(String commentId) {
        Message m = Message.obtain();
        m.what = -1000;
        try {
            if (commentService.getCount(commentId) == 0) {
                m.what = 555;
            } else {
                m.what = 666;
            }
        } catch (NetworkException e) {
        }
        return m;
    }

    /**
     * Runs off the main thread and asks for page + 1 without changing page; with page at 1 it
     * fetches page 2, and page becomes 2 only when the 333 result is handled. A null result gives
     * 444, which only clears loading.
     */
    private Message loadNextPage() {
        loading = true;
        Message m = Message.obtain();
        lastPage = songRepo.fetchDetail(recordId, page + 1);
        if (lastPage != null) {
            List<SongDetail> dataList = lastPage.getSongs();
            if (dataList != null && dataList.size() > 0) {
                // New rows are passed to handleResult, which appends them on the main thread to the
                // same list that the adapter was given in showList.
                m.obj = dataList;
            }
            m.what = 333;
        } else {
            m.what = 444;
        }
        return m;
    }

    /**
     * 下一页加载
     */
    private void loadMore() {
        // A second trigger while a fetch is running, from scrolling or the footer click, is
        // dropped here.
        if (loading) {
            return;
        }
        loading = true;

        WeakAsyncTask.factory.<StarSongDetailActivity, Message>create(this)
                .setAsyncExec(StarSongDetailActivity::loadNextPageTask)
                .setDoneCallback(StarSongDetailActivity::handleLoadMoreResult)
                .start();
    }

    private static Message loadNextPageTask(StarSongDetailActivity activity) {
        return activity.loadNextPage();
    }

    private static void handleLoadMoreResult(StarSongDetailActivity activity, Message msg) {
        // The done callback may arrive after the screen has closed; skipping handleResult then
        // avoids touching its views.
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.handleResult(msg);
        }
    }

    /**
     * The first ScanOptions argument matches the index that the long-press listener switches on,
     * so changing the order here changes which action each entry runs.
     */
    private ArrayList<ScanOptions> buildMenuItems() {
        ArrayList<ScanOptions> list = new ArrayList<>();
        list.add(new ScanOptions(0, "复制"));
        list.add(new ScanOptions(1, AppUtils.getStringRes(R.string.reply)));
        list.add(new ScanOptions(2, AppUtils.getStringRes(R.string.report)));
        list.add(new ScanOptions(3, AppUtils.getStringRes(R.string.delete)));
        return list;
    }

    /**
     * Single main-thread handler for every background result: 111 and 222 from the first page, 333
     * and 444 from later pages, and 555, 666 and -1000 from delete.
     */
    private void handleResult(Message msg) {
        if (msg == null) {
            return;
        }

        int what = msg.what;
        switch (what) {
            case -1000:
                break;
            case 111:
                showList();
                loading = false;
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                // lastPage is non-null here because loadFirstPage returns 111 only when the fetch
                // returned a result; with no more pages the footer becomes INVISIBLE rather than
                // GONE.
                if (!lastPage.isHasMore()) {
                    moreLayout.setVisibility(View.INVISIBLE);
                    break;
                } else {
                    break;
                }
            case 222:
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                break;
            case 333:
                if (msg.obj != null) {
                    // Adds the rows passed by loadNextPage; advancePage then notifies the adapter,
                    // since items is the list the adapter holds.
                    items.addAll((List<?>) msg.obj);
                }
                advancePage();
                loading = false;
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                if (!lastPage.isHasMore()) {
                    moreLayout.setVisibility(View.INVISIBLE);
                    break;
                } else {
                    break;
                }
            case 444:
                loading = false;
                break;
            case 555:
                // 删除成功
                items.remove(selectedIndex);
                // Removing the last row switches to the empty-data view, as on a first load with
                // no rows.
                if (items.size() == 0) {
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
                break;
            case 666:
                // 删除失败
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.del_fail));
                break;
            default:
                break;
        }
    }

    /**
     * 初始化底部更多
     */
    private void initFooter() {
        // The footer starts hidden and is shown only after a page result arrives, so the scroll
        // check cannot load more before page 1 has loaded.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.GONE);
        moreText = footerView.findViewById(R.id.moreTxt);
        moreText.setVisibility(View.GONE);
        moreText.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TextView titleTV = findViewById(R.id.titleTV);
        titleTV.setText("详情");
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StarSongDetailActivity.this.finish();
            }
        });
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        initFooter();

        noDataView = findViewById(R.id.no_data_tv);
        listView = findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        // Added as not selectable, so the footer is not treated as a list row.
        listView.addFooterView(footerView, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.star_song_detail_activity_layout);
        recordId = getIntent().getStringExtra("recordId");
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        songRepo = new PollTimer();
        commentService = new TalentSpaceRouter();

        initTitleBar();
        initListView();
        // Must exist before the task starts, because loadFirstPage adds into it from the
        // background.
        items = new ArrayList<>();

        // The loading dialog is shown before the fetch and dismissed in handleRefreshResult, but
        // only if the screen is still open.
        WeakAsyncTask.factory.<StarSongDetailActivity, Message>create(this)
                .setPreExecute(StarSongDetailActivity::prepareRefresh)
                .setAsyncExec(StarSongDetailActivity::loadFirstPageTask)
                .setDoneCallback(StarSongDetailActivity::handleRefreshResult)
                .start();
    }

    private static void prepareRefresh(StarSongDetailActivity activity) {
        activity.showLoadingDialog(null);
    }

    private static Message loadFirstPageTask(StarSongDetailActivity activity) {
        return activity.loadFirstPage();
    }

    private static void handleRefreshResult(StarSongDetailActivity activity, Message msg) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissLoadingDialog();
            activity.handleResult(msg);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // There is no header view, so the list position is also the index into items.
        selectedIndex = position;
        IosListDialog dialog = new IosListDialog(this, null);
        final SongDetail song = (SongDetail) items.get(position);
        dialog.setItems(buildMenuItems());
        dialog.setListener(new IndexSelectListener() {
            @Override
            public void onIndexSelected(int index) {
                switch (index) {
                    case 0:
                        AppUtils.cancelDownloadTask(song.getFileUrl());
                        ToastDialogHelper.showShortToast("已复制");
                        break;
                    case 1:
                        replyComment(selectedIndex);
                        break;
                    case 2:
                        showReplyDialog(index);
                        break;
                    case 3:
                        confirmDeleteComment(song.getSongId());
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
        // Returning false tells the list the long-press was not consumed.
        return false;
    }

    /**
     * Needs a non-empty current user id; otherwise the login prompt is shown instead.
     */
    private void replyComment(int position) {
        if (currentUserId != null && currentUserId.length() > 0) {
            SongDetail song = (SongDetail) items.get(position);
            commentService.openAddComment(this, song.getSongId(), song.getPitchUrl(), song.getAlbumName(),
                    song.getFileUrl());
        } else {
            promptLogin();
        }
    }

    private void deleteCommentAsync(String commentId) {
        final WeakAsyncTask.AsyncBuilder<StarSongDetailActivity, Message> builder = WeakAsyncTask.factory.create(this);
        // The loading dialog gets a callback that cancels this same builder, which is
        // why the builder is captured in a final local.
        builder.setPreExecute(activity -> showLoadingWithDismiss(builder, activity))
                .setAsyncExec(activity -> deleteCommentTask(commentId, activity))
                .setDoneCallback(StarSongDetailActivity::handleDeleteResult)
                .start();
    }

    /**
     * Called from the loading dialog's cancel callback and cancels the delete task.
     */
    private static void executeBuilder(WeakAsyncTask.AsyncBuilder<StarSongDetailActivity, Message> builder) {
        builder.cancel();
    }

    private static void showLoadingWithDismiss(WeakAsyncTask.AsyncBuilder<StarSongDetailActivity, Message> builder,
            StarSongDetailActivity activity) {
        activity.showLoadingDialog(() -> {
            executeBuilder(builder);
        });
    }

    private static Message deleteCommentTask(String commentId, StarSongDetailActivity activity) {
        return activity.deleteMessage(commentId);
    }

    private static void handleDeleteResult(StarSongDetailActivity activity, Message msg) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissLoadingDialog();
            activity.handleResult(msg);
        }
    }

    @Override
    public void onCommentSent(String songId, String albumName, String srcUrl, int commentCount) {
        if (currentUserId != null && currentUserId.length() > 0) {
            SongDetail song = (SongDetail) items.get(commentCount);
            commentService.openAddComment(this, songId, song.getPitchUrl(), albumName, srcUrl);
        } else {
            promptLogin();
        }
    }

    @Override
    public void onError(String errorMsg) {
        UserSpaceInfoActivity.launch(this, errorMsg);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every scroll-state change goes to the adapter first, even when no page will be loaded.
        if (adapter != null) {
            adapter.onPageChanged(scrollState);
        }
        if (lastPage != null && !lastPage.isHasMore()) {
            return;
        }
        if (loading) {
            return;
        }
        // getCount includes the footer, so with 20 rows the count is 21 and position 20 being
        // visible means the footer is on screen; a load also needs the footer to be VISIBLE, which
        // happens only after a result with more pages.
        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
            if (moreLayout.getVisibility() == View.VISIBLE) {
                loadMore();
            }
        }
    }

    /**
     * 加上头一页
     */
    protected Message loadFirstPage() {
        // Runs off the main thread. A null result gives 222, which shows the empty view; a result
        // with no rows still gives 111, and showList then shows the empty view.
        Message m = Message.obtain();
        lastPage = songRepo.fetchDetail(recordId, page);
        if (lastPage != null) {
            List<SongDetail> dataList = lastPage.getSongs();
            if (dataList != null && dataList.size() > 0) {
                items.addAll(dataList);
            }
            m.what = 111;
        } else {
            // 加载数据失败
            m.what = 222;
        }
        return m;
    }

    private void showList() {
        if (items.size() > 0) {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter is built once, on the first non-empty result, and is handed the items
            // list itself, so later additions only need a notify.
            if (adapter == null) {
                adapter = new SpaceContentAdapter(this, listView, this);
                adapter.setItems(items);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // 如果就没有数据,就直接显示提示框
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    // 翻页
    private void advancePage() {
        page++;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void promptLogin() {
        DialogResultListener listener = new DialogResultListener() {

            @Override
            public void onResult(int result) {
                // Only result 1 from the dialog opens the login screen; any other result just
                // closes it.
                if (1 == result) {
                    openLogin();
                }
            }
        };

        IosAlertDialog confirmDialog = new IosAlertDialog(this, listener);
        confirmDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        confirmDialog.setMessage(AppUtils.getStringRes(R.string.please_login_account));
        confirmDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), getResources().getString(
                R.string.dia_cancel_str));
        confirmDialog.show();
    }

    /**
     * Nothing is deleted until the user confirms; only result 1 starts the background delete.
     */
    private void confirmDeleteComment(final String commentId) {
        IosAlertDialog confirmDialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int result) {
                if (1 == result) {
                    deleteCommentAsync(commentId);
                }
            }
        });
        confirmDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        confirmDialog.setMessage(AppUtils.getStringRes(R.string.clear_comment));
        confirmDialog.enableBothButtons();
        confirmDialog.show();
    }

    private void showReplyDialog(int position) {
        if (replyDialog == null) {
            replyDialog = new ReportHelper(this);
        }

        // Reads the row from selectedIndex, which the long-press set before this dialog opened.
        final SongDetail song = (SongDetail) items.get(selectedIndex);
        replyDialog.setReportArgs(currentUserId, song.getSingerName(), 1, 0, "0", "0", song.getFileUrl(),
                song.getSongId());
        replyDialog.showReportDialog();
    }

    private void openLogin() {
        Intent i = new Intent(this, LoginShowDialogActivity.class);
        Bundle bundle = new Bundle();
        // Passed to the login screen as the boolean extra "start_activity_state" set to true.
        bundle.putBoolean("start_activity_state", true);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.moreTxt) {
            // The footer text is hidden again and the layout kept visible while the next page is
            // requested.
            moreText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            loadMore();
        }
    }
}
