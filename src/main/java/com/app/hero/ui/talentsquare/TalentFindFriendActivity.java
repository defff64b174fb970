/*
 * Shows a paged list of friend profiles: first the current account's default list, then keyword
 * search results. Each load runs on a new background thread that calls the TalentBangLoader and
 * writes shared fields (friendList, noMoreData, tipText). It then posts a message to a main-looper
 * Handler, which hides the progress view, updates the footer and calls refreshList to show either
 * the list or the empty view. Next pages are requested when scrolling stops with the visible
 * footer at the bottom, or when the retry text is tapped. Each worker records queryMode before
 * fetching and discards its result if the mode changed meanwhile.
 */
package com.app.hero.ui.talentsquare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackBaseActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.download2.AccountDbManager;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.talent.model.ProfileInfo;
import app.ui.adapter4.FriendInviteAdapter;
import app.ui.adapter4.ItemCallback;
import app.util2.AppUtils;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;

import api.TalentBangLoader;

import java.util.ArrayList;

public class TalentFindFriendActivity extends SwipeBackBaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, DrawableClickListener {

    /**
     * Message codes that worker threads send to handler7; each one selects a branch of its switch.
     */
    private final int MSG_REFRESH_OK = 1;

    private final int MSG_LOAD_MORE_OK = 2;

    private final int MSG_LOAD_MORE_ERROR = 3;

    private final int MSG_LOAD_MORE_EMPTY = 4;

    private final int MSG_HIDE_PROGRESS = 5;

    /**
     * MODE_DEFAULT lists the current account's friends and MODE_SEARCH queries searchKeyword;
     * workers compare this value before and after fetching to detect a switch.
     */
    private final  int MODE_DEFAULT = 1;
    private final  int MODE_SEARCH = 2;

    private View footerView;
    private LinearLayout listLayout;
    private LinearLayout emptyLayout;
    private LinearLayout moreLayout;
    private LinearLayout progressLayout;
    private TextView moreTxt;
    private FriendInviteAdapter adapter;
    /**
     * Text for the empty view; workers overwrite it with the reason for an empty or failed load
     * before the handler calls refreshList.
     */
    private String tipText = AppUtils.getStringRes(R.string.net_error);
    private TalentBangLoader friendDataLoader;
    /**
     * Set on the main thread before a next-page worker starts, so overlapping scroll events cannot
     * start a second request.
     */
    private boolean loading;
    /**
     * Set once a page returns fewer rows than the page size; loadNextPage then does nothing until
     * a new search clears it.
     */
    private boolean noMoreData;
    private int queryMode = MODE_DEFAULT;
    /**
     * Last page already appended. Requests ask for pageNumber + 1, and only appendPageResult
     * advances it, so a failed page is retried with the same number.
     */
    private int pageNumber = 1;
    private String searchKeyword;
    /**
     * Rows gathered across pages and handed to the adapter; first-page workers append to it off
     * the main thread.
     */
    private ArrayList<ProfileInfo> friendList;
    private CustomEditText queryEdit;
    private boolean isInvitationUser;

    /**
     * Runs on the main looper, so every view change caused by a load goes through this handler.
     */
    private Handler handler7 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // After destruction, queued messages are dropped so views released in onDestroy are
            // not touched.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                // The first-page worker has already filled friendList, so this branch only resets
                // progress, loading and the footer before refreshing.
                case MSG_REFRESH_OK:
                    progressLayout.setVisibility(View.GONE);
                    loading = false;
                    moreTxt.setVisibility(View.GONE);
                    // The footer becomes INVISIBLE rather than GONE; refreshList makes it visible
                    // again only while more data remains.
                    if (noMoreData) {
                        moreTxt.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.INVISIBLE);
                    }
                    progressLayout.setVisibility(View.GONE);
                    refreshList();
                    break;
                case MSG_LOAD_MORE_OK:
                    // The page must be appended first so refreshList sees the new rows and the
                    // updated noMoreData.
                    appendPageResult(msg);
                    progressLayout.setVisibility(View.GONE);
                    loading = false;
                    moreTxt.setVisibility(View.GONE);
                    if (noMoreData) {
                        moreTxt.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.INVISIBLE);
                    }
                    refreshList();
                    break;
                // In default mode the footer switches to a tappable retry text. In search mode
                // only the progress view is hidden, and loading is cleared by the worker's finally
                // post.
                case MSG_LOAD_MORE_ERROR:
                    progressLayout.setVisibility(View.GONE);
                    refreshList();
                    if (queryMode == MODE_DEFAULT) {
                        ToastDialogHelper.showShortToast(AppUtils.getStringRes(R.string.net_error));
                        loading = false;
                        moreLayout.setVisibility(View.GONE);
                        moreTxt.setVisibility(View.VISIBLE);
                        moreTxt.setText(AppUtils.getStringRes(R.string.net_error_str));
                    }
                    break;
                // Sent when a next page comes back null or the fetch throws DataFetchException; it
                // differs from the error branch only in the retry text shown.
                case MSG_LOAD_MORE_EMPTY:
                    progressLayout.setVisibility(View.GONE);
                    refreshList();
                    if (queryMode == MODE_DEFAULT) {
                        loading = false;
                        moreLayout.setVisibility(View.GONE);
                        moreTxt.setVisibility(View.VISIBLE);
                        moreTxt.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                        ToastDialogHelper.showShortToast(
                                AppUtils.getStringRes(R.string.net_error));
                    }
                    break;
                // Sent by workers whose query mode changed during the fetch; only the spinner is
                // hidden and their data is discarded.
                case MSG_HIDE_PROGRESS:
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Order matters: initViews creates the loader, friendList and progressLayout, and
     * loadFirstPage needs all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_findfriend_layout);
        isInvitationUser = getIntent().getBooleanExtra("isInviationUser",false);
        initTitleBar();
        initViews();
        loadFirstPage();
    }

    /**
     * Cancels the loader and releases the adapter; a worker that is still fetching checks
     * destroyed afterwards and stops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (friendDataLoader != null) {
            friendDataLoader.cancel();
            friendDataLoader = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The footer must exist before it is attached. It is added as a non-selectable item, so it
        // cannot trigger onListItemClick.
        initFooter();
        // The footer is attached before refreshList first sets an adapter, which older Android
        // versions require.
        getListView().addFooterView(footerView, null, false);
        friendList = new ArrayList<ProfileInfo>();
        friendDataLoader = new TalentBangLoader();
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        // Stays visible until the first handler message hides it.
        progressLayout
                .setVisibility(View.VISIBLE);
        initScrollListener();
        initSearchBox();
    }

    /**
     * 初始化Footer,实现分页查询
     */
    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(
                R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        // The footer starts visible so the first scroll to the bottom can trigger loadNextPage.
        moreLayout.setVisibility(View.VISIBLE);
        moreTxt = (TextView) footerView.findViewById(R.id.moreTxt);
        // Taps on this text are handled in onClick as a retry of the next page.
        moreTxt.setOnClickListener(this);
    }

    /**
     * 初始化滚动监听
     */
    private void initScrollListener() {
        noMoreData = false;
        getListView().setOnScrollListener(this);
    }

    /**
     * 初始化搜索框
     */
    private void initSearchBox() {
        queryEdit = (CustomEditText) findViewById(R.id.queryEdit);
        queryEdit.setDrawableClickListener(this);
        queryEdit.setLongClickable(false);
        queryEdit.setFocusable(true);
        queryEdit.setFocusableInTouchMode(true);
        queryEdit.requestFocus();
        EditTextUtil.setInputType(queryEdit, 1);
        EditTextUtil.setImeOptions(queryEdit, 3);
        // The keyboard's action key starts a search, the same as tapping the right-hand drawable.
        EditTextUtil.setActionListener(queryEdit, new EditTextUtil.EditTextActionListener() {

            @Override
            public void onAction() {
                performSearch();
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.titleTV);
        title.setText(R.string.find_friend_btn_str);
        View backBtn = findViewById(R.id.topLeftLayout);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 进行第一页数据查询
     */
    private void loadFirstPage() {
        // Shown on the main thread before the worker starts; every path of the worker ends in a
        // message that hides it.
        progressLayout.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                int reqQueryMode;
                ArrayList<ProfileInfo> result = null;
                try {
                    // Mode captured before the blocking fetch, so a search started meanwhile can
                    // be detected afterwards.
                    reqQueryMode = queryMode;
                    result = fetchFirstPage();
                    if (destroyed) {
                        return;
                    }
                    if (reqQueryMode != queryMode) {
                        handler7.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        return;
                    }
                    if (result != null) {
                        // A short page is the last page. With a page size of 20, for example, 7
                        // results set noMoreData, while 20 results keep paging enabled.
                        if (result.size() < AppUtils.textSizeSmall) {
                            // 加载完毕,不需要显示正在加载进度
                            noMoreData = true;
                            // Builds the "not found" text by replacing the placeholder "str" with
                            // the keyword; the empty view shows it only if no rows were added.
                            if (searchKeyword != null
                                    && searchKeyword.trim().length() > 0) {
                                // 搜索结果没有数据
                                tipText = AppUtils
                                        .getStringRes(R.string.no_find_search_people)
                                        .replace("str", searchKeyword);
                            }
                        }
                        if (result.size() > 0) {
                            friendList.addAll(result);
                        }
                    } else {
                        // A null result is treated as a failed fetch, and the empty view shows
                        // that message.
                        tipText = AppUtils.getStringRes(R.string.get_data_fail);
                    }
                } catch (NetworkException e) {
                    tipText = AppUtils.getStringRes(R.string.net_error);
                } catch (DataFetchException e) {
                    tipText = AppUtils.getStringRes(R.string.get_data_fail);
                }
                // Reached after success and after either caught exception, so the progress view is
                // hidden and the list or empty view is shown.
                handler7.sendEmptyMessage(MSG_REFRESH_OK);
            }
        }.start();
    }

    /**
     * 进行下一页数据查询
     */
    private void loadNextPage() {
        // loading allows only one next-page request at a time. It is cleared on the main thread,
        // posted from the worker's finally block, and in the result handlers.
        if (noMoreData || loading) {
            return;
        }
        // Any empty view left from the first page is hidden while the next page loads.
        if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
            emptyLayout.setVisibility(View.GONE);
        }
        loading = true;
        new Thread() {
            @Override
            public void run() {
                ArrayList list = null;
                int reqQueryMode;
                try {
                    // Captured so a search started during the fetch can be detected and this page
                    // discarded.
                    reqQueryMode = queryMode;
                    list = fetchNextPage();
                    if (destroyed) {
                        loading = false;
                        return;
                    }
                    if (reqQueryMode != queryMode) {
                        handler7.sendEmptyMessage(MSG_HIDE_PROGRESS);
                        return;
                    }
                    // A null page is reported as empty rather than appended.
                    if (list == null) {
                        handler7.sendEmptyMessage(MSG_LOAD_MORE_EMPTY);
                        return;
                    }
                    // The page travels in msg.obj, and appendPageResult reads it on the main
                    // thread.
                    Message msg = Message.obtain();
                    msg.what = MSG_LOAD_MORE_OK;
                    msg.obj = list;
                    handler7.sendMessage(msg);
                } catch (NetworkException e) {
                    tipText = AppUtils.getStringRes(R.string.net_error);
                    handler7.sendEmptyMessage(MSG_LOAD_MORE_ERROR);
                } catch (DataFetchException e) {
                    tipText = AppUtils.getStringRes(R.string.get_data_fail);
                    handler7.sendEmptyMessage(MSG_LOAD_MORE_EMPTY);
                } finally {
                    // This runs on every exit, including the stale and empty returns, so a later
                    // scroll can start the next load. It clears on the main thread after the page's
                    // message, so a scroll meanwhile cannot ask for the same page again.
                    handler7.post(() -> loading = false);
                }
            }
        }.start();
    }

    /**
     * Always asks for page 1. The default loader takes (userId, size, page), while searchFriends
     * takes (keyword, page, size).
     */
    private ArrayList<ProfileInfo> fetchFirstPage()
            throws NetworkException, DataFetchException {
        ArrayList<ProfileInfo> result = null;

        if (queryMode == MODE_DEFAULT) {
            //默认查询
            String userId = AccountDbManager.getInstance().getCurrentUserId();
            result = friendDataLoader.getFriendsDefault(userId,
                    AppUtils.textSizeSmall, 1);
        } else {
            // 关键字查询
            result = friendDataLoader.searchFriends(
                    searchKeyword, 1, AppUtils.textSizeSmall);
        }

        return result;
    }

    /**
     * Asks for the page after pageNumber without changing it; the number advances only when the
     * page is appended.
     */
    private ArrayList<ProfileInfo> fetchNextPage()
            throws NetworkException, DataFetchException {
        ArrayList<ProfileInfo> list = null;
        if (queryMode == MODE_DEFAULT) {
            // 默认查询
            String userId = AccountDbManager
                    .getInstance().getCurrentUserId();
            list = friendDataLoader.getFriendsDefault(userId,
                    AppUtils.textSizeSmall, pageNumber + 1);
        } else {
            // 关键字查询
            list = friendDataLoader.searchFriends(
                    searchKeyword, pageNumber + 1, AppUtils.textSizeSmall);
        }
        return list;
    }


    /**
     * A blank or whitespace-only keyword only shows a toast. Otherwise paging is re-enabled and
     * state is reset before the first search page loads.
     */
    private void performSearch() {
        searchKeyword = queryEdit.getText().toString();
        if (searchKeyword != null && searchKeyword.trim().length() > 0) {
            noMoreData = false;
            EditTextUtil.hideSoftInput(TalentFindFriendActivity.this, queryEdit);
            // Switches to search mode and clears the rows first, so a worker started in default
            // mode sees a changed mode and discards its result.
            resetSearchState();
            loadFirstPage();
        } else {
            ToastDialogHelper
                    .showShortToast(AppUtils.getStringRes(R.string.please_enter_search_content));
        }
    }

    /**
     * Looks up the layouts on first use, then replaces the list with the empty view showing the
     * current tipText.
     */
    private void showEmptyView() {
        if (listLayout == null) {
            listLayout = (LinearLayout) findViewById(R.id.listViewLayout);
        }
        if (emptyLayout == null) {
            emptyLayout = (LinearLayout) findViewById(R.id.no_song);
        }
        listLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // 显示空视图
        TextView resultTipText = (TextView) findViewById(R.id.searchResultTip);
        resultTipText.setText(tipText);
    }

    /**
     * Uses the same lazy lookup as showEmptyView, and makes the list visible instead.
     */
    private void showListView() {
        if (listLayout == null) {
            listLayout = (LinearLayout) findViewById(R.id.listViewLayout);
        }
        if (emptyLayout == null) {
            emptyLayout = (LinearLayout) findViewById(R.id.no_song);
        }
        listLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * The header label depends only on queryMode: a prompt in default mode, a results caption in
     * search mode.
     */
    private void updateSearchTip() {
        TextView searchTip = (TextView) findViewById(R.id.searchTip);
        if (queryMode == MODE_DEFAULT) {
            searchTip.setText(AppUtils.getStringRes(R.string.searchTip_str));
        } else {
            searchTip.setText(AppUtils
                    .getStringRes(R.string.search_result));
        }
    }

    /**
     * Sets up a new search. Mode becomes MODE_SEARCH, paging restarts at page 1, both result views
     * are hidden behind the spinner, and existing rows are removed.
     */
    private void resetSearchState() {
        queryMode = MODE_SEARCH;
        pageNumber = 1;
        progressLayout.setVisibility(View.VISIBLE);
        if (listLayout != null) {
            listLayout.setVisibility(View.GONE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
        if (friendList != null) {
            friendList.clear();
        }
    }

    /**
     * Called on the main thread. For example, from pageNumber 1 a full page 2 is appended,
     * pageNumber becomes 2 and paging continues; a null or short page sets noMoreData.
     */
    private void appendPageResult(Message msg) {
        if (msg == null) {
            return;
        }
        ArrayList<ProfileInfo> list = (ArrayList<ProfileInfo>) msg.obj;
        if (list == null || list.size() < AppUtils.textSizeSmall) {
            noMoreData = true;
        }
        // The "not found" text is rebuilt whenever a keyword is set; it is shown only if the list
        // is still empty.
        if (searchKeyword != null && searchKeyword.trim().length() > 0) {
            // 搜索结果没有数据
            tipText = AppUtils.getStringRes(
                    R.string.no_find_search_people).replace(
                    "str", searchKeyword);
        }
        if (list != null && list.size() > 0) {
            friendList.addAll(list);
        }
        pageNumber++;
    }

    /**
     * Chooses between list and empty view by whether any rows exist. The adapter is created once;
     * later calls pass friendList again and notify it.
     */
    private void refreshList() {
        updateSearchTip();
        if (friendList != null && friendList.size() > 0) {
            showListView();
            if (adapter == null) {
                // Both item callbacks open the user space page with the nickname the adapter
                // supplies.
                adapter = new FriendInviteAdapter(this, friendList,
                        getListView(), new ItemCallback() {

                    @Override
                    public void onItemSelected(String nickname) {
                        //跳转至用户中心界面
                        UserSpaceInfoActivity.launch(TalentFindFriendActivity.this,nickname);
                    }

                    @Override
                    public void onItemAction(String nickname,
                                             String avatar, String city) {
                        //跳转至用户中心界面
                        UserSpaceInfoActivity.launch(TalentFindFriendActivity.this,nickname);
                    }
                });
                setListAdapter(adapter);
            } else {
                adapter.setUserList(friendList);
                adapter.notifyDataSetChanged();
                // On the first page of a new search, with the adapter already present, the list
                // jumps back to the top.
                if (pageNumber == 1 && queryMode == MODE_SEARCH) {
                    getListView().setSelection(0);
                }
                // Only this path shows the footer again after it was hidden; a first adapter
                // creation leaves the footer as it was.
                if (!noMoreData) {
                    moreLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            showEmptyView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only a tap on the right-hand drawable starts a search; other drawables are ignored.
     */
    @Override
    public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
        switch (event) {
            case RIGHT:
                performSearch();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String username = AccountDbManager.getInstance()
                .getCurrentUserId();
        if (username != null) {
            username.length();
        }
        //跳转至用户中心界面
        UserSpaceInfoActivity.launch(TalentFindFriendActivity.this,friendList.get(position).getCity());
    }

    /**
     * The retry text is made visible only by the error and empty branches in default mode. Tapping
     * it restores the loading footer and requests the same next page again.
     */
    @Override
    public void onClick(View v) {
        if (moreTxt == v && moreTxt.getVisibility() == View.VISIBLE) {
            // 出现加载错误的情况下，用户点击重新进行下一页查询
            moreTxt.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            queryMode = MODE_DEFAULT;
            loadNextPage();
        }
    }

    /**
     * Any scroll state change forwards the state to the adapter and hides the keyboard.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter != null) {
            adapter.onScrollStateChanged(scrollState);
        }
        EditTextUtil.hideSoftInput(TalentFindFriendActivity.this, queryEdit);
        // getCount includes the footer, so this fires when the footer row is the last visible one.
        // For example, 20 rows plus the footer give a count of 21 and a last position of 20.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (moreLayout != null &&
                    moreLayout
                            .getVisibility() == View.VISIBLE) {
                // 滚动到了最底部,进行下一页查询
                loadNextPage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
}
