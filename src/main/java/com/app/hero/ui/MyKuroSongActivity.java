/*
 * Shows three song lists in one activity: local songs, downloaded songs and recorded works, with
 * switchTab choosing the visible list and mode holding the current tab. Each list loads through a
 * WeakAsyncTask. Its background step fills a shared list field and returns a Message, and its done
 * step hands that Message to refreshUI, which rebuilds the matching adapter or shows an empty tip.
 * The download and works tabs share editState and selectedCount for multi-select deletion, which
 * also runs in the background before refreshUI prunes the in-memory list on the UI thread.
 * Download, record, payment and share managers call back through the listener interfaces
 * implemented here; onResume registers them and onDestroy clears them.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.album.song.ChooseAlbumActivity;
import com.app.hero.ui.chorus.ChorusDetailsActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomAutoCompleteTextView;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.DrawableClickListener;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.ui.adapter2.DataReadyListener;
import app.ui.adapter2.DownSongAdapter;
import app.ui.adapter2.RecordListAdapter;
import app.ui.adapter2.SearchableArrayAdapter;
import app.ui.adapter2.SongItemCallback;
import app.ui.adapter2.SongListAdapter4;

import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.PlaylistFolder;
import app.emoji.bean.ScanOptions;
import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackDetail;
import app.emoji.bean.TrackRecord;

import app.model.MediaItem;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;

import app.listener.ResultCallback;
import app.room.callback.RetryListener;
import app.report.PageSource;
import app.report.SongLogManager;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import app.download2.AccountDbManager;
import app.download2.AppActionListener;
import app.download2.ChorusDownloader;
import app.download2.CloudRecordDao;
import app.download2.DownloadEventListener;
import app.download2.LocalSongLoader;
import app.download2.RecordStore;
import app.download2.ShareController;
import app.download2.SongDownloadManager;
import app.download2.SongInfoDb;
import app.download2.SongStateListener;

import app.pay.PayOrderManager;
import app.pay.SongPayListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyKuroSongActivity extends SwipeBackActivity implements DrawableClickListener, AdapterView.OnItemClickListener, View.OnKeyListener, SongPayListener, View.OnClickListener, SongStateListener, AbsListView.OnScrollListener, DataReadyListener, SongItemCallback, AppActionListener, DownloadEventListener, RetryListener, ResultCallback, IndexSelectListener {
	/**
	 * Values of Message.what that refreshUI switches on: 0 and 1 come from the local query, 5 and
	 * 7 from the download and works loads, 6 and 10 follow a background delete, and 9 redraws the
	 * works list. A load cut short by a tab change returns -1000, which matches no case.
	 */
	private static final int msgHasData = 0;// 已经加载获取到数据
    private static final int msgNoData = 1;// 没有获取到数据
    private static final int msgDownloadLoaded = 5;// 已经加载获取到数据
    
    private static final int msgDownloadRemoved = 6;// 已删除所选的下载歌曲
    private static final int msgRecordLoaded = 7;// 录音加载完毕

    private static final int msgRefresh = 9;
	private final static int msgFinish = 10;
	/**
	 * Tab ids held in mode. The same numbers arrive as bangType, and several branches compare mode
	 * against the bare literals 1, 2 and 3, so these values and those literals must change
	 * together.
	 */
	private static final int modeAll = 1;// 本地歌曲
    private static final int modeDownload = 2;//  自已下载的歌
    private static final int modeWorks = 3;//  自已录音的作品列表
	/**
	 * Starts at modeDownload, so the switchTab(bangType) call in initViews returns at once when
	 * bangType is 2 and leaves the layout's own visibility in place; any other start tab goes
	 * through the full switch.
	 */
	private int mode = modeDownload;
	private boolean isLiveRoom = false;
	private boolean isMoreQuery = false;
	/**
	 * Set to false in onCreate and to true at the end of every onResume, so the reload check in
	 * onResume is skipped on the resume that follows onCreate's own load.
	 */
	private boolean isFirstIn = false;
	private int bangType = 1;
	private ArrayList<SongItem2 > mAllSongList = null;
	private TextView tips_tv = null;
	private SongListAdapter4  mAdapter2 = null;
	private View mFooterView = null;
	private LinearLayout ll_loading_layout = null;
	private String query = null;
	private View mHeaderView = null;
	private CustomAutoCompleteTextView mAutoEditText = null;
	private SearchableArrayAdapter<Object > mAutoCompleteAdapter = null;
	private View mDownHeaderView = null;
	private CustomAutoCompleteTextView mDownAutoEditText = null;
	private SearchableArrayAdapter<Object> mDownAutoCompleteAdapter = null;
    private CustomListView accompanyListView;// 伴唱列表组件
    private CustomListView downloadListView;// 下载列表组件
    private CustomListView worksListView;// 作品列表组件
    private ImageView accompany_iv;// 伴唱 图标
    private ImageView download_iv;// 下载 图标
    private ImageView works_iv;// 作品 图标
    private TextView titleTV;// 标题
    /**
     * Edit mode and the selection count are shared by the download and works tabs. The select-all,
     * item-click and recount paths rewrite selectedCount, and removeSelected*, clearSelectionFlags
     * and refreshRecordStates set it back to 0.
     */
    private boolean editState = false;// 是否为编辑状态
    private int selectedCount = 0;// 记录已经选中多少首歌或多少段作品
	private int scrollState;// 用于记录滚动状态  
    private Button selAllBtn;// 全选按钮
    private Button delSongBtn;// 删除歌曲按钮
    private DownSongAdapter mAdapter = null;
    /**
     * Mixes TrackDetail and MediaItem entries. Every select, sort and delete path tests instanceof
     * and uses TrackDetail.favorite or MediaItem's enabled flag as the "selected" mark.
     */
    private ArrayList<Object> mDownSongList = null;
    /**
     * Record picked by the last onRowClick. openPlayer and confirmDeleteRecord read this field
     * rather than the item handed to the later callback.
     */
    private CacheRecInfo mSelRecord = null;
    private ArrayList<CacheRecInfo> mAllRecordList = null;
    private RecordListAdapter mRecordAdapter = null;
    private ShareController mMagicRecordHelper = null;
    private TextView topRightTV = null;
    private View selLayout = null;
    private View topRightLayout = null;

    private IosListDialog actionSheet;// 歌曲编辑框
    /**
     * Record chosen by a long click. onIndexSelected sends it to RecordEditActivity, and
     * onActivityResult finds its row again by file key.
     */
    private CacheRecInfo editRecord;
    private int requestCodeEdit = 1;

	/**
	 * Every message posted here goes to refreshUI on the main looper. Returning false then lets
	 * the Handler run its own handleMessage.
	 */
	private Handler mHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
				refreshUI(msg);
			return false;
		}
	}).get());

	@Override
	public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
		// Only a tap on a search box's right-hand drawable submits. Mode 1 is the local tab; any
		// other tab is treated as the downloaded-songs search.
		switch (event) {
		case RIGHT:
			if(mode == 1) {
				submitLocalSearch();
			} else {
				submitOnlineSearch();
			}
			break;
		default:
			break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume. Later resumes reload local songs only when LocalSongLoader
        // reports a change, no search query is active and the local tab is showing.
        if (isFirstIn) {
            if (LocalSongLoader.getInstance().isLocalSongsChanged() && !isAutoQuery() && mode == modeAll) {
                loadAccompanyData();
            }
        }
        isFirstIn = true;

        onSongSelected(null);
        // The download and record managers get this activity as their listener on every resume;
        // onDestroy clears both.
        SongDownloadManager.getInstance().setListener(this);
        RecordStore.getInstance().setRecordListener(this);
        if (PayOrderManager.getInstance().isPayPending()) {
            PayOrderManager.getInstance().showVerifyDialog();
        }
        // PlayActivity.recordChanged is a static flag. prepareWorksView clears it when the reload
        // starts, so each change triggers one reload.
        if (PlayActivity.recordChanged && mode == 3) {
            loadWorksTab();// 加载作品列表
        }
        if (mMagicRecordHelper != null) {
            mMagicRecordHelper.onResumeShare();
        }
        if (AppUtils.chatHeaderLoaded) {
            PayOrderManager.getInstance().setListener(this);
        }
    }

	@Override
	public void onClick(View arg0) {
        int id = arg0.getId();
        switch (id){
            case R.id.iv_accompany:
                switchTab(modeAll);
                loadAccompanyData();//加载本地歌曲
                break;
            case R.id.iv_download:
                switchTab(modeDownload);
                // The downloaded list is queried again only when it is null or empty or no adapter
                // exists yet; otherwise the cached list is rebound to the existing adapter without
                // a query.
                if(mDownSongList == null || (mDownSongList != null && mDownSongList.size() <= 0) ){
                    loadDownloadSongs();//加载已下载歌曲
                }else if (mAdapter != null){
                    mAdapter.setItems(mDownSongList);
                    mAdapter.notifyDataSetChanged();
                }else{
                    loadDownloadSongs();//加载已下载歌曲
                }
                break;
            case R.id.iv_works:
                switchTab(modeWorks);
                // The works list reloads when it is missing or empty, or when
                // PlayActivity.recordChanged shows that a recording changed since the last load.
                if(mAllRecordList == null || PlayActivity.recordChanged || (mAllRecordList != null && mAllRecordList.size() <= 0) ){
                    loadWorksTab();// 加载作品列表
                }else if (mRecordAdapter != null) {
                    mRecordAdapter.setSongs(mAllRecordList);
                    mRecordAdapter.notifyDataSetChanged();
                }else{
                    loadWorksTab();// 加载作品列表
                }
                break;
            case R.id.selAllBtn: {
                // Select-all doubles as invert. When every row is already selected, all flags are
                // cleared; otherwise all are set. For example, with 5 songs and selectedCount 5
                // the result is 0 selected, while with 3 of 5 selected it is 5 selected.
                if (mode == 2) { // 已下载歌曲的全选操作
                    if (mDownSongList != null && mDownSongList.size() > 0) {
                        // 根据已选数量判断当前是全选操作，还是反选操作
                        boolean selAllFlag = true;
                        if (selectedCount == mDownSongList.size()) { // 说明已经全选过了，现在要做反选操作
                            selAllFlag = false;
                        }
                        for (int i = 0; i < mDownSongList.size(); i++) {
                            if(mDownSongList.get(i) instanceof TrackDetail){
                                ((TrackDetail)mDownSongList.get(i)).favorite = selAllFlag;
                            }else if(mDownSongList.get(i) instanceof MediaItem){
                                ((MediaItem)mDownSongList.get(i)).setEnabled(selAllFlag);
                            }
                        }
                        // 更新选中状态
                        if (selAllFlag) { // 说明是全选操作
                            selectedCount = mDownSongList.size();
                        } else { // 说明是反选操作
                            selectedCount = 0;
                        }
                    }
                    notifyAccompanyChanged();
                    updateSelectionButtons(selectedCount);// 更新编辑按钮
                } else if (mode == modeWorks){ // 作品的全选操作
                    if (mAllRecordList != null && mAllRecordList.size() > 0) {
                        // 根据已选数量判断当前是全选操作，还是反选操作
                        boolean selAllFlag = true;
                        if (selectedCount == mAllRecordList.size()) { // 说明已经全选过了，现在要做反选操作
                            selAllFlag = false;
                        }
                        for (int i = 0; i < mAllRecordList.size(); i++) {
                            mAllRecordList.get(i).setVerified(selAllFlag);
                        }
                        // 更新选中状态
                        if (selAllFlag) { // 说明是全选操作
                            selectedCount = mAllRecordList.size();
                        } else { // 说明是反选操作
                            selectedCount = 0;
                        }
                    }
                    notifyWorksChanged();
                    updateSelectionButtons(selectedCount);// 更新选中歌曲数量
                }
                break;
            }
            case R.id.delSongBtn:// 删除
            {
                if (mode == 2) { // 下载歌曲的删除操作
                    // With nothing selected, only a prompt is shown. Otherwise a confirm dialog
                    // runs deleteSelectedSongs on confirmation.
                    if (selectedCount <= 0) { // 说明没有选中
                        showAlert(AppUtils.getStringRes(R.string.download_please_sel_song), AppUtils.getStringRes(R.string.dia_prompt_str));
                        return;
                    }
                    confirmDeleteSongs(AppUtils.getStringRes(R.string.download_del_sel_song), AppUtils.getStringRes(R.string.dia_prompt_str));
                } else if (mode == 3){
                    if (selectedCount <= 0) { // 说明没有选中
                        showWarning(AppUtils.getStringRes(R.string.download_please_sel_record), AppUtils.getStringRes(R.string.dia_prompt_str));
                        return;
                    }
                    // hasUploadingRecord checks every record in the list, selected or not, so one
                    // busy record blocks the whole batch delete.
                    if (hasUploadingRecord()) {// 正在上传的不能删除
                        showWarning(AppUtils.getStringRes(R.string.uploading_after_del2), AppUtils.getStringRes(R.string.dia_prompt_str));
                        return;
                    }
                    confirmDeleteRecords(AppUtils.getStringRes(R.string.download_del_sel_record), AppUtils.getStringRes(R.string.dia_prompt_str));
                }
                break;
            }
            case R.id.topRightLayout://右上方
                works_iv.setOnClickListener(this);
                download_iv.setOnClickListener(this);
                accompany_iv.setOnClickListener(this);
                if (mode == modeDownload){//已下载歌曲
                    toggleDownloadEdit();
                }else if (mode == modeWorks){
                    toggleWorksEdit();
                }
                break;
            default:
                break;
        }

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the extras written by launch. A missing INTENT_BANG_TYPE defaults to 1, the local
		// tab.
		isLiveRoom = getIntent().getBooleanExtra("IS_LIVE_ROOM", false);
		isMoreQuery = getIntent().getBooleanExtra("is_morequery", false);
		query = getIntent().getStringExtra("search_key");
        bangType = getIntent().getIntExtra("INTENT_BANG_TYPE", 1);
		setContentView(R.layout.my_kuro_ksong_layout);
		initViews(getIntent().getStringExtra("title"));
        isFirstIn = false;
		// bangType picks the first load: 1 loads local songs, 2 loads downloads, and any other
		// value loads works.
		if(bangType == 1){
			loadAccompanyData();
		} else if (bangType == 2){
            loadDownloadSongs();
        }else {
            loadWorksTab();// 加载作品列表
        }
	}

	/**
	 * 切换列表页签，退出编辑状态并更新图标与标题
	 */
	private void switchTab(int tab) {
		// Re-selecting the current tab does nothing, so the list is not reset and edit mode is
		// kept.
		if (mode == tab) {
			return;
		}
		if (tips_tv != null && tips_tv.getVisibility() == View.VISIBLE) {
			tips_tv.setVisibility(View.GONE);
		}
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		// Leaves edit mode before the tab changes. mode still holds the old tab here, so the right
		// adapter gets its select mode turned off.
		if (editState) {
			editState = false;
			topRightTV.setText(R.string.edit_info);
			selLayout.setVisibility(View.GONE);
			if (mode == modeWorks) {
				if (mRecordAdapter != null) {
					mRecordAdapter.setManaging(editState);
					notifyWorksChanged();
				}
			} else if (mode == modeDownload) {
				if (mAdapter != null) {
					mAdapter.setSelectMode(editState);
					notifyAccompanyChanged();
				}
			}
		}
		if (tab == modeAll) {
			accompanyListView.setVisibility(View.VISIBLE);
			downloadListView.setVisibility(View.GONE);
			worksListView.setVisibility(View.GONE);
			accompany_iv.setBackgroundResource(R.drawable.accompany_select);
			download_iv.setBackgroundResource(R.drawable.download_unselect);
			works_iv.setBackgroundResource(R.drawable.works_unselect);
			((TextView) findViewById(R.id.topRightTV)).setVisibility(View.GONE);
			titleTV.setText(AppUtils.getStringRes(R.string.song_from_local));
		} else if (tab == modeDownload) {
			accompanyListView.setVisibility(View.GONE);
			downloadListView.setVisibility(View.VISIBLE);
			worksListView.setVisibility(View.GONE);
			accompany_iv.setBackgroundResource(R.drawable.accompany_unselect);
			download_iv.setBackgroundResource(R.drawable.download_select);
			works_iv.setBackgroundResource(R.drawable.works_unselect);
			titleTV.setText(AppUtils.getStringRes(R.string.my_download_str));
			updateEditButton();
		} else {
			accompanyListView.setVisibility(View.GONE);
			downloadListView.setVisibility(View.GONE);
			worksListView.setVisibility(View.VISIBLE);
			accompany_iv.setBackgroundResource(R.drawable.accompany_unselect);
			download_iv.setBackgroundResource(R.drawable.download_unselect);
			works_iv.setBackgroundResource(R.drawable.works_select);
			titleTV.setText(AppUtils.getStringRes(R.string.my_record_str));
			updateEditButton();
		}
		// mode is assigned last because the edit-exit code above relies on the old value.
		mode = tab;
	}

	/**
	 * 根据列表数据显示或隐藏右上角的编辑按钮
	 */
	private void updateEditButton() {
		// In search mode the edit button is always hidden. Otherwise it shows when either the
		// download list or the record list has rows, whichever tab is open, and hides only when
		// both are empty or null.
		if (isAutoQuery()) {
			topRightLayout.setVisibility(View.GONE);
		} else {
			if (mDownSongList == null || mDownSongList.size() <= 0) {
				if (mAllRecordList == null || mAllRecordList.size() <= 0) {
					topRightLayout.setVisibility(View.GONE);
					return;
				}
			}
			topRightLayout.setVisibility(View.VISIBLE);
			topRightTV.setVisibility(View.VISIBLE);
			topRightTV.setText(R.string.edit_info);
			topRightLayout.setOnClickListener(this);
		}
	}

    /**
     * 我的作品是否有正在录制或待上传的
     * @return
     */
    private boolean hasUploadingRecord() {
        // States 0 and 3 are the only ones that allow deletion. The first record in any other
        // state returns true.
        if (mAllRecordList != null && mAllRecordList.size() > 0) {
            for (int i = 0; i < mAllRecordList.size(); i ++) {
                if (mAllRecordList.get(i).getState() != 0 && mAllRecordList.get(i).getState() != 3) {// 如果有正在录制或者正在上传的录音作品
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on the UI thread after deleteSongsInBackground. It returns early if the activity is
     * finishing or its inherited destroyed flag is set, then closes the loading dialog and lets
     * refreshUI prune the list.
     */
    private static void onSongsDeleted(MyKuroSongActivity activity, Message msg) {

        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.refreshUI(msg);

    }

    /**
     * UI-thread end of a batch record delete. It follows the same guard as onSongsDeleted and then
     * passes msgFinish to refreshUI.
     */
    private static void onRecordsDeleted(MyKuroSongActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.refreshUI(msg);

    }

	/**
	 * 消息处理
	 * @param msg 
	 */
	private void refreshUI(Message msg) {
        // Serves both mHandler and the WeakAsyncTask done callbacks. Unknown codes, including the
        // -1000 from a discarded load, fall to default and change nothing.
        if (msg == null){
            return;
        }
		    switch (msg.what) {
            // An empty local result shows a tip. In search mode the tip says nothing matched;
            // otherwise updateLocalEmptyText chooses between "no songs" and a storage-permission
            // text.
            case msgNoData:
                refreshSongListView();
                tips_tv.setVisibility(View.VISIBLE);
                if(isAutoQuery()) {
                    tips_tv.setText(getResources().getString(R.string.no_search_with_content));
                } else {
                    updateLocalEmptyText();
                }
                break;
            case msgHasData:
                refreshSongListView();

                tips_tv.setVisibility(View.GONE);
                break;

            // An empty download result goes through onDataReady, which hides the list and shows
            // the no-download tip.
            case msgDownloadLoaded:
                if (mDownSongList != null && mDownSongList.size() > 0) {
                    hideTip();
                    refreshDownloadView();
                } else {
                    onDataReady();
                }
                break;
            case msgDownloadRemoved:
                removeSelectedDownloads();
                break;
            case msgRecordLoaded:
                if (mAllRecordList != null && mAllRecordList.size() > 0) {
                    hideTip();
                    refreshWorksView();// 刷新作品视图
                }else {
                    showEmptyWorks();
                }

                break;
            case msgFinish:
                removeSelectedWorks();
                break;
            case msgRefresh:
                if (mRecordAdapter != null) {
                    mRecordAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

	}

    // 批量删除
    private void removeSelectedWorks() {
        // Walks from the end so that each remove(i) shifts only rows already visited. Files were
        // deleted in the background before msgFinish was posted; here only the in-memory rows go.
        if (mAllRecordList != null && mAllRecordList.size() > 0) {
            for (int i = mAllRecordList.size() - 1; i >= 0; i--) {
                if (mAllRecordList.get(i).isVerified()) {//删除列表
                    mAllRecordList.remove(i);
                }
            }
        }
        selectedCount = 0;
        updateSelectionButtons(selectedCount);
        notifyWorksChanged();
    }

    private void removeSelectedDownloads() {
		if (mDownSongList != null && mDownSongList.size() > 0) {
			// Iterates backwards for the same index-shift reason. The magic record for each
			// removed row is deleted here on the UI thread, keyed by the TrackDetail title or the
			// MediaItem album.
			for (int i = mDownSongList.size()-1; i >= 0; i--) {
                if(mDownSongList.get(i) instanceof TrackDetail){
                    if(((TrackDetail)mDownSongList.get(i)).favorite){//删除列表
                        RecordStore.getInstance().deleteMusicMagic(((TrackDetail)mDownSongList.get(i)).title);
                        mDownSongList.remove(i);
                    }
                }else if(mDownSongList.get(i) instanceof MediaItem){
                    if(((MediaItem)mDownSongList.get(i)).isEnabled()){//删除列表
                        RecordStore.getInstance().deleteMusicMagic(((MediaItem)mDownSongList.get(i)).getAlbum());
                        mDownSongList.remove(i);
                    }
                }
			}
		}
		selectedCount = 0;
        updateSelectionButtons(selectedCount);
        notifyAccompanyChanged();


	}

	/**
	 * 批量删除已下载列表
	 */
    private Message deleteDownloadsInDatabase() {
        // Runs in the background and only asks the download managers to drop selected songs. The
        // list itself is left intact until msgDownloadRemoved reaches removeSelectedDownloads.
        Message msg = Message.obtain();
        if (mDownSongList != null && mDownSongList.size() > 0) {
            for (int i = mDownSongList.size() -1; i >= 0; i--) {
                if(mDownSongList.get(i) instanceof TrackDetail){
                    if(((TrackDetail)mDownSongList.get(i)).favorite){//删除列表
                        // TrackDetail rows with fileSize 3 are removed through deleteSongAll; any
                        // other value is treated as an unfinished task and cancelled by title.
                        if(((TrackDetail)mDownSongList.get(i)).fileSize == 3){
                            SongDownloadManager.getInstance().deleteSongAll(((TrackDetail)mDownSongList.get(i)).title);
                        }else{
                            SongDownloadManager.getInstance().cancelDownload(((TrackDetail)mDownSongList.get(i)).title);
                        }
                    }
                }else if(mDownSongList.get(i) instanceof MediaItem){
                    if(((MediaItem)mDownSongList.get(i)).isEnabled()){//删除列表
                        ChorusDownloader.getInstance().removeSong(((MediaItem)mDownSongList.get(i)).getTitle());
                    }
                }
            }
        }
        msg.what = msgDownloadRemoved;
        return msg;
    }

    /**
     * Orders the download list. A TrackDetail whose fileSize isn't 3 sorts ahead of everything it
     * is compared with, and two such rows compare equal. Rows with fileSize 3 and MediaItems sort
     * by their string keys, lastModified or getShareText, in descending order.
     */
    private class SongSortComparator implements Comparator<Object> {

		@Override
        public int compare(Object a, Object b) {
            String as = null, bs = null;
            if(a instanceof TrackDetail){
                if(((TrackDetail)a).fileSize != 3){
                    if(b instanceof TrackDetail){
                        if(((TrackDetail)b).fileSize != 3){
                            return 0;
                        }
                    }
                    return -1;
                }else{
                    as = ((TrackDetail)a).lastModified;
                }
            }else if(a instanceof MediaItem){
                as = ((MediaItem)a).getShareText();
            }
            if(b instanceof TrackDetail){
                bs = ((TrackDetail)b).lastModified;
                if(((TrackDetail)b).fileSize != 3){
                    return 1;
                }
            }else if(b instanceof MediaItem){
                bs = ((MediaItem)b).getShareText();
            }
            // A null key becomes "0", so a row without a timestamp sorts after any key that
            // compares greater than "0".
            if (as == null || as.trim().trim().length() < 0) {
                as = "0";
            }
            if (bs == null || bs.trim().trim().length() < 0) {
                bs = "0";
            }
            // Reversed comparison puts larger keys first. For example, as = "1700000500" and bs =
            // "1700000100" gives a negative result, so the newer a comes first. Keys are compared
            // as strings, so this matches numeric order only for equal-length numbers.
            return bs.compareTo(as);
        }
    }

    private SongSortComparator mSortComparator = null;// 下载列表歌曲排序

    /**
     * 按歌曲加入时间排序
     */
    private void sortDownloadItems() {
        // Sorts mDownSongList in place with one comparator instance that is created on first use
        // and reused.
        if (mDownSongList != null && mDownSongList.size() > 0) {
            if (mSortComparator == null) {
                mSortComparator = new SongSortComparator();
            }
            Collections.sort(mDownSongList, mSortComparator);
        }
    }

	/**
	 * 打开歌曲列表界面
	 * @param context
	 */
	public static void launch(Activity context, String key,String searcheT,boolean isLiveRoom,boolean is_morequery,int bangType) {
		Intent it = new Intent(context, MyKuroSongActivity.class);
		it.putExtra("search_key", key);
        it.putExtra("title", searcheT);
        it.putExtra("IS_LIVE_ROOM", isLiveRoom);
        it.putExtra("is_morequery", is_morequery);
        it.putExtra("INTENT_BANG_TYPE", bangType);
		context.startActivity(it);
	}

	// 显示加载对话框
	private static void hideDownloadLoadingOnStart(MyKuroSongActivity activity) {
		activity.showLoadingDialog(null);
	}

	// 运行于异步线程中
	// 执行删除作品记录操作
	private static Message deleteWorksInBackground(MyKuroSongActivity activity) {
		return activity.deleteWorksInDatabase();
	}

	// 显示加载对话框
	private static void hideSongLoadingOnStart(MyKuroSongActivity activity) {
		activity.showLoadingDialog(null);
	}

	// 运行于异步线程中
	// 执行删除歌曲记录操作
	private static Message deleteSongsInBackground(MyKuroSongActivity activity) {
		return activity.deleteDownloadsInDatabase();
	}
    
    private static Message fetchWorksInBackground(MyKuroSongActivity activity) {
        return activity.fetchWorks();

    }
    
    /**
     * 加载作品列表前隐藏列表并显示加载提示
     * @param activity
     */
    private static void prepareWorksView(MyKuroSongActivity activity) {
        // Clearing recordChanged here, before the query, means a change flagged during the load
        // triggers another reload on the next resume.
        PlayActivity.recordChanged = false;
        activity.worksListView.setVisibility(View.GONE);
        activity.showLoading();
    }
    
    /**
     * 在异步线程中执行查询操作
     */
    private Message fetchWorks() {
        // Runs in the background. The tab is captured before the slow load; if the user switches
        // tab meanwhile, the message keeps what = -1000 and refreshUI ignores it.
        Message msg = Message.obtain();
        msg.what = -1000;

    	final int originalMode = mode;

    	// The field is replaced before the tab check, so even a discarded load leaves the fresh
    	// list in mAllRecordList.
    	mAllRecordList = RecordStore.getInstance().loadRecords();
    	if (originalMode != mode)
    	    return msg;

        refreshRecordStates();

        msg.what = msgRecordLoaded;
        return msg;
    }
    
    /**
     * 更新作品的选中、图标、上传及队列状态
     */
    private void refreshRecordStates() {
        // Called from the background fetch and again when works edit mode ends. Each record is
        // unselected, so selectedCount restarts at 0.
        selectedCount = 0;
        if (mAllRecordList != null && mAllRecordList.size() > 0) {
            final ArrayList<String> shareComposeIds = CloudRecordDao.getInstance().listCloudedRecords(AccountDbManager.getInstance().getCurrentUserId());
            final ArrayList<String> shareQueueIds = RecordStore.getInstance().queryMagicEditInfoList();
            for (int i = 0; i < mAllRecordList.size(); i++) {
                mAllRecordList.get(i).setVerified(false);//设置未被选中
                // Picks where the row's icon comes from. A record whose file key equals its URL
                // uses the icon stored under that key, duration 0 or -1 uses the song id, and
                // duration 2 uses the chorus header URL looked up by getQuality().
                if (mAllRecordList.get(i).getFileKey().equals(mAllRecordList.get(i).getUrl())) {
                    mAllRecordList.get(i).setLyricsKey(SongDownloadManager.getInstance().getSongIconInfo(mAllRecordList.get(i).getFileKey()));
                } else if (mAllRecordList.get(i).getDuration() == 0||mAllRecordList.get(i).getDuration() == -1) {
                    mAllRecordList.get(i).setLyricsKey(SongDownloadManager.getInstance().getSongIconInfo(mAllRecordList.get(i).getSongId()));
                } else if (mAllRecordList.get(i).getDuration() == 2) {
                    mAllRecordList.get(i).setLyricsKey(ChorusDownloader.getInstance().getHeaderUrl(mAllRecordList.get(i).getQuality()));
                }
                // For states 4 and 5 only, a queue entry with a total of 4 sets fileType to 4.
                if (mAllRecordList.get(i).getState() == 4 || mAllRecordList.get(i).getState() == 5) {
                    PlaylistFolder item =  RecordStore.getInstance().queryQueueItem(mAllRecordList.get(i).getFileKey());
                    if (item != null && item.getTotal() == 4) {
                        mAllRecordList.get(i).setFileType(4);
                    }
                }

                // Marks year 1 when the record's URL is in the current user's clouded list;
                // deleteRecordFiles later uses that mark to remove the cloud entry too. Each
                // record scans both id lists, so the cost grows with records × ids.
                if(shareComposeIds != null && shareComposeIds.size() > 0) {
                    for (int j = 0; j < shareComposeIds.size(); j++) {
                        if (shareComposeIds.get(j).equals(mAllRecordList.get(i).getUrl())) {
                            mAllRecordList.get(i).setYear(1);// 作品已上传分享
                            break;
                        }
                    }
                }

                // 是否在队列中
                if(shareQueueIds != null && shareQueueIds.size() > 0) {
                    for (int j = 0; j < shareQueueIds.size(); j++) {
                        if (shareQueueIds.get(j).equals(mAllRecordList.get(i).getFileKey())) {//设置是否在队列中
                            mAllRecordList.get(i).setDeleted(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新作品视图显示
     */
    private void refreshWorksView() {
        // A new adapter is built on every load, so state held in the old adapter is dropped.
        updateEditButton();
        worksListView.setVisibility(View.VISIBLE);
        mRecordAdapter = new RecordListAdapter(this, mAllRecordList, worksListView, this);
        worksListView.setAdapter(mRecordAdapter);
    }

    /**
     * 是否带有搜索关键字
     * @return
     */
    private boolean isAutoQuery() {
    	// A query of only spaces counts as no query.
    	return query != null && query.trim().length() >0;
    }


    private static Message fetchDownloadInBackground(MyKuroSongActivity activity) {
        return activity.fetchDownloadItems();
    }

    /**
     * 在异步线程中执行查询操作
     * 查询已下载歌曲
     * @return
     */
    private Message fetchDownloadItems() {
		// Runs in the background. searchSongs receives the launch query, which is null outside
		// search mode, and a tab switch during the search discards the result the same way
		// fetchWorks does.
		Message msg = Message.obtain();
		msg.what = -1000;
		
    	final int originalMode = mode;
		
		mDownSongList = SongDownloadManager.getInstance().searchSongs(query);
		
		if (originalMode != mode)
		    return msg;
        // Flags are cleared before sorting, so a freshly loaded list always starts with no rows
        // selected.
        clearSelectionFlags();
        sortDownloadItems();

        msg.what = msgDownloadLoaded;
        return msg;
    }
    
	/**
	 * UI-thread end of the download load. It returns early if the activity is finishing or
	 * destroyed; otherwise it hides the loading bar and hands the message to refreshUI.
	 */
	private static void onDownloadLoaded(MyKuroSongActivity activity,
			Message msg) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
        activity.hideLoading();
		activity.refreshUI(msg); 

	}

	private static void showLoadingIndicator(MyKuroSongActivity activity) {
		activity.showLoading();
	}

    /**
     * 加载已下载的歌曲列表
     */
    private void loadDownloadSongs() {
        // Pre-execute shows the loading bar, the background step runs fetchDownloadItems, and the
        // done step renders the result. WeakAsyncTask receives the activity itself, and each
        // static step gets it as a parameter.
        SongLogManager.INSTANCE.setMode(PageSource.SINGSONG);
        // 运行于异步线程中
        // 查询下载的歌曲
        WeakAsyncTask.factory.<MyKuroSongActivity, Message>create(MyKuroSongActivity.this)
                .setPreExecute(MyKuroSongActivity::showLoadingIndicator)
                .setAsyncExec(MyKuroSongActivity::fetchDownloadInBackground)
                .setDoneCallback(MyKuroSongActivity::onDownloadLoaded)
                .start();
    }


    // 运行于UI线程中
    // 隐去作品列表的加载显示
	private static void onWorksLoaded(MyKuroSongActivity activity, Message msg) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
        activity.hideLoading();
		activity.refreshUI(msg);
	}

	/**
	 * 加载作品列表
	 */
	private void loadWorksTab() {
        // Same three-step chain as the download load. prepareWorksView hides the list while
        // fetchWorks runs.
        SongLogManager.INSTANCE.setMode(PageSource.MYWORKS);//设置是自录音模式
		WeakAsyncTask.factory.<MyKuroSongActivity, Message>create(MyKuroSongActivity.this)
				.setPreExecute(MyKuroSongActivity::prepareWorksView)
				.setAsyncExec(MyKuroSongActivity::fetchWorksInBackground)
				.setDoneCallback(MyKuroSongActivity::onWorksLoaded)
				.start();
	}

    /**
     * 执行删除多段作品中所选作品操作
     */
    private void deleteSelectedRecords() {
		// Batch record delete: show a loading dialog, delete the selected records' storage in the
		// background, then prune the list through msgFinish.
		WeakAsyncTask.factory.<MyKuroSongActivity, Message>create(MyKuroSongActivity.this)
				.setPreExecute(MyKuroSongActivity::hideDownloadLoadingOnStart)
				.setAsyncExec(MyKuroSongActivity::deleteWorksInBackground)
				.setDoneCallback(MyKuroSongActivity::onRecordsDeleted)
				.start();
    }


    /**
     * 执行删除多首歌曲中所选歌曲操作
     */
    private void deleteSelectedSongs() {
		// Batch song delete with the same shape, ending in msgDownloadRemoved.
		WeakAsyncTask.factory.<MyKuroSongActivity, Message>create(MyKuroSongActivity.this)
				.setPreExecute(MyKuroSongActivity::hideSongLoadingOnStart)
				.setAsyncExec(MyKuroSongActivity::deleteSongsInBackground)
				.setDoneCallback(MyKuroSongActivity::onSongsDeleted)
				.start();
    }

    /**
     * 提示对话框
     * @param content
     * @param title
     */
    private void showAlert(String content, String title) {
        final IosAlertDialog dialogAlert = new IosAlertDialog(MyKuroSongActivity.this, null);
        dialogAlert.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        if (title != null && title.trim().length() > 0) {
            dialogAlert.setTitle(title);
        } else {
            dialogAlert.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        }
        dialogAlert.setMessage(content);
        dialogAlert.show();
    }

    /**
     * 提示对话框
     * @param content
     * @param title
     */
    private void showWarning(String content, String title) {
        final DialogResultListener dialogWarnListener = null;
        final IosAlertDialog dialogWarnDialog = new IosAlertDialog(
                MyKuroSongActivity.this, dialogWarnListener);
        dialogWarnDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        if (title != null && title.trim().length() > 0) {
            dialogWarnDialog.setTitle(title);
        } else {
            dialogWarnDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        }
        dialogWarnDialog.setMessage(content);
        dialogWarnDialog.show();
    }

    /**
     * 删除所有选中作品的记录与文件（运行于异步线程中）
     */
    private Message deleteWorksInDatabase() {
        // Deletes storage only for rows marked verified. The list is not touched here, because
        // removeSelectedWorks prunes it on the UI thread once msgFinish arrives.
        if (mAllRecordList != null && mAllRecordList.size() > 0) {
            for (int i = mAllRecordList.size() -1; i >= 0; i--) {
                if (mAllRecordList.get(i).isVerified()) {//删除列表
                    deleteRecordFiles(mAllRecordList.get(i));
                }
            }
        }
        Message msg = Message.obtain();
        msg.what = msgFinish;
        return msg;
    }

    /**
     * 删除作品关联的文件数据
     *
     * @param record
     */
    private void deleteRecordFiles(CacheRecInfo record) {
        // Four RecordStore deletes all keyed by the file key. The cloud entry is removed only when
        // refreshRecordStates marked the record as shared (year 1).
        RecordStore.getInstance().deleteRecord(record.getFileKey());
        RecordStore.getInstance().deleteRecordMagic(record.getFileKey());
        RecordStore.getInstance().deleteShareEditInfo(record.getFileKey());
        RecordStore.getInstance().deleteMagicEditInfo(record.getFileKey());

        if (record.getYear() == 1) {// 删除已上传记录
            CloudRecordDao.getInstance().removeCloudedRecord(AccountDbManager.getInstance().getCurrentUserId(), record.getUrl());
        }
        SongDownloadManager.getInstance().deleteIconInfo(record.getFileKey());
    }

    /**
     * 更新所有录音作品
     */
    private void notifyWorksChanged() {
        if (mRecordAdapter != null) {
            mRecordAdapter.notifyDataSetChanged();
        }
    }

    // 更新下载歌曲已选首数

    private void updateSelectedCountDownload() {
        // Recounts selected download rows from their flags instead of adjusting by one, so the
        // count stays right after any mix of toggles.
        selectedCount = 0;
        if (mDownSongList != null && mDownSongList.size() > 0) {
            for (int i = 0; i < mDownSongList.size(); i ++) {
                if(mDownSongList.get(i) instanceof TrackDetail){
                    if (((TrackDetail)mDownSongList.get(i)).favorite) {
                        selectedCount ++;
                    }
                }else if(mDownSongList.get(i) instanceof MediaItem){
                    if (((MediaItem)mDownSongList.get(i)).isEnabled()) {
                        selectedCount ++;
                    }
                }

            }
        }

        updateSelectionButtons(selectedCount);// 更新选中个数
    }
    // 更新录音作品已选首数
    private void updateSelectedCountWorks() {
        selectedCount = 0;
        if (mAllRecordList !=null && mAllRecordList.size() > 0) {
            for (int i = 0; i < mAllRecordList.size(); i ++) {
                if (mAllRecordList.get(i).isVerified()) {
                    selectedCount ++;
                }
            }
        }
        updateSelectionButtons(selectedCount);// 更新选中个数
    }

    /**
     * 显示确认是否删除录音作品对话框
     * @param message
     * @param title
     */
    private void confirmDeleteRecords(String message, String title) {
        final DialogResultListener dialogDelListener = new DialogResultListener() {

            @Override
            public void onResult(int which) {
                // Only result 1 starts the delete; any other result leaves the selection and the
                // list as they are.
                if (which == 1) {
                    deleteSelectedRecords();
                }
            }

        };
        final IosAlertDialog dialogAlert = new IosAlertDialog(MyKuroSongActivity.this, dialogDelListener);
        dialogAlert.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        if (title != null && title.trim().length() > 0) {
            dialogAlert.setTitle(title);
        } else {
            dialogAlert.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        }
        dialogAlert.setMessage(message);
        dialogAlert.show();
    }

    /**
     * 显示确认是否删除本录音作品对话框
     * @param message
     * @param title
     */
    private void confirmDeleteRecord(String message, String title) {
        final DialogResultListener dialogDelListener = new DialogResultListener() {

            @Override
            public void onResult(int which) {
                if (which == 1) {
                    // Acts on mSelRecord, not on the record passed to the callback that opened
                    // this dialog. When the last row is removed, the empty-works tip replaces the
                    // list.
                    deleteRecordFiles(mSelRecord);
                    mAllRecordList.remove(mSelRecord);
                    if (mAllRecordList !=null && mAllRecordList.size() >0) {
                        notifyWorksChanged();// 刷新作品列表
                    } else {
                        showEmptyWorks();// 作品列表无歌曲提示
                    }
                }
            }

        };
        final IosAlertDialog dialogAlert = new IosAlertDialog(MyKuroSongActivity.this, dialogDelListener);
        dialogAlert.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        if (title != null && title.trim().length() > 0) {
            dialogAlert.setTitle(title);
        } else {
            dialogAlert.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        }
        dialogAlert.setMessage(message);
        dialogAlert.show();

    }

    /**
     * 显示确认是否删除歌曲对话框
     * @param message
     * @param title
     */
    private void confirmDeleteSongs(String message, String title) {
        final DialogResultListener dialogDelListener = new DialogResultListener() {

            @Override
            public void onResult(int which) {
                if (which == 1) {
                    deleteSelectedSongs();
                }
            }

        };
        final IosAlertDialog dialogAlert = new IosAlertDialog(MyKuroSongActivity.this, dialogDelListener);
        dialogAlert.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        if (title != null && title.trim().length() > 0) {
            dialogAlert.setTitle(title);
        } else {
            dialogAlert.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        }
        dialogAlert.setMessage(message);
        dialogAlert.show();
    }

    /**
	 * 在异步线程中执行查询操作
	 * 查询本地歌库
	 * @return
	 */
    private Message fetchLocalSongs() {
    	Message msg = Message.obtain();
    	msg.what = -1000;
    	
    	final int originalMode = mode;
    	
		// Empties the previous list object before the new one replaces it; this runs on the
		// background thread.
		if (mAllSongList != null)
			mAllSongList.clear();
    	mAllSongList = LocalSongLoader.getInstance().loadHostSongs(query);
    	
    	// Same tab-change guard as the other fetches. Otherwise an empty or null result maps to
    	// msgNoData and a non-empty one to msgHasData.
    	if (originalMode != mode)
    	    return msg;
    	
		if (mAllSongList == null || mAllSongList.size() <= 0) {
			msg.what = msgNoData;
		} else {
			msg.what = msgHasData;
		}
		return msg;
	}

	/**
	 * 提交本地歌曲搜索事件
	 */
	private void submitLocalSearch() {
		// A search does not filter in place: it opens a new instance of this activity in search
		// mode on the local tab. A blank box only shows a toast.
		if (mAutoEditText != null) {
			if(mAutoEditText.getText()!= null) {
				String findWord = mAutoEditText.getText().toString();
				if(findWord != null && findWord.trim().length() > 0) {
					launch(MyKuroSongActivity.this, findWord,null,isLiveRoom,false,modeAll);
				} else {
					ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
				}
			}

		}
	}

    /**
     * 提交前的检查
     */
    private void checkStorageAndDownload(int id) {
        // Without usable storage only a toast appears; otherwise openPlayer runs with the given
        // id.
        final boolean isSdExist = SongFileUtils.isStorageAvailable();
        if (!isSdExist) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
            return;
        }
        openPlayer(id);


    }

	/**
	 * 提交已下载歌曲搜索事件
	 */
	private void submitOnlineSearch() {
		// mDownAutoEditText exists only after setupDownloadSearchHeader has run, so this path
		// needs the download header to have been built first.
		String findWord = mDownAutoEditText.getText().toString();
		if(findWord != null && findWord.trim().length() > 0) {
			launch(MyKuroSongActivity.this, findWord,null,isLiveRoom,false,modeDownload);
		} else {
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
		}
		
	}

	private void markSongEdited(String songName) {
		
		// Marks the first TrackDetail whose title equals songName as fileSize 3 with the current
		// Unix time in seconds, for example "1700000000". The sort that follows then places it
		// first among the timestamp-ordered rows.
		if (songName == null || songName.trim().length() <= 0 ||
			mDownSongList == null || mDownSongList.size() <= 0)
		    return;
		for (int i = 0; i < mDownSongList.size(); i ++) {
		    if(mDownSongList.get(i) instanceof TrackDetail) {
                if (songName.equals(((TrackDetail) mDownSongList.get(i)).title)) {
                    ((TrackDetail) mDownSongList.get(i)).fileSize = 3;
                    ((TrackDetail) mDownSongList.get(i)).lastModified = "" + System.currentTimeMillis() / 1000;
                    return;
                }
            }
		}

	}

	/**
	 * 刷新已下载歌曲列表
	 */
	private void refreshDownloadView() {
		updateEditButton();
		// The search header appears only outside search mode and only when there are downloads.
		// The header-count check stops a second copy from being added on reload.
		if(!isAutoQuery()&&mDownSongList != null && mDownSongList.size() > 0) {
			setupDownloadSearchHeader();
			if (downloadListView.getHeaderViewsCount() == 0) {
				downloadListView.addHeaderView(mDownHeaderView);
			}
		} else {
			downloadListView.removeHeaderView(mDownHeaderView);
		}
        downloadListView.setVisibility(View.VISIBLE);
        // A fresh adapter each refresh; the activity is passed in as its item, action and song
        // callbacks.
        mAdapter = new DownSongAdapter(this, mDownSongList, downloadListView, this,this,isLiveRoom);
        mAdapter.setActionListener(this);
		downloadListView.setAdapter(mAdapter);

}

	/**
	 * 刷新本地歌曲列表
	 */
	private void refreshSongListView() {
		
		// Same header rule as the download list. Unlike there, the local adapter is created once
		// and reused through setItems.
		if(mAllSongList != null && mAllSongList.size() > 0 && !isAutoQuery()) {
			setupLocalSearchHeader();
			if (accompanyListView.getHeaderViewsCount() == 0) {
				accompanyListView.addHeaderView(mHeaderView);
			}
		} else
		{
			accompanyListView.removeHeaderView(mHeaderView);
		}
			
		if (mAdapter2 == null) {
			
			mAdapter2 = new SongListAdapter4(this, mAllSongList, accompanyListView, this, null, isLiveRoom,false,null);
		}
		mAdapter2.setItems(mAllSongList);
		accompanyListView.setAdapter(mAdapter2);
		accompanyListView.setVisibility(View.VISIBLE);
	}

    // 已下载歌曲列表的编辑/完成切换
    private void toggleDownloadEdit() {
        // Entering edit shows the selection bar with a count of 0. Leaving it clears every flag,
        // and when the list is empty it shows the no-download tip.
        editState = !editState;
        if (editState) {// 进入编辑状态
            topRightTV.setText(R.string.complete_str);
            selLayout.setVisibility(View.VISIBLE);
            updateSelectionButtons(0);
        } else {
            topRightTV.setText(R.string.edit_info);
            selLayout.setVisibility(View.GONE);
            clearSelectionFlags();
            if (mDownSongList == null || mDownSongList.size() <= 0){
            	onDataReady();
            }
        }
        if (mAdapter != null){
            mAdapter.setSelectMode(editState);
            notifyAccompanyChanged();
        }

    }

    // 用于对 录音作品列表编辑/完成 操作。
    private void toggleWorksEdit() {
        // Leaving edit runs refreshRecordStates, which clears every selection and refreshes each
        // row's icon, share and queue marks before redraw.
        editState = !editState;

        if (editState) {
            topRightTV.setText(R.string.complete_str);
            selLayout.setVisibility(View.VISIBLE);
            updateSelectionButtons(0);
            if (mRecordAdapter != null && mAllRecordList != null) {
                mRecordAdapter.setSongs(mAllRecordList);
            }
        } else {
            topRightTV.setText(R.string.edit_info);
            selLayout.setVisibility(View.GONE);
            refreshRecordStates();
            if (mAllRecordList == null || mAllRecordList.size() <= 0) {
                showEmptyWorks();
            }
        }
        if (mRecordAdapter != null) {
            mRecordAdapter.setManaging(editState);
            notifyWorksChanged();
        }
    }

    //重置选择
    private void clearSelectionFlags() {
        // Resets the count and all download flags but does not redraw or update the buttons;
        // callers do that.
        selectedCount = 0;
        if (mDownSongList != null && mDownSongList.size() > 0) {
            for (int i = 0; i < mDownSongList.size(); i++) {
                if (mDownSongList.get(i) instanceof TrackDetail) {
                    ((TrackDetail) mDownSongList.get(i)).favorite = false;
                } else if (mDownSongList.get(i) instanceof MediaItem) {
                    ((MediaItem) mDownSongList.get(i)).setEnabled(false);
                }

            }
        }
    }

    private void updateSelectionButtons(int count) {
        // The select-all label flips to invert when every row is selected. For example, 4 of 4
        // shows invert, and 0 of 4 shows select-all with "0" in the delete label.
        if(mode == modeDownload){
            if(mDownSongList != null && count == mDownSongList.size()){
                selAllBtn.setText(AppUtils.getStringRes(R.string.download_sel_invert));
            } else  {
                selAllBtn.setText(AppUtils.getStringRes(R.string.download_sel_all));
            }
        }else  if(mode == modeWorks){
            if(mAllRecordList != null && count == mAllRecordList.size()){
                selAllBtn.setText(AppUtils.getStringRes(R.string.download_sel_invert));
            } else  {
                selAllBtn.setText(AppUtils.getStringRes(R.string.download_sel_all));
            }
        }
        delSongBtn.setText(String.format(AppUtils.getStringRes(R.string.download_del_num), count));
    }

	/**
	 * 显示列表提示文字
	 *
	 * @param msg
	 */
	private void showTip(String msg) {
		tips_tv.setVisibility(View.VISIBLE);
		tips_tv.setText(msg);
	}

	private void hideTip() {
		tips_tv.setVisibility(View.GONE);
	}

	private void showLoading() {
		ll_loading_layout.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		ll_loading_layout.setVisibility(View.GONE);
	}

	// 运行于UI线程中
	// 准备查询，显示加载提示
	private static void prepareAccompanyView(MyKuroSongActivity activity) {
		// Pre-execute step of the local load: hides the tip and shows the loading bar before the
		// background query.
		activity.tips_tv.setVisibility(View.GONE);
		activity.ll_loading_layout.setVisibility(View.VISIBLE);

	}

    // 隐去数据加载提示
    private static void onAccompanyLoaded(MyKuroSongActivity activity, Message msg) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}

		activity.ll_loading_layout.setVisibility(View.GONE);
        activity.refreshUI(msg);
    }

	/**
	 * 加载本地歌曲数据源
	 */
	private void loadAccompanyData() {
        // Local-song load chain. The done step hides the loading bar and hands msgHasData or
        // msgNoData to refreshUI.
        SongLogManager.INSTANCE.setMode(PageSource.SINGSONG);
		WeakAsyncTask.factory.<MyKuroSongActivity, Message>create(MyKuroSongActivity.this)
				.setPreExecute(MyKuroSongActivity::prepareAccompanyView)
				.setAsyncExec(MyKuroSongActivity::fetchAccompanyInBackground).setDoneCallback(MyKuroSongActivity::onAccompanyLoaded)
				.start();
	}

	// 运行于异步线程中, 获取本地歌曲
	private static Message fetchAccompanyInBackground(MyKuroSongActivity activity) {
		return activity.fetchLocalSongs();

	}

	private void updateLocalEmptyText() {
		if(tips_tv != null) {
			String localNoSong = getResources().getString(R.string.no_local_song);
            // On API level R (Android 11) and above, missing all-files access swaps the empty text
            // for a permission hint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    localNoSong = getResources().getString(R.string.no_local_import_permission);
                }
            }
			tips_tv.setText(localNoSong);

		}


	}

	/**
	 * 初始化界面
	 */
	private void initViews(String title) {

        topRightLayout = findViewById(R.id.topRightLayout);//右上方布局
        accompanyListView = (CustomListView) findViewById(R.id.lv_accom);
        downloadListView = (CustomListView) findViewById(R.id.lv_download);// 加载已下载歌曲列表
        // The download and works lists get a non-selectable footer. The works list never gets a
        // header, so its click positions index mAllRecordList directly.
        downloadListView.addFooterView(getLayoutInflater().inflate(R.layout.listview_footer_layout, null), null, false);
        downloadListView.setOnScrollListener(this);
        downloadListView.setOnItemClickListener(this);// 设置点击监听事件

        worksListView = (CustomListView) findViewById(R.id.lv_works);// 作品列表
        worksListView.addFooterView(getLayoutInflater().inflate(R.layout.listview_footer_layout, null), null, false);
        worksListView.setOnScrollListener(this);// 设置滑动监听
        worksListView.setOnItemClickListener(this);

        accompany_iv = (ImageView) findViewById(R.id.iv_accompany);
        download_iv = (ImageView) findViewById(R.id.iv_download);
        works_iv = (ImageView) findViewById(R.id.iv_works);
        accompany_iv.setOnClickListener(this);
        download_iv.setOnClickListener(this);
        works_iv.setOnClickListener(this);

        titleTV = (TextView) findViewById(R.id.titleTV);
        ll_loading_layout = (LinearLayout) findViewById(R.id.ll_loading);
        tips_tv = (TextView) findViewById(R.id.tv_tip);
        topRightTV = (TextView) findViewById(R.id.topRightTV);
        selLayout = findViewById(R.id.selLayout);

        addAccompanyFooter();
        findViewById(R.id.selLayout).setVisibility(View.GONE);// 编辑版块布局
        selAllBtn = (Button) findViewById(R.id.selAllBtn);// 全选按钮
        delSongBtn = (Button) findViewById(R.id.delSongBtn);// 删除按钮
        selAllBtn.setOnClickListener(this);
        delSongBtn.setOnClickListener(this);
        updateSelectionButtons(0);// 初始化按钮文字

        // switchTab sets a tab title, but setupTopBar runs next and overwrites titleTV with the
        // search, launch or default title.
        switchTab(bangType);
		setupTopBar(title);
        updateLocalEmptyText();

		DataCacheUtil.INSTANCE.ensureDataDir();
	}

    private void addAccompanyFooter() {
        mFooterView = LayoutInflater.from(this).inflate(R.layout.footer_transparent_view, null);
        accompanyListView.addFooterView(mFooterView, null, false);
    }

    private void setupLocalSearchHeader() {
        // The header view and its box are inflated once; later calls only rebuild the suggestion
        // adapter.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.song_auto_search_head, null);
            mAutoEditText = (CustomAutoCompleteTextView) mHeaderView.findViewById(R.id.queryEdit);
            mAutoEditText.setDrawableClickListener(this);
            mAutoEditText.setDropDownVerticalOffset(ScreenAdapter.scaleIntToPx(5));
            // The activity's onItemClick handles a picked suggestion, and its modeAll branch
            // submits the local search.
            mAutoEditText.setOnItemClickListener(this);
            mAutoEditText.setOnKeyListener(this);
        }
        // Suggestions come from a copy of the current local list, so later changes to mAllSongList
        // don't alter the adapter's data.
        List<Object> songs = new ArrayList<Object>();
        for (int i = 0; i < mAllSongList.size(); i ++) {
            songs.add(mAllSongList.get(i));
        }
        mAutoCompleteAdapter = new SearchableArrayAdapter<Object>(this,
                android.R.layout.simple_dropdown_item_1line, songs, "ALLSONG_QUERY");
        mAutoEditText.setAdapter(mAutoCompleteAdapter);
    }

    /**
     * 设置已下载歌曲搜索的 HeaderView
     */
    private void setupDownloadSearchHeader() {
        if (mDownHeaderView == null) {
            mDownHeaderView = LayoutInflater.from(this).inflate(R.layout.song_auto_search_head, null);
            mDownAutoEditText = (CustomAutoCompleteTextView) mDownHeaderView.findViewById(R.id.queryEdit);
            mDownAutoEditText.setDrawableClickListener(this);
            mDownAutoEditText.setDropDownVerticalOffset(ScreenAdapter.scaleIntToPx(5));
            // Picking a download suggestion submits the download search directly instead of going
            // through onItemClick.
            mDownAutoEditText.setOnItemClickListener((parent, view, position, id) -> submitOnlineSearch());
            mDownAutoEditText.setOnKeyListener(this);
        }
        List<Object> itemList = new ArrayList<Object>();
        //该处为已下载歌曲的搜索
        for (int i = 0; i < mDownSongList.size(); i ++) {// 添加所有下载歌曲列表
            itemList.add(mDownSongList.get(i));
        }
        mDownAutoCompleteAdapter = new SearchableArrayAdapter<Object>(this,
                android.R.layout.simple_dropdown_item_1line, itemList, "ALLSONG_QUERY");

        mDownAutoEditText.setAdapter(mDownAutoCompleteAdapter);

    }

	/**
	 * 播放所选作品
	 */
	public void openPlayer(int id) {
		// 执行播放
        TrackRecord item = new TrackRecord();
        // mSelRecord must already be set by onRowClick.
        item.setTitle(mSelRecord.getSongId());
        item.setAlbum(mSelRecord.getArtist());
        if(mSelRecord.getCover()!= null) {
            item.setArtist(mSelRecord.getCover());
        }else {
            SongItem2 temp = SongDownloadManager.getInstance().getTaskById(mSelRecord.getSongId());
            item.setArtist(temp!=null?temp.getAlbum():"");
        }
        // Copies record fields into the TrackRecord under different names: quality becomes
        // lyricsPath, lyricsPath becomes fileName, fileSize becomes state and duration becomes
        // rating, while artist comes from the cover or else the task's album.
        item.setLyricsPath(mSelRecord.getQuality());
        item.setPath(mSelRecord.getPath());
        item.setFileName(mSelRecord.getLyricsPath());
        item.setState(mSelRecord.getFileSize());
        item.setRating(mSelRecord.getDuration());

        // Looked up by title and rating. The array needs at least two entries: [0] becomes the
        // duration, and [1] equal to 1 marks the track as available.
        int[] size = SongInfoDb.getInstance().getSongDimensions(item.getTitle(),item.getRating());
        if (size != null && size.length >= 2) {
            item.setDuration(size[0]);
            item.setAvailable(size[1]==1);
        }

        // Only ids 5 and 2 hand the record itself to PlayActivity; every other id passes null.
        if(id == 5 || id == 2)
        {
            PlayActivity.start(this, item, mSelRecord,id );
        } else {
            PlayActivity.start(this, item, null, id);
        }
	}

    /**
     * 歌曲编辑
     */
    private void showEditSongDialog(){
        // The action sheet is created once and then reused, with its items set again on each show.
        if (actionSheet == null) {
            actionSheet = new IosListDialog(MyKuroSongActivity.this, this);
        }
        actionSheet.setItems(getItemString());
        actionSheet.show();
    }

    private ArrayList<ScanOptions> getItemString()
    {
        ArrayList<ScanOptions> itemList = new ArrayList<ScanOptions>();
        itemList.add(new ScanOptions(1, "编辑歌名"));
        itemList.add(new ScanOptions(2, "修改歌词"));
        return itemList;
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int i, long l) {
        // In the local tab the call comes from the search box's drop-down, since accompanyListView
        // gets no item listener here.
        if (mode == modeAll) {
            submitLocalSearch();
        } else if (mode == modeDownload) { // 对点击歌曲的处理
            if (editState) {
                // Download positions are shifted by the search header row that
                // refreshDownloadView may add.
                final int pos = i - downloadListView.getHeaderViewsCount();
                // List positions count the search header. For example, with a header present,
                // tapping the third row gives i = 3, header count 1, so pos = 2.
                if(mDownSongList.get(pos) == null){
                    return;
                }
                if(mDownSongList.get(pos) instanceof TrackDetail){
                    ((TrackDetail)mDownSongList.get(pos)).favorite = !((TrackDetail)mDownSongList.get(pos)).favorite;
                }else if(mDownSongList.get(pos) instanceof MediaItem){
                    ((MediaItem)mDownSongList.get(pos)).setEnabled(!((MediaItem)mDownSongList.get(pos)).isEnabled());
                }
                notifyAccompanyChanged();
                updateSelectedCountDownload();
            }else if (!isLiveRoom){


                // Any exception from the lookup or launch is caught and ignored, so a bad position
                // does nothing.
                try {
                    final int pos = i - downloadListView.getHeaderViewsCount();
                    if(mDownSongList.get(pos) instanceof TrackDetail) {
                        final TrackDetail item2 = (TrackDetail) mDownSongList.get(pos);
                        if (item2 == null) {
                            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                            return ;
                        }
                        // Songs with rating 1 or -1 don't open the rank page.
                        if (item2.rating == 1 || item2.rating == -1 ) {
                            return;
                        }

                        SongRankActivity.launch(this, item2.title, item2.toTrackItem(), item2.album);
                    } else if (mDownSongList.get(pos) instanceof MediaItem) {
                        final MediaItem item2 = (MediaItem) mDownSongList.get(pos);
                        if (item2 == null) {
                            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                            return ;
                        }
                        ChorusDetailsActivity.start(this, item2.getTitle(), item2.getLyricUrl(), item2.getArtist());
                    }
                }catch (Exception e){

                }
            }
        } else {
            if (editState) {// 编辑状态下的多选操作
                // The works list has no header, so i indexes the records directly. Only states 0
                // and 3 can be toggled.
                if (mAllRecordList.get(i).getState() == 0 || mAllRecordList.get(i).getState() == 3) {// 如果有正在录制或者正在上传的禁止选中
                    mAllRecordList.get(i).setVerified(!mAllRecordList.get(i).isVerified());
                    notifyWorksChanged();
                    updateSelectedCountWorks();
                } else {
                    showWarning(AppUtils.getStringRes(R.string.uploading_after_del), AppUtils.getStringRes(R.string.dia_prompt_str));
                }
            } else {
                onRowClick(i);
            }


        }
	}
    // 显示所点击作品的分享操作
    @Override
    public void onRowClick(int index) {
        // The share helper is built on first use and wired to this activity for record actions and
        // account callbacks.
        if (mMagicRecordHelper == null) {
            mMagicRecordHelper = new ShareController(this);
            mMagicRecordHelper.setRecordActions(this);
            mMagicRecordHelper.setAccountHelper(this);
            mMagicRecordHelper.setShowPublishOptions(true);
        }
        // An index outside the list is swallowed here, which leaves mSelRecord at its previous
        // value for the share call below.
        try {
            mSelRecord = mAllRecordList.get(index);
        }catch (Exception e){

        }
        mMagicRecordHelper.shareRecord(mSelRecord.getFileKey(), true);

    }

    /**
     * 点击编辑时候响应
     */
    @Override
    public void onRowLongClick(int position) {
        // Long-press editing applies only in the works tab.
        if(mode == 3){
            editRecord = mAllRecordList.get(position);
            showEditSongDialog();

        }
    }

	@Override
	public void onSongSelected(String songKey) {
		mHandler.sendEmptyMessage(4);
	}

	@Override
	public void onDismiss() {
		// Posting msgRefresh redraws the works adapter on the main thread.
		mHandler.sendEmptyMessage(msgRefresh);
	}

	@Override
	public void onRetry() {

	}
    @Override
    public void onShareSucceeded() {
        if(mMagicRecordHelper != null) {
            mMagicRecordHelper.dismissPromptDialog();
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(msgRefresh);
        }

    }
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onSongAdded(SongItem2 item) {
		// Marks the song by its id, re-sorts the list and redraws it, so the new download moves to
		// its sorted position.
		if(item != null)
		{
			markSongEdited(item.getSongId());
			sortDownloadItems();
			notifyAccompanyChanged();
		}

	}

	@Override
	public void onSongUpdate(SongItem2 item, int progress) {
		// Progress updates are dropped while the list is being dragged or flung. scrollState is
		// recorded only in the download tab.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (mAdapter != null) {
				mAdapter.refreshItem(item, progress);
			}
		}

	}

	@Override
	public void onSongRemoved(SongItem2 item) {
		if (mAdapter != null) {
			mAdapter.refreshSong(item);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * 初始bar栏
	 */
	private void setupTopBar(String title) {


		LinearLayout ll_bang = (LinearLayout) findViewById(R.id.ll_bang);
		// A search opened without is_morequery shows the search-result title and hides the tab
		// bar; otherwise the launch title is used when set, with the local-songs title as
		// fallback.
		if(isAutoQuery() && !isMoreQuery){
			titleTV.setText(getResources().getString(R.string.search_result));
			ll_bang.setVisibility(View.GONE);
		} else {
			if (title != null && title.trim().length() >0) {
				titleTV.setText(title);
			}else
				titleTV.setText(getResources().getString(R.string.local_song_str));
			ll_bang.setVisibility(View.VISIBLE);
		}
		View topLayout = findViewById(R.id.topLeftLayout);
		topLayout.setVisibility(View.VISIBLE);
		topLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In edit mode the back arrow leaves edit mode for the current tab instead of
				// closing the screen.
				if(editState){//编辑状态
                    if (mode == modeDownload){//下载列表
                        toggleDownloadEdit();
                    }else if (mode == modeWorks){// 录音作品
                        toggleWorksEdit();
                    }

				}else {
					finish();
				}

			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The download adapter's selection is cleared and the manager listeners are removed.
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if (mAdapter != null) {
			mAdapter.clearSelection();
			mAdapter = null;
		}
        // Cleared so the managers stop calling back into this activity after destroy.
        RecordStore.getInstance().setRecordListener(null);
        SongDownloadManager.getInstance().removeListener(this);
        PayOrderManager.getInstance().removeListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		int result = event.getKeyCode();
		// The hardware back key mirrors the back arrow: in edit mode on tab 2 or 3 it only leaves
		// edit mode and consumes the event.
		if (result == KeyEvent.KEYCODE_BACK) {
            works_iv.setOnClickListener(this);
            download_iv.setOnClickListener(this);
            accompany_iv.setOnClickListener(this);
            if(editState && mode == 2) {
                toggleDownloadEdit();
                return true;
            } else if(editState && mode == 3) {
                toggleWorksEdit();
                return true;
            }
		}
		return super.onKeyDown(keyCode, event);
	}

@Override
  protected void onActivityResult(int requestCode,int resultCode,Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
	// Updates every row whose file key matches the edited record. A returned songName becomes
	// albumId, and a lyricType other than the default -1 becomes fileSize.
	if(requestCode == requestCodeEdit && resultCode == RESULT_OK && data != null){
        if (editRecord != null && editRecord.getFileKey() != null) {
            if (mAllRecordList != null && mAllRecordList.size() > 0 && mode == 3) {

                String songName = data.getStringExtra("songName");
                int type = data.getIntExtra("lyricType", -1);
                String tempId = editRecord.getFileKey();
                for (int index = 0; index < mAllRecordList.size(); index++) {
                    CacheRecInfo temp =  mAllRecordList.get(index);
                    if(temp != null && tempId.equals(temp.getFileKey())){
                        if (songName != null) {
                            mAllRecordList.get(index).setAlbumId(songName);
                        }
                        if (type != -1) {
                            mAllRecordList.get(index).setFileSize(type);
                        }

                    }

                }
                notifyWorksChanged();
            }
        }
    }
    // Every result is also forwarded to the share helper, so its own requests complete even when
    // the edit branch above didn't match.
    if (mMagicRecordHelper != null) {
        mMagicRecordHelper.onActivityResult(requestCode, resultCode, data);
    }


  }

    /**
     * 没有录音
     */
    public void showEmptyWorks (){
        // Hides the works list, shows the no-record tip, and lets updateEditButton decide whether
        // the edit button stays.
        updateEditButton();
        worksListView.setVisibility(View.GONE);
        showTip(AppUtils.getStringRes(R.string.record_no_data));
    }
    @Override
    public void onIndexSelected(int index) {
        // Whatever index the list dialog reports is sent as editType together with the record, and
        // the result comes back to onActivityResult under requestCodeEdit.
        Intent it = new Intent(this, RecordEditActivity.class);
		it.putExtra("editType",index);
		it.putExtra("recordData",editRecord);
		startActivityForResult(it,requestCodeEdit);

    }

	@Override
	public void onResult(SongItem2 result) {
		if (result != null) {
			// Status -1 needs a non-blank sourceId to open the user space. Other statuses open it
			// for any non-null sourceId and otherwise fall back to the song list.
			if(result.getStatus() == -1){
				if (result.sourceId != null && result.sourceId.trim().length() > 0) {
					UserSpaceInfoActivity.launch(this, result.sourceId);
				}
			}else {
				if (result.sourceId != null) {
					UserSpaceInfoActivity.launch(this, result.sourceId);
				} else {
					SongListActivity.launch(this, 1, result.getAlbum(), null,false);
				}
			}

		}
	}

	@Override
	public void onDownloadQueued(CacheRecInfo item) {
		// State 2 (a started chorus) uses the URL and state 3 (a joined one) uses the quality field as the chorus key.
		if(item.getState() == 2 || item.getState() == 3){
			ChorusDetailsActivity.start(this,item.getState()==2?item.getUrl():item.getQuality(),item.getArtist(),item.getCover());
		}else if(item.getDuration() == 0){
			SongItem2 song = SongDownloadManager.getInstance().getTaskById(item.getSongId());
			SongRankActivity.launch(this, item.getSongId(), song, item.getArtist());
		}
	}

	@Override
	public void onDataReady() {
		// Shows the no-download tip in place of the list, and updateEditButton decides whether the
		// edit button stays.
		updateEditButton();
		downloadListView.setVisibility(View.GONE);
		showTip(AppUtils.getStringRes(R.string.download_no_data));
	}

	@Override
	public void onDownloadStarted(CacheRecInfo item) {
		// Opens ChooseAlbumActivity with the tapped record.
		Intent it = new Intent(this, ChooseAlbumActivity.class);
		it.putExtra("recordData", item);
		startActivity(it);
	}

	@Override
	public void onDownloadFinished(CacheRecInfo item) {
        // Records in states 0 and 3 get a delete confirmation for mSelRecord; any other state only
        // shows a warning.
        if(item.getState() == 0 || item.getState() == 3) {
            confirmDeleteRecord(AppUtils.getStringRes(R.string.download_del_sel_record), AppUtils.getStringRes(R.string.dia_prompt_str));
        }else{
            showWarning(AppUtils.getStringRes(R.string.uploading_after_del),AppUtils.getStringRes(R.string.dia_prompt_str));
        }
	}

	@Override
	public void onDownloadFailed(CacheRecInfo item) {
		// A record that is currently playing only shows a toast. Otherwise the storage check leads
		// to openPlayer(5), which passes mSelRecord to PlayActivity.
		if(item.getFileKey()!=null&&item.getFileKey().equals(RecordStore.getInstance().getPlayingSongId())){
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.MSA_play_of_uploading));
			return;
		}
		checkStorageAndDownload(5);
	}

    private void notifyAccompanyChanged(){//使用主线程刷新adapter
		// Posting through runOnUiThread lets progress and selection callbacks call this from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onSongProgress(String key, int progress) {
        notifyAccompanyChanged();
	}

	@Override
	public void onScrollStateChanged(
			AbsListView view, int scrollState) {
		// The download and works lists share this listener, but scrollState changes only while the
		// download tab is active.
		if (modeDownload == mode) {
			this.scrollState = scrollState; 
		}
	}

}
