/*
 * Shows two lists of a user's songs on one screen. Songs found on the device are loaded through
 * LocalSongLoader into one list. Downloaded songs are loaded from SongDownloadManager into the
 * shared songs list, which two side-by-side lists render with separate adapters. Loading,
 * reloading and deleting go through loadData: it builds a Message in an async step and hands it to
 * handleMessage through handleResult while the activity is still alive. A horizontal drag on the
 * downloaded list, fed to the gesture detector through forwardTouch, slides a drawer that reveals
 * selection icons; past half its width the screen enters select mode, where taps toggle a mark on
 * each item. Every change to songs is followed by applySort, which may replace the list with the
 * one SongListManager returns and pushes it to both adapters.
 */
package com.app.hero.ui;

import app.download2.ChorusDownloader;
import app.download2.LocalSongLoader;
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
import app.task.WeakAsyncTask;
import app.ui.adapter2.DataReadyListener;
import app.ui.adapter2.DownloadedSongAdapter;
import app.ui.adapter2.SongListAdapter4;
import app.ui.dialog.RecordDialog;
import app.ui.dialog.SortPopup;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.chorus.ChorusDetailsActivity;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.MySideBar;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**已下载界面*/
public class DownloadedSongsFragment extends BaseFragment implements SongPayListener, SongStateListener, DataReadyListener,
		AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, MySideBar.OnTouchingLetterChangedListener,
		GestureDetector.OnGestureListener, ResultCallback, AdapterView.OnItemLongClickListener, SortPopup.SortPopupListener {

	/**
	 * Null until the first onStart; initOnStart relies on that to run its setup once per fragment
	 * instance.
	 */
	private Activity activity = null;
	private int currentTab = 1; // 1 = 本地伴奏, 2 = 已下载
	private int initialTab = 2; // 初始化时显示已下载列表
	private final int MSG_NONE = 0x0;
	private final int MSG_EMPTY = 0x1;
	//重新加载列表
	private final int MSG_RELOAD = 0x5;
	//删除歌曲
	private final int MSG_DELETE = 0x6;
	// 排序浮窗
	private SortPopup sortPopup = null;
	private ArrayList<SongItem2> localSongs = null;
	private TextView tipText = null;
	private SongListAdapter4 accompanyAdapter = null;
	private View footerView = null;
	private LinearLayout loadingView = null;
	//分类
	private CustomListView accompanyList = null, downloadList = null, iconList = null;
	private final int MODE_ACCOMPANY = 0;
	private final int MODE_DOWNLOAD = 1;

	/**
	 * Which downloaded list the user last began touching: 0 for downloadList, 1 for iconList. Only
	 * that list's onScroll copies its position to the other, so the mirrored scroll does not
	 * bounce back and forth.
	 */
	private int scrollListType = 0;
	/**
	 * Static, so it is shared by every instance of this fragment. Only downloadList writes it
	 * while tab 2 is shown, and onSongUpdate reads it to skip progress redraws during a touch
	 * scroll or fling.
	 */
	private static int lastScrollState;
	private ImageView accompanyIcon = null, downloadIcon = null, sortIcon = null;
	private TextView letterText = null;
	private MySideBar letterSideBar = null;
	private DownloadedSongAdapter downloadAdapter = null, iconAdapter = null;
	// 用于显示的合并数据
	private ArrayList<Object> songs = null;
	// 手势检测器
	private GestureDetector gestureDetector = null;
	// 更新个数监听器
	private SongCountListener countListener = null;
	// 布局
	private RelativeLayout drawerLayout = null;
	/**
	 * Full open width of the drawer in pixels. The leftMargin of drawerLayout is kept in
	 * 0..drawerWidth, and half of it is the threshold for select mode and for snapping.
	 */
	private final int drawerWidth = ScreenAdapter.scaleIntToPx(64);
	/**
	 * True once onScroll has taken a horizontal gesture as a drawer drag; item clicks stay
	 * detached until it is cleared.
	 */
	private boolean dragging = false;
	// 动画
	private Handler animHandler = null;
	private Runnable animRunnable = null;
	// 选中模式
	private boolean selectMode = false;
	/**
	 * Number of marked entries, kept in step with the marks by each toggle, clear and select-all,
	 * and passed to countListener.
	 */
	private int selectedCount = 0;
	// 删除确认
	private RecordDialog deleteDialog = null;
	// 滑动标识
	private boolean touchInProgress = false;
	// 排序类型
	private String sortType = null;
	/**
	 * Built lazily by sortItems and then reused.
	 */
	private SongOrderComparator songComparator = null;
	/**
	 * Index in songs of the item a long press marked for deletion, or -1 when the dialog serves a
	 * multi-selection; onCancel unmarks only this index.
	 */
	private int pendingPosition = -1;
	//排序方式按照 歌手名、歌名、下载时间、演唱时间
	private final int SORT_SINGER = 1;
	private final int SORT_SONG = 2;
	private final int SORT_TIME = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.app.hero.ui.R.layout.already_download_fragment_layout, container, false);
	}

	/**
	 * type picks the job: 1 loads local songs, 2 reloads the downloaded list and 3 deletes the
	 * marked items. Any other value yields a null Message, which handleMessage ignores. The pre
	 * step shows the loading view, and the done step passes the target and Message to
	 * handleResult.
	 */
	private void loadData(final int type) {
		WeakAsyncTask.factory.<DownloadedSongsFragment, Message>create(this)
				.setPreExecute(target -> {
			if (type == 1) target.tipText.setVisibility(View.GONE);
			target.showLoading();
        })
				.setAsyncExec(target -> {
			if (type == 1) return target.buildLocalListMessage();
			if (type == 2) return target.buildReloadMessage();
			if (type == 3) return target.buildDeleteMessage();
			return null;
        })
				.setDoneCallback((target, result) -> handleResult(target, result))
				.start();
    }

	/**
	 * Cancels a pending drawer animation step and re-attaches the item click listeners that
	 * onScroll removed during a drag. animHandler is dropped only when a runnable exists.
	 */
	private void resetListeners() {
		if (animHandler != null) {
			if (animRunnable != null) {
				animHandler.removeCallbacks(animRunnable);
				animHandler = null;
			}
		}
		// 恢复状态
		dragging = false;
		downloadList.setOnItemClickListener(this);
		iconList.setOnItemClickListener(this);
	}

	/**
	 * 标记歌曲下载完成
	 */
	private void markDownloadFinished(final String songTitle) {
		if (songTitle == null || songTitle.trim().length() <= 0) {
			return;
		}
		if (songs == null || songs.size() <= 0) {
			return;
		}
		// Only the first TrackDetail whose title equals songTitle is updated. It gets fileSize 3,
		// the value SongOrderComparator and buildDeleteMessage test for. Its lastModified becomes
		// the current time in whole seconds, so 1234567890123 ms is stored as "1234567890".
		for (int i = 0; i < songs.size(); i++) {
			if (songs.get(i) instanceof TrackDetail && songTitle.equals(((TrackDetail) songs.get(i)).title)) {
				((TrackDetail) songs.get(i)).fileSize = 3;
				((TrackDetail) songs.get(i)).lastModified = "" + System.currentTimeMillis() / 1000L;
				return;
			}
		}
	}

	/**
	 * Called when the finger lifts after a drag. At either end the drag simply finishes, and the
	 * marks are cleared if the drawer is closed. Between the ends the drawer animates to the
	 * nearer end: with drawerWidth 128, a margin of 50 (at most 64) animates closed and 90
	 * animates open.
	 */
	private void onDragReleased() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
		if (params.leftMargin == 0 || params.leftMargin == drawerWidth) {
			if (params.leftMargin == 0) {
				// 清除选中
				clearSelection();
			}
			dragging = false;
			// 恢复状态
			downloadList.setOnItemClickListener(this);
			iconList.setOnItemClickListener(this);
			return;
		}
		// 收回
		if (params.leftMargin > 0 && params.leftMargin <= drawerWidth / 2) {
			animateDrawer(true);
			return;
		}
		// 展开
		if (params.leftMargin > drawerWidth / 2 && params.leftMargin < drawerWidth) {
			animateDrawer(false);
			return;
		}
	}

	/**
	 * Keeps downloadList and iconList aligned row by row, because they show the same songs side by
	 * side. setSelectionFromTop with the first visible position and its top offset copies both the
	 * row and its pixel offset.
	 */
	private void setupScrollSync() {
		downloadList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(scrollListType == 0){
					View firstView = view.getChildAt(0);
					if (firstView != null) {
						int top = firstView.getTop();
						iconList.setSelectionFromTop(firstVisibleItem, top);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling starts or stops, the other list is realigned if its first child's
				// top differs, which catches drift after a fling. A touch scroll also makes this
				// list the driver.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ) {
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
						AppLog.getInstance().logDebug("scrollListType = scrollListDownload");
						scrollListType = 0;
					}
					View subView = view.getChildAt(0);
					if (subView != null) {
						int subTop = 0;
						int top = subView.getTop();
						View targetView = iconList.getChildAt(0);
						if (targetView != null)
							subTop = targetView.getTop();
						int position = view.getFirstVisiblePosition();
						if (top != subTop)
							iconList.setSelectionFromTop(position, top);
					}
				}
				// Only downloadList records its state, and only while tab 2 is shown.
				if (currentTab == 2) {
					lastScrollState = scrollState;
				}
			}
		});
		iconList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(scrollListType == 1){
					AppLog.getInstance().logDebug("scrollListType = scrollListIcon onScroll");
					View firstView = view.getChildAt(0);
					if (firstView != null) {
						int top = firstView.getTop();
						downloadList.setSelectionFromTop(firstVisibleItem, top);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Mirrors downloadList's handler in the other direction, but does not update
				// lastScrollState.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
						AppLog.getInstance().logDebug("scrollListType = scrollListIcon");
						scrollListType = 1;
					}
					View subView = view.getChildAt(0);
					if (subView != null) {
						int subTop = 0;
						int top = subView.getTop();
						View targetView = downloadList.getChildAt(0);
						if (targetView != null)
							subTop = targetView.getTop();
						int position = view.getFirstVisiblePosition();
						if (top != subTop)
							downloadList.setSelectionFromTop(position, top);
					}
				}
			}
		});
	}
    /**
     * Toggles which lists and tab icons are visible. The side bar is hidden for tab 1 but not
     * shown for tab 2; applySort decides that. Calling with the current tab does nothing, so the
     * first call from bindViews changes the views only when initialTab differs from currentTab's
     * starting value of 1.
     */
    private void switchTab(int tab) {
        if (currentTab == tab) return;
        // 切换时隐藏旧提示，避免叠加显示
        if (tipText != null && tipText.getVisibility() == View.VISIBLE) {
            tipText.setVisibility(View.GONE);
        }
        if (tab == 1) {
            accompanyList.setVisibility(View.VISIBLE);
            downloadList.setVisibility(View.GONE);
            iconList.setVisibility(View.GONE);
            letterSideBar.setVisibility(View.GONE);
            accompanyIcon.setBackgroundResource(com.app.hero.ui.R.drawable.local_accompany_select);
            downloadIcon.setBackgroundResource(com.app.hero.ui.R.drawable.already_download_default);
            sortIcon.setImageResource(com.app.hero.ui.R.drawable.app_ktvhall_didsongs_sorte_p_0);
        } else if (tab == 2) {
            accompanyList.setVisibility(View.GONE);
            downloadList.setVisibility(View.VISIBLE);
            iconList.setVisibility(View.VISIBLE);
            accompanyIcon.setBackgroundResource(com.app.hero.ui.R.drawable.local_accompany_default);
            downloadIcon.setBackgroundResource(com.app.hero.ui.R.drawable.already_download_select);
            sortIcon.setImageResource(com.app.hero.ui.R.drawable.app_ktvhall_didsongs_sorte_p_1);
        }
        currentTab = tab;
    }
	/**
	 * Runs when the delete Message arrives, after buildDeleteMessage has handled storage. It
	 * iterates from the end so that removing index i does not shift entries still to visit. Marked
	 * TrackDetail entries are removed from RecordStore by title, and marked MediaItem entries by
	 * getAlbum.
	 */
	private void deleteSelected() {
		if (songs != null && songs.size() > 0) {
			int length = songs.size();
			for (int i = length - 1; i >= 0; i--) {
				if (songs.get(i) instanceof TrackDetail
						&& ((TrackDetail) songs.get(i)).favorite) {
					RecordStore.getInstance().deleteMusicMagic(((TrackDetail) songs.get(i)).title);
					songs.remove(i);
				} else if (songs.get(i) instanceof MediaItem
						&& ((MediaItem) songs.get(i)).isEnabled()) {
					RecordStore.getInstance().deleteMusicMagic(((MediaItem) songs.get(i)).getAlbum());
					songs.remove(i);
				}
			}
		}
		// After removal no marked entry remains, so the count restarts at 0. An empty list
		// switches to the no-data tip and full background alpha.
		selectedCount = 0;
		if (songs != null && songs.size() == 0) {
			onDataReady();
			if (countListener != null)
				countListener.setBackgroundAlpha(1.0F);
		}
		if (countListener != null)
			countListener.onCountChanged(songs.size(), selectedCount);
		applySort();
	}

	/**
	 * Async half of deletion: it acts on download storage only and leaves songs unchanged, so
	 * deleteSelected can still find the marks. Marked TrackDetail items with fileSize 3 are
	 * deleted entirely, and any others have their download cancelled. Marked MediaItem items are
	 * removed from ChorusDownloader by title.
	 */
	private Message buildDeleteMessage() {
	    if (songs != null && songs.size() > 0) {
	        for (int i = songs.size() - 1; i >= 0; i--) {
				if (songs.get(i) instanceof TrackDetail
						&& ((TrackDetail) songs.get(i)).favorite) {
					if(((TrackDetail)songs.get(i)).fileSize == 3){
						SongDownloadManager.getInstance().deleteSongAll(((TrackDetail) songs.get(i)).title);
					}else{
						SongDownloadManager.getInstance().cancelDownload(((TrackDetail) songs.get(i)).title);
					}
				} else if (songs.get(i) instanceof MediaItem
						&& ((MediaItem) songs.get(i)).isEnabled()) {
		                ChorusDownloader.getInstance().removeSong(((MediaItem) songs.get(i)).getTitle());
				}
	        }
	    }
	    Message message = Message.obtain();
	    message.what = MSG_DELETE;
	    return message;
	}

    // 重新加载已下载列表
    private Message buildReloadMessage() {
        Message message = Message.obtain();
        message.what = -1000;
        int oldTab = currentTab;
        // Runs on the background worker. If the tab changes while loading, selection and sorting
        // are skipped and what keeps a value that matches no case in handleMessage.
        songs = SongDownloadManager.getInstance().searchSongs("");
        if (oldTab == currentTab) {
            // clearSelection posts its adapter refresh to the main thread, which is why it can be
            // called from this step.
            clearSelection();
            sortItems();
            message.what = MSG_RELOAD;
        }
        return message;
    }

	// For accompany mode
	private Message buildLocalListMessage() {
	    Message message = Message.obtain();
	    message.what = -1000;
	    int oldTab = currentTab;

        // 先清空旧数据，再加载新数据
        if (localSongs != null) {
            localSongs = null;
        }

        localSongs = LocalSongLoader.getInstance().loadHostSongs("");

	    // If the tab changed during loading, what stays -1000 and handleMessage does nothing.
	    // Otherwise what is MSG_NONE when songs were found and MSG_EMPTY for an empty or null
	    // result.
	    if (oldTab == currentTab) {
			if (localSongs != null && localSongs.size() > 0) {
				message.what = MSG_NONE;
			} else {
				message.what = MSG_EMPTY;
			}
		}
	    return message;
	}

	/**
	 * The labels double as sort keys: onItemSelected stores the chosen label as sortType, and
	 * applySort compares sortType against the same string resources.
	 */
	private ArrayList<FilterOption> createSortOptions() {
		ArrayList<FilterOption> items = new ArrayList<>();
		items.add(new FilterOption(AppUtils.getStringRes(com.app.hero.ui.R.string.sort_by_singer_name), true));
		items.add(new FilterOption(AppUtils.getStringRes(com.app.hero.ui.R.string.sort_by_song_name), true));
		items.add(new FilterOption(AppUtils.getStringRes(com.app.hero.ui.R.string.sort_by_download_time), false));
		items.add(new FilterOption(AppUtils.getStringRes(com.app.hero.ui.R.string.sort_by_sing_time), false));
		return items;
	}

	/**
	 * Runs when loadData completes. MSG_NONE and MSG_EMPTY show the local list, with or without
	 * the empty tip. MSG_RELOAD shows the two downloaded lists, or the no-data tip for an empty
	 * result. MSG_DELETE finishes a deletion.
	 */
	private void handleMessage(Message msg) {
		if(msg == null){
			return;
		}
		switch (msg.what) {
		case MSG_NONE:
			showAdapter();
			tipText.setVisibility(View.GONE);
			break;
		case MSG_EMPTY:
			showAdapter();
			tipText.setVisibility(View.VISIBLE);
			updateEmptyText();
			break;

		case MSG_RELOAD:
			if (songs != null && songs.size() > 0) {
				hideTip();
				setupSplitAdapters();
			} else {
				onDataReady();
			}
			break;
		case MSG_DELETE:
			deleteSelected();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on every onStart, but the null check on activity makes the body run once per fragment
	 * instance. Views are bound and sortType is read before the first load, because handling the
	 * load's result uses both.
	 */
	private void initOnStart() {
		if (activity == null) {
			activity = getActivity();
			gestureDetector = new GestureDetector(activity, this);
			bindViews();
			// With no stored preference, the sort defaults to sing time.
			sortType = PrefsHelper.getStringPref("TYPE_SORT_NAME", AppUtils.getStringRes(com.app.hero.ui.R.string.sort_by_sing_time));
			// Registers for download events; onDestroy clears the registration.
			SongDownloadManager.getInstance().setListener(this);
            // Load data based on initial tab
			if (initialTab == 1) {
				loadAccompany();
			} else if (initialTab == 2) {
				loadDownloadOrder();
			}
		}
	}

	/**
	 * Select mode is on exactly when the drawer is more than half open. With drawerWidth 128, a
	 * margin of 65 turns it on and 64 turns it off. Read-only on the download adapter follows
	 * select mode.
	 */
	private void updateSelectState(RelativeLayout.LayoutParams params) {
		if (params.leftMargin > drawerWidth / 2) {
			selectMode = true;
		} else {
			selectMode = false;
		}
		if(downloadAdapter!=null){
			downloadAdapter.setReadOnly(selectMode);
		}
	}

	/**
	 * The footer is added as a non-selectable item with no data.
	 */
	private void addFooterView() {
		footerView = LayoutInflater.from(activity).inflate(com.app.hero.ui.R.layout.footer_transparent_view, null);
		accompanyList.addFooterView(footerView, null, false);
	}

	/**
	 * Looks views up on the hosting activity rather than on this fragment's view. It wires touch,
	 * click, long-click and scroll handling, then applies initialTab through switchTab.
	 */
	private void bindViews() {
		accompanyList = (CustomListView) activity.findViewById(com.app.hero.ui.R.id.lv_accom);
		drawerLayout = (RelativeLayout) activity.findViewById(com.app.hero.ui.R.id.lv_download_frameLayout);
		downloadList = (CustomListView) activity.findViewById(com.app.hero.ui.R.id.lv_download);
		iconList = (CustomListView) activity.findViewById(com.app.hero.ui.R.id.lv_icon);
		iconList.setVerticalScrollBarEnabled(false);
		downloadList.setOnTouchListener(this);
		downloadList.setOnItemClickListener(this);
		downloadList.setOnItemLongClickListener(this);
		iconList.setOnItemClickListener(this);
		setupScrollSync();
		accompanyIcon = (ImageView) activity.findViewById(com.app.hero.ui.R.id.iv_accompany);
		downloadIcon = (ImageView) activity.findViewById(com.app.hero.ui.R.id.iv_download);
		sortIcon = (ImageView) activity.findViewById(com.app.hero.ui.R.id.ivSortIcon);
		letterText = (TextView) activity.findViewById(com.app.hero.ui.R.id.tvLetter);
		letterSideBar = (MySideBar) activity.findViewById(com.app.hero.ui.R.id.charSideBar);
		accompanyIcon.setOnClickListener(this);
		downloadIcon.setOnClickListener(this);
		letterSideBar.setLetterIndexType(0);
		letterSideBar.setOnTouchingLetterChangedListener(this);
        loadingView = (LinearLayout) activity.findViewById(com.app.hero.ui.R.id.ll_loading);
		tipText = (TextView)activity.findViewById(com.app.hero.ui.R.id.tv_tip);
		updateEmptyText();
		DataCacheUtil.INSTANCE.ensureDataDir();
		addFooterView();
		switchTab(initialTab);
	}

	/**
	 * Only iconAdapter is notified, since it draws the selection icons; downloadAdapter is not
	 * redrawn here.
	 */
	private void refreshAdapters() {
		if (iconAdapter != null)
			iconAdapter.notifyDataSetChanged();
		if (countListener != null){
			int size = songs!=null?songs.size():0;
			countListener.onCountChanged(size, selectedCount);
		}
	}

    /**
     * Static, so the done callback needs only the target the task holds. The result is dropped
     * when the activity is a BaseFragmentActivity that is finishing or destroyed. Otherwise the
     * loading view is hidden and the Message is dispatched.
     */
    private static void handleResult(final DownloadedSongsFragment target, final Message msg) {
        if (target.activity != null && target.activity instanceof BaseFragmentActivity) {
            if (target.activity.isFinishing() || ((BaseFragmentActivity)target.activity).destroyed) return;
        }
        target.hideLoading();
        target.handleMessage(msg);
    }

	/**
	 * move is the horizontal step in pixels, positive to the right. The margin is clamped to
	 * 0..drawerWidth, so a margin of 120 plus 20 with drawerWidth 128 stops at 128. Alpha and
	 * select mode follow every step.
	 */
	private void onDragged(int move) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
		params.leftMargin += move;
		if (params.leftMargin >= drawerWidth) {
			params.leftMargin = drawerWidth;
		} else if (params.leftMargin <= 0) {
			params.leftMargin = 0;
		}
		drawerLayout.setLayoutParams(params);
		updateAlpha(params);
		updateSelectState(params);
	}

	/**
	 * The adapter is created once; later calls only hand it the current localSongs.
	 */
	private void showAdapter() {
		if (accompanyAdapter == null)
			accompanyAdapter = new SongListAdapter4(getActivity(), localSongs, accompanyList,
					this, null, false, false, null);
		accompanyAdapter.setItems(localSongs);
		accompanyList.setAdapter(accompanyAdapter);
		accompanyList.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the marks, which live on the items themselves as TrackDetail.favorite and the
	 * MediaItem enabled flag. The refresh is posted to the main thread because this method also
	 * runs inside buildReloadMessage in the async step.
	 */
	private void clearSelection() {
		selectedCount = 0;
		if (songs != null && songs.size() > 0) {
			for (int i = 0; i < songs.size(); i++) {
				if (songs.get(i) instanceof TrackDetail) {
					((TrackDetail) songs.get(i)).favorite = false;
				} else if (songs.get(i) instanceof MediaItem) {
					((MediaItem) songs.get(i)).setEnabled(false);
				}
			}
		}
		final DownloadedSongsFragment self = this;
		HeroApplication.postToMainThread(() -> {
			self.refreshAdapters();
		});
	}

	/**
	 * On API 30 and above, without all-files storage access, the permission text replaces the
	 * no-songs text.
	 */
	private void updateEmptyText() {
		if (tipText != null) {
			String tip = getResources().getString(com.app.hero.ui.R.string.no_local_song);
	        // Android 11+ (API 30) 需判断存储权限，没权限显示权限提示
			boolean showPermTip = false;
			if (Build.VERSION.SDK_INT >= 30) {
				if (!Environment.isExternalStorageManager()) {
					showPermTip = true;
				}
			}
			if (showPermTip) {
				tip = getResources().getString(com.app.hero.ui.R.string.no_local_import_permission);
			}
			tipText.setText(tip);
		}
	}

	/**
	 * Creates new adapters each time over the same songs list: downloadAdapter reports back
	 * through setCallback, and iconAdapter draws the selection icons. applySort runs last because
	 * it may swap songs for a regrouped list, and it pushes that list to both adapters.
	 */
	private void setupSplitAdapters() {
		downloadList.setVisibility(View.VISIBLE);
		iconList.setVisibility(View.VISIBLE);
		downloadAdapter = new DownloadedSongAdapter(activity, songs, downloadList,
						this, this, false);

		downloadAdapter.setCallback(this);
		downloadAdapter.setShowSelectIcon(false);
		iconAdapter = new DownloadedSongAdapter(activity, songs, iconList,
				this, this, false);
		iconAdapter.setShowSelectIcon(true);
		downloadList.setAdapter(downloadAdapter);
		iconList.setAdapter(iconAdapter);

		applySort();
	}

	@SuppressLint("NewApi")
	private void updateAlpha(RelativeLayout.LayoutParams params) {
		// The integer division happens before scaling. With drawerWidth 128 and a margin of 40,
		// 40*1000/128 is 312, so the icon list gets alpha 0.312 and countListener gets 0.688.
		double ratio = params.leftMargin * 1000 / drawerWidth;
		float rate = (float) (ratio * 0.001);
		iconList.setAlpha(rate);

		if (countListener != null) {
			countListener.setBackgroundAlpha(1.0F - rate);
		}
	}

	/**
	 * The dialog keeps the listener it was first built with. Because that listener reads
	 * deleteDialog, songs and pendingPosition as fields, it sees current values on every show.
	 * Confirm starts the async delete, and cancel undoes a long-press mark.
	 */
	private void showDeleteDialog() {
		RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {
			@Override
			public void onConfirm() {
				deleteDialog.dismiss();
				pendingPosition = -1;
                loadData(3);
			}
			@Override
			public void onCancel(boolean isStop) {
				deleteDialog.dismiss();
				// Unmarks the single item a long press marked. selectedCount is left alone, since
				// the long press never raised it.
				if (songs != null && pendingPosition != -1) {
					if (songs.get(pendingPosition) instanceof TrackDetail) {
						((TrackDetail) songs.get(pendingPosition)).favorite = false;
					} else if (songs.get(pendingPosition) instanceof MediaItem) {
						((MediaItem) songs.get(pendingPosition)).setEnabled(false);
					}
					pendingPosition = -1;
				}
			}
		};
		if (deleteDialog == null) {
			deleteDialog = new RecordDialog(activity, listener, 1);
			deleteDialog.setEnsureText("确定").setTipText("您确定要删除所选的伴奏吗？");
			deleteDialog.show();
		} else {
			deleteDialog.show();
		}
	}

	private void showTip(String tip) {
		tipText.setVisibility(View.VISIBLE);
		tipText.setText(tip);
	}

    /**
     * 展示排序选项
     */
	private void showSortPopup() {
		// The popup is created once, but its options and current choice are reset on every show.
		// The arrow is rotated while it is open, and onSortPopupDismissed turns it back.
		if (sortPopup == null) {
			sortPopup = new SortPopup(getActivity(), this);
		}
		sortPopup.setItems(createSortOptions());
		sortPopup.setSelectedSort(sortType);
		sortPopup.refreshAdapter();
		sortPopup.show(sortIcon);
		// 箭头旋转180°
		sortIcon.setRotation(180.0F);
	}

	@Override
	public void onSortPopupDismissed() {
		sortIcon.setRotation(0.0F);
	}

	@Override
	public void onItemSelected(String item) {
		// Choosing the current sort again does nothing. A new choice is saved under the key
		// initOnStart reads and applied at once.
		if (item != null && item.equals(sortType)) return;
		sortType = item;
		PrefsHelper.putStringPref("TYPE_SORT_NAME", item);
		applySort();
	}

	@Override
	public void onSongSelected(String sortName) {
	}

	@Override
	public void showLetter(String letter) {
		if(letter != null)
		letterText.setText(letter);
		letterText.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLetter() {
		letterText.setVisibility(View.GONE);
	}

	/**
	 * songs may hold String entries beside the songs, which onItemLongClick skips. A letter is
	 * found by equality with such an entry, and both lists jump to its index.
	 */
	@Override
	public void scrollToLetter(String letter) {
		if(letter != null){
			if (songs != null && songs.contains(letter)) {
				int position = songs.indexOf(letter);
				if (position < songs.size()) {
					iconList.setSelection(position);
					downloadList.setSelection(position);
				}
			}
		}
	}

	/**
	 * Uses SongOrderComparator, which puts TrackDetail items whose fileSize is not 3 first and
	 * orders the rest by time string.
	 */
	private void sortItems() {
		// 未下载完成的排在前面，其余按时间倒序
		if (songs != null && songs.size() > 0) {
			if (songComparator == null)
				songComparator = new SongOrderComparator();
			Collections.sort(songs, songComparator);
		}
	}

	/**
	 * Does nothing until bindViews has set letterSideBar. Each of the four sort labels maps to a
	 * SongListManager call with its own code: 20 and 21 group by letter and show the side bar,
	 * while 22 and 23 sort and hide it. An unknown label leaves the order as it is. songs is
	 * replaced by the returned list, and both adapters receive it through setItems.
	 */
	private void applySort() {
		if (sortType == null || songs == null || letterSideBar == null)
			return;
		if (sortType.equals(AppUtils.getStringRes(com.app.hero.ui.R.string.sort_by_singer_name))) {
			songs = SongListManager.getInstance().groupSongsByLetter(songs, 20);
			letterSideBar.setVisibility(View.VISIBLE);
		} else if (sortType.equals(AppUtils.getStringRes(com.app.hero.ui.R.string.sort_by_song_name))) {
			songs = SongListManager.getInstance().groupSongsByLetter(songs, 21);
			letterSideBar.setVisibility(View.VISIBLE);
		} else if (sortType.equals(AppUtils.getStringRes(com.app.hero.ui.R.string.sort_by_download_time))) {
			songs = SongListManager.getInstance().sortSongs(songs, 22);
			letterSideBar.setVisibility(View.GONE);
		} else if (sortType.equals(AppUtils.getStringRes(com.app.hero.ui.R.string.sort_by_sing_time))) {
			songs = SongListManager.getInstance().sortSongs(songs, 23);
			letterSideBar.setVisibility(View.GONE);
		}
		AppLog.getInstance().logDebug("downLoadList size = " + songs.size());
		if (downloadAdapter != null) {
			downloadAdapter.setItems(songs);
			downloadAdapter.notifyDataSetChanged();
		}
		if (iconAdapter != null) {
			iconAdapter.setItems(songs);
			iconAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Host callback that receives the drawer's background fade and the total and selected counts;
	 * onDestroy clears it.
	 */
	public interface SongCountListener {
		void setBackgroundAlpha(float rate);

		void onCountChanged(int total, int selected);
	}

	/**
	 * Steps the drawer 10 px every 10 ms, toward closed when reverse is true and toward open
	 * otherwise. The runnable reposts itself before moving, and at the end resetListeners removes
	 * that pending post, which stops the loop. With drawerWidth 128 and a margin of 90, opening
	 * takes four steps: 100, 110, 120, then 130 clamped to 128.
	 */
	private void animateDrawer(final boolean reverse) {
		if (animHandler != null) {
			if (animRunnable != null) {
				animHandler.removeCallbacks(animRunnable);
				animHandler = null;
			}
		}
		animHandler = new Handler(Looper.getMainLooper());
		animRunnable = new Runnable() {
			@Override
			public void run() {
				animHandler.postDelayed(animRunnable, 10L);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawerLayout
						.getLayoutParams();
				if (reverse) {
					// Closing clears the marks on every step.
					clearSelection();
					params.leftMargin -= 10;
					if (params.leftMargin > 0) {
						drawerLayout.setLayoutParams(params);
					} else {
						params.leftMargin = 0;
						drawerLayout.setLayoutParams(params);
						resetListeners();
					}
				} else {
					params.leftMargin += 10;
					if (params.leftMargin <= drawerWidth) {
						drawerLayout.setLayoutParams(params);
					} else {
						params.leftMargin = drawerWidth;
						drawerLayout.setLayoutParams(params);
						resetListeners();
					}
				}
				updateAlpha(params);
				updateSelectState(params);
			}
		};
		animHandler.postDelayed(animRunnable, 10L);
	}

	@Override
	public void onSongProgress(String url, int percent) {
		// Each progress event reruns applySort, so order and adapters refresh on every tick.
		applySort();
	}

	@Override
	public void onSongUpdate(final SongItem2 item, int progress) {
		// Progress is pushed only while the downloaded list is not being scrolled or flung;
		// updates during those states are dropped, not queued.
		if (lastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& lastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING){
			if(downloadAdapter!=null)
				downloadAdapter.updateChorusProgress(item, progress);
		}
	}

	@Override
	public void onSongAdded(final SongItem2 song) {
		if (song != null) {
			// The song id is matched against TrackDetail titles. The list is then ordered by
			// download state first and by the chosen sort second.
			markDownloadFinished(song.getSongId());
			sortItems();
			applySort();
		}
	}

	@Override
	public void onSongRemoved(SongItem2 song) {
		if(downloadAdapter!=null)
			downloadAdapter.bindChorusInfo(song);
	}

	/**
	 * Also the DataReadyListener callback. It hides both downloaded lists and shows the no-data
	 * tip.
	 */
	@Override
	public void onDataReady() {
		downloadList.setVisibility(View.GONE);
		iconList.setVisibility(View.GONE);
		String tip = AppUtils.getStringRes(com.app.hero.ui.R.string.download_no_data);
		showTip(tip);
	}

	/**
	 * TrackDetail items with fileSize other than 3 come first, and two of them compare equal.
	 * Others compare by a time string: lastPlayed for TrackDetail, getShareText for MediaItem, and
	 * "0" for null. The strings compare character by character with the larger first, so "200"
	 * sorts before "100", and "900" before "1000".
	 */
	private class SongOrderComparator implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			String leftTime = null, rightTime = null;
			if (lhs instanceof TrackDetail) {
				TrackDetail left = (TrackDetail) lhs;
				if (left.fileSize != 3) {
					if (rhs instanceof TrackDetail && ((TrackDetail) rhs).fileSize != 3) {
						return 0;
					}
					return -1;
				}
				leftTime = left.lastPlayed;
			} else if (lhs instanceof MediaItem) {
				leftTime = ((MediaItem) lhs).getShareText();
			}
			if (rhs instanceof TrackDetail) {
				TrackDetail right = (TrackDetail) rhs;
				rightTime = right.lastPlayed;
				if (right.fileSize != 3) {
					return 1;
				}
			} else if (rhs instanceof MediaItem) {
				rightTime = ((MediaItem) rhs).getShareText();
			}
			if(leftTime==null || leftTime.trim().trim().length()<0){
				leftTime = "0";
			}
			if(rightTime==null || rightTime.trim().trim().length()<0){
				rightTime = "0";
			}
			return rightTime.compareTo(leftTime);
		}
	}

	/**
	 * Flags that a touch on the download list is under way, so onScroll may start a drag. When a
	 * drag ends, ACTION_UP snaps the drawer and is consumed, so the list does not treat the lift
	 * as a click. Other events return false, so the list scrolls normally.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == com.app.hero.ui.R.id.lv_download) {
			touchInProgress = true;
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (dragging) {
					touchInProgress = false;
					onDragReleased();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	/**
	 * reverse true clears all marks. Otherwise every TrackDetail and MediaItem entry is marked,
	 * and selectedCount is set to songs.size(), which counts every entry in the list.
	 */
	public void selectAll(boolean reverse) {
		if (reverse) {
			clearSelection();
		} else {
			if (songs != null && songs.size() > 0) {
				for (int i = 0; i < songs.size(); i++) {
					if (songs.get(i) instanceof TrackDetail) {
						((TrackDetail) songs.get(i)).favorite = true;
					} else if (songs.get(i) instanceof MediaItem) {
						((MediaItem) songs.get(i)).setEnabled(true);
					}
				}
				selectedCount = songs.size();
				if (iconAdapter != null)
					iconAdapter.notifyDataSetChanged();
			}
		}
		if (countListener != null){
			int size = songs!=null?songs.size():0;
			countListener.onCountChanged(size, selectedCount);
		}
	}

	/**
	 * Counts the marks afresh instead of reading selectedCount. With none marked, a toast is shown
	 * instead of the dialog.
	 */
	public void deleteChecked() {
		int count = 0;
		for (int i = 0; i < songs.size(); i++) {
			if (songs.get(i) instanceof TrackDetail) {
				if (((TrackDetail) songs.get(i)).favorite) {
					count++;
				}
			} else if (songs.get(i) instanceof MediaItem) {
				if (((MediaItem) songs.get(i)).isEnabled()) {
					count++;
				}
			}
		}
		if (count > 0) {
			showDeleteDialog();
		} else {
			ToastDialogHelper.showFailToast("请选择要删除的伴奏！");
		}
	}

	/**
	 * Closes the drawer at once without animation, clears the marks and leaves select mode.
	 */
	public void resetSelectionState(){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
		params.leftMargin = 0;
		drawerLayout.setLayoutParams(params);
		clearSelection();
		if (countListener != null)
			countListener.setBackgroundAlpha(1.0F);
		selectMode = false;
		if (downloadAdapter != null)
			downloadAdapter.setReadOnly(false);
	}

	/**
	 * The gesture detector receives only the events passed in here, so drags work only if the host
	 * forwards touches.
	 */
	public void forwardTouch(MotionEvent event) {
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distancex,
			float distancey) {
		AppLog.getInstance().logDebug("detector onScroll");
		// A drag starts only on tab 2 with a non-empty list, during a touch that began on
		// downloadList, and when horizontal movement beats vertical; distances of 12 and 5 start
		// one. Item clicks are detached, and -distancex is passed as the step, since the detector
		// reports the previous minus the current position.
		if (touchInProgress && songs != null && songs.size() > 0) {
			if (currentTab == 2) {
				int moveX = (int) Math.abs(distancex);
				int moveY = (int) Math.abs(distancey);
				if (moveX > moveY) {
					downloadList.setOnItemClickListener(null);
					iconList.setOnItemClickListener(null);
					dragging = true;
					onDragged((int) -distancex);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		initOnStart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case com.app.hero.ui.R.id.iv_accompany:
			// Recording the choice lets onResume's reload follow the tab last picked.
			initialTab = 1; // 记录当前选择：本地伴奏
            if (currentTab != 1) {
                switchTab(1);
				resetSelectionState();
				loadAccompany();
			}
			break;
        case com.app.hero.ui.R.id.iv_download:
			initialTab = 2; // 记录当前选择：已下载列表
			// A second tap on the active downloaded tab opens the sort popup. Switching to the tab
			// reuses songs already loaded and loads only when none are held.
			if (currentTab == 2) {
				// 已在已下载界面，再次点击展示排序浮窗
				showSortPopup();
			} else {
                switchTab(2);
                resetSelectionState();
                if (songs != null && songs.size() > 0) {
                    setupSplitAdapters();
                } else {
                    loadDownloadOrder();
                }
            }
			break;
		default:
			break;
		}
	}

	private void loadAccompany() {
        loadData(1);
	}

	private void loadDownloadOrder() {
        loadData(2);
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	private void hideTip() {
		tipText.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		countListener = null;
		// Unregisters the download listener that initOnStart set.
		SongDownloadManager.getInstance().setListener(null);
	}

	// 列表项单击
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// In select mode a tap on either list toggles the item's mark and adjusts selectedCount by
		// one. Outside select mode, only taps on the download list while tab 2 is shown open
		// details.
		if (adapterView.getId() == com.app.hero.ui.R.id.lv_download) {
			if (selectMode) {
				if (songs.get(i) == null)
					return;
				if (songs.get(i) instanceof TrackDetail) {
					((TrackDetail) songs.get(i)).favorite = !((TrackDetail) songs
							.get(i)).favorite;
					if (((TrackDetail) songs.get(i)).favorite) {
						selectedCount++;
					} else {
						selectedCount--;
					}
				} else if (songs.get(i) instanceof MediaItem) {
					((MediaItem) songs.get(i))
							.setEnabled(!((MediaItem) songs.get(i)).isEnabled());
					if (((MediaItem) songs.get(i)).isEnabled()) {
						selectedCount++;
					} else {
						selectedCount--;
					}
				}
				if (iconAdapter != null)
					iconAdapter.notifyDataSetChanged();
				if (countListener != null)
					countListener.onCountChanged(songs.size(), selectedCount);
			} else {
				// Exceptions while opening details are printed and swallowed.
				try {
					if (currentTab == 2) {
						if(songs.get(i) instanceof TrackDetail){
							TrackDetail song = (TrackDetail) songs.get(i);
							if (song == null) {
								ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
							} else {
								// Items with rating 1 or -1 open nothing.
								if(song.rating!=1 && song.rating!=-1)
									SongRankActivity.launch(activity, song.title, song.toTrackItem(), song.album);
							}
						}else if(songs.get(i) instanceof MediaItem){
							MediaItem song = (MediaItem) songs.get(i);
							if (song == null) {
								ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
							} else {
								ChorusDetailsActivity.start(activity, song.getTitle(), song.getLyricUrl(), song.getArtist());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (adapterView.getId() == com.app.hero.ui.R.id.lv_icon) {
			if (selectMode) {
				if (songs.get(i) == null)
					return;
				if (songs.get(i) instanceof TrackDetail) {
					((TrackDetail) songs.get(i)).favorite = !((TrackDetail) songs
							.get(i)).favorite;
					if (((TrackDetail) songs.get(i)).favorite) {
						selectedCount++;
					} else {
						selectedCount--;
					}
				} else if (songs.get(i) instanceof MediaItem) {
					((MediaItem) songs.get(i))
							.setEnabled(!((MediaItem) songs.get(i)).isEnabled());
					if (((MediaItem) songs.get(i)).isEnabled()) {
						selectedCount++;
					} else {
						selectedCount--;
					}
				}
				if (iconAdapter != null)
					iconAdapter.notifyDataSetChanged();
				if (countListener != null)
					countListener.onCountChanged(songs.size(), selectedCount);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int i, long l) {
		// String entries in songs cannot be long pressed for deletion.
		if(songs.get(i) instanceof String){
			return false;
		}
		// A long press marks just this item and remembers its index, so cancelling the dialog can
		// undo the mark.
		if (currentTab == 2 && songs != null && !selectMode) {
			pendingPosition = i;
			try {
				if (songs.get(i) instanceof TrackDetail) {
					((TrackDetail) songs.get(i)).favorite = true;
				} else if (songs.get(i) instanceof MediaItem) {
					((MediaItem) songs.get(i)).setEnabled(true);
				}
				showDeleteDialog();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the downloaded list on every resume while the downloaded tab was the last one
		// picked and the sort is by sing time. On first show this comes after the load initOnStart
		// started.
		if (initialTab == 2 && sortType!=null && sortType.equals(AppUtils.getStringRes(com.app.hero.ui.R.string.sort_by_sing_time)))
			loadDownloadOrder();
	}

	@Override
	public void onResult(SongItem2 song) {
		// Items with a sourceId open the user space; all others open the song list by track number
		// and album.
		if (song != null) {
			if (song.sourceId != null) {
				UserSpaceInfoActivity.launch(activity, song.sourceId);
			} else {
				SongListActivity.launch(activity, song.getTrackNo(), song.getAlbum(), null, false);
			}
		}
	}

}
