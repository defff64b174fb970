/*
 * Searches rooms by keyword and shows the results in a sticky-header list. Submitting through the
 * IME action or the left drawable resets paging and starts a WeakAsyncTask, whose fetch step
 * returns a Message. The done step passes that Message to dispatchMessage, which uses the same
 * codes as the main-looper uiHandler. While a search is active, scrolling to a visible footer
 * loads pageNo + 1 and appends it. Clearing the text leaves search mode. The mutable fields
 * pageNo, noMoreData, searching and loadingMore decide which view and footer are shown. roomData
 * is the single list the adapter displays, and it is cleared and refilled rather than replaced.
 */
package com.app.hero.ui.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.live.adapter.LiveRoomListAdapter;
import api.RoomApi;
import app.emoji.bean.SongDetail;
import app.error.DataFetchException;
import app.error.NetworkException;
import keyboard.KeyboardUtil;
import app.listener.RoomListListener;
import app.account.binding.LoginLauncher;
import app.ui.dialog.LiveFriendDialog;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LiveRoomFindActivity extends BaseFragmentActivity implements DrawableClickListener,
        AbsListView.OnScrollListener, RoomListListener {
    private View footerView = null;
    private LinearLayout footerLayout;
    private TextView moreText;
    private LinearLayout progressLayout = null;
    private TextView errorText = null;
    private StickyListHeadersListView roomListView = null;
    private LiveRoomListAdapter roomAdapter = null;
    /**
     * Holds SongDetail rows or placeholder strings. The click callbacks index into this list, so
     * it must stay in step with what the adapter shows.
     */
    private ArrayList<Object> roomData = null;
    private RoomApi roomSearcher = null;
    private CustomEditText queryEdit = null;
    /**
     * Set by submitSearch without trimming and read by queryPage during the fetch.
     */
    private String keyword = null;
    /**
     * True after a search is submitted and false after the box is cleared. It decides whether
     * paging happens and which empty-result message appears.
     */
    private boolean searching = false;
    /**
     * The last page shown: the first-page fetch uses pageNo, and a next-page fetch uses pageNo +
     * 1. Only appendRooms advances it, after a non-empty page, so a failed page is retried with
     * the same number.
     */
    private int pageNo = 1;
    private boolean noMoreData = false;
    private boolean loadingMore = false;

    /**
     * With no current user id, this starts the login screen for a result with request code 200 and
     * returns false.
     */
    private boolean checkLogin() {
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (userId != null) {
            return true;
        }

        LoginLauncher starter = new LoginLauncher(this);
        starter.putExtra("start_activity_state", Boolean.TRUE);
        starter.startForResult(false, 200);
        return false;
    }

    private void showList() {
        if (roomListView != null && errorText != null) {
            roomListView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        if (queryEdit != null) {
            KeyboardUtil.hideKeyboard(queryEdit, this);
        }
    }

    /**
     * Bound to the main looper so that prefetchNextPage can post results from its own thread; both
     * paths go through dispatchMessage.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LiveRoomFindActivity.this.dispatchMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_findroom_layout);

        initCloseButton();
        initSearchBox();
        initRoomList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (roomAdapter != null) {
            roomAdapter.release();
        }

        if (roomData != null) {
            roomData.clear();
            roomData = null;
        }

        if (roomSearcher != null) {
            roomSearcher.release();
        }

        // Dropping queued messages keeps a late prefetch result from reaching the destroyed
        // activity.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    private void initCloseButton() {
        View closeLayout = findViewById(R.id.close_room_layout);
        closeLayout.setVisibility(View.VISIBLE);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (roomAdapter != null) {
            roomAdapter.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (roomAdapter != null) {
            roomAdapter.onResume();
        }
    }

    private void initFooter() {
        LayoutInflater miniInflater = LayoutInflater.from(this);
        footerView = miniInflater.inflate(R.layout.footer_more_view, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        // The footer starts invisible. onScrollStateChanged loads only while the footer is
        // VISIBLE, so nothing loads until updateFooter or message 3 shows it.
        footerLayout.setVisibility(View.INVISIBLE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String action = moreText.getText().toString().trim();
                // A click reloads only when the footer shows the retry text set by message 3, and
                // does nothing otherwise.
                if (action.equals("点击重新加载")) {
                    loadMore();
                }
            }

        });
    }

    private void initSearchBox() {
        findViewById(R.id.queryEditAuto).setVisibility(View.GONE);
        queryEdit = (CustomEditText) findViewById(R.id.queryEdit);
        queryEdit.setVisibility(View.VISIBLE);

        queryEdit.setHint("请输入K歌房关键字");

        queryEdit.setDrawableClickListener(this);
        queryEdit.setLongClickable(false);

        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Clearing the text returns to non-search mode; typing alone never starts a
                // search.
                if (cs != null) {
                    String keyword = cs.toString();
                    if (keyword == null || keyword.length() == 0) {
                        //重置列表状态
                        resetSearch();
                    }
                } else {
                    //重置列表状态
                    resetSearch();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        queryEdit.setFocusable(true);
        queryEdit.setFocusableInTouchMode(true);
        queryEdit.requestFocus();

        EditTextUtil.setInputType(queryEdit, 1);
        EditTextUtil.setImeOptions(queryEdit, 3);
        EditTextUtil.setActionListener(queryEdit, new EditTextUtil.EditTextActionListener() {
            @Override
            public void onAction() {
                submitSearch();
            }
        });
    }

    @Override
    public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
        // Only the LEFT drawable submits; other drawable events are ignored.
        switch (event) {
            case LEFT:
                submitSearch();
                break;
        }
    }

    private void initRoomList() {
        initFooter();
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        errorText = (TextView) findViewById(R.id.errorTv);
        roomListView = (StickyListHeadersListView) findViewById(R.id.listview);
        roomListView.addFooterView(footerView);
        roomListView.setVisibility(View.VISIBLE);
        roomListView.setOnScrollListener(this);

        // The adapter is given the roomData list object itself, which the later setData calls pass
        // back in.
        if (roomAdapter == null) {
            if (roomData == null) {
                roomData = new ArrayList<Object>();
            }
            roomAdapter = new LiveRoomListAdapter(roomData, this, roomListView, null, this);
            roomAdapter.showHeader = false;
            roomListView.setAdapter(roomAdapter);
        }

        this.showList();
    }

    private static void showLoadingState(boolean loadingMore, LiveRoomFindActivity activity) {
        // Only first-page loads show feedback: the progress layout appears only if no adapter
        // exists yet, and a loading placeholder row always appears.
        if (!loadingMore) {
            if (activity.roomAdapter == null) {
                activity.showProgress();
            }

            activity.showPlaceholder("正在加载...");
        }
    }

    private static Message fetchRooms(boolean loadingMore, LiveRoomFindActivity activity) {
        if (loadingMore) {
            return activity.fetchNextPageMessage();
        }
        return activity.fetchFirstPageMessage();
    }

    private static void onRoomsFetched(boolean loadingMore, LiveRoomFindActivity activity, Message msg) {
        // The result is dropped once the activity is finishing or destroyed; destroyed is a field
        // inherited from the base activity.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }

        // A next-page result clears loadingMore before dispatching. A first-page result hides
        // progress, dispatches, and then starts a prefetch only outside search mode.
        if (loadingMore) {
            activity.loadingMore = false;
            activity.dispatchMessage(msg);
        } else {
            activity.hideProgress();
            activity.dispatchMessage(msg);

            if (!activity.searching) {
                activity.prefetchNextPage();
            }
        }
    }

    /**
     * 加载更多数据
     */
    private void loadMore() {
        // Prevents overlapping next-page loads. The flag is cleared on the main thread when the
        // load's result is delivered.
        if (loadingMore) return;

        // Set on the calling thread before the task starts, so a second scroll event that arrives
        // before the result is ignored.
        loadingMore = true;
        startFetch(true);
    }

    /**
     * 检查是否登录
     */
    private void enterRoom(String roomId) {
        // Without a login this opens the login screen and does not enter the room.
        if (!checkLogin()) {
            return;
        }
        LiveMainActivity.enterLiveRoom(this, roomId);
    }

    private void submitSearch() {
        keyword = queryEdit.getText().toString();
        // An empty or whitespace-only query only shows a warning toast. Otherwise paging restarts
        // at page 1, with noMoreData cleared, before the first page is fetched.
        if (keyword != null && keyword.trim().length() > 0) {
            hideKeyboard();
            showPlaceholder("加载中...");
            searching = true;

            if (roomAdapter != null) {
                roomAdapter.showHeader = false;
            }

            noMoreData = false;
            pageNo = 1;
            startFetch(false);
        } else {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
        }
    }

    private void resetSearch() {
        searching = false;

        if (roomAdapter != null) {
            roomAdapter.showHeader = false;
        }

        noMoreData = false;
        pageNo = 1;
        // Shows the current contents of roomData again, whether search results or placeholder
        // rows.
        showRoomList(roomData);
    }

    /**
     * 显示数据
     */
    private void showRooms(ArrayList<SongDetail> allKG) {
        this.showList();

        if (roomData == null) {
            roomData = new ArrayList<Object>();
        }
        roomData.clear();

        // Outside search mode the result is treated as the only page. In search mode, a page
        // shorter than PAGE_SIZE is the last one: with a page size of 20, 12 rows end paging and
        // 20 rows leave it open.
        if (allKG != null && allKG.size() > 0) {
            roomData.addAll(allKG);

            if (!searching) {
                noMoreData = true;
            } else if (allKG.size() < AppUtils.PAGE_SIZE) {
                noMoreData = true;
            }
        } else {
            // An empty or null result fills the list with failure placeholder rows and ends
            // paging.
            noMoreData = true;
            roomData.addAll(buildPlaceholder("加载失败"));
        }

        if (roomAdapter == null) {
            roomAdapter = new LiveRoomListAdapter(roomData, this, roomListView, null, this);
            roomAdapter.showHeader = false;
            roomListView.setAdapter(roomAdapter);
        } else {
            roomAdapter.setData(roomData);
            roomAdapter.notifyDataSetChanged();
        }

        updateFooter();
    }

    private void showPlaceholder(String message) {
        // Does nothing until the adapter exists, and hides the adapter's error icon while the
        // placeholder is shown.
        if (roomAdapter != null) {
            if (roomData == null) {
                roomData = new ArrayList<Object>();
            }
            roomData.clear();
            roomData.addAll(buildPlaceholder(message));
            roomAdapter.setErrorIconVisible(false);
            roomAdapter.setData(roomData);
            roomAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Seven String rows: one blank, the message, then five blanks. They are not SongDetail, so the
     * instanceof checks in onFriendClick and onRoomClick ignore taps on them.
     */
    private ArrayList<String> buildPlaceholder(String message) {
        ArrayList<String> songs = new ArrayList<String>();
        songs.add("");
        songs.add(message);
        songs.add("");
        songs.add("");
        songs.add("");
        songs.add("");
        songs.add("");
        return songs;
    }

    private void updateFooter() {
        // The footer is shown unless paging has ended.
        footerLayout.setVisibility(View.VISIBLE);

        if (noMoreData) {
            footerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change hides the keyboard, but loading continues only in search mode
        // while more pages may exist.
        hideKeyboard();

        if (!searching) return;

        if (noMoreData) return;

        // The footer counts as a list item, so this fires when it is the last visible row and is
        // showing.
        if (view.getLastVisiblePosition() == view.getCount() - 1
                && footerLayout.getVisibility() == View.VISIBLE) {
            loadMore();
        }
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private ArrayList<SongDetail> fetchPage() throws NetworkException, DataFetchException {
        return queryRooms(pageNo, AppUtils.PAGE_SIZE);
    }

    /**
     * This does not change pageNo; appendRooms advances it only after the page succeeds.
     */
    private ArrayList<SongDetail> fetchNextPage() throws NetworkException, DataFetchException {
        return queryRooms(pageNo + 1, AppUtils.PAGE_SIZE);
    }

    private ArrayList<SongDetail> queryRooms(int page, int pageSize) throws NetworkException, DataFetchException {
        if (roomSearcher == null) {
            roomSearcher = new RoomApi();
        }
        return queryPage(page, pageSize);
    }

    private ArrayList<SongDetail> queryPage(int pageIndex, int pageSize) throws NetworkException, DataFetchException {
        if (roomSearcher == null) {
            roomSearcher = new RoomApi();
        }

        return roomSearcher.searchFamilyRooms(keyword, pageIndex, pageSize);
    }

    /**
     * Codes 1 and 5 replace the list, 2 is an empty or failed first page, 3 is a failed next page,
     * 4 appends, and 6 is a network error. The initial code -1000 matches no case and is ignored.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case 1:
                showRooms((ArrayList<SongDetail>) msg.obj);
                break;

            case 2:
                // In search mode an empty result appears as a placeholder row inside the list;
                // otherwise the error text replaces the list.
                if (this.searching) {
                    showPlaceholder("搜索房间不存在");
                } else {
                    showError("加载失败");
                }
                break;

            case 3:
                footerLayout.setVisibility(View.VISIBLE);
                // This text is what the footer click handler compares against before retrying.
                moreText.setText("点击重新加载");
                break;

            case 4:
                appendRooms((ArrayList<SongDetail>) msg.obj);
                break;

            case 5:
                showRooms((ArrayList<SongDetail>) msg.obj);
                break;

            case 6:
                showError("网络异常，请重新加载");
                break;
        }
    }

    /**
     * 追加数据
     */
    private void appendRooms(ArrayList<SongDetail> allKG) {
        // Relies on roomData having been created in initRoomList. An empty or null page ends
        // paging without advancing pageNo.
        if (allKG != null && allKG.size() > 0) {
            roomData.addAll(allKG);

            // A short page still appends but marks the end; for example, 7 rows with a page size
            // of 20 stops further loads.
            if (allKG.size() < AppUtils.PAGE_SIZE) {
                noMoreData = true;
            }

            if (roomAdapter != null) {
                roomAdapter.setData(roomData);
                roomAdapter.notifyDataSetChanged();
            }

            pageNo += 1;
        } else {
            noMoreData = true;
        }

        updateFooter();
    }

    private void showError(String errorMsg) {
        // Hides the list entirely; showList is what makes it visible again.
        roomListView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(errorMsg);
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void startFetch(boolean loadingMore) {
        // The loadingMore parameter, not the field, tells the three steps whether this is a
        // first-page or next-page load.
        WeakAsyncTask.factory.<LiveRoomFindActivity, Message>create(this)
                .setPreExecute(activity -> showLoadingState(loadingMore, activity))
                .setAsyncExec(activity -> fetchRooms(loadingMore, activity))
                .setDoneCallback((activity, msg) -> onRoomsFetched(loadingMore, activity, msg))
                .start();
    }

    private void showRoomList(ArrayList<Object> allKG) {
        if (allKG == null || allKG.size() <= 0) {
            this.showPlaceholder("暂无数据");
            return;
        }
        // The caller passes roomData itself, so the copy is needed before roomData.clear() below,
        // which would otherwise empty allKG as well.
        allKG = new ArrayList<Object>(allKG);

        if (roomData == null) {
            roomData = new ArrayList<Object>();
        }
        roomData.clear();

        if (!searching) {
            noMoreData = true;
        } else if (allKG.size() < AppUtils.PAGE_SIZE) {
            noMoreData = true;
        }

        if (roomAdapter != null) {
            roomData.addAll(allKG);
            roomAdapter.setData(roomData);
            roomAdapter.notifyDataSetChanged();
        }

        updateFooter();
    }

    private Message fetchFirstPageMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        List<SongDetail> allKG = null;
        // A non-empty page becomes code 1. An empty page or a non-network exception becomes 2, and
        // a NetworkException becomes 6.
        try {
            allKG = fetchPage();

            if (allKG != null && allKG.size() > 0) {
                msg.what = 1;
                msg.obj = allKG;
            } else {
                msg.what = 2;
            }

        } catch (NetworkException e) {
            msg.what = 6;
            e.printStackTrace();

        } catch (Exception e) {
            msg.what = 2;
        }

        return msg;
    }

    private Message fetchNextPageMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        List<SongDetail> allKG = null;
        try {
            allKG = fetchNextPage();

            // A null page becomes 3, showing the retry footer. An empty but non-null page becomes
            // 4, and appendRooms then ends paging.
            if (allKG == null) {
                msg.what = 3;
            } else {
                msg.what = 4;
                msg.obj = allKG;
            }

        } catch (Exception e) {
            msg.what = 3;
        }

        return msg;
    }

    private void prefetchNextPage() {
        // Fetches the page at pageNo again on a new thread and posts code 5 only if no next-page
        // load is running and pageNo is still 1. The result then replaces the list through
        // showRooms.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<SongDetail> allKG = fetchPage();
                    if (allKG != null && allKG.size() > 0) {
                        if (!loadingMore && pageNo == 1) {
                            Message msg = Message.obtain();
                            msg.what = 5;
                            msg.obj = allKG;
                            uiHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onFriendClick(int params) {
        SongDetail oneRoom = null;

        try {
            // Placeholder strings fail the instanceof check, and any exception, such as an index
            // past the end of the list, is swallowed without action.
            if (roomData.get(params) instanceof SongDetail) {
                oneRoom = (SongDetail) roomData.get(params);
            }

            if (oneRoom != null) {
                (new LiveFriendDialog(this, oneRoom)).show();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRoomClick(int params) {
        SongDetail oneRoom = null;
        try {
            // Same index rule as onFriendClick. Entering the room also requires a login.
            if (roomData.get(params) instanceof SongDetail) {
                oneRoom = (SongDetail) roomData.get(params);
            }

            if (oneRoom != null) {
                // The room's songId is what is passed as the room id.
                this.enterRoom(oneRoom.songId);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onTabClick(int actionId) {

    }
}
