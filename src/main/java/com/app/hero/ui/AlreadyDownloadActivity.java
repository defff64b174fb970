/*
 * Shows the downloaded songs and chorus items in two list views that scroll together. Both
 * adapters share one items list: one list shows rows and the other shows selection icons. Loading
 * and deleting run on a background thread through WeakAsyncTask, and the resulting Message comes
 * back to handleResult on the UI thread, keyed by its what code. A sort type saved in preferences
 * decides how items is regrouped or reordered, and a side bar jumps to letter headers when the
 * list is grouped by letter. Edit mode shifts the list right and lets taps toggle per-entry flags
 * (favorite on TrackDetail, enabled on MediaItem); selectedCount mirrors these flags and the
 * delete path acts on them.
 */
package com.app.hero.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.chorus.ChorusDetailsActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.MySideBar;
import com.app.hero.ui.customview.MySideBar.OnTouchingLetterChangedListener;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.account.binding.LoginLauncher;
import app.download2.AccountDbManager;
import app.download2.ChorusDownloader;
import app.download2.RecordStore;
import app.download2.SongDownloadManager;
import app.download2.SongListManager;
import app.download2.SongStateListener;
import app.emoji.bean.FilterOption;
import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackDetail;
import app.listener.ResultCallback;
import app.model.MediaItem;
import app.pay.SongPayListener;
import app.status.StateHolder;
import app.status.StatusCode;
import app.task.WeakAsyncTask;
import app.ui.adapter2.DataReadyListener;
import app.ui.adapter2.DownloadedSongAdapter;
import app.ui.dialog.RecordDialog;
import app.ui.dialog.SortPopup;
import app.ui.dialog.SortPopup.SortPopupListener;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 已下载列表.
 */
public class AlreadyDownloadActivity extends SwipeBackActivity implements
        SongPayListener, SongStateListener,
        DataReadyListener, OnItemClickListener, View.OnClickListener,
        OnTouchingLetterChangedListener, ResultCallback,
        OnItemLongClickListener,SortPopupListener {

    /**
     * Message.what codes that let handleResult tell a load result from a delete result.
     */
    private final int loadWhat = 5;
    private final int deleteWhat = 6;
    private SortPopup sortPopup=null;

    private TextView tipText = null;
    private LinearLayout loadingLayout = null;
    private CustomListView songList = null;
    private CustomListView iconList = null;

    /**
     * scrollType records which list the user touched last, so only that list's onScroll
     * repositions the other one.
     */
    private final int scrollTypeList = 0;
    private final int scrollTypeIcon = 1;
    private int scrollType = scrollTypeList;

    /**
     * Static, so every instance shares it; only songList's state listener writes it, and
     * onSongUpdate reads it to skip progress updates during touch scroll or fling.
     */
    private static int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private RelativeLayout downloadLayout = null;
    private ImageView sortIcon = null;

    private TextView letterText = null;

    private MySideBar sideBar = null;

    private DownloadedSongAdapter songAdapter = null;
    private DownloadedSongAdapter iconAdapter = null;
    private LinearLayout topLeftLayout, batchEditLayout;
    private TextView editText;
    private Button selectAllButton, deleteButton, finishButton;
    private View popupMask;
    /**
     * The one list behind both adapters. It holds TrackDetail and MediaItem entries plus String
     * entries, which scrollToLetter searches for a letter and which a long press ignores.
     */
    private ArrayList<Object> items = null;
    private RelativeLayout frameLayout = null;
    private RelativeLayout bangLayout;
    /**
     * Left margin given to frameLayout in edit mode, scaled through ScreenAdapter.
     */
    private final int editMargin = ScreenAdapter.scaleIntToPx(64);
    private boolean editMode = false;
    private RecordDialog deleteDialog = null;
    private String sortType = null;
    /**
     * Running count of flagged entries. onItemClick moves it by one per toggle, toggleSelectAll
     * sets it to the number of selectable entries, and clearSelection and removeSelectedSongs
     * reset it to zero.
     */
    private int selectedCount = 0;
    private boolean allSelected = false;

    private SortComparator sortComparator = null;
    /**
     * Index of the entry flagged by a long press, or -1. The dialog's cancel path uses it to
     * unflag just that entry.
     */
    private int pendingPosition = -1;


    /**
     * Runs on the UI thread from handleResult and from onSongAdded. An empty or null list is left
     * as is.
     */
    private void sortSongs() {
        if (items != null && items.size() > 0) {
            if (sortComparator == null) {
                sortComparator = new SortComparator();
            }
            // Sorts items in place; applySortAndRefresh may then regroup it by the chosen sort
            // type.
            Collections.sort(items, sortComparator);
        }
    }

    // Unfinished downloads first, the rest by time string, newest first.
    private class SortComparator implements Comparator<Object> {
        @Override
        public int compare(Object item1, Object item2) {
            // If item1 is a TrackDetail whose fileSize is not 3, it returns before reading item2's
            // key: 0 when item2 is also such a TrackDetail, otherwise -1, which places item1
            // first.
            String str1 = null;
            if (item1 instanceof TrackDetail) {
                TrackDetail trackDetail = (TrackDetail) item1;
                if (trackDetail.fileSize == 3)
                    str1 = trackDetail.lastPlayed;
                else {
                    if (item2 instanceof TrackDetail && ((TrackDetail) item2).fileSize != 3) {
                        return 0;
                    }
                    return -1;
                }
            } else if (item1 instanceof MediaItem) {
                // A MediaItem is keyed by its share text.
                str1 = ((MediaItem) item1).getShareText();
            }

            String str2 = null;
            if (item2 instanceof TrackDetail) {
                TrackDetail trackDetail = (TrackDetail) item2;
                str2 = trackDetail.lastPlayed;
                // Reached only when item1 was not an unfinished TrackDetail, so an unfinished
                // item2 sorts ahead of it.
                if (trackDetail.fileSize != 3) {
                    return 1;
                }
            } else if (item2 instanceof MediaItem) {
                str2 = ((MediaItem) item2).getShareText();
            }

            // A missing key is compared as "0".
            if (str1 == null || str1.trim().trim().length() < 0)
                str1 = "0";

            if (str2 == null || str2.trim().trim().length() < 0)
                str2 = "0";

            // Arguments are reversed, so the larger string sorts first. The comparison is by
            // characters, not numbers: "99" comes before "100" because '9' is greater than '1'.
            return str2.compareTo(str1);
        }
    }

    @Override
    public void onSongUpdate(SongItem2 task, int percent) {
        // Progress is dropped while songList is being dragged or flung; the next update that
        // arrives after scrolling stops is applied.
        if (scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && scrollState != OnScrollListener.SCROLL_STATE_FLING) {
            if (songAdapter != null) {
                songAdapter.updateChorusProgress(task, percent);
            }
        }
    }

    @Override
    public void onResult(SongItem2 songInfo) {
        if (songInfo == null) {
            return;
        }

        // Both branches open the user space when sourceId is set. Only a status other than -1
        // falls back to SongListActivity, so status -1 with no sourceId does nothing.
        if (songInfo.getStatus() == -1) {
            if (songInfo.sourceId != null) {
                UserSpaceInfoActivity.launch(this, songInfo.sourceId);
            }
        } else {
            if (songInfo.sourceId != null) {
                UserSpaceInfoActivity.launch(this, songInfo.sourceId);
            } else {
                SongListActivity.launch(
                        this, songInfo.getTrackNo(), songInfo.getAlbum(), null, false
                );
            }
        }
    }

    @Override
    public void onDataReady() {
        // Reached when the list is empty. It leaves edit mode, hides both lists and the edit
        // controls, and shows the empty tip.
        exitEditMode();

        songList.setVisibility(View.GONE);
        iconList.setVisibility(View.GONE);

        // Only editText is null-checked; batchEditLayout is found in the same initViews call.
        if (editText != null) {
            editText.setVisibility(View.GONE);
            batchEditLayout.setVisibility(View.GONE);
        }

        showEmptyTip("暂未点唱歌曲");
    }

    private void runLoadAsync() {

        // Fetches records off the UI thread. The done callback returns early once the activity is
        // finishing or destroyed, so views are not touched after teardown.
        WeakAsyncTask.factory.<AlreadyDownloadActivity, Message>create(this)
                .setPreExecute(ref -> ref.showLoading())
                .setAsyncExec(ref ->  AlreadyDownloadActivity.runQuery(ref))
                .setDoneCallback((ref, result) -> {
                    if (ref.isFinishing()|| ref.destroyed) {
                        return;
                    }
                    ref.hideLoading();
                    ref.handleResult(result);
                })
                .start();
    }

    /**
     * Static helper that receives the activity as the ref WeakAsyncTask passes in.
     */
    private static Message runQuery(AlreadyDownloadActivity ref) {
        return ref.queryDownloadRecords();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.already_download_activity_layout);
        // initData calls initViews before it starts loading, so the views exist when the result
        // arrives.
        this.initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.finish();

        // Removes the listener registered in initData.
        SongDownloadManager.getInstance().setListener(null);
    }

    private void initViews() {
        frameLayout = findViewById(R.id.lv_download_frameLayout);

        songList = findViewById(R.id.lv_download);
        iconList = findViewById(R.id.lv_icon);
        iconList.setVerticalScrollBarEnabled(false);
        songList.setOnItemClickListener(this);
        songList.setOnItemLongClickListener(this);
        iconList.setOnItemClickListener(this);
        // Both lists must already be found here, because each scroll listener repositions the
        // other list.
        bindScrollListeners();

        downloadLayout = findViewById(R.id.iv_downloadlayout);
        sortIcon = findViewById(R.id.ivSortIcon);
        letterText = findViewById(R.id.tvLetter);
        sideBar = findViewById(R.id.charSideBar);
        downloadLayout.setOnClickListener(this);

        sideBar.setLetterIndexType(0);
        sideBar.setOnTouchingLetterChangedListener(this);

        loadingLayout = findViewById(R.id.ll_loading);
        tipText = findViewById(R.id.tv_tip);

        topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setOnClickListener(this);

        batchEditLayout = findViewById(R.id.batch_edit_layout);
        batchEditLayout.setVisibility(View.GONE);

        editText = findViewById(R.id.editText);
        editText.setOnClickListener(this);

        selectAllButton = findViewById(R.id.select_all_btn);
        selectAllButton.setOnClickListener(this);

        deleteButton = findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);

        finishButton = findViewById(R.id.finish_btn);
        finishButton.setOnClickListener(this);
        popupMask = findViewById(R.id.popupMask);
        popupMask.setVisibility(View.GONE);

        bangLayout = findViewById(R.id.ll_bang);
        // Top bar height plus status bar height. The top padding pushes bangLayout's content below
        // the status bar.
        int h = AppUtils.getDimensionPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bangLayout.getLayoutParams();
        layoutParams.height = h;
        bangLayout.setPadding(0,DeviceInfo.getStatusBarHeight(this),0,0);

    }

    private void initData() {
        this.initViews();

        // The sort type is saved under TYPE_SORT_NAME and defaults to sorting by sing time.
        sortType = PrefsHelper.getStringPref("TYPE_SORT_NAME", AppUtils.getStringRes(R.string.sort_by_sing_time));
        // Registered before the first load, so download events that happen during loading still
        // reach this activity.
        SongDownloadManager.getInstance().setListener(this);
        this.runLoadAsync();
    }

    /**
     * Called on the UI thread from both WeakAsyncTask done callbacks; a null message is ignored.
     */
    private void handleResult(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case deleteWhat:
                // The background delete has already dealt with downloads and files. This step
                // drops the same flagged entries from items and from RecordStore.
                removeSelectedSongs();
                break;
            case loadWhat:
                // Replaces items with the fresh list. Selection flags are then cleared, and the
                // list is sorted before it is bound or the empty state is shown.
                items = (ArrayList<Object>) msg.obj;
                this.clearSelection();
                this.sortSongs();
                if (items != null && items.size() > 0) {
                    this.hideEmptyTip();
                    this.bindAdapters();
                } else {
                    this.onDataReady();
                }
                break;

            default:
                break;
        }
    }

    private void bindAdapters() {
        songList.setVisibility(View.VISIBLE);
        iconList.setVisibility(View.VISIBLE);

        // New adapters are built on every load, both on the same items. Only songAdapter gets the
        // result callback, and only iconAdapter shows select icons.
        songAdapter = new DownloadedSongAdapter(this, items, songList, this, this, false);
        songAdapter.setCallback(this);
        songAdapter.setShowSelectIcon(false);

        iconAdapter = new DownloadedSongAdapter(this, items, iconList, this, this, false);
        iconAdapter.setShowSelectIcon(true);

        songList.setAdapter(songAdapter);
        iconList.setAdapter(iconAdapter);

        // Applies the saved sort type, which can replace items, and passes the result to both
        // adapters.
        this.applySortAndRefresh();

    }

    /**
     * Keeps rows aligned: the list being touched copies its first visible position and that
     * child's top offset onto the other list.
     */
    private void bindScrollListeners() {
        songList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Acts only while songList is the active list, so iconList's onScroll, which
                // checks scrollTypeIcon, does not push the position back.
                if (scrollType == scrollTypeList) {
                    View c = view.getChildAt(0);
                    if (c != null) {
                        final int top = c.getTop();
                        iconList.setSelectionFromTop(firstVisibleItem, top);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the list goes idle or a touch begins, iconList is realigned if the
                // first-child tops differ. For example, a fling that ends with songList's top at
                // -12 and iconList's at -5 sets iconList to songList's first visible position at
                // -12.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        AppLog.getInstance().logDebug("scrollListType = scrollListDownload");
                        scrollType = scrollTypeList;
                    }

                    View c = view.getChildAt(0);

                    if (c != null) {
                        final int top = c.getTop();
                        int topIcon = 0;

                        if (iconList.getChildAt(0) != null)
                            topIcon = iconList.getChildAt(0).getTop();

                        final int firstVisibleItemIcon = view.getFirstVisiblePosition();

                        if (top != topIcon) {
                            iconList.setSelectionFromTop(firstVisibleItemIcon, top);
                        }
                    }
                }
                // The parameter hides the static field, so the class name is needed. Only this
                // listener records the scroll state.
                AlreadyDownloadActivity.scrollState = scrollState;
            }
        });

        // Mirror of songList's listener with the roles swapped; it does not touch the static
        // scroll state.
        iconList.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollType == scrollTypeIcon) {
                    AppLog.getInstance().logDebug("scrollListType = scrollListIcon onScroll");
                    View c = view.getChildAt(0);
                    if (c != null) {
                        final int top = c.getTop();
                        songList.setSelectionFromTop(firstVisibleItem, top);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

                    if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        AppLog.getInstance().logDebug("scrollListType = scrollListIcon");
                        scrollType = scrollTypeIcon;
                    }

                    View c = view.getChildAt(0);
                    if (c != null) {
                        final int top = c.getTop();
                        int topIcon = 0;

                        if (songList.getChildAt(0) != null)
                            topIcon = songList.getChildAt(0).getTop();

                        final int firstVisibleItemIcon = view.getFirstVisiblePosition();

                        if (top != topIcon) {
                            songList.setSelectionFromTop(firstVisibleItemIcon, top);
                        }
                    }
                }
            }
        });
    }

    private void applySortAndRefresh() {
        // Does nothing until sortType, items and sideBar are all set. The two letter sorts group
        // items and show the side bar; the two time sorts reorder items and hide it. A sortType
        // matching none of them leaves items unchanged but still refreshes both adapters.
        if (sortType != null && items != null && sideBar != null) {
            if (sortType.equals(AppUtils.getStringRes(R.string.sort_by_singer_name))) {
                items = SongListManager.getInstance().groupSongsByLetter(items, 20);
                sideBar.setVisibility(View.VISIBLE);
            } else if (sortType.equals(AppUtils.getStringRes(R.string.sort_by_song_name))) {
                items = SongListManager.getInstance().groupSongsByLetter(items, 21);
                sideBar.setVisibility(View.VISIBLE);
            } else if (sortType.equals(AppUtils.getStringRes(R.string.sort_by_download_time))) {
                items = SongListManager.getInstance().sortSongs(items, 22);
                sideBar.setVisibility(View.GONE);
            } else if (sortType.equals(AppUtils.getStringRes(R.string.sort_by_sing_time))) {
                items = SongListManager.getInstance().sortSongs(items, 23);
                sideBar.setVisibility(View.GONE);
            }

            if (items != null && items.size() > 0) {
                // The edit label appears only when there is something to edit.
                editText.setVisibility(View.VISIBLE);
            } else {
                editText.setVisibility(View.GONE);
            }

            if (songAdapter != null) {
                songAdapter.setItems(items);
                songAdapter.notifyDataSetChanged();
            }

            if (iconAdapter != null) {
                iconAdapter.setItems(items);
                iconAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Leaves edit mode, removes the activity from ActivityStackManager, then finishes.
            case R.id.topLeftLayout:
                exitEditMode();
                ActivityStackManager.getInstance().removeActivity(this);
                this.finish();
                break;
            case R.id.editText:
                // Editing needs a logged-in user; otherwise only the login flow starts.
                if (!AccountDbManager.getInstance().hasLoginUser()) {
                    new LoginLauncher(this).start(false);
                    return;
                }

                // The current label decides the direction. The edit label shifts frameLayout right
                // by editMargin and shows the batch bar; any other label exits edit mode.
                if (editText.getText().equals("编辑")) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                    layoutParams.leftMargin = editMargin;
                    frameLayout.setLayoutParams(layoutParams);

                    batchEditLayout.setVisibility(View.VISIBLE);

                    // editMode is set only when songAdapter exists, so without an adapter, taps
                    // keep acting as normal clicks.
                    if (this.songAdapter != null) {
                        editMode = true;
                        this.songAdapter.setReadOnly(true);
                    }
                    editText.setText("完成");
                } else exitEditMode();

                break;
            case R.id.select_all_btn:
                toggleSelectAll();
                break;
            case R.id.finish_btn:
                exitEditMode();
                break;
            case R.id.delete_btn:
                deleteChecked();
                break;
            case R.id.iv_downloadlayout:
                showSortPopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void showLetter(String letter) {
        // A null letter keeps the previous text, but the letter view is still shown.
        if (letter != null) {
            letterText.setText(letter);
        }
        letterText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLetter() {
        letterText.setVisibility(View.GONE);
    }

    @Override
    public void scrollToLetter(String letter) {
        // Jumps both lists to the first index of the header string. The contains check means idx
        // is at least 0, and idx is always below size.
        if (letter != null && items != null && items.contains(letter)) {
            int size = items.size();
            int idx = items.indexOf(letter);
            if (idx < size) {
                iconList.setSelection(idx);
                songList.setSelection(idx);
            }
        }
    }

    public void toggleSelectAll() {
        // A toggle: when everything is selected it clears. Otherwise it flags every TrackDetail
        // and MediaItem and counts them, skipping other entries. For example, 2 headers and 5
        // songs give selectedCount 5.
        if (allSelected) {
            clearSelection();
        } else {
            //全选
            if (items == null || items.size() <= 0) {
                return;
            }

            int selectCount = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof TrackDetail) {
                    ((TrackDetail) items.get(i)).favorite = true;

                } else if (items.get(i) instanceof MediaItem) {
                    ((MediaItem) items.get(i)).setEnabled(true);

                } else {
                    continue;
                }

                selectCount++;
            }

            selectedCount = selectCount;
            allSelected = true;
            this.updateSelectionState();

            if (this.iconAdapter != null) {
                this.iconAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The view refresh is posted to the UI thread, while the flags are reset straight away.
     */
    private void clearSelection() {
        // Counters and flags are reset on the calling thread; the button labels and the icon list
        // refresh later on the UI thread.
        selectedCount = 0;
        allSelected = false;

        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof TrackDetail) {
                    ((TrackDetail) items.get(i)).favorite = false;
                } else if (items.get(i) instanceof MediaItem) {
                    ((MediaItem) items.get(i)).setEnabled(false);
                }
            }
        }

        runOnUiThread(() -> refreshAfterReset());
    }

    private void refreshAfterReset() {
        this.updateSelectionState();
        if (iconAdapter != null) {
            iconAdapter.notifyDataSetChanged();
        }
    }

    private void updateSelectionState() {
        // Returns early until initViews has found both buttons.
        if (this.deleteButton == null || this.selectAllButton == null) {
            return;
        }

        int selectedAbleCount = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof TrackDetail || items.get(i) instanceof MediaItem) {
                    selectedAbleCount++;
                }
            }
        }

        // allSelected is true only when there is at least one selectable entry and all of them are
        // counted. For example, 5 of 5 shows the deselect label, and an empty list never counts as
        // all selected.
        if (selectedAbleCount != 0 && selectedAbleCount == selectedCount) {
            allSelected = true;
        } else {
            allSelected = false;
        }

        if (allSelected) {
            selectAllButton.setText("反选");
        } else {
            selectAllButton.setText("全选");
        }

        // For example, 3 selected shows "删除（3）".
        deleteButton.setText("删除（" + selectedCount + "）");
    }

    private void confirmDelete() {

        // The listener reads items and pendingPosition as fields, so it sees their current values
        // whenever it runs.
        RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {
            @Override
            public void onCancel(boolean isBack) {
                deleteDialog.dismiss();

                // Cancel unflags only the entry marked by a long press; selections made in edit
                // mode stay.
                if (items != null && pendingPosition != -1) {
                    if (items.get(pendingPosition) instanceof TrackDetail) {
                        ((TrackDetail) items.get(pendingPosition)).favorite = false;
                    } else if (items.get(pendingPosition) instanceof MediaItem) {
                        ((MediaItem) items.get(pendingPosition)).setEnabled(false);
                    }

                    pendingPosition = -1;
                }
            }

            @Override
            public void onConfirm() {
                deleteDialog.dismiss();
                // Reset before deleting, so the long-pressed entry is removed along with the other
                // flagged entries.
                pendingPosition = -1;
                runDeleteAsync();
            }
        };

        // The dialog and its listener are created on the first call; later calls show the same
        // dialog again.
        if (deleteDialog == null) {
            deleteDialog = new RecordDialog(this, listener, 1);
            deleteDialog.setEnsureText("确定").setTipText("您确定要删除所选的伴奏吗？");
            deleteDialog.show();
        } else {
            deleteDialog.show();
        }
    }

    private static Message runDelete(AlreadyDownloadActivity ref) {
        return ref.deleteSelectedRecords();
    }

    private void runDeleteAsync() {

        // Same pattern as runLoadAsync; the deleteWhat result reaches handleResult, which removes
        // the entries from the list.
        WeakAsyncTask.factory.<AlreadyDownloadActivity, Message>create(this)
                .setPreExecute(ref -> ref.showLoading())
                .setAsyncExec(ref ->AlreadyDownloadActivity.runDelete(ref))
                .setDoneCallback((ref, result) -> {
                    if (ref.isFinishing()|| ref.destroyed) {
                        return;
                    }
                    ref.hideLoading();
                    ref.handleResult(result);
                })
                .start();
    }

    private void hideEmptyTip() {
        tipText.setVisibility(View.GONE);
    }

    private void showEmptyTip(String msg) {
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(msg);
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSongAdded(SongItem2 task) {
        // Marks the matching entry as finished, re-sorts with SortComparator, then applies the
        // saved sort type.
        if (task != null) {
            markSongDownloaded(task.getSongId());
            sortSongs();
            this.applySortAndRefresh();
        }
    }


    private void markSongDownloaded(String songNo) {
        // Blank ids and an empty list are ignored.
        if (songNo == null || songNo.trim().length() <= 0) {
            return;
        }

        if (items == null || items.size() <= 0) {
            return;
        }

        for(int i =0; i<items.size(); i++) {
            // Matches the song id against TrackDetail.title. The first match gets fileSize 3,
            // which SortComparator treats as finished, and lastModified in Unix seconds. For
            // example, 1700000000123 ms becomes "1700000000".
            if (items.get(i) instanceof TrackDetail && songNo.equals(((TrackDetail) items.get(i)).title)) {
                ((TrackDetail) items.get(i)).fileSize = 3;
                ((TrackDetail) items.get(i)).lastModified = ""+System.currentTimeMillis()/1000;
                return;
            }
        }
    }

    @Override
    public void onSongRemoved(SongItem2 task) {
        if (songAdapter != null) {
            // Passes the removed task to songAdapter.bindChorusInfo.
            songAdapter.bindChorusInfo(task);
        }
    }

    @Override
    public void onSongSelected(String id) {

    }

    @Override
    public void onSongProgress(String title, int percent) {
        // Every progress report re-runs applySortAndRefresh, which notifies both adapters.
        this.applySortAndRefresh();
    }

    public void deleteChecked() {
        // Counts flags directly instead of using the selectedCount field, which this local hides.
        // With nothing flagged, a failure toast is shown instead of the dialog.
        int selectedCount = 0;
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i) instanceof TrackDetail ? ((TrackDetail) items.get(i)).favorite
                    : items.get(i) instanceof MediaItem ? ((MediaItem) items.get(i)).isEnabled() : false) {
                selectedCount++;
            }
        }

        if (selectedCount > 0) {
            confirmDelete();
        } else {
            ToastDialogHelper.showFailToast("请选择要删除的伴奏！");
        }
    }

    /**
     * Runs on the background thread and only fetches the list; handleResult replaces items and
     * binds the views on the UI thread.
     */
    private Message queryDownloadRecords() {
        // Runs on the background thread and only reads records; items is not touched here.
        Message msg = Message.obtain();
        ArrayList<Object> list = SongDownloadManager.getInstance().searchSongs("");
        msg.obj = list;
        msg.what = loadWhat;

        return msg;
    }

    private void removeSelectedSongs() {
        if (items != null && items.size() > 0) {
            // Walks backwards so remove(i) never shifts entries still to be visited. A TrackDetail
            // is removed from RecordStore by title, a MediaItem by album.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) instanceof TrackDetail && ((TrackDetail) items.get(i)).favorite) {
                    RecordStore.getInstance().deleteMusicMagic(((TrackDetail) items.get(i)).title);
                    items.remove(i);
                } else if (items.get(i) instanceof MediaItem && ((MediaItem) items.get(i)).isEnabled()) {
                    RecordStore.getInstance().deleteMusicMagic(((MediaItem) items.get(i)).getAlbum());
                    items.remove(i);
                }
            }
        }

        selectedCount = 0;
        allSelected = false;
        this.updateSelectionState();

        if (items != null) {
            if (items.size() > 0) {
                int size = 0;
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j) instanceof TrackDetail) {
                        size += 1;
                    } else if (items.get(j) instanceof MediaItem) {
                        size += 1;
                    }
                }

                // If only non-selectable entries such as headers remain, the list is cleared and
                // the empty state is shown.
                if (size == 0) {
                    items.clear();
                    this.onDataReady();
                }
            } else {
                this.onDataReady();
            }
        }

        // Runs on the empty path too, so the adapters and the edit label follow the updated items.
        this.applySortAndRefresh();
    }

    private Message deleteSelectedRecords() {
        // Runs on the background thread and reads the flags without changing items. A flagged
        // TrackDetail with fileSize 3 is deleted completely; any other flagged TrackDetail has its
        // download cancelled. A flagged MediaItem is removed from ChorusDownloader by title.
        if (items != null && items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) instanceof TrackDetail && ((TrackDetail) items.get(i)).favorite) {
                    if (((TrackDetail) items.get(i)).fileSize == 3) {
                        SongDownloadManager.getInstance().deleteSongAll(((TrackDetail) items.get(i)).title);
                    } else {
                        SongDownloadManager.getInstance().cancelDownload(((TrackDetail) items.get(i)).title);
                    }
                    continue;
                }
                if (items.get(i) instanceof MediaItem && ((MediaItem) items.get(i)).isEnabled()) {
                    ChorusDownloader.getInstance().removeSong(((MediaItem) items.get(i)).getTitle());
                }
            }
        }
        // The deleteWhat message makes handleResult remove the same entries from items on the UI
        // thread.
        Message msg = Message.obtain();
        msg.what = deleteWhat;
        return msg;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tap on songList. In edit mode it flips the entry's flag and moves selectedCount by
        // one; otherwise it opens the entry's page.
        if (adapterView.getId() == R.id.lv_download) {
            if (editMode) {
                if (items.get(position) == null) {
                    return;
                }
                if (items.get(position) instanceof TrackDetail) {
                    ((TrackDetail) items.get(position)).favorite = !((TrackDetail) items.get(position)).favorite;
                    if (((TrackDetail) items.get(position)).favorite) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                } else if (items.get(position) instanceof MediaItem) {
                    ((MediaItem) items.get(position)).setEnabled(!((MediaItem) items.get(position)).isEnabled());
                    if (((MediaItem) items.get(position)).isEnabled()) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                }

                if (iconAdapter != null) {
                    iconAdapter.notifyDataSetChanged();
                }

                if (selectAllButton != null) {
                    this.updateSelectionState();
                }
            } else {
                try {
                    if (items.get(position) instanceof TrackDetail) {
                        TrackDetail track = (TrackDetail) items.get(position);
                        if (track == null) {
                            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                            return;
                        }

                        // A TrackDetail with rating 1 or -1 does not open anything.
                        if (track.rating == 1 || track.rating == -1) {
                            return;
                        }

                        // A TrackDetail opens SongRankActivity; a MediaItem opens
                        // ChorusDetailsActivity.
                        SongRankActivity.launch(this, track.title, track.toTrackItem(), track.album);
                    } else if (items.get(position) instanceof MediaItem) {
                        MediaItem item = (MediaItem) items.get(position);
                        if (item == null) {
                            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                            return;
                        }

                        ChorusDetailsActivity.start(this,
                                item.getTitle(), item.getLyricUrl(), item.getArtist());
                    }
                } catch (Exception e) {
                    // Exceptions from the lookup or the launch are printed and swallowed.
                    e.printStackTrace();
                }
            }
        } else if (adapterView.getId() == R.id.lv_icon) {
            if (editMode) {
                if (items.get(position) == null) {
                    return;
                }

                if (items.get(position) instanceof TrackDetail) {
                    ((TrackDetail) items.get(position)).favorite = !((TrackDetail) items.get(position)).favorite;
                    if (((TrackDetail) items.get(position)).favorite) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                } else if (items.get(position) instanceof MediaItem) {
                    ((MediaItem) items.get(position)).setEnabled(!((MediaItem) items.get(position)).isEnabled());
                    if (((MediaItem) items.get(position)).isEnabled()) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                }

                this.updateSelectionState();
                if (iconAdapter != null) {
                    iconAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header strings never start a delete.
        if (items.get(position) instanceof String) {
            return false;
        }

        // A long press during edit mode is ignored; selection there is done by tapping.
        if (items == null || editMode) {
            return false;
        }

        // Flags this single entry and remembers its index, so cancelling the dialog can unflag it.
        pendingPosition = position;
        try {
            if (items.get(position) instanceof TrackDetail) {
                ((TrackDetail) items.get(position)).favorite = true;
            } else if (items.get(position) instanceof MediaItem) {
                ((MediaItem) items.get(position)).setEnabled(true);
            }

            confirmDelete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Returning true marks the long press as consumed.
        return true;
    }

    public void exitEditMode() {
        // Also called from onDataReady and onClick. Resets the margin, flags, labels and the
        // adapter's read-only state.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.leftMargin = 0;
        frameLayout.setLayoutParams(layoutParams);

        //返回普通模式
        clearSelection();
        if (editText != null) {
            editText.setText("编辑");
        }
        // clearSelection posts its label refresh to later, so the labels are set here directly and
        // are right at once.
        allSelected = false;
        selectAllButton.setText("全选");
        deleteButton.setText("删除（" + 0 + "）");
        editMode = false;
        if (this.songAdapter != null) {
            this.songAdapter.setReadOnly(false);
        }

        batchEditLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records ALREADY_DOWNLOAD in StateHolder. The list reloads on every resume, but only when
        // sorted by sing time.
        StateHolder.getInstance().state = StatusCode.ALREADY_DOWNLOAD;
        if (sortType != null && sortType.equals(AppUtils.getStringRes(R.string.sort_by_sing_time))) {
            this.runLoadAsync();
        }
    }

    private ArrayList<FilterOption> buildSortOptions() {
        // Four options in a fixed order; the flag is true for the two letter sorts and false for
        // the two time sorts.
        final ArrayList<FilterOption> list = new ArrayList<FilterOption>();

        list.add(new FilterOption(AppUtils.getStringRes(R.string.sort_by_singer_name), true));
        list.add(new FilterOption(AppUtils.getStringRes(R.string.sort_by_song_name), true));
        list.add(new FilterOption(AppUtils.getStringRes(R.string.sort_by_download_time), false));
        list.add(new FilterOption(AppUtils.getStringRes(R.string.sort_by_sing_time), false));

        return list;
    }

    /**
     * The popup is reused. The mask and the flipped sort icon set here are undone in onSortPopupDismissed.
     */
    private void showSortPopup() {

        // One popup is kept for the activity's lifetime; its options and selected sort are
        // refreshed on each show.
        if (sortPopup ==null){
            sortPopup = new SortPopup(this,this);
        }
        sortPopup.setItems(buildSortOptions());
        sortPopup.setSelectedSort(sortType);
        sortPopup.refreshAdapter();

        // Anchored to bangLayout; the mask and the flipped icon are undone in
        // onSortPopupDismissed.
        sortPopup.show(bangLayout);
        popupMask.setVisibility(View.VISIBLE);
        sortIcon.setRotation(180);
    }

    @Override
    public void onItemSelected(String selectedSort) {
        // Choosing the current sort again does nothing.
        if (selectedSort != null && selectedSort.equals(sortType)) {
            return;
        }

        sortType = selectedSort;
        // The new choice is saved and applied to the current items without reloading.
        PrefsHelper.putStringPref("TYPE_SORT_NAME", sortType);
        applySortAndRefresh();

    }

    @Override
    public void onSortPopupDismissed() {
        // Skipped until initViews has found both views.
        if (sortIcon != null && popupMask != null) {
            sortIcon.setRotation(0);
            popupMask.setVisibility(View.GONE);
        }
    }
}
