/*
 * Shows the downloaded songs and chorus items, and lets the user open an entry or use an edit mode
 * to select and delete entries. onCreate loads the list through a WeakAsyncTask, and the result
 * reaches dispatchMessage as a Message. dispatchMessage replaces songs, clears selection, sorts,
 * and then builds the DownSongAdapter or shows the empty view. Selection is stored on the items
 * themselves (TrackDetail.favorite, MediaItem enabled flag), and selectedCount mirrors it for the
 * delete button. While resumed, the activity listens to SongDownloadManager, and conditionally to
 * PayOrderManager, to refresh rows as downloads change.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.chorus.ChorusDetailsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.ui.adapter2.DataReadyListener;
import app.ui.adapter2.DownSongAdapter;
import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackDetail;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.download2.ChorusDownloader;
import app.download2.SongDownloadManager;
import app.download2.SongStateListener;
import app.listener.ResultCallback;
import app.model.MediaItem;
import app.pay.PayOrderManager;
import app.pay.SongPayListener;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 下载区界面
 */
public class DownloadSongActivity extends SwipeBackActivity implements SongStateListener, SongPayListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener, DataReadyListener,
        ResultCallback {

    /**
     * Message codes. dispatchMessage acts only on MSG_LOAD and MSG_DELETE; any other code, such as
     * the MSG_REFRESH posted by onSongSelected, reaches the default branch and changes nothing.
     */
    private final int MSG_LOAD = 1;
    private final int MSG_REFRESH = 2;
    private final int MSG_SYNC_STATE = 3;
    private final int MSG_DELETE = 4;

    /**
     * Holds both TrackDetail and MediaItem entries; other types are skipped by every branch that
     * reads the list. It is handed to DownSongAdapter in showSongList, and each change made here
     * is followed by refreshAdapter.
     */
    private ArrayList<Object> songs;
    private ListView songListView;
    private Button deleteButton;
    /**
     * Mirrors the selection flags for the delete button. updateSelectedCount recounts it,
     * select-all sets it to songs.size(), and clearSelection and removeSelectedSongs reset it to
     * 0.
     */
    private int selectedCount = 0;
    private boolean isEditMode = false; // 标记是否是编辑模式

    /**
     * Last state from onScrollStateChanged; onSongUpdate skips row refreshes unless it is idle.
     */
    private int mScrollingState = SCROLL_STATE_IDLE;

    private SongOrderComparator mSortComparator;
    /**
     * Read from the IS_LIVE_ROOM extra and passed to the adapter; when true, tapping a row outside
     * edit mode opens nothing.
     */
    private boolean isLiveRoom = false;

    // 加载和删除文件的Handler
    private Handler mHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Messages posted to mHandler go through the same dispatchMessage as task results.
            // Returning false also lets the Handler call its own handleMessage, which a plain
            // Handler leaves empty.
            dispatchMessage(msg);
            return false;
        }
    }).get());

    private DownSongAdapter mListAdapter = null;

    // Unfinished downloads first, then newest first
    private class SongOrderComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            // A TrackDetail whose fileSize is not 3 counts as unfinished. Two unfinished entries
            // compare equal; an unfinished one on either side sorts first. Example: left fileSize
            // 1 and right fileSize 3 returns -1. Otherwise the stamps (TrackDetail.lastPlayed or
            // MediaItem.getShareText()) are compared as strings in reverse, so "200" sorts before
            // "150"; digit strings of equal length order newest first.
            String leftTimeStamp = null;
            String rightTimeStamp = null;
            if (lhs instanceof TrackDetail) {
                if (((TrackDetail) lhs).fileSize != 3) {
                    if (rhs instanceof TrackDetail) {
                        if (((TrackDetail) rhs).fileSize != 3) {
                            return 0;
                        }
                    }
                    return -1;
                }
                leftTimeStamp = ((TrackDetail) lhs).lastPlayed;
            } else {
                if (lhs instanceof MediaItem) {
                    leftTimeStamp = ((MediaItem) lhs).getShareText();
                }
            }
            if (rhs instanceof TrackDetail) {
                rightTimeStamp = ((TrackDetail) rhs).lastPlayed;
                if (((TrackDetail) rhs).fileSize != 3) {
                    return 1;
                }
            } else {
                if (rhs instanceof MediaItem) {
                    rightTimeStamp = ((MediaItem) rhs).getShareText();
                }
            }

            // A missing stamp becomes "0", so that entry sorts after entries whose stamps begin
            // with 1 to 9.
            if (leftTimeStamp == null || leftTimeStamp.trim().trim().length() < 0) {
                leftTimeStamp = "0";
            }
            if (rightTimeStamp == null || rightTimeStamp.trim().trim().length() < 0) {
                rightTimeStamp = "0";
            }

            return rightTimeStamp.compareTo(leftTimeStamp);
        }
    }

    /**
     * Both extras are read back in onCreate; a null or blank title falls back to my_download_str
     * in setupTitle.
     */
    public static void start(Activity ctx, String title, boolean isLiveRoom) {
        Intent intent = new Intent(ctx, DownloadSongActivity.class);
        intent.putExtra("IS_LIVE_ROOM", isLiveRoom);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    /**
     * Loads the downloaded songs; runs in the background.
     */
    private Message loadSongs() {
        // This runs on the background thread and only fetches the list. songs is replaced, its
        // selection flags are cleared and it is sorted on the UI thread, in dispatchMessage.
        Message msgMsg = Message.obtain();
        msgMsg.what = MSG_LOAD;
        // dispatchMessage later casts this result to ArrayList<Object>.
        msgMsg.obj = SongDownloadManager.getInstance().getAllSongs();
        return msgMsg;
    }

    /**
     * Creates the comparator on first use and reuses it afterwards. Collections.sort is stable, so
     * entries that compare equal keep their order, such as two unfinished downloads. Runs after a
     * load and after onSongAdded, which moves a newly finished entry out of the unfinished group.
     */
    private void sortSongs() {
        if (songs != null && songs.size() > 0) {
            if (mSortComparator == null) {
                mSortComparator = new SongOrderComparator();
            }
            Collections.sort(songs, mSortComparator);
        }
    }

    /**
     * Resets the flags of both item types and the count. The delete button and the adapter are not
     * touched here; callers refresh them.
     */
    private void clearSelection() {
        selectedCount = 0;

        if (songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i) instanceof TrackDetail) {
                    ((TrackDetail) songs.get(i)).favorite = false;
                } else {
                    if (songs.get(i) instanceof MediaItem) {
                        ((MediaItem) songs.get(i)).setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread for MSG_DELETE, after deleteSelectedSongs has removed the same entries
     * from storage. Walking backwards keeps unvisited indices valid: with size 3 and indices 1 and
     * 2 selected, it removes 2, then 1, leaving index 0.
     */
    private void removeSelectedSongs() {
        if (songs != null && songs.size() > 0) {
            for (int i = songs.size() - 1; i >= 0; i--) {
                if (songs.get(i) instanceof TrackDetail) {
                    if (((TrackDetail) songs.get(i)).favorite) {
                        songs.remove(i);
                    }
                } else {
                    if (songs.get(i) instanceof MediaItem) {
                        if (((MediaItem) songs.get(i)).isEnabled()) {
                            songs.remove(i);
                        }
                    }
                }
            }
        }

        selectedCount = 0;
        updateDeleteButton(selectedCount);
        refreshAdapter();
    }

    /**
     * Runs in the task's background step and only reads songs and its flags. A selected finished
     * TrackDetail (fileSize 3) is deleted by title, a selected unfinished one has its download
     * cancelled, and a selected MediaItem is removed through ChorusDownloader. The list itself is
     * trimmed later, from the returned MSG_DELETE.
     */
    private Message deleteSelectedSongs() {
        if (songs != null && songs.size() > 0) {
            for (int i = songs.size() - 1; i >= 0; i--) {
                if (songs.get(i) instanceof TrackDetail) {
                    if (((TrackDetail) songs.get(i)).favorite) {
                        int nSrcType = ((TrackDetail) songs.get(i)).fileSize;
                        if (nSrcType == 3) {
                            SongDownloadManager.getInstance().deleteSongAll(((TrackDetail) songs.get(i)).title);
                        } else {
                            SongDownloadManager.getInstance().cancelDownload(((TrackDetail) songs.get(i)).title);
                        }
                    }
                } else {
                    if (songs.get(i) instanceof MediaItem) {
                        if (((MediaItem) songs.get(i)).isEnabled()) {
                            ChorusDownloader.getInstance().removeSong(((MediaItem) songs.get(i)).getTitle());
                        }
                    }
                }
            }
        }

        Message msgMsg = Message.obtain();
        msgMsg.what = MSG_DELETE;
        return msgMsg;
    }

    /**
     * Reached from both task completion callbacks and from mHandler. Results arriving after the
     * destroyed flag is set are dropped so no views are touched.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null) {
            return;
        }
        if (destroyed) {
            return;
        }

        switch (msg.what) {
        case MSG_LOAD:
            // A null result leaves songs null, and the else branch then shows the empty view.
            songs = (ArrayList<Object>) msg.obj;
            clearSelection();
            // sort songs
            sortSongs();
            if (songs != null && songs.size() > 0) {
                hideEmptyView();
                // showSongList adds a footer and creates a new adapter. Here it is reached only
                // through startLoad, which only onCreate calls.
                showSongList();
            } else {
                // Also reached from toggleEditMode when the list has been emptied.
                onDataReady();
            }
            break;
        case MSG_DELETE:
            removeSelectedSongs();
            break;
        default:
            break;
        }
    }

    private void hideEmptyView() {
        findViewById(R.id.no_song).setVisibility(View.GONE);
    }

    /**
     * The Edit control shows only while songs has entries; tapping it reaches onClick and then
     * toggleEditMode.
     */
    private void updateTopRightButton() {
        View topRightLayout = findViewById(R.id.topRightLayout);
        if (songs != null && songs.size() > 0) {
            topRightLayout.setVisibility(View.VISIBLE);
            TextView btn = (TextView) findViewById(R.id.topRightTV);
            btn.setVisibility(View.VISIBLE);
            btn.setText(R.string.edit_info);

            topRightLayout.setOnClickListener(this);
        } else {
            topRightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The back arrow leaves edit mode instead of finishing, matching the back key handling in
     * onKeyDown.
     */
    private void setupTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.titleTV);
        if (title != null && title.trim().length() > 0) {
            tv.setText(title);
        } else {
            tv.setText(R.string.my_download_str);
        }

        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    toggleEditMode();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Recounts from the flags rather than adjusting by one, so it stays right after any toggle.
     * Example: two favorite TrackDetails and one enabled MediaItem give 3.
     */
    private void updateSelectedCount() {
        selectedCount = 0;
        if (songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i) instanceof TrackDetail) {
                    if (((TrackDetail) songs.get(i)).favorite) {
                        selectedCount++;
                    }
                } else {
                    if (songs.get(i) instanceof MediaItem) {
                        if (((MediaItem) songs.get(i)).isEnabled()) {
                            selectedCount++;
                        }
                    }
                }
            }
        }
        updateDeleteButton(selectedCount);

    }

    private void updateDeleteButton(int count) {
        // deleteButton is assigned in initViews, so this needs initViews to have run.
        deleteButton.setText(String.format(AppUtils.getStringRes(R.string.download_del_num), count));
    }

    /**
     * The lambdas only call static helpers with the activity that WeakAsyncTask passes in, so they
     * do not capture this.
     */
    private void startLoad() {
        WeakAsyncTask.factory.<DownloadSongActivity, Message>create(this).setPreExecute(activity -> {
            showLoadingBefore(activity);
        }).setAsyncExec(activity -> {
            return loadInBackground(activity);
        }).setDoneCallback((activity, message) -> {
            onLoadDone(activity, message);
        }).start();
    }

    private static void showLoadingBefore(DownloadSongActivity activity) {
        activity.showProgressBarView();
    }

    private static Message loadInBackground(DownloadSongActivity activity) {
        return activity.loadSongs();
    }

    private static void onLoadDone(DownloadSongActivity activity, Message message) {
        // A task can finish after the user leaves; this check stops the callback from touching
        // views then. The progress bar is hidden before dispatch so the list or empty view takes
        // its place.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.hideProgressBar();
        activity.dispatchMessage(message);
    }

    /**
     * Started only from the confirm dialog in showDeleteConfirm, after a non-zero selection has
     * been checked in onClick.
     */
    private void startDelete() {
        WeakAsyncTask.factory.<DownloadSongActivity, Message>create(this).setPreExecute(activity -> {
            prepareDelete(activity);
        }).setAsyncExec(activity -> {
            return deleteInBackground(activity);
        }).setDoneCallback((activity, message) -> {
            onDeleteDone(activity, message);
        }).start();
    }

    private static void prepareDelete(DownloadSongActivity activity) {
        activity.showLoadingDialog(null);
    }

    private static Message deleteInBackground(DownloadSongActivity activity) {
        return activity.deleteSelectedSongs();
    }

    private static void onDeleteDone(DownloadSongActivity activity, Message message) {
        // Same guard as onLoadDone; the loading dialog is dismissed before the list is trimmed.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.dispatchMessage(message);
    }

    // shown while the songs are loaded for the first time
    private void showProgressBarView() {
        findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
    }

    /**
     * Entering edit mode shows 0 on the button. Leaving it clears every flag, so the next entry
     * again starts with nothing selected. The adapter gets the new mode before it is redrawn.
     */
    private void toggleEditMode() {
        isEditMode = !isEditMode;
        TextView editBtn = (TextView) findViewById(R.id.topRightTV);
        View selLayout = findViewById(R.id.selLayout);
        if (isEditMode) {
            editBtn.setText(R.string.complete_str);
            selLayout.setVisibility(View.VISIBLE);
            // reset selected count
            updateDeleteButton(0);
        } else {
            editBtn.setText(R.string.edit_info);
            selLayout.setVisibility(View.GONE);
            // clear all selection
            clearSelection();
            // After every entry has been deleted, leaving edit mode switches to the empty view.
            if (songs == null || songs.size() <= 0) {
                onDataReady();
            }
        }
        if (mListAdapter != null) {
            mListAdapter.setSelectMode(isEditMode);
            refreshAdapter();
        }
    }

    private void showDeleteConfirm(String message, String title) {
        IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {

            @Override
            public void onResult(int which) {
                // Only a result of 1 starts the background delete; any other value keeps the
                // selection unchanged.
                if (which == 1) {
                    startDelete();
                }
            }
        });
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        if (title != null && title.trim().length() > 0) {
            dialog.setTitle(title);
        } else {
            dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        }
        dialog.setMessage(message);
        dialog.show();
    }

    private void showAlert(String message, String title) {
        // A single button and no listener, so closing the dialog triggers nothing.
        IosAlertDialog dialog = new IosAlertDialog(this, null);
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        if (title != null && title.trim().length() > 0) {
            dialog.setTitle(title);
        } else {
            dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        }

        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * onCreate must call this before startLoad, since the load callbacks use deleteButton and
     * songListView. The list stays hidden until a load finishes.
     */
    private void initViews() {
        // 编辑模式选择模式
        View selLayout = findViewById(R.id.selLayout);
        selLayout.setVisibility(View.GONE);

        Button selAllBtn = (Button) findViewById(R.id.selAllBtn);
        deleteButton = (Button) findViewById(R.id.delSongBtn);
        selAllBtn.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // update delete button's text
        updateDeleteButton(0);

        songListView = (ListView) findViewById(R.id.songList);
        songListView.setVisibility(View.GONE);

    }

    private void showEmptyView(String noSongTips) {
        LinearLayout noSongLayout = (LinearLayout) findViewById(R.id.no_song);
        noSongLayout.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.tvNoSong);
        tv.setText(noSongTips);
    }

    private void showSongList() {
        // show top right's edit button
        updateTopRightButton();
        songListView.setVisibility(View.VISIBLE);
        // Passing false makes the footer row non-selectable.
        songListView.addFooterView(
                getLayoutInflater().inflate(R.layout.listview_footer_layout, null),
                null,
                false);
        songListView.setOnScrollListener(this);
        songListView.setOnItemClickListener(this);

        // The activity serves as the adapter's listener for both constructor callbacks and for
        // actions set just below.
        mListAdapter = new DownSongAdapter(this, songs, songListView, this, this, isLiveRoom);
        mListAdapter.setActionListener(this);
        songListView.setAdapter(mListAdapter);
    }

    private void refreshAdapter() {
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongUpdate(SongItem2 item, int state) {
        // skip item updates while the list is scrolling
        if (mScrollingState != 1 && mScrollingState != 2) {
            if (mListAdapter != null) {
                mListAdapter.refreshItem(item, state);
            }
        }
    }

    /**
     * When the status is -1, a user space opens only for a non-blank sourceId. Otherwise any
     * non-null sourceId opens the user space, and a null one opens SongListActivity for the item's
     * album.
     */
    @Override
    public void onResult(SongItem2 item) {
        if (item != null) {
            if (item.getStatus() == -1) {
                if (item.sourceId != null && item.sourceId.trim().length() > 0) {
                    UserSpaceInfoActivity.launch(this, item.sourceId);
                }
            } else {
                if (item.sourceId != null) {
                    UserSpaceInfoActivity.launch(this, item.sourceId);
                } else {
                    SongListActivity.launch(this, 1, item.getAlbum(), null, false);
                }
            }
        }
    }

    @Override
    public void onSongAdded(SongItem2 track) {
        // The matching entry is marked finished with a fresh stamp, then the list is re-sorted so
        // it leaves the unfinished group at the top.
        if (track != null) {
            markSongDownloaded(track.getSongId());
            // sort songs
            sortSongs();
            // 数据适配器
            refreshAdapter();
        }
    }

    @Override
    public void onSongRemoved(SongItem2 item) {
        // Only the adapter row is refreshed; songs is left as is.
        if (mListAdapter != null) {
            mListAdapter.refreshSong(item);
        }
    }

    @Override
    public void onSongSelected(String instanceID) {
        // Posts MSG_REFRESH, which dispatchMessage has no case for. onResume also calls this with
        // null.
        mHandler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * Matches the id against TrackDetail.title and stops at the first hit; MediaItem entries are
     * never matched. lastModified is set to the current time in seconds as a string. It is copied
     * to lastPlayed because the comparator sorts on lastPlayed.
     */
    private void markSongDownloaded(String instanceID) {
        if (instanceID == null || instanceID.trim().length() <= 0) {
            return;
        }
        if (songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i) instanceof TrackDetail) {
                    if (instanceID.equals(((TrackDetail) songs.get(i)).title)) {
                        // reset local fileSize
                        ((TrackDetail) songs.get(i)).fileSize = 3;
                        // reset download time
                        ((TrackDetail) songs.get(i)).lastModified = "" + (System.currentTimeMillis() / 1000);
                        ((TrackDetail) songs.get(i)).lastPlayed = ((TrackDetail) songs.get(i)).lastModified;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onSongProgress(String instanceID, int progress) {
        // Redraws the whole list on every progress report, without the scroll-state check that
        // onSongUpdate uses.
        refreshAdapter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selAllBtn) {
            if (songs != null && songs.size() > 0) {
                for (int i = 0; i < songs.size(); i++) {
                    if (songs.get(i) instanceof TrackDetail) {
                        ((TrackDetail) songs.get(i)).favorite = true;
                    } else {
                        if (songs.get(i) instanceof MediaItem) {
                            ((MediaItem) songs.get(i)).setEnabled(true);
                        }
                    }
                }
                // The count is set to the list size instead of being recounted from the flags.
                selectedCount = songs.size();
            }
            refreshAdapter();
            updateDeleteButton(selectedCount);
        } else if (v.getId() == R.id.delSongBtn) {
            // With nothing selected, the user gets an alert and nothing is deleted.
            if (selectedCount <= 0) {
                showAlert(AppUtils.getStringRes(R.string.download_please_sel_song),
                        AppUtils.getStringRes(R.string.dia_prompt_str));
            } else {
                showDeleteConfirm(AppUtils.getStringRes(R.string.download_del_sel_song),
                        AppUtils.getStringRes(R.string.dia_prompt_str));
            }
        } else if (v.getId() == R.id.topRightLayout) {
            toggleEditMode();
        }
    }

    @Override
    public void onDataReady() {
        // The top-right control follows songs, so it hides when the list is empty or null.
        updateTopRightButton();
        songListView.setVisibility(View.GONE);
        // empty view
        showEmptyView(AppUtils.getStringRes(R.string.download_no_data));

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollingState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Edit mode toggles the tapped entry's flag and recounts. position indexes songs directly.
        if (isEditMode) {
            if (songs.get(position) instanceof TrackDetail) {
                ((TrackDetail) songs.get(position)).favorite = !((TrackDetail) songs.get(position)).favorite;
            } else {
                if (songs.get(position) instanceof MediaItem) {
                    ((MediaItem) songs.get(position)).setEnabled(!((MediaItem) songs.get(position)).isEnabled());
                }
            }
            refreshAdapter();
            updateSelectedCount();
        } else {
            if (isLiveRoom) {
                return;
            }
            if (songs.get(position) instanceof TrackDetail) {
                TrackDetail item = (TrackDetail) songs.get(position);
                if (item == null) {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                    return;
                }
                // A TrackDetail with rating 1 or -1 opens nothing; any other rating opens
                // SongRankActivity.
                if (item.rating == 1 || item.rating == -1) {
                    return;
                } else {
                    SongRankActivity.launch(DownloadSongActivity.this, item.title, item.toTrackItem(), item.album);
                }
            } else {
                if (songs.get(position) instanceof MediaItem) {
                    MediaItem item = (MediaItem) songs.get(position);
                    if (item == null) {
                        ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                        return;
                    }
                    ChorusDetailsActivity.start(DownloadSongActivity.this, item.getTitle(), item.getLyricUrl(), item.getArtist());
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, back is consumed to leave edit mode instead of closing the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isEditMode) {
                toggleEditMode();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before initViews looks them up.
        setContentView(R.layout.download_song_and_record_layout);

        isLiveRoom = getIntent().getBooleanExtra("IS_LIVE_ROOM", false);
        // init views
        initViews();
        // setup title bar
        setupTitle(getIntent().getStringExtra("title"));

        // load songs in the background and refresh UI
        startLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The download listener is set on every resume because onPause clears it.
        onSongSelected(null);

        if (PayOrderManager.getInstance().isPayPending()) {
            PayOrderManager.getInstance().showVerifyDialog();
        }

        SongDownloadManager.getInstance().setListener(this);

        // The pay listener is registered only when AppUtils.chatHeaderLoaded is set.
        if (AppUtils.chatHeaderLoaded) {
            PayOrderManager.getInstance().setListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both listeners are registered again in onResume.
        SongDownloadManager.getInstance().setListener(null);
        PayOrderManager.getInstance().setListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter's selection is cleared, then the field is nulled so that any later
        // refreshAdapter call does nothing.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (mListAdapter != null) {
            mListAdapter.clearSelection();
            mListAdapter = null;
        }
    }

}
