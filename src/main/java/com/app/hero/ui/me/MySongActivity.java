/*
 * Shows the current user's songs page by page and, depending on the mode passed in the intent,
 * either lets the user play and edit them or pick songs to hand back to the caller. onCreate reads
 * the mode and any songs already chosen, then initData builds the title bar, list and footer
 * before refreshSongs loads the first page; more pages load when the list is scrolled down to its
 * footer. Each server call (page load, delete, priority change, sort-list fetch) runs through a
 * WeakAsyncTask builder that yields a Message, and each result goes through dispatchMessage, which
 * updates the list, the counters and the toasts. The fields selectedIndex, selectedSong, songId,
 * songPriority and songName are filled from the chosen row before the menu, delete or priority
 * dialogs open, and those dialogs and their tasks read them back. While the sort popup is open,
 * the top-bar, play-all, search and sort listeners are removed, and they are put back when it
 * closes.
 */
package com.app.hero.ui.me;

import app.listener.ItemActionCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.RecordAdapter;
import app.ui.adapter.SongOrderAdapter;

import app.ui.adapter4.SelectionState;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.PositionCallback;
import app.ui.dialog.PriorityDialog;

import app.emoji.bean.ErrorInfo;
import app.emoji.bean.ErrorResult;
import app.emoji.bean.ScanOptions;

import app.http.UserSpaceService;

import app.download2.AccountDbManager;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.model4.ContentGroup;
import app.model5.SongRequest;

import app.order.Item;

import app.overlay.PlayerManager;


import app.async.function.Consumer;

import app.task.WeakAsyncTask;

import keyboard.KeyboardUtil;
import app.util2.AppUtils;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;

import api.SocialApi;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.DrawableClickListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 我的歌单
 */
public class MySongActivity extends SwipeBackActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, ItemActionCallback {

    /*msg what*/
    private final int msgListLoaded = 0;
    /**
     * dispatchMessage answers this code with the get_data_fail error text rather than the empty
     * view. loadFirstPage sends it when no list or no page info comes back, or when a
     * DataFetchException is thrown.
     */
    private final int msgListEmpty = 1;
    private final int msgLoadFailed = 2;
    /**
     * loadNextPage sends this code on success with the new page's list in obj, and dispatchMessage
     * hands it to appendSongs.
     */
    private final int msgNetErrorFirst = 3;
    /**
     * Sent by loadNextPage when a NetworkException is thrown. It is shown as retry text in the
     * footer plus a warning toast.
     */
    private final int msgNetErrorMore = 4;
    private final int msgLoadMoreFailed = 5;
    /**
     * Both delete codes come from deleteSongTask. Success removes the row at selectedIndex;
     * failure only shows a toast.
     */
    private final int msgDeleteSuccess = 6;
    private final int msgDeleteFailed = 7;
    /**
     * The priority codes come from setPriorityTask and from showPriorityDialog when the chosen
     * value is unchanged. The net-error code is also reused by deleteSongTask.
     */
    private final int msgPriorityOk = 23;
    private final int msgPriorityFailed = 24;
    private final int msgPriorityNetError = 25;

    /**
     * The request code used by start(). onActivityResult here handles the values 1 and 2, which
     * are the values searchSongs passes to the search screen.
     */
    private static int requestCode = 1;
    /**
     * Row index of the song last targeted by the menu, delete or priority actions.
     * msgDeleteSuccess removes songList at this index, so the value must not change while a delete
     * is in progress.
     */
    private int selectedIndex = 0;
    /**
     * Last page appended. It is 1 after refreshSongs and is raised by appendSongs; loadNextPage
     * asks for pageNo + 1.
     */
    private int pageNo = 1;
    private String userId = null;
    /**
     * Guards loadMore so that only one next-page request is outstanding at a time. It is cleared
     * in handleMessageIfAlive.
     */
    private boolean loadingMore = false;
    /**
     * Set to true by a page load when the returned page info reports isSelectAll as false. Once
     * true, scrolling no longer starts loadMore and hideLoadMoreState hides the footer. Only
     * refreshSongs resets it.
     */
    private boolean noMoreData = false;
    /**
     * Copied from the selected row. songId is the product code that deleteSongTask and
     * setPriorityTask send; songPriority is the current sort key, which is shown in the priority
     * dialog and compared with the dialog's result.
     */
    private int songPriority = 0;
    private String songId = null;
    private String songName = null;
    /**
     * Replaced by every page load. Its selected index and count fill the title info text, and the
     * index is lowered locally after deletions.
     */
    private SelectionState pageInfo = null;
    private Item selectedSong = null;
    /**
     * Rebuilt by loadFirstPage and extended by appendSongs. Every change to it here is followed by
     * notifyDataSetChanged on the adapter.
     */
    private ArrayList<Item> songList = null;
    private UserSpaceService songService = null;
    private RecordAdapter songAdapter = null;

    /**
     * Both values are looked up once from AccountDbManager on the first submitSongs call and
     * reused after that.
     */
    private String nickName = null;
    private String headUrl = null;
    /*layout*/
    private LinearLayout loadMoreLayout;
    private TextView loadMoreText;
    /**
     * Shown in the pre-execute step of the first-page load and hidden again when that result
     * arrives.
     */
    private LinearLayout progressView = null;
    private ListView listView = null;
    private LinearLayout infoLayout = null;
    private TextView errorText = null;
    private TextView titleInfoText = null;
    private RelativeLayout playAllLayout = null;
    private CustomEditText searchEdit = null;
    /**
     * Footer row holding loadMoreLayout and loadMoreText. Because it is part of the list, getCount
     * in onScrollStateChanged counts it and tap positions can reach it.
     */
    private View footerView = null;
    /**
     * Hidden by initTitleBar and by showEmptyView. showSongList makes it visible once a non-empty
     * list has loaded.
     */
    private View topRightLayout = null;
    /*是否编辑*/
    private boolean editMode = false;
    /*删除作品*/
    private Dialog exitDialog = null;
    private View exitDialogView = null;
    /*页面类型*/
    private int pageMode = 111;
    /*top bar*/
    private View topLeftLayout = null;
    private TextView topRightText = null;
    /*已选择的歌曲*/
    private ArrayList<Item> chosenSongs = null;
    /*获取的数据区别*/
    private int sortType = 1;
    /*排序*/
    private RelativeLayout orderLayout;
    private ImageView orderIcon;
    /**
     * True while the sort popup should be open. Every close path in this class flips it before
     * dismissing, which is how onDismiss recognises a dismissal that came from elsewhere.
     */
    private boolean orderExpanded = false;
    /**
     * Sort id sent with every page request. It starts at -1, is set by a choice in the popup, and
     * is overwritten from SocialApi's shared sortId each time showSongList runs.
     */
    private int orderSelectedId = -1;
    private int orderType = 0;
    /**
     * Kept in a field so that the same listener can be detached while the sort popup is open and
     * reattached by hideOrderPopup and bindListeners.
     */
    DrawableClickListener drawableClickListener = (event) -> {onSearchClicked(event);};
    /*popup window view*/
    private PopupWindow orderPopup = null;
    private View orderPopupView = null;
    private CustomListView orderListView = null;
    /*msg what*/
    private final int msgOrderLoaded = 1818;
    private final int msgOrderFailed = 1919;
    /*排序*/
    private ArrayList<ErrorInfo> orderSongs = null;

    /**
     * @param activity  Activity
     * @param datas     已选择的歌曲
     * @param type      页面类型
     */
    public static void start(Activity activity, ArrayList<Item> datas,
                             int type) {
        // The chosen songs travel in a nested bundle under datasBundle, which onCreate reads back
        // only when the type is non-zero. The caller receives this screen's result under
        // requestCode.
        Intent intent = new Intent(activity, MySongActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedDatas", datas);
        intent.putExtra("type", type);
        intent.putExtra("datasBundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_mysong_layout);

        Intent i = getIntent();
        // A type of 0 (no extra) keeps the default mode and leaves chosenSongs null. Any other
        // type copies the passed songs into a new list, which stays empty when the extra is
        // missing or null.
        int type = i.getIntExtra("type", 0);
        if (type != 0) {
            pageMode = type;
            if (pageMode == 222) {
                sortType = 3;
            }
            Bundle bundle = i.getBundleExtra("datasBundle");
            chosenSongs = new ArrayList<Item>();
            if (bundle.containsKey("selectedDatas")
                    && bundle.getSerializable("selectedDatas") != null) {
                chosenSongs.addAll((ArrayList<Item>) bundle
                        .getSerializable("selectedDatas"));
            }

        }

        // Runs after the mode is known, because the title bar, the play-all row and the sort type
        // all depend on pageMode.
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view tree under rootLayout through AppUtils.unbindLayout after the
        // superclass teardown.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (songAdapter != null) {
            songAdapter = null;
        }

        // Resets the shared sort id that showSongList copies into orderSelectedId.
        SocialApi.getInstance().sortId = -1;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        songService = new UserSpaceService();
        userId = AccountDbManager.getInstance().getCurrentUserId();
        // Order matters. initTitleBar creates topRightText and topRightLayout, which the result
        // handlers use, and initViews builds the footer that refreshSongs touches immediately.
        initTitleBar();
        initViews();
        refreshSongs();
    }

    private void initViews() {
        // The footer must be inflated before addFooterView is called below.
        initFooter();

        listView = (ListView) findViewById(R.id.lvContent);
        errorText = (TextView) findViewById(R.id.tvError);
        progressView = (LinearLayout) findViewById(R.id.progress);
        infoLayout = (LinearLayout) findViewById(R.id.llInfo);
        // Selection mode 222 has no play-all row; every other mode shows it.
        if (pageMode == 222) {
            findViewById(R.id.play_all_root_layout).setVisibility(View.GONE);

        } else {
            findViewById(R.id.play_all_root_layout).setVisibility(View.VISIBLE);
        }
        titleInfoText = (TextView) findViewById(R.id.clear_tv);
        playAllLayout = (RelativeLayout) findViewById(R.id.relPlayAll);
        searchEdit = (CustomEditText) findViewById(R.id.queryEdit);

        listView.addFooterView(footerView);

        // The activity itself handles scrolling, taps and long presses. A long press opens the
        // priority and delete menu in every mode.
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        playAllLayout.setOnClickListener(this);
        searchEdit.setDrawableClickListener(drawableClickListener);
        EditTextUtil.setInputType(searchEdit, 1);
        EditTextUtil.setImeOptions(searchEdit, 3);
        // Both the keyboard's action and the edit text's drawable tap end in searchSongs.
        EditTextUtil.setActionListener(searchEdit, () -> { onSearchAction(); });
        orderIcon = (ImageView) findViewById(R.id.order_Iv);
        orderLayout = (RelativeLayout) findViewById(R.id.order_layout);
        // The sort row is shown in every mode, and its icon starts in the collapsed state because
        // orderExpanded starts false.
        orderLayout.setVisibility(View.VISIBLE);
        orderLayout.setOnClickListener(this);
        updateOrderIcon();
    }

    private void initFooter() {
        // Inflated without a parent, because addFooterView attaches it to the list later.
        footerView = LayoutInflater.from(this).inflate(
                R.layout.footer_more_view, null);
        loadMoreLayout = (LinearLayout) footerView
                .findViewById(R.id.moreLayout);
        // Starts visible, because onScrollStateChanged only loads more while this layout is
        // visible.
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
        loadMoreText.setOnClickListener(this);
    }

    private void refreshSongs() {
        // Resets paging so that the first page replaces the list and scrolling can load further
        // pages again.
        pageNo = 1;
        noMoreData = false;
        loadMoreLayout.setVisibility(View.VISIBLE);
        // The pre-execute step shows the progress view, the async step builds a Message from
        // loadFirstPage, and the done step hides the progress view and dispatches the message.
        // Each step receives the activity as its argument rather than capturing it.
        WeakAsyncTask.factory.<MySongActivity, Message>create(this)
                .setPreExecute(t -> showProgress(t))
                .setAsyncExec(t -> firstPageTask(t))
                .setDoneCallback((t, msg) -> handleLoadMessage(t, msg))
                .start();
    }

    private static void showProgress(MySongActivity target) {
        target.progressView.setVisibility(View.VISIBLE);
    }

    private static Message firstPageTask(MySongActivity target) {
        return target.loadFirstPage();
    }

    /**
     * Skips the UI work when the activity is finishing or its inherited destroyed flag is set,
     * since the result can arrive after the screen has closed.
     */
    private static void handleLoadMessage(MySongActivity target, Message msg) {
        if (!target.isFinishing() && !target.destroyed) {
            target.progressView.setVisibility(View.GONE);
            target.dispatchMessage(msg);
        }
    }

    /**
     * Returns early while a previous next-page request is outstanding, so repeated scroll events
     * at the bottom start at most one request.
     */
    private void loadMore() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        WeakAsyncTask.factory.<MySongActivity, Message>create(this)
                .setAsyncExec(t -> nextPageTask(t))
                .setDoneCallback((t, msg) -> handleMessageIfAlive(t, msg))
                .start();
    }

    private static Message nextPageTask(MySongActivity target) {
        return target.loadNextPage();
    }

    private static void handleMessageIfAlive(MySongActivity target, Message msg) {
        // Cleared before the alive check, so the guard resets even when the result is dropped.
        target.loadingMore = false;
        if (!target.isFinishing() && !target.destroyed) {
            target.dispatchMessage(msg);
        }
    }

    /**
     * Single handler for each Message produced by the background tasks and by messageHandler. A
     * null message, the -1000 placeholder the tasks preset, and any unknown code all fall through
     * without effect.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case msgListLoaded:
                showSongList();
                break;
            case msgListEmpty:
                showLoadFailed();
                break;
            case msgLoadFailed:
                showNetError();
                break;
            case msgNetErrorFirst:
                appendSongs(msg);
                break;
            case msgNetErrorMore:
                showError(msgNetErrorMore);
                break;
            case msgLoadMoreFailed:
                showError(msgLoadMoreFailed);
                break;
            case msgDeleteSuccess:
                // Relies on selectedIndex still pointing at the row that deleteSongTask deleted.
                // The page info's selected index is lowered by one (for example 12 becomes 11) and
                // the title text is redrawn.
                songList.remove(selectedIndex);
                pageInfo.setSelectedIndex(pageInfo.getSelectedIndex() - 1);
                titleInfoText.setText(String.format(
                        AppUtils.getStringRes(R.string.my_song_title_info),
                        pageInfo.getSelectedIndex(),
                        pageInfo.getSelectedCount()));
                if (songList.size() <= 0) {
                    showEmptyView();
                }
                songAdapter.notifyDataSetChanged();
                ToastDialogHelper
                        .showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
                break;
            case msgDeleteFailed:
                ToastDialogHelper.showFailToast(getResources().getString(
                        R.string.del_fail));
                break;
            case msgPriorityOk:
                // Re-sorts by Item's natural ordering, so the row's new sort key moves it to its
                // place.
                Collections.sort(songList);
                songAdapter.notifyDataSetChanged();
                ToastDialogHelper.showSuccessToast(getResources().getString(
                        R.string.seting_priority_succ));
                break;
            case msgPriorityFailed:
                ToastDialogHelper.showFailToast(getResources().getString(
                        R.string.setting_priority_fail));
                break;
            case msgPriorityNetError:
                ToastDialogHelper.showWarningToast(getResources().getString(
                        R.string.net_error));
                break;
            case msgOrderLoaded:
                showOrderPopup();
                break;
            case msgOrderFailed:
                // Uses the server message from loadOrderList when it is non-blank, otherwise a
                // fixed failure text.
                String ostr = (String) msg.obj;
                if (ostr == null || ostr.trim().length() == 0) {
                    ostr = "排序列表获取失败";
                }
                ToastDialogHelper.showFailToast(ostr);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the empty view only when the list exists but has no rows. Otherwise it binds the list,
     * creating the adapter on the first load and reusing it on refreshes.
     */
    private void showSongList() {

        if (songList != null && songList.size() <= 0) {
            showEmptyView();
        } else {

            // Takes the sort id from SocialApi's shared state, so the popup marks whatever id that
            // state holds.
            orderSelectedId = SocialApi.getInstance().sortId;

            topRightLayout.setVisibility(View.VISIBLE);

            // In selection mode, freshly loaded rows are matched against the songs already chosen.
            if (pageMode == 222) {
                markSelectedSongs();
            }

            if (songAdapter == null) {
                songAdapter = new RecordAdapter(this, listView, this);
                // Priority display is off in mode 111 and on in every other mode. It is set only
                // when the adapter is created.
                if (pageMode == 111) {
                    songAdapter.showPriority = false;
                } else {
                    songAdapter.showPriority = true;
                }
            }
            songAdapter.setRecords(songList);
            listView.setAdapter(songAdapter);

            infoLayout.setVisibility(View.VISIBLE);
            playAllLayout.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.VISIBLE);

            if (pageInfo != null) {
                titleInfoText.setVisibility(View.VISIBLE);
                titleInfoText.setText(String.format(
                        AppUtils.getStringRes(R.string.my_song_title_info),
                        pageInfo.getSelectedIndex(),
                        pageInfo.getSelectedCount()));
            }

        }

        // Hides the footer only when the last load reported no further pages.
        hideLoadMoreState();
    }

    private void showLoadFailed() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
    }

    private void showNetError() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.net_error));
    }

    /**
     * Replaces the footer's loading layout with tappable retry text. onClick swaps them back and
     * calls loadMore again.
     */
    private void showError(int errorCode) {
        loadMoreLayout.setVisibility(View.GONE);
        loadMoreText.setVisibility(View.VISIBLE);

        if (errorCode == msgLoadMoreFailed) {
            loadMoreText.setText(AppUtils
                    .getStringRes(R.string.load_data_fail_again_try));
            ToastDialogHelper.showFailToast(AppUtils
                    .getStringRes(R.string.loading_fail_str));
        } else if (errorCode == msgNetErrorMore) {
            loadMoreText.setText(AppUtils.getStringRes(R.string.net_error_str));
            ToastDialogHelper.showWarningToast(AppUtils
                    .getStringRes(R.string.net_error));
        }
    }

    /**
     * Adds a page delivered by loadNextPage. pageNo advances whenever a list comes back, even an
     * empty one. Example: with pageNo 1, page 2 arrives with 20 items, pageNo becomes 2, and the
     * next request asks for page 3.
     */
    private void appendSongs(Message msg) {
        if (msg != null && msg.obj != null) {
            ArrayList<Item> data = (ArrayList<Item>) msg.obj;

            hideLoadMoreState();

            if (data != null && data.size() > 0) {
                songList.addAll(data);
                // New rows may match songs chosen earlier, so the marks are applied again after
                // each append.
                if (pageMode == 222) {
                    markSelectedSongs();
                }
                songAdapter.notifyDataSetChanged();
            }
            pageNo++;
        }
    }

    /**
     * Hides both footer views only after the server has reported no further pages; otherwise their
     * current state is left as it is.
     */
    private void hideLoadMoreState() {
        if (noMoreData) {
            loadMoreLayout.setVisibility(View.GONE);
            loadMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * Marks each loaded row whose product code equals that of a chosen song by setting its onSale
     * flag, which toggleSelection also uses as the row's selected mark. Marks are only ever set
     * here, never cleared, and the inner break stops at the first match.
     */
    private void markSelectedSongs() {
        if (chosenSongs != null && chosenSongs.size() > 0) {
            if (songList != null && songList.size() > 0) {
                for (int i = 0; i < songList.size(); i++) {
                    for (int j = 0; j < chosenSongs.size(); j++) {
                        try {
                            // A chosen item with a null product code throws here. The exception is
                            // swallowed and that pair is skipped.
                            if (chosenSongs.get(j).getProductCode()
                                    .equals(songList.get(i).getProductCode())) {
                                (songList.get(i)).setOnSale(true);
                                break;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                // Shows the chosen count against AppUtils.maxListSize. For example, 3 chosen with
                // a maximum of 10 gives 确定（3/10）. It is only refreshed here when both lists are
                // non-empty.
                topRightText.setText("确定（" + chosenSongs.size() + "/" + String.format("%d）", AppUtils.maxListSize));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change in scroll state hides the keyboard of the search field.
        if (searchEdit != null) {
            KeyboardUtil.hideKeyboard(searchEdit, this);
        }

        if (noMoreData) {
            return;
        }
        // The footer counts as the last item. With 20 songs getCount is 21, so the request starts
        // when position 20 becomes visible. A visible loadMoreLayout means no retry text is
        // showing.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (loadMoreLayout.getVisibility() == View.VISIBLE) {
                loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            final int position, long id) {
        onSongClick(position);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        showSongMenu(position);
        return true;
    }

    /**
     * 歌单点中
     *
     * @param position
     */
    private void onSongClick(int position) {
        // The bounds check excludes the footer row, whose position equals songList.size().
        if (pageMode == 111) {
            // 我的歌单
            if (songList != null && position < songList.size()) {
                OnlinePlayerActivity.start(this, songList.get(position)
                        .getProductCode(), false);
            }
        } else {
            toggleSelection(position);
        }
    }

    @Override
    public void onClick(View view) {
        // Retry path after showError. It only reacts while the retry text is visible, then puts
        // the loading layout back in its place.
        if (loadMoreText == view && loadMoreText.getVisibility() == View.VISIBLE) {
            loadMore();
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreText.setVisibility(View.GONE);
        } else if (view.getId() == R.id.topLeftLayout) {
            finish();
        } else if (view.getId() == R.id.topRightLayout) {
            // In mode 111 the button toggles edit mode, hides the keyboard when edit mode starts,
            // and pushes the flag into the adapter. In other modes it returns chosenSongs to the
            // caller under listBundle/chorusSongList and closes.
            if (pageMode == 111) {
                if (!editMode) {
                    editMode = true;
                    topRightText.setText("完成");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                            InputMethodManager.RESULT_UNCHANGED_SHOWN);
                } else {
                    editMode = false;
                    topRightText.setText("编辑");
                }
                if (songAdapter != null) {
                    songAdapter.editMode = editMode;
                    songAdapter.notifyDataSetChanged();
                }

            } else {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("chorusSongList", chosenSongs);
                data.putExtra("listBundle", bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (view == playAllLayout) {
            submitSongs();
        } else if (view.getId() == R.id.order_layout) {
            // Opening the popup uses the cached sort list when one was loaded before; otherwise it
            // fetches the list and opens the popup when msgOrderLoaded arrives. Closing restores
            // the listeners that were removed.
            orderExpanded = !orderExpanded;
            updateOrderIcon();
            if (orderExpanded) {
                if (orderSongs != null && orderSongs.size() > 0) {
                    showOrderPopup();
                } else {
                    WeakAsyncTask.factory.<MySongActivity, Message>create(this)
                            .setAsyncExec(t -> orderTask(t))
                            .setDoneCallback((t, msg) -> handleOrderMessage(t, msg))
                            .start();
                }
            } else {
                hideOrderPopup();
            }

        }
    }

    private static Message orderTask(MySongActivity target) {
        return target.loadOrderList();
    }

    private static void handleOrderMessage(MySongActivity target, Message msg) {
        if (!target.isFinishing() && !target.destroyed) {
            target.dispatchMessage(msg);
        }
    }

    /**
     * Turns each row loaded so far into a SongRequest and hands the list to PlayerManager. Nothing
     * happens when the list is null or empty.
     */
    private void submitSongs() {
        if (songList != null && songList.size() > 0) {
            ArrayList<SongRequest> choosedSongsList = new ArrayList<>();
            SongRequest songRequest;
            Item temp;
            if (nickName == null) {
                nickName = AccountDbManager.getInstance().getNickName(
                        AccountDbManager.getInstance().getCurrentUserId());
            }
            if (headUrl == null) {
                headUrl = AccountDbManager.getInstance()
                        .getHeadUrl(AccountDbManager.getInstance().getCurrentUserId());
            }
            for (int i = 0; i < songList.size(); i++) {
                temp = songList.get(i);
                songRequest = temp.toShipment();
                // coverPath gets the user id, coverUrl the nickname, label the head URL, and name
                // the product code.
                songRequest.setCoverPath(userId);
                songRequest.setCoverUrl(nickName);
                songRequest.setLabel(headUrl);
                songRequest.setName(temp.getProductCode());
                choosedSongsList.add(songRequest);
            }

            PlayerManager.getInstance().playSongList(this, choosedSongsList);
        }
    }

    /**
     * Also hides the info row and the top-right button, so neither edit nor confirm is offered on
     * an empty list.
     */
    private void showEmptyView() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.me_no_share_song));
        infoLayout.setVisibility(View.GONE);
        topRightLayout.setVisibility(View.GONE);
    }

    /**
     * Adapter callback for a row's priority control. It fills the shared selection fields that
     * showPriorityDialog and setPriorityTask read, so they are set before the dialog opens.
     */
    @Override
    public void onPriorityClick(int index) {
        selectedIndex = index;
        selectedSong = songList.get(index);
        songId = selectedSong.getProductCode();
        songPriority = selectedSong.getSortKey();
        songName = selectedSong.getProductName();
        showPriorityDialog();
    }

    /**
     * Requires orderSongs to be loaded. The popup is built once; on every show it gets a new
     * adapter with orderSelectedId marked.
     */
    private void showOrderPopup() {
        if (orderSongs != null && orderSongs.size() > 0) {
            if (orderPopup == null) {
                orderPopup = new PopupWindow();
                orderPopupView = LayoutInflater.from(MySongActivity.this).inflate(
                        R.layout.song_order_layout, null);
                orderListView = (CustomListView) orderPopupView
                        .findViewById(R.id.song_order_listView);
                orderListView.setOnItemClickListener(orderItemClickListener);
            }
            SongOrderAdapter adapter = new SongOrderAdapter(
                    MySongActivity.this, orderSongs, orderSelectedId);
            orderListView.setAdapter(adapter);

            // A tap on the popup's backdrop outside the list closes it through the same steps the
            // sort button uses.
            orderPopupView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (orderPopup.isShowing()) {
                        orderExpanded = !orderExpanded;
                        updateOrderIcon();
                        hideOrderPopup();
                    }
                }
            });
            // The close paths in this class flip orderExpanded to false before calling dismiss, so
            // this branch runs only when the popup went away some other way, such as an outside
            // touch. It then resets the icon and rebinds the listeners 100 ms later.
            orderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (orderExpanded) {
                        orderExpanded = !orderExpanded;
                        updateOrderIcon();
                        delayRefresh();
                    }
                }
            });

            orderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            orderPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // 0x77000000 is a translucent black backdrop in ARGB, with alpha 0x77 out of 0xFF.
            ColorDrawable dw = new ColorDrawable(0x77000000);
            orderPopup.setBackgroundDrawable(dw);
            orderPopup.setOutsideTouchable(true);
            orderPopup.setTouchable(true);
            orderPopup.setContentView(orderPopupView);

            // These controls are detached and swipe-back is turned off while the popup is open.
            // hideOrderPopup and bindListeners undo each of these steps.
            topLeftLayout.setOnClickListener(null);
            topRightLayout.setOnClickListener(null);
            playAllLayout.setOnClickListener(null);
            searchEdit.setDrawableClickListener(null);
            orderLayout.setOnClickListener(null);
            searchEdit.setFocusable(false);
            setSwipeEnabled(false);
            if (searchEdit != null) {
                KeyboardUtil.hideKeyboard(searchEdit, this);
            }

            orderPopup.setAnimationStyle(R.style.popupwindow_style);
            // Anchored below the sort row.
            orderPopup.showAsDropDown(orderLayout);
        } else {
            ToastDialogHelper.showFailToast("排序列表获取失败");
        }
    }

    /**
     * Reattaches every listener that showOrderPopup removed, restores focus to the search field
     * and re-enables swipe-back, then dismisses. Callers flip orderExpanded first, so the dismiss
     * listener does nothing more.
     */
    private void hideOrderPopup() {
        topLeftLayout.setOnClickListener(this);
        topRightLayout.setOnClickListener(this);
        playAllLayout.setOnClickListener(this);
        searchEdit.setDrawableClickListener(drawableClickListener);
        orderLayout.setOnClickListener(this);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.findFocus();
        setSwipeEnabled(true);

        if (orderPopup != null) {
            orderPopup.dismiss();
        }
    }

    /**
     * Picking a sort entry stores its code as orderSelectedId, closes the popup, and reloads from
     * page 1 with that sort id.
     */
    AdapterView.OnItemClickListener orderItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (orderSongs != null) {
                orderSelectedId = orderSongs.get(position).code;
                orderExpanded = !orderExpanded;
                updateOrderIcon();
                hideOrderPopup();
                refreshSongs();
            }
        }

    };

    /**
     * Runs dispatchMessage on the looper of the thread that constructed the activity and ignores
     * messages once the activity is destroyed. showPriorityDialog uses it to report an unchanged
     * priority without a server call.
     */
    private Handler messageHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (destroyed) {
                return false;
            }
            dispatchMessage(msg);
            return false;
        }
    }).get());

    private void onSearchClicked(DrawableClickListener.DrawableClickEvent event) {
        searchSongs();
    }

    /**
     * Empty or whitespace-only input only shows a warning. Mode 111 opens the search screen with 1
     * and TYPE_SONG; other modes pass chosenSongs with 2 and TYPE_ADD_SONG, matching the branches
     * in onActivityResult.
     */
    private void searchSongs() {
        String str = searchEdit.getText().toString();
        if (str != null && str.trim().length() > 0) {
            if (pageMode == 111) {
                MySongSearchResultActivity.startForResult(this, str, 1, "TYPE_SONG");
            } else {
                MySongSearchResultActivity.startWithChorusList(this, str, chosenSongs, 2, "TYPE_ADD_SONG");
            }
        } else {
            ToastDialogHelper.showWarningToast(AppUtils
                    .getStringRes(R.string.please_enter_search_content));
        }
    }

    private void onSearchAction() {
        searchSongs();
    }

    /**
     * 选择或取消选择歌曲
     *
     * @param position
     */
    private void toggleSelection(int position) {
        // Also rejects the footer row's position.
        if (position >= songList.size()) {
            return;
        }
        // The limit is checked before toggling. Once chosenSongs is full, a click on a row that is
        // not chosen yet is refused.
        if (chosenSongs.size() >= AppUtils.maxListSize && !songList.get(position).isOnSale()) {
            String str = "专辑歌曲数目已达上限";
            ToastDialogHelper.showFailToast(str);
            return;
        }
        Item tempItem = songList.get(position);
        // Flips the row's selected mark, then syncs chosenSongs by product code. A newly marked
        // row is added unless an entry with the same code is already there; an unmarked row
        // removes the last entry with that code, since the search runs from the end. Example: with
        // 4 chosen, marking a new row makes 5, and unmarking it gives 4 again.
        tempItem.setOnSale(!tempItem.isOnSale());
        if (songList.get(position).isOnSale()) {
            boolean exists = false;
            for (int index = chosenSongs.size() - 1; index >= 0; index--) {
                Item chosenItem = chosenSongs.get(index);
                if (chosenItem.getProductCode() != null
                        && tempItem.getProductCode() != null
                        && chosenItem.getProductCode().equals(
                        tempItem.getProductCode())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                chosenSongs.add(tempItem);
            }
        } else {
            for (int i = chosenSongs.size() - 1; i >= 0; i--) {
                Item chosenItem = chosenSongs.get(i);
                if (chosenItem.getProductCode() != null
                        && tempItem.getProductCode() != null
                        && chosenItem.getProductCode().equals(
                        tempItem.getProductCode())) {
                    chosenSongs.remove(i);
                    break;
                }
            }
        }
        topRightText.setText("确定（" + chosenSongs.size() + "/" + String.format("%d）", AppUtils.maxListSize));
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the title and the top-right label for the mode: 编辑 in mode 111, 确定（0/max） in the
     * others. The top-right area stays hidden until a non-empty list is shown.
     */
    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.titleTV);
        if (pageMode == 111) {
            title.setText(R.string.song_name_str);
        } else {
            title.setText("添加单曲");
        }
        topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(this);
        topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.GONE);
        if (pageMode == 111) {
            topRightText = (TextView) findViewById(R.id.topRightTV);
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setText("编辑");
            topRightLayout.setOnClickListener(this);
        } else {
            topRightText = (TextView) findViewById(R.id.topRightTV);
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setText("确定（0/" + AppUtils.maxListSize + "）");
            topRightLayout.setOnClickListener(this);
        }
    }

    /**
     * Same as onPriorityClick, but for the row's delete control. showDeleteDialog and
     * deleteSongTask read the fields set here.
     */
    @Override
    public void onDeleteClick(int position) {
        selectedIndex = position;
        selectedSong = songList.get(position);
        songId = selectedSong.getProductCode();
        songPriority = selectedSong.getSortKey();
        songName = selectedSong.getProductName();

        showDeleteDialog();
    }

    @Override
    public void onMoreClick(int position) {

    }

    /**
     * 删除作品
     */
    private void showDeleteDialog() {
        // The dialog and its view are built on first use and reused after that. The back key and
        // outside touches do not close it.
        if (exitDialog == null) {
            exitDialogView = LayoutInflater.from(this).inflate(
                    R.layout.exit_record_dialog, null, false);

            exitDialog = new Dialog(this, R.style.PlayerDialogStyle);
            exitDialog.setCancelable(false);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setContentView(exitDialogView);

        }

        TextView exitBackTips = (TextView) exitDialogView
                .findViewById(R.id.exit_back_tips);
        // The prompt uses songName, which the caller set before opening the dialog.
        exitBackTips.setText("您确认要删除作品《" + songName + "》？");
        Button del = (Button) exitDialogView
                .findViewById(R.id.ensure_exit_record_btn);
        // The listener is replaced on every show. Confirming dismisses the dialog, shows a loading
        // dialog whose cancel action cancels this builder, runs deleteSongTask for songId, and
        // dispatches the result once the loading dialog is dismissed.
        del.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                exitDialog.dismiss();
                WeakAsyncTask.AsyncBuilder<MySongActivity, Message> builder =
                        WeakAsyncTask.factory.create(MySongActivity.this);
                builder.setPreExecute((Consumer<MySongActivity>) t -> showLoading(builder, t))
                        .setAsyncExec(t -> deleteTask(t))
                        .setDoneCallback((t, msg) -> handleResult(t, msg))
                        .start();
            }

            private static void cancelTask(WeakAsyncTask.AsyncBuilder<MySongActivity, Message> builder) {
                builder.cancel();
            }

            private static void showLoading(WeakAsyncTask.AsyncBuilder<MySongActivity, Message> builder, MySongActivity target) {
                target.showLoadingDialog(() -> cancelTask(builder));
            }

            private static Message deleteTask(MySongActivity target) {
                return target.deleteSongTask();
            }

            private static void handleResult(MySongActivity target, Message msg) {
                if (!target.isFinishing() && !target.destroyed) {
                    target.dismissLoadingDialog();
                    target.dispatchMessage(msg);
                }
            }
        });

        RelativeLayout cancel = (RelativeLayout) exitDialogView
                .findViewById(R.id.exit_record_rel);
        cancel.setOnClickListener(view -> { onDeleteCancel(view); });

        exitDialog.show();
        // Width is the display width minus 100 units scaled through ScreenAdapter.scaleIntToPx,
        // applied after show.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attrs = exitDialog.getWindow()
                .getAttributes();
        Point point = new Point();
        display.getSize(point);
        attrs.width = point.x - ScreenAdapter.scaleIntToPx(100);
        exitDialog.getWindow().setAttributes(attrs);
    }

    private void onDeleteCancel(View view) {
        exitDialog.dismiss();
    }

    /**
     * 优先级设置
     */
    private void showPriorityDialog() {
        PositionCallback listener = new PositionCallback() {

            @Override
            public void onPosition(int position) {
                // Choosing the current priority skips the server and reports success through
                // messageHandler, which still re-sorts the list and shows the success toast.
                if (position == songPriority) {
                    messageHandler.sendEmptyMessage(msgPriorityOk);
                } else {
                    WeakAsyncTask.AsyncBuilder<MySongActivity, Message> setPriorityBuilder =
                            WeakAsyncTask.factory.create(MySongActivity.this);
                    setPriorityBuilder.setPreExecute((Consumer<MySongActivity>) t -> showLoading(setPriorityBuilder, t))
                            .setAsyncExec(t -> buildPriorityMessage(position, t))
                            .setDoneCallback((t, msg) -> handleResult(t, msg))
                            .start();
                }
            }

            private static void cancelTask(WeakAsyncTask.AsyncBuilder<MySongActivity, Message> builder) {
                builder.cancel();
            }

            private static void showLoading(WeakAsyncTask.AsyncBuilder<MySongActivity, Message> builder, MySongActivity target) {
                target.showLoadingDialog(() -> cancelTask(builder));
            }

            private static Message buildPriorityMessage(int position, MySongActivity target) {
                return target.setPriorityTask(position);
            }

            private static void handleResult(MySongActivity target, Message msg) {
                if (!target.isFinishing() && !target.destroyed) {
                    target.dismissLoadingDialog();
                    target.dispatchMessage(msg);
                }
            }

        };

        // The dialog opens at the row's current sort key and reports the chosen value to the
        // listener above.
        PriorityDialog priorityWindow = new PriorityDialog(this, songPriority,
                listener);
        priorityWindow.setTitle(AppUtils.getStringRes(R.string.setring_priority));
        priorityWindow.show();
    }

    private void showSongMenu(int position) {
        // Ignores a long press on the footer row, then records the row in the shared selection
        // fields before the menu opens.
        if (position >= songList.size()) {
            return;
        }
        selectedIndex = position;
        selectedSong = songList.get(position);
        songId = selectedSong.getProductCode();
        songPriority = selectedSong.getSortKey();
        songName = selectedSong.getProductName();

        IosListDialog sharedDialog = new IosListDialog(this, null);
        IndexSelectListener listener = new IndexSelectListener() {

            @Override
            public void onIndexSelected(int index) {
                // Indices match the ScanOptions built below: 0 sets the priority, 1 deletes.
                switch (index) {
                    case 0:
                        showPriorityDialog();
                        break;
                    case 1:
                        showDeleteDialog();
                        break;
                    default:
                        break;
                }

            }
        };

        ArrayList<ScanOptions> scanOptionItems = new ArrayList<ScanOptions>();
        scanOptionItems.add(new ScanOptions(0, AppUtils
                .getStringRes(R.string.setring_priority)));
        scanOptionItems.add(new ScanOptions(1, AppUtils
                .getStringRes(R.string.del_song)));

        sharedDialog.setItems(scanOptionItems);
        sharedDialog.setListener(listener);
        sharedDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == 1) {
                    // Request 1: RESULT_DATA holds the product codes of songs deleted on the
                    // search screen, and those rows are dropped from songList.
                    ArrayList<String> selectedIds = data
                            .getStringArrayListExtra("RESULT_DATA");
                    if (selectedIds != null && selectedIds.size() > 0) {
                        // 多首歌批量处理
                        removeDeletedSongs(selectedIds);
                        songAdapter.notifyDataSetChanged();
                    }
                    ArrayList<String> modifiedDatas = data
                            .getStringArrayListExtra("RECORD_INFO");
                    if (modifiedDatas != null && modifiedDatas.size() > 0) {
                        for (int k = 0; k < modifiedDatas.size(); k++) {
                            String str = modifiedDatas.get(k);
                            // Each RECORD_INFO entry has the form id&&priority. For example, A1&&5
                            // sets the sort key of the row with code A1 to 5. An entry that does
                            // not split into exactly two parts leaves id null, which String.equals
                            // never matches.
                            String[] strs = str.split("&&");
                            String id = null;
                            String priority = null;
                            if (strs != null && strs.length == 2) {
                                id = strs[0];
                                priority = strs[1];
                            }
                            for (int j = 0; j < songList.size(); j++) {
                                Item temp = songList.get(j);
                                if (temp.getProductCode().equals(id)) {
                                    temp.setSortKey(Integer.parseInt(priority));
                                    songList.set(j, temp);
                                }
                            }
                        }
                        // The list is re-sorted once, after all entries have been applied.
                        Collections.sort(songList);
                        songAdapter.notifyDataSetChanged();
                    }
                } else if (requestCode == 2) {
                    // Request 2: the selection made on the search screen is passed on to this
                    // screen's caller, and this screen closes.
                    ArrayList<Item> selectedDatas = (ArrayList<Item>) data
                            .getBundleExtra("listBundle").getSerializable(
                                    "chorusSongList");
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("chorusSongList", selectedDatas);
                    i.putExtra("listBundle", bundle);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        }
    }

    /**
     * 删除作品后，移除此歌曲并更新UI
     *
     * @param selectedIds
     *            已经被删除的歌曲
     */
    private void removeDeletedSongs(ArrayList<String> selectedIds) {
        // Walks songList from the end so that removing a row does not shift rows not yet checked,
        // and counts the removals. The page info's selected index drops by that count, clamped at
        // 0: 10 with 3 removed gives 7, and 2 with 5 removed gives 0.
        int deleteNum = 0;
        int leg = 0;
        if (songList != null && songList.size() > 0) {
            leg = songList.size();
            for (int i = leg - 1; i >= 0; i--) {
                for (int j = 0; j < selectedIds.size(); j++) {
                    if (selectedIds.get(j) != null
                            && selectedIds.get(j).equals(
                            songList.get(i).getProductCode())) {
                        songList.remove(i);
                        deleteNum++;
                        break;
                    }
                }
            }
        }
        int index = pageInfo.getSelectedIndex() - deleteNum;
        if (index < 0) {
            index = 0;
        }
        pageInfo.setSelectedIndex(index);
        titleInfoText.setText(String.format(
                AppUtils.getStringRes(R.string.my_song_title_info),
                pageInfo.getSelectedIndex(), pageInfo.getSelectedCount()));
        if (songList.size() <= 0) {
            showEmptyView();
        }
    }

    /**
     * 加载首页数据
     */
    private Message loadFirstPage() {
        // Preset to -1000, a code that no case in dispatchMessage handles.
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            ArrayList<Item> recordList = null;
            // userId is passed twice. pageNo is 1 after refreshSongs, and orderSelectedId carries
            // the chosen sort.
            ContentGroup contentGroup = songService.getMySongs(
                    userId, userId, pageNo, AppUtils.textSizeSmall, sortType, orderSelectedId);

            if (contentGroup != null) {
                recordList = contentGroup.getItems();
                pageInfo = contentGroup.getSource();
                if (pageInfo != null) {
                    // isSelectAll false marks the last page. noMoreData is set here and read later
                    // by the scroll and footer code.
                    if (!pageInfo.isSelectAll()) {
                        noMoreData = true;
                    }
                }
            }
            // Success needs both a list and page info. The list is replaced, not appended to.
            if (recordList != null && pageInfo != null) {
                songList = new ArrayList<Item>();
                songList.addAll(recordList);
                msg.what = msgListLoaded;
            } else {
                msg.what = msgListEmpty;
            }
        } catch (NetworkException e) {
            // Network failures show the net-error text, while a DataFetchException is reported
            // like an empty result.
            msg.what = msgLoadFailed;
            e.printStackTrace();
        } catch (DataFetchException e) {
            msg.what = msgListEmpty;
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * 下一页
     */
    private Message loadNextPage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            ArrayList<Item> datas = null;
            // Asks for the page after the last one appended. pageNo itself only advances in
            // appendSongs.
            ContentGroup contentGroup = songService
                    .getMySongs(userId, userId, pageNo + 1,
                            AppUtils.textSizeSmall, sortType, orderSelectedId);
            if (contentGroup != null) {
                datas = contentGroup.getItems();
                pageInfo = contentGroup.getSource();
                if (pageInfo != null) {
                    if (!pageInfo.isSelectAll()) {
                        noMoreData = true;
                    }
                }
            }
            // A null item list counts as a load-more failure, while an empty list is still
            // delivered as a page.
            if (datas != null) {
                msg.what = msgNetErrorFirst;
                msg.obj = datas;
            } else {
                msg.what = msgLoadMoreFailed;
            }
        } catch (NetworkException e) {
            msg.what = msgNetErrorMore;
            e.printStackTrace();
        } catch (DataFetchException e) {
            msg.what = msgLoadMoreFailed;
            e.printStackTrace();
        }

        return msg;
    }

    /** 加载设置优先级 */
    private Message setPriorityTask(int position) {
        Message msg = Message.obtain();
        msg.what = -1000;
        int r = 1;
        try {
            // Only a return of 0 counts as success; any other value sends msgPriorityFailed.
            r = songService.setSongPriority(songId, position, 1);
            // 0 means success. The local sort key is updated, and songList is re-sorted by Item's
            // own ordering on the main thread before the adapter is notified.
            if (r == 0) {
                selectedSong.setSortKey(position);
                msg.what = msgPriorityOk;
            } else {
                msg.what = msgPriorityFailed;
            }
        } catch (NetworkException e) {
            // Network failure is reported with the shared net-error warning toast.
            msg.what = msgPriorityNetError;
        }

        return msg;
    }

    /** 获取排序列表 */
    private Message loadOrderList() {
        Message msg = Message.obtain();
        try {
            // On code 0 the result's errors list is cached in orderSongs, so later openings skip
            // this request. A non-zero code passes result.message on for the toast.
            ErrorResult result = songService.getSortList(1);
            if (result != null) {
                if (result.code == 0) {
                    orderSongs = result.errors;
                    msg.what = msgOrderLoaded;
                } else {
                    msg.what = msgOrderFailed;
                    msg.obj = result.message;
                }
            } else {
                msg.what = msgOrderFailed;
            }

        } catch (NetworkException e) {
            msg.what = msgOrderFailed;
        }
        return msg;
    }

    private Message deleteSongTask()
    {
        Message msg = Message.obtain();
        msg.what = -1000;
        int r = 1;
        try {
            // 0 means deleted and 1 failed. -1 or a NetworkException shows the shared net-error
            // toast, and any other value keeps -1000, which is ignored.
            r = SocialApi.getInstance().deleteSong(userId, songId);
            switch (r) {
                case -1:
                    msg.what = msgPriorityNetError;
                    break;
                case 0:
                    msg.what = msgDeleteSuccess;
                    break;
                case 1:
                    msg.what = msgDeleteFailed;
                    break;
            }
        } catch (NetworkException e) {
            msg.what = msgPriorityNetError;
        }

        return msg;
    }

    private void delayRefresh()
    {
        // Rebinding is posted to the main thread 100 ms later instead of being done inside
        // onDismiss.
        HeroApplication.postDelayedToMainThread(() -> { bindListeners(); }, 100L);
    }

    /**
     * Restores the same listeners, focus and swipe-back as hideOrderPopup, without dismissing
     * anything.
     */
    private void bindListeners() {
        setSwipeEnabled(true);
        topLeftLayout.setOnClickListener(this);
        topRightLayout.setOnClickListener(this);
        playAllLayout.setOnClickListener(this);
        searchEdit.setDrawableClickListener(drawableClickListener);
        orderLayout.setOnClickListener(this);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.findFocus();
    }

    /**
     * 刷新排序状态图标
     */
    private void updateOrderIcon() {
        // The arrow points up while the sort popup is open and down otherwise.
        if (orderExpanded) {
            orderIcon.setImageResource(R.drawable.my_status_more_up);
        } else {
            orderIcon.setImageResource(R.drawable.my_status_more_down);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the sort popup is showing closes the popup and flips the icon, instead of
        // passing the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (orderPopup != null && orderPopup.isShowing()) {
                orderExpanded = !orderExpanded;
                updateOrderIcon();
                hideOrderPopup();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
