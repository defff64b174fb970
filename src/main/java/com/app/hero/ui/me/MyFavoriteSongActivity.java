/*
 * Shows the signed-in user's favourite songs in a paged list. From it the user can play one song
 * or all of them, search within them, and remove songs singly by long press or in batches in an
 * edit mode. Network work runs through WeakAsyncTask chains: a background step returns a Message,
 * and its what code is passed on the UI thread to handleResult, which picks the matching view
 * update. The first page replaces songList, and later pages are appended and advance pageIndex;
 * the first song of a page carries the total count and whether more pages follow. Selection lives
 * in each SongDraft's explicit flag, mirrored by selectedCount and allSelected, which every
 * selection path must keep in step.
 */
package com.app.hero.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.SongActionListener;
import app.ui.adapter.SongAdapter;
import app.task.WeakAsyncTask;
import app.emoji.bean.ScanOptions;
import app.download2.AccountDbManager;
import app.download2.RecordDatabase;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.RecordDialog;
import app.talent.model.SongDraft;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.http.UserSpaceService;
import app.model5.SongRequest;
import app.overlay.PlayerManager;
import app.karaoke.playlist.SongSelectListener;
import app.util2.AppUtils;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.util.ArrayList;

/**
 * 用户收藏的歌曲列表
 */
public class MyFavoriteSongActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, SongSelectListener, SongActionListener {

    /**
     * Footer row parts: loadMoreLayout is the in-progress indicator and loadMoreText the
     * tap-to-retry label shown after a failed page load; showLoadMoreError and onClick swap which
     * of the two is visible.
     */
    private LinearLayout loadMoreLayout;
    private TextView loadMoreText;

    /**
     * Result codes written into Message.what by the background steps and dispatched by
     * handleResult. Only their distinctness matters, and the -1000 each background step starts
     * with matches none of them, so such a message is ignored.
     */
    private final int MSG_LOAD_SUCCESS = 0;
    private final int MSG_LOAD_FAIL = 1;
    private final int MSG_LOAD_NET_ERROR = 2;
    private final int MSG_LOAD_MORE_SUCCESS = 3;
    private final int MSG_LOAD_MORE_NET_ERROR = 4;
    private final int MSG_LOAD_MORE_FAIL = 5;
    private final int MSG_DELETE_SUCCESS = 6;
    private final int MSG_DELETE_FAIL = 7;
    private final int MSG_NET_ERROR_TOAST = 25;

    /**
     * Number of the last page merged into songList. loadFirstPage requests this page and
     * loadNextPage the one after it, and appendMoreSongs advances it only after a page arrives.
     */
    private int pageIndex = 1;
    private String userId = null;// 用户id
    /**
     * Set by loadMore and cleared in onLoadMoreDone, so scroll events and taps during a page
     * request do not start a second one.
     */
    private boolean loading = false;
    /**
     * Set when a page's first song reports no further pages or a page comes back empty. Once true,
     * updateFooterVisibility hides the footer and onScrollStateChanged stops requesting pages.
     */
    private boolean noMoreData = false;// 没有更多数据

    /**
     * Null until the first page loads; list positions from the ListView are used as indices into
     * it, guarded by size() checks.
     */
    private ArrayList<SongDraft> songList = null;// 收藏歌曲列表

    private UserSpaceService songRepository = null;
    private SongAdapter adapter = null;

    private LinearLayout progressLayout = null;
    private ListView listView = null;
    private LinearLayout infoLayout = null;// 歌曲数目
    private TextView errorText = null;// 出错消息
    private RelativeLayout playAllLayout = null;// 播放全部
    private CustomEditText searchEdit = null;// 输入框区

    private View footerView = null;

    /**
     * True while the batch-edit bar is shown; row taps then toggle selection instead of playing,
     * and long presses are not handled.
     */
    private boolean editMode = false;
    /**
     * Created on the first delete confirmation and reused afterwards, so the listener built on
     * that first call is the one that keeps running; it reads only fields, so later calls behave
     * the same.
     */
    private RecordDialog confirmDialog = null;

    // 编辑
    // A topbar
    private View topRightLayout = null;
    private TextView topRightText = null;
    // B bottom
    private LinearLayout batchEditLayout = null;
    private Button deleteButton = null;
    private Button selectAllButton = null;
    // 是否全选
    private boolean allSelected = false;
    /**
     * Number of rows whose explicit flag is set. It is adjusted at each toggle rather than
     * recounted, and it feeds the delete button label and the empty-selection check in
     * confirmDelete.
     */
    private int selectedCount = 0;// 已选中数目

    private TextView songCountText = null;// 歌曲数目显示
    /**
     * Total of favourites, taken from the first song of the first page and lowered locally as
     * songs are removed, never below zero.
     */
    private int songCount = 0;

    /**
     * 单一播放
     *
     * @param position
     */
    private void playSong(int position) {
        // The bounds check keeps positions past the loaded songs, such as the footer row, from
        // reaching get().
        if (songList != null && position < songList.size()) {
            OnlinePlayerActivity.start(this, songList.get(position).getTitle(), false);
        }
    }

    /**
     * 播放所有收藏的歌曲
     */
    private void playAll() {
        if (songList != null && songList.size() > 0) {
            if (songList != null && songList.size() > 0) {
                // Each SongDraft is converted to a SongRequest, so the whole loaded list goes to
                // the player in list order in one call; pages not yet loaded are not included.
                ArrayList<SongRequest> ttSongs = new ArrayList<SongRequest>();
                for (int i = 0; i < songList.size(); i++) {
                    ttSongs.add(songList.get(i).toSongInfo());
                }
                PlayerManager.getInstance().playSongList(MyFavoriteSongActivity.this, ttSongs);
            }
        }
    }

    // 全选
    private void toggleSelectAll() {
        // Flips the flag first, then applies the new value to every row. With five loaded songs
        // and nothing selected, allSelected becomes true, selectedCount 5 and each explicit flag
        // true, and the labels read 反选 and 删除（5）.
        if (allSelected) {
            allSelected = false;
        } else {
            allSelected = true;
        }
        // Exceptions while marking rows are swallowed so the button labels below are still
        // updated.
        try {
            if (songList != null) {
                if (allSelected) {
                    selectedCount = songList.size();
                } else {
                    selectedCount = 0;
                }
                for (int i = 0; i < songList.size(); i++) {
                    if (allSelected) {
                        songList.get(i).explicit = true;
                    } else {
                        songList.get(i).explicit = false;
                    }
                }
            }
        } catch (Exception ex) {
        }
        if (allSelected) {
            selectAllButton.setText("反选");
        } else {
            selectAllButton.setText("全选");
        }
        deleteButton.setText("删除（" + selectedCount + "）");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 歌曲数据展示
     */
    private void showSongs() {
        // An empty first page shows the prompt view; any other result binds the adapter and reads
        // list metadata from the first song.
        if (songList != null && songList.size() <= 0) {
            showEmptyView();
        } else {
            topRightLayout.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new SongAdapter(this, listView, this);
            }
            adapter.setSongs(songList, true);
            listView.setAdapter(adapter);

            searchEdit.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            playAllLayout.setVisibility(View.VISIBLE);
            // The first song's sortOrder is read as the total number of favourites and its visible
            // flag as whether more pages exist; with a total of 45 the label reads 共45首歌曲.
            songCount = songList.get(0).sortOrder;
            if (songList.get(0).visible) {// 多于一页
                noMoreData = false;
            } else {// 到达末页
                noMoreData = true;
            }
            songCountText.setText("共" + songCount + "首歌曲");
        }
        // Runs in both branches so an empty or final first page also hides the footer.
        updateFooterVisibility();
    }

    /**
     * 加载数据失败
     */
    private void showLoadFail() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
    }

    private void updateFooterVisibility() {
        // Only hides the footer; showing it again is left to onClick and showLoadMoreError.
        if (noMoreData) {
            loadMoreLayout.setVisibility(View.GONE);
            loadMoreText.setVisibility(View.GONE);
        }
    }

    private void appendMoreSongs(Message msg) {
        if (msg != null && msg.obj != null) {
            // loadNextPage sets msg.obj to the fetched page whenever it reports
            // MSG_LOAD_MORE_SUCCESS.
            ArrayList<SongDraft> ttSongList = (ArrayList<SongDraft>) msg.obj;
            if (ttSongList != null && ttSongList.size() > 0) {
                if (ttSongList.get(0).visible) {// 多于一页
                    noMoreData = false;
                } else {// 到达末页
                    noMoreData = true;
                }
                // Appends after the rows already shown and asks the adapter to redraw.
                songList.addAll(ttSongList);
                adapter.notifyDataSetChanged();
            } else {// 到达末页
                noMoreData = true;
            }
            // Advanced even for an empty page. With pageIndex 1, a page-2 result leaves it at 2
            // and the next request asks for page 3.
            pageIndex++;
        }
        updateFooterVisibility();
    }

    private void showNetError() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.net_error));
    }

    /**
     * Row chosen from the long-press menu, or -1 when the current selection did not come from a
     * long press; confirmDelete's cancel path uses it to undo that single selection.
     */
    private int pendingPosition = -1;// 待处理的位置

    /**
     * 弹出长按菜单
     *
     * @param position
     */
    private void showLongClickMenu(int position) {
        // Kept in a field because the menu callback runs later, and the reused confirm dialog
        // listener must see the current row.
        pendingPosition = position;
        IndexSelectListener optionListener = new IndexSelectListener() {
            @Override
            public void onIndexSelected(int index) {
                // Index 0 is the only item buildMenuItems supplies. Choosing it marks the row as
                // selected, so the shared batch-delete path handles it.
                if (index == 0) {
                    songList.get(pendingPosition).explicit = true;
                    selectedCount = selectedCount + 1;
                    confirmDelete();// 弹出确认删除框
                }
            }
        };
        IosListDialog listDialog = new IosListDialog(MyFavoriteSongActivity.this, optionListener);
        listDialog.setItems(buildMenuItems());
        listDialog.show();
    }

    /**
     * 显示提示界面
     */
    private void showEmptyView() {
        // 隐藏搜索框
        searchEdit.setVisibility(View.GONE);
        // 显示提示
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.find_good_song_favorite));

        infoLayout.setVisibility(View.GONE); // 隐藏歌曲数量等信息
        topRightLayout.setVisibility(View.GONE); // 隐藏右上角编辑按钮
    }

    /**
     * 批量删除确认
     */
    private void confirmDelete() {
        // With nothing selected only a toast is shown and no dialog opens.
        if (selectedCount == 0) {
            ToastDialogHelper.showFailToast("请选择要删除的歌曲！");
            return;
        }
        RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {
            @Override
            public void onConfirm() {
                // Clearing pendingPosition before the delete means a later cancel will not unmark
                // a row that was already sent for deletion.
                confirmDialog.dismiss();
                pendingPosition = -1;
                deleteSongs(getSelectedIds());
            }

            @Override
            public void onCancel(boolean messageType) {
                confirmDialog.dismiss();
                // 取消选择
                if (pendingPosition != -1) {
                    // Undoes only the row selected through the long-press menu; selections made in
                    // edit mode stay as they were.
                    songList.get(pendingPosition).explicit = false;
                    selectedCount = selectedCount - 1;

                    pendingPosition = -1;
                }
            }
        };
        // Both branches show the dialog; only the first call builds it and sets its texts.
        if (confirmDialog == null) {
            confirmDialog = new RecordDialog(this, listener, 1);
            confirmDialog.setEnsureText("确定");
            confirmDialog.setTipText("您确定要删除所选的歌曲吗？");
            confirmDialog.show();
        } else {
            confirmDialog.show();
        }
    }

    /**
     * 刷新全选状态
     */
    private void refreshSelectionState() {
        try {
            if (songList != null) {
                // Recounts the flags to decide the select-all state; an empty list counts as fully
                // selected because 0 equals size().
                int ck = 0;
                for (int i = 0; i < songList.size(); i++) {
                    if (songList.get(i).explicit) {
                        ck++;
                    }
                }
                if (ck == songList.size()) {
                    allSelected = true;
                } else {
                    allSelected = false;
                }
            }
        } catch (Exception ex) {
        }
        if (allSelected) {
            selectAllButton.setText("反选");
        } else {
            selectAllButton.setText("全选");
        }
        deleteButton.setText("删除（" + selectedCount + "）");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 响应歌曲变更
     *
     * @param songId
     */
    private void notifySongChanged(String songId) {
        if (songList != null && songList.size() > 0) {
            // Blank ids are ignored. A match by title only triggers a redraw and leaves the list
            // itself unchanged.
            if (songId == null || songId.trim().length() <= 0) {
                return;
            }
            for (int i = 0; i < songList.size(); i++) {
                if (songList.get(i).getTitle().equals(songId)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    // 删除操作
    private void deleteSongs(String songIds) {
        // The builder is passed into startDeleteWork so the loading dialog's close callback can
        // cancel this same task. The background step calls doDelete, and the UI step dismisses the
        // dialog and dispatches the result.
        WeakAsyncTask.AsyncBuilder<MyFavoriteSongActivity, Message> task = WeakAsyncTask.TaskChain.create(this);
        task
                .onStart((activity) -> startDeleteWork(task, activity))        // onStart
                .threadWork((activity) -> doDeleteInBackground(songIds, activity))  // threadWork
                .threadEnd((activity, msg) -> onDeleteDone(activity, msg))     // threadEnd
                .start();
    }

    /**
     * 删除已选择的歌曲
     */
    private void removeSelectedSongs() {
        if (songList != null) {
            int ck = 0;
            // Walks from the end so removing index i does not shift rows not yet visited. With
            // flags on rows 1 and 3 of five, row 3 goes first, then row 1, leaving three.
            for (int i = songList.size() - 1; i >= 0; i--) {
                try {
                    if (songList.get(i).explicit) {
                        ck++;
                        songList.remove(i);

                    }
                } catch (Exception ex) {
                }
            }
            // The ck removed rows are subtracted from the total, and the clamp keeps the label
            // from going negative.
            songCount = songCount - ck;
            if (songCount < 0) {
                songCount = 0;
            }
            songCountText.setText("共" + songCount + "首歌曲");


            if (songList.size() <= 0) {
                showEmptyView();// 全部被删除, 显示空界面提示
            }
        }
        // 全选、反选、删除按钮状态更新
        allSelected = true;
        // Setting allSelected to true just before makes this toggle flip it to false. That clears
        // every remaining flag, resets selectedCount to 0 and restores the 全选 and 删除（0） labels.
        toggleSelectAll();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void removeSongsByIds(ArrayList<String> songIds) {
        int ck = 0;
        if (songList != null && songList.size() > 0) {
            // The ids are song titles returned by the search screen. Each row is removed at most
            // once thanks to the break, and the backward walk keeps indices stable.
            for (int i = songList.size() - 1; i >= 0; i--) {
                for (int j = 0; j < songIds.size(); j++) {
                    if (songIds.get(j) != null && songIds.get(j).equals(songList.get(i).getTitle())) {
                        ck++;
                        songList.remove(i);
                        break;
                    }
                }
            }
        }
        songCount = songCount - ck;
        if (songCount < 0) {
            songCount = 0;
        }
        songCountText.setText("共" + songCount + "首歌曲");

        // Shows the prompt view when the search screen removed every loaded song.
        if (songList.size() <= 0) {
            showEmptyView(); // 全部被删除, 显示空界面提示
        }
    }

    /**
     * 后台执行删除操作
     *
     * @return 删除结果消息
     */
    private Message doDelete(String songIds) {
        // Runs off the UI thread. The trimmed server reply is parsed as a number: 0 means deleted,
        // 1 means failed, and any other value leaves what at -1000 so handleResult does nothing.
        Message msg = Message.obtain();
        msg.what = -1000;
        String result = songRepository.deleteFavoriteSongs(userId, songIds);
        int oper = Integer.parseInt(result.trim());
        switch (oper) {
            case 0:// 成功
                msg.what = MSG_DELETE_SUCCESS;
                break;
            case 1:// 失败
                msg.what = MSG_DELETE_FAIL;
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * 加载首页数据
     *
     * @return 首页加载结果消息
     */
    private Message loadFirstPage() {
        Message msg = Message.obtain();
        msg.what = -1000;

        try {
            // Fetches page pageIndex, which is 1 on the first call.
            ArrayList<SongDraft> ttSongList = songRepository.getFavoriteSongs(userId, pageIndex, AppUtils.textSizeSmall);
            if (ttSongList != null) {
                // A fresh list replaces songList instead of appending, so this path yields just
                // the first page. A null page counts as failure, while network and data exceptions
                // map to their own codes.
                songList = new ArrayList<SongDraft>();
                songList.addAll(ttSongList);
                msg.what = MSG_LOAD_SUCCESS;
            } else {
                msg.what = MSG_LOAD_FAIL;
            }
        } catch (NetworkException e) {
            msg.what = MSG_LOAD_NET_ERROR;
            e.printStackTrace();
        } catch (DataFetchException e) {
            msg.what = MSG_LOAD_FAIL;
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 加载更多数据
     *
     * @return 加载更多数据结果消息
     */
    private Message loadNextPage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            // Requests the page after pageIndex without touching songList. The page travels in
            // msg.obj to appendMoreSongs on the UI thread, which is where pageIndex advances.
            ArrayList<SongDraft> ttSongList = songRepository.getFavoriteSongs(userId, pageIndex + 1, AppUtils.textSizeSmall);
            if (ttSongList != null) {
                msg.what = MSG_LOAD_MORE_SUCCESS;
                msg.obj = ttSongList;
            } else {
                msg.what = MSG_LOAD_MORE_FAIL;
            }
        } catch (NetworkException e) {
            msg.what = MSG_LOAD_MORE_NET_ERROR;
            e.printStackTrace();
        } catch (DataFetchException e) {
            msg.what = MSG_LOAD_MORE_FAIL;
            e.printStackTrace();
        }
        return msg;
    }

    private void searchInCollection() {
        String query = searchEdit.getText().toString();
        // Blank or whitespace-only input only shows a warning. Otherwise edit mode is left first,
        // so selections are cleared, and the search screen over the favourites opens; its result
        // comes back through onActivityResult.
        if (query != null && query.trim().length() > 0) {
            exitEditMode();// 退出编辑模式

            // 收藏内搜索
            MySongSearchResultActivity.startForResult(this, query, 1, "TYPE_COLLECT");
        } else {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
        }
    }

    /**
     * 获取选择的歌曲以逗号隔开的字符串
     *
     * @return
     */
    private String getSelectedIds() {
        // Joins the titles of selected rows with commas; rows titled a and b give a,b once the
        // trailing comma is cut. With nothing selected it returns null.
        StringBuffer ids = new StringBuffer();
        if (songList != null) {
            for (int i = 0; i < songList.size(); i++) {
                try {
                    SongDraft song = songList.get(i);
                    if (song != null && song.explicit) {
                        ids.append(song.getTitle() + ",");
                    }
                } catch (Exception ex) {
                }
            }
        }
        String idstr = null;
        if (ids.toString() != null && !ids.toString().trim().equals("")) {
            idstr = ids.toString().substring(0, ids.toString().length() - 1);
        }
        return idstr;
    }

    /**
     * 长按弹出框内容
     *
     * @return
     */
    private ArrayList<ScanOptions> buildMenuItems() {
        // A single entry with index 0, which the listener in showLongClickMenu checks for.
        ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
        items.add(new ScanOptions(0, AppUtils.getStringRes(R.string.home_remove_favorite)));
        return items;
    }

    // --------------------------------------初 始 化---------------------------------------------

    private void initViews() {
        // The footer is inflated first because addFooterView below needs footerView to exist.
        initFooter();// 底部更多加载
        // 其余视图
        listView = (ListView) findViewById(R.id.lvContent);
        errorText = (TextView) findViewById(R.id.tvError);
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        infoLayout = (LinearLayout) findViewById(R.id.llInfo);
        playAllLayout = (RelativeLayout) findViewById(R.id.relPlayAll);
        songCountText = (TextView) findViewById(R.id.clear_tv);

        // B bottom
        batchEditLayout = (LinearLayout) findViewById(R.id.batch_edit_layout);
        deleteButton = (Button) findViewById(R.id.delete_btn);
        selectAllButton = (Button) findViewById(R.id.select_all_btn);// 全选或者反选

        searchEdit = (CustomEditText) findViewById(R.id.queryEdit);

        // Adding the footer makes it the last ListView row, which onScrollStateChanged relies on
        // to detect the end of the list.
        listView.addFooterView(footerView);// 底部加载

        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        playAllLayout.setOnClickListener(this);// 播放全部

        // Tapping the field's drawable and the keyboard action both run the same search.
        searchEdit.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
                searchInCollection();
            }
        });

        // 设置输入以及绘制按钮动作
        EditTextUtil.setInputType(searchEdit, 1);
        EditTextUtil.setImeOptions(searchEdit, 3);
        EditTextUtil.setActionListener(searchEdit, new EditTextUtil.EditTextActionListener() {
            @Override
            public void onAction() {
                searchInCollection();
            }
        });
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        findViewById(R.id.finish_btn).setOnClickListener(this);
    }

    /**
     * 初始化底部更多
     */
    private void initFooter() {

        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        // footer
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        // The progress part starts visible, so reaching the end of the list triggers a page load
        // until a failure or the last page hides it.
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
        loadMoreText.setOnClickListener(this);
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText("收藏的歌曲");

        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 编辑按钮
        topRightLayout = findViewById(R.id.topRightLayout);
        // The edit button stays hidden until showSongs has songs to show, and showEmptyView hides
        // it again.
        topRightLayout.setVisibility(View.GONE);
        topRightText = (TextView) findViewById(R.id.topRightTV);
        topRightText.setVisibility(View.VISIBLE);
        topRightText.setText("编辑");
        topRightLayout.setOnClickListener(this);
    }

    private void loadData() {
        // The service and user id are set before the first-page task starts, because loadFirstPage
        // reads both on the worker thread.
        songRepository = new UserSpaceService();// 服务请求接口
        userId = AccountDbManager.getInstance().getCurrentUserId();// 用户id
        // 初始化各个控件
        initTitleBar();
        initViews();
        // showProgress runs first on the UI thread, then loadFirstPage runs in the background,
        // then onLoadDone hides the progress and dispatches the result.
        WeakAsyncTask.TaskChain.<MyFavoriteSongActivity, Message>create(this)
                .onStart((activity) -> showProgress(activity))           // onStart
                .threadWork((activity) -> loadFirstPageInBackground(activity))       // threadWork
                .threadEnd((activity, msg) -> onLoadDone(activity, msg))      // threadEnd
                .start();
    }

    // 删除操作完成，更新UI
    private static void onDeleteDone(MyFavoriteSongActivity activity, Message msg) {
        // 安全检查
        if (activity.isFinishing() || activity.destroyed) return;

        // The method returns early if the screen is finishing or destroyed, so a late result does
        // not touch its views. Otherwise the loading dialog is closed before the result changes
        // the list.
        activity.dismissLoadingDialog();
        activity.handleResult(msg);
    }

    // 加载操作完成，调用外部类的非静态方法UI更新
    private static void onLoadDone(MyFavoriteSongActivity activity, Message msg) {
        // 安全检查
        if (activity.isFinishing() || activity.destroyed) return;

        // Progress is hidden before dispatch, so it goes away on success and on both failure
        // codes.
        activity.progressLayout.setVisibility(View.GONE);
        activity.handleResult(msg);
    }

    // 加载更多操作完成
    private static void onLoadMoreDone(MyFavoriteSongActivity activity, Message msg) {
        // 安全检查
        if (activity.isFinishing() || activity.destroyed) return;

        // Cleared on the UI thread together with the result, so pageIndex has advanced before the
        // next scroll or tap can start another load.
        activity.loading = false;
        activity.handleResult(msg);
    }

    // 加载更多
    private void loadMore() {
        // While a request is in flight, further calls do nothing.
        if (loading) {
            return;
        }
        loading = true;
        WeakAsyncTask.TaskChain.<MyFavoriteSongActivity, Message>create(this)
                .threadWork((activity) -> loadMoreInBackground(activity))       // threadWork
                .threadEnd((activity, msg) -> onLoadMoreDone(activity, msg))      // threadEnd
                .start();
    }

    private void showLoadMoreError(int what) {
        // Swaps the indicator for the text label so later scrolls will not reload, and tapping the
        // label retries through onClick. The label text and the toast depend on whether the
        // failure was a data or a network error.
        loadMoreLayout.setVisibility(View.GONE);
        loadMoreText.setVisibility(View.VISIBLE);

        if (what == MSG_LOAD_MORE_FAIL) {
            loadMoreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
            ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
        } else if (what == MSG_LOAD_MORE_NET_ERROR) {
            loadMoreText.setText(AppUtils.getStringRes(R.string.net_error_str));
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
        }
    }

    /**
     * 处理后台任务返回的结果
     *
     * @param msg 结果消息
     */
    private void handleResult(Message msg) {
        // 结果调用
        if (msg == null) return;

        // Codes other than those listed, including the initial -1000, fall through with no effect.
        switch (msg.what) {
            case MSG_LOAD_SUCCESS: // 请求数据成功
                showSongs();
                break;
            case MSG_LOAD_FAIL: // 请求数据失败
                showLoadFail();
                break;
            case MSG_LOAD_NET_ERROR: // 网络不畅请求失败
                showNetError();
                break;
            case MSG_LOAD_MORE_SUCCESS: // 请求更多数据成功
                appendMoreSongs(msg);
                break;
            case MSG_LOAD_MORE_NET_ERROR: // 请求更多数据网络失败
                showLoadMoreError(MSG_LOAD_MORE_NET_ERROR);
                break;
            case MSG_LOAD_MORE_FAIL: // 请求更多数据异常
                showLoadMoreError(MSG_LOAD_MORE_FAIL);
                break;
            case MSG_DELETE_SUCCESS: // 删除成功
                removeSelectedSongs();
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.del_succ));
                break;
            case MSG_DELETE_FAIL: // 删除失败
                ToastDialogHelper.showFailToast(getResources().getString(R.string.del_fail));
                break;
            case MSG_NET_ERROR_TOAST:// 网络不佳，提示
                ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
                break;
        }
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        editMode = false;
        topRightLayout.setOnClickListener(this);
        topRightText.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));

        // Forced to true so the toggle below flips it to false and deselects every row before the
        // adapter leaves edit mode.
        allSelected = true;
        toggleSelectAll();
        batchEditLayout.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.editMode = editMode;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCacheClick(int position) {
        if (songList != null && songList.size() > 0) {
            // Converts the tapped row into a player request, adds it to the player's list, and
            // stores its details and user data in RecordDatabase.
            SongRequest ttSong = songList.get(position).toSongInfo();
            ttSong.setPriorityValue(2);
            PlayerManager.getInstance().addToPlaylist(ttSong);
            RecordDatabase.getInstance().saveRecord(ttSong.toSongDetail());
            RecordDatabase.getInstance().saveUser(ttSong.toAddress());
        }
    }

    @Override
    public void onSongChanged(String songId, int changeType) {
        // Only change type 4 redraws the list; other types are ignored.
        if (changeType == 4) {
            notifySongChanged(songId);
        }
    }

    @Override
    public void onSongRemoved(String songId, int changeType) {

    }

    @Override
    public void onItemSelected(SongRequest song) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepted for any request code. Titles removed on the search screen arrive under
        // RESULT_DATA and are dropped locally before the redraw.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> ids = data.getStringArrayListExtra("RESULT_DATA");
            if (ids != null && ids.size() > 0) {
                removeSongsByIds(ids);
            }

            adapter.notifyDataSetChanged();
        }
    }

    // ----------------------------------OnClickListener实现----------------------------------------

    @Override
    public void onClick(View v) {
        // The label only acts while visible. A tap starts a new page load and swaps back to the
        // progress indicator.
        if (loadMoreText == v && loadMoreText.getVisibility() == View.VISIBLE) {
            loadMore();
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreText.setVisibility(View.GONE);
        } else if (v == playAllLayout) {
            playAll();// 播放所有收藏的歌曲
        } else if (v.getId() == R.id.topRightLayout) {
            // 面板切换到编辑状态
            if (!editMode) {
                editMode = true;
                // Removing the listener makes further taps on the edit button do nothing until
                // exitEditMode restores it, and the changed colour marks it as inactive.
                topRightLayout.setOnClickListener(null);
                topRightText.setTextColor(0x77FB5976);

                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides any open keyboard from the search field before the batch bar appears.
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                batchEditLayout.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.editMode = editMode;
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (v.getId() == R.id.select_all_btn) {
            toggleSelectAll();
        } else if (v.getId() == R.id.delete_btn) {
            confirmDelete();
        } else if (v.getId() == R.id.finish_btn) {
            exitEditMode();
        }
    }

    // ---------------------------------生命周期、滚动更多、播放---------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadData, which looks up views by id.
        setContentView(R.layout.me_mysong_layout);
        loadData();
    }

    // 资源释放
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the player's playlist view, matching the binding made in onResume.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        PlayerManager.getInstance().bindPlaylistView(null);
        // 释放适配器资源

        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In normal mode a tap plays the song. In edit mode it toggles the row and keeps
        // selectedCount in step, and the size check skips positions past the loaded songs.
        if (!editMode) {
            playSong(position);
        } else if (position < songList.size()) {

            songList.get(position).explicit = !songList.get(position).explicit;
            if (songList.get(position).explicit) {
                selectedCount = selectedCount + 1;
            } else {
                selectedCount = selectedCount - 1;

            }
            refreshSelectionState();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false in edit mode so the long press is not consumed. Otherwise it is consumed,
        // even on the footer row, where no menu opens.
        if (editMode) {
            return false;
        } else if (songList != null && position < songList.size()) {
            // 长按响应判断
            showLongClickMenu(position);// 显示长按事件菜单
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bound on every resume and cleared in onDestroy.
        PlayerManager.getInstance().bindPlaylistView(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // After the last page, scrolling starts no further loads.
        if (noMoreData) {
            return;
        }
        // 如果到达最后一行
        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
            // A load starts only when the last row, the footer, is in view and its progress part
            // is showing, which is not the case after a failed load.
            if (loadMoreLayout.getVisibility() == View.VISIBLE) {
                loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    // ──────────── 线程管理 ────────────

    // onStart：显示进度框，注册关闭回调
    private static void startDeleteWork(WeakAsyncTask.AsyncBuilder task, MyFavoriteSongActivity activity) {
        // The loading dialog's close callback cancels the delete task it was opened for.
        activity.showLoadingDialog(() -> closeTask(task));
    }

    // threadWork：静态方法
    private static Message doDeleteInBackground(String songIds, MyFavoriteSongActivity activity) {
        // Runs on the worker thread and forwards to doDelete on the activity handed over by the
        // task.
        return activity.doDelete(songIds);
    }

    // onStart：显示进度
    private static void showProgress(MyFavoriteSongActivity activity) {
        activity.progressLayout.setVisibility(View.VISIBLE);
    }

    // threadWork：静态方法
    private static Message loadFirstPageInBackground(MyFavoriteSongActivity activity) {
        // Runs on the worker thread; the result goes to onLoadDone.
        return activity.loadFirstPage();
    }

    // threadWork：静态方法
    private static Message loadMoreInBackground(MyFavoriteSongActivity activity) {
        // Runs on the worker thread; the result goes to onLoadMoreDone, which clears loading.
        return activity.loadNextPage();
    }

    // 关闭进度框时取消任务
    private static void closeTask(WeakAsyncTask.AsyncBuilder task) {
        // Cancels the task passed in when the loading dialog is closed.
        task.cancel();
    }
}
