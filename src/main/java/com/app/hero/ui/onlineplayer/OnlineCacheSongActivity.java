/*
 * Shows the songs that a PlaylistBridge presenter reports, as one list. The list holds either all
 * songs or, when the activity starts with a "search_key" extra, the search results, and two String
 * header rows split the songs into groups. A tap plays a song through the presenter, or in edit
 * mode toggles that SongRequest's ready flag; the ready flag is the selection mark for both batch
 * and long-press deletion. The presenter calls back into this activity when a song changes, and
 * two static flags make the next onResume reload the list. initContent must run before any
 * handler, because it creates the views and the presenter that the other methods use.
 */
package com.app.hero.ui.onlineplayer;

import app.adapter.CachedSongAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;

import app.emoji.bean.ScanOptions;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.RecordDialog;
import app.ui.dialog.IosListDialog;

import java.util.ArrayList;
import java.util.List;

import app.model5.SongRequest;

import app.util2.ToastDialogHelper;
import app.util2.AppUtils;
import app.util2.EditTextUtil;

import app.playerbridge.PlaylistBridge;
import app.playerbridge.PlayerCallback;
import app.karaoke.playlist.SongListView;
import app.karaoke.playlist.SongSelectListener;

/**
 * Acts as its own click, long-click, song selection and player callback listener, so all of these
 * events arrive on this object and share the fields below.
 */
public class OnlineCacheSongActivity extends 
SwipeBackActivity implements View.OnClickListener,
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
SongSelectListener,PlayerCallback {

	// /歌曲搜索结果改变标志
	private static boolean searchResultChanged = false;

	// /歌曲状态改变标志
	private static boolean songStatusChanged = false;

	/**
	 * Set in initContent from the "search_key" extra. It decides whether the search or the full
	 * list is loaded, and it picks the title, the empty text and whether the search box is shown.
	 */
	private boolean isSearchMode = false;// 搜索模式

	private CachedSongAdapter songAdapter = null;

	/**
	 * Mixed rows: String headers and SongRequest songs. Handlers check instanceof before casting,
	 * and ListView positions are one higher than indexes here because of the header view.
	 */
	private List<Object> listItems = null;

	private String searchKey = null;

	private ListView listView = null;

	private TextView emptyView = null;

	private CustomEditText searchEditText = null;

	private IosListDialog contextMenu = null;

	/**
	 * Created once per activity in bindPresenter and pointed back at this activity on resume and
	 * on each song selection.
	 */
	private SongListView presenter = null;

	private View editEntryLayout = null;

	private TextView editEntryTv = null;

	private LinearLayout batchEditLayout = null;

	private Button deleteBtn = null;

	private Button selectAllBtn = null;

	// 是否全选
	private boolean allSelected = false;

	// 选中数量
	private int selectedCount = 0;
	//长按时，选中的条目索引
	private int pendingIndex = 0;

	/**
	 * While true, a tap toggles selection instead of playing, and a long press opens no menu.
	 */
	private boolean editMode = false;//是否是编辑模式

	private RecordDialog deleteDialog = null;
	
	/**
	 * Tells the cancel path that the pending delete came from the long-press menu, so it must undo
	 * the single selection made at pendingIndex.
	 */
	private boolean deleteFromLongPress = false;
	
	/**
	 * Size of the second song group from the last load; it is passed to the adapter as its
	 * selectedCount on every refresh.
	 */
	private int playAllCount = 0;

	private SongRequest playingSong = null;

	/**
	 * 删除以后的状态重置
	 */
	private void resetAfterDelete(ArrayList<String> sels) {
		// Runs only when something was selected. The list is reloaded, then allSelected is set
		// true so that toggleSelectAll flips it to false, which clears every reloaded row and sets
		// the delete count to zero.
		if (sels != null && sels.size() > 0) {
			sels.clear();
			if (listItems != null) {
				listItems.clear();
			}
			refreshListView();
			allSelected = true;
			toggleSelectAll();
		}
	}

	/**
	 * 删除选中的歌曲
	 * 
	 * @param sels
	 */
	private void deleteSongs(ArrayList<String> sels) {
		// Exceptions from the presenter are swallowed, so the reset below still runs even if a
		// removal fails partway through.
		try {
			if (sels != null && sels.size() > 0) {
				for (int i = 0; i < sels.size(); i++) {
					String name = sels.get(i);
					presenter.removeSong(name);
				}
			}
		} catch (Exception e) {

		}
		// Clears sels itself, so the caller's list is empty afterwards.
		resetAfterDelete(sels);
	}

	/**
	 * 提交搜索数据
	 */
	private void submitSearch() {
		String keyword = searchEditText.getText().toString();
		// Blank or whitespace-only input only shows a warning toast.
		if (keyword.trim().length() > 0) {
			// 以搜索模式打开本页面
			if (ActivityStackManager.getInstance().getTopActivity()
					.getClass() == OnlineCacheSongActivity.class) {
				// Opens a new instance with the keyword as the search_key extra, which puts it in
				// search mode; this happens only when the top activity of the stack is of this
				// class.
				Intent intent = new Intent(this, OnlineCacheSongActivity.class);
				intent.putExtra("search_key", keyword);
				startActivity(intent);
			}
		} else {
			ToastDialogHelper.showWarningToast(HeroApplication.getInstance()
					.getResources()
					.getString(R.string.please_enter_search_content));
		}
	}

	/**
	 * Reloads listItems first. With no rows it hides the list, the edit entry and the batch bar
	 * and shows the empty text for the current mode; otherwise it shows the edit entry and
	 * attaches or refreshes the adapter.
	 */
	private void refreshListView() {
		loadSongList();
		if (listItems == null || listItems.size() <= 0) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			if (isSearchMode) {
				emptyView.setText(HeroApplication.getInstance().getResources()
						.getString(R.string.no_search_with_content));
			} else {
				emptyView.setText(HeroApplication.getInstance().getResources()
						.getString(R.string.you_catch_any_song));
			}
			editEntryLayout.setVisibility(View.GONE);
			batchEditLayout.setVisibility(View.GONE);
		} else {
			// 显示编辑按钮
			editEntryLayout.setVisibility(View.VISIBLE);
			showListAdapter();
		}
	}

	/**
	 * One entry with id 0, which case 0 of the long-press listener handles.
	 */
	private ArrayList<ScanOptions> createMenuItems() {
		ArrayList<ScanOptions> menuItems = new ArrayList<ScanOptions>();
		menuItems.add(new ScanOptions(0, "删除"));
		return menuItems;
	}

	/**
	 * 获取选中的歌曲名列表
	 * 
	 * @return
	 */
	private ArrayList<String> getSelectedSongNames() {
		// Names of SongRequest rows whose ready flag is set; header strings are skipped, and a
		// null or empty list gives an empty result.
		ArrayList<String> names = new ArrayList<String>();
		if (listItems != null && listItems.size() > 0) {
			for (int i = 0; i < listItems.size(); i++) {
				if (listItems.get(i) instanceof SongRequest) {
					SongRequest temp = (SongRequest) listItems.get(i);
					if (temp.ready) {
						names.add(temp.getName());
					}
				}
			}
		}
		return names;
	}

	/**
	 * Shared by onCreate and onNewIntent. resetState drops the adapter and the list so the new
	 * layout gets a fresh adapter, and the mode is decided before the title bar, header and list
	 * are built because each of them reads isSearchMode.
	 */
	private void initContent() {
		resetState();
		setContentView(R.layout.online_myfavorite_layout);
		searchKey = getIntent().getStringExtra("search_key");
		if (searchKey == null || searchKey.trim().length() == 0) {
			isSearchMode = false;
		} else {
			isSearchMode = true;
		}
		bindPresenter();
		initTitleBar();
		initHeaderAndListView();
		refreshListView();
	}

	/**
	 * 初始化头部试图和ListView
	 */
	private void initHeaderAndListView() {
		// Inflated without a parent and added as a list header, which shifts every ListView
		// position by one against listItems.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.online_lastplay_head_layout, null);
		headView.findViewById(R.id.playAll_Root_layout).setVisibility(
				View.GONE);
		headView.findViewById(R.id.subLine).setVisibility(View.GONE);
		searchEditText = (CustomEditText) headView
				.findViewById(R.id.editText);
		searchEditText
				.setDrawableClickListener(new DrawableClickListener() {
					@Override
					public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
						submitSearch();
					}
				});
		EditTextUtil.setInputType(searchEditText, 1);
		EditTextUtil.setImeOptions(searchEditText, 3);
		EditTextUtil.setActionListener(searchEditText,
				new EditTextUtil.EditTextActionListener() {
					@Override
					public void onAction() {
						submitSearch();
					}
				});
		// In search mode the input box is hidden; the keyword comes from the intent instead.
		if (isSearchMode) {
			searchEditText.setVisibility(View.GONE);
		} else {
			searchEditText.setVisibility(View.VISIBLE);
		}
		listView = (ListView) findViewById(R.id.listView);
		// Added as not selectable, so the header does not act as a list row.
		listView.addHeaderView(headView, null, false);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		emptyView = (TextView) findViewById(R.id.errorTv);
		findViewById(R.id.progressLayout).setVisibility(View.GONE);
		batchEditLayout = (LinearLayout) findViewById(R.id.batch_edit_layout);
		deleteBtn = (Button) findViewById(R.id.delete_btn);
		selectAllBtn = (Button) findViewById(R.id.select_all_btn);
		deleteBtn.setOnClickListener(this);
		selectAllBtn.setOnClickListener(this);
		findViewById(R.id.finish_btn).setOnClickListener(this);
	}

	private void bindPresenter() {
		if (presenter == null) {
			presenter = new PlaylistBridge();
		}
		presenter.setCallback(this);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TextView titleTv = (TextView) findViewById(R.id.titleTV);
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.show(OnlineCacheSongActivity.this);
			}
		});
		if (isSearchMode) {
			titleTv.setText(AppUtils.getStringRes(R.string.search_result));
		} else {
			titleTv.setText(AppUtils.getStringRes(R.string.cacheSong_str));
		}
		// The edit entry starts hidden; refreshListView shows it only when there are rows.
		editEntryLayout = findViewById(R.id.topRightLayout);
		editEntryLayout.setVisibility(View.GONE);
		editEntryTv = (TextView) findViewById(R.id.topRightTV);
		editEntryTv.setVisibility(View.VISIBLE);
		editEntryTv.setText("编辑");
		editEntryLayout.setOnClickListener(this);
	}

	/**
	 * The presenter returns two groups: group 0 gets the "正在缓存" header and group 1 the "播放全部"
	 * header, and playAllCount records the size of group 1. Groups of 2 and 3 songs give 7 rows:
	 * header, 2 songs, header, 3 songs. If the presenter returns null, listItems stays as it was.
	 */
	private void loadSongList() {
		List<List<SongRequest>> songs = null;
		if (isSearchMode) {
			songs = presenter.searchSongs(searchKey);
		} else {
			songs = presenter.getAllSongs();
		}
		if (songs != null) {
			if (listItems == null) {
				listItems = new ArrayList<Object>();
			} else {
				listItems.clear();
			}
			if (songs.get(0) != null && songs.get(0).size() > 0) {
				listItems.add("正在缓存");
				listItems.addAll(songs.get(0));
			}
			if (songs.get(1) != null && songs.get(1).size() > 0) {
				listItems.add("播放全部");
				listItems.addAll(songs.get(1));
				playAllCount= songs.get(1).size() ;
			}
		}
	}

	/**
	 * Stores the song and redraws the rows if an adapter exists.
	 */
	private void setPlayingSong(SongRequest song) {
		playingSong = song;
		if (songAdapter != null) {
			songAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Restores the edit entry's click listener, which was removed when editing began, and clears
	 * every selection with the same set-true-then-toggle step used after a deletion.
	 */
	private void exitEditMode() {
		editMode = false;
		editEntryLayout.setOnClickListener(this);
		editEntryTv.setTextColor(AppUtils
				.getColorCompat(R.color.TextColorred1));
		allSelected = true;
		toggleSelectAll();
		batchEditLayout.setVisibility(View.GONE);
		if (songAdapter != null) {
			songAdapter.isEditing = editMode;
			songAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Passes every SongRequest row to presenter.showList in list order, whatever its ready flag;
	 * header strings are dropped.
	 */
	private void playSelectedSongs() {
		if (listItems != null && listItems.size() > 0) {
			ArrayList<SongRequest> songs = new ArrayList<SongRequest>();
			for (int i = 0; i < listItems.size(); i++) {
				if (listItems.get(i) instanceof SongRequest) {
					songs.add((SongRequest) listItems.get(i));
				}
			}
			presenter.showList(this, songs);
		}
	}

	/**
	 * 重置各种标志位
	 */
	private void resetState() {
		// Clearing the adapter and list here makes showListAdapter build a new adapter for the
		// freshly set content view.
		isSearchMode = false;
		songAdapter = null;
		listItems = null;
		searchKey = null;
	}

	/**
	 * 全选或反选
	 */
	private void toggleSelectAll() {
		// Flips allSelected, writes it to every song row's ready flag and recounts selectedCount
		// from zero. With 2 and 3 songs, selecting gives 5, because headers are not counted;
		// clearing gives 0. The button label then offers the opposite action.
		if (allSelected) {
			allSelected = false;
		} else {
			allSelected = true;
		}
		try {
			if (listItems != null) {
				selectedCount = 0;
				for (int i = 0; i < listItems.size(); i++) {
					if (listItems.get(i) instanceof SongRequest) {
						if (allSelected) {
							selectedCount++;
							((SongRequest) listItems.get(i)).ready = true;
						} else {
							((SongRequest) listItems.get(i)).ready = false;
						}
					}
				}
			}
		} catch (Exception e) {

		}
		if (allSelected) {
			selectAllBtn.setText("反选");
		} else {
			selectAllBtn.setText("全选");
		}
		deleteBtn.setText("删除（" + selectedCount + "）");
		if (songAdapter != null) {
			songAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示列表适配器
	 */
	private void showListAdapter() {
		listView.setVisibility(View.VISIBLE);
		// The adapter is built once and keeps listItems, which is why loadSongList clears and
		// refills the same list instead of replacing it.
		if (songAdapter == null) {
			songAdapter = new CachedSongAdapter(this, listItems,
					this, listView);
			songAdapter.selectedCount = playAllCount;
			listView.setAdapter(songAdapter);
		} else {
			songAdapter.selectedCount = playAllCount;
			songAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除确认框
	 */
	private void confirmDelete() {
		// Reads selectedCount instead of scanning the rows, so every path that changes a ready
		// flag also adjusts this counter.
		if (selectedCount <= 0) {
			ToastDialogHelper.showFailToast("请选择要删除的歌曲！");
		} else {
			RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {

				@Override
				public void onConfirm() {
					deleteDialog.dismiss();
					// The static flag makes any instance of this activity reload its list on its
					// next resume.
					if (isSearchMode) {
						searchResultChanged = true;
					}
					// The names come from the ready flags, not from selectedCount.
					deleteSongs(getSelectedSongNames());
					deleteFromLongPress = false;
				}

				@Override
				public void onCancel(boolean isAutoDismiss) {
					deleteDialog.dismiss();
					// A cancelled long-press delete undoes the one selection the menu made, so
					// that row is not left marked for a later batch delete.
					if (deleteFromLongPress) {
						if (listItems.get(pendingIndex) instanceof SongRequest) {
							((SongRequest) listItems.get(pendingIndex)).ready = false;
							selectedCount--;
						}
					}
					deleteFromLongPress = false;
				}
			};
			// Built once with the first listener; later calls only reset its texts and show it.
			if (deleteDialog == null) {
				deleteDialog = new RecordDialog(
						this, listener,
						1);
			}
			deleteDialog.setEnsureText("确定");
			deleteDialog.setTipText("确定要删除选中的歌曲记录吗？");
			deleteDialog.show();
		}
	}

	/**
	 * 刷新多选状态
	 */
	private void refreshSelectionState() {
		// Recomputes only allSelected from the ready flags; the delete count shown is the
		// selectedCount the caller already adjusted. With 5 song rows all ready, the label becomes
		// "反选".
		try {
			if (listItems != null) {
				int selectCount = 0;
				int songCount = 0;
				for (int i = 0; i < listItems.size(); i++) {
					if (listItems.get(i) instanceof SongRequest) {
						songCount++;
						if (((SongRequest) listItems.get(i)).ready) {
							selectCount++;
						}
					}
				}
				if (selectCount == songCount) {
					allSelected = true;
				} else {
					allSelected = false;
				}
			}
		} catch (Exception e) {

		}
		if (allSelected) {
			selectAllBtn.setText("反选");
		} else {
			selectAllBtn.setText("全选");
		}
		deleteBtn.setText("删除（" + selectedCount + "）");
		if (songAdapter != null) {
			songAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onSongChanged(String songName, int offset)   {
		// Finds the first SongRequest with this name and stores the offset on it. Offset 4 also
		// sets the static status flag and reloads the rows in place. The adapter then gets the
		// current playAllCount and redraws.
		if(songName==null||songName.trim().length()==0) return;
		for (int i = 0; i < listItems.size(); i++) {
			if ((listItems.get(i) instanceof SongRequest)
					&& ((SongRequest) listItems.get(i)).getName().equals(
							songName)) {
				((SongRequest) listItems.get(i)).setOffset(offset);
				if(offset==4){
					songStatusChanged = true;
					loadSongList();//重新加载
				}
				break;
			}

		}
		if (songAdapter != null) {
			songAdapter.selectedCount = playAllCount;			
			songAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topRightLayout:
			if (!editMode) {
				editMode = true;
				// Removes its own click listener while editing, so repeat taps do nothing until
				// exitEditMode restores it; the keyboard is then hidden and the batch bar shown.
				editEntryLayout.setOnClickListener(null);
				editEntryTv.setTextColor(0x77fb5976);
				// 收起键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						searchEditText.getWindowToken(), 0);
				batchEditLayout.setVisibility(View.VISIBLE);
				if (songAdapter != null) {
					songAdapter.isEditing = editMode;
					songAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.delete_btn:// 删除按钮
			confirmDelete();
			break;
		case R.id.select_all_btn:// 全选或者反选
			toggleSelectAll();
			break;
		case R.id.finish_btn:// 完成
			exitEditMode();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches this activity from the presenter before the views are unbound.
		if(presenter!=null){
			presenter.setCallback(null);
		}		
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts the header view, so position - 1 indexes listItems; header string rows
		// are ignored.
		if (listItems.get(position - 1) instanceof SongRequest) {
			SongRequest order = (SongRequest) listItems
					.get(position - 1);
			// In edit mode a tap flips the row's ready flag and moves selectedCount by one in the
			// same direction before the labels are refreshed.
			if (editMode) {
				((SongRequest) listItems.get(position - 1)).ready = !((SongRequest) listItems
						.get(position - 1)).ready;
				if (((SongRequest) listItems.get(position - 1)).ready) {
					selectedCount++;
				} else {
					selectedCount--;
				}
				refreshSelectionState();
			} else {
				presenter.bindItem(this, order);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!editMode) {// 非编辑模式才弹出菜单
			if (listItems.get(position - 1) instanceof SongRequest) {
				// Kept in a field because the menu listener is created only once and must act on
				// the row pressed last.
				pendingIndex = position - 1;
				if (contextMenu == null) {
					contextMenu = new IosListDialog(this,
							new IndexSelectListener() {
								@Override
								public void onIndexSelected(int position) {
									switch (position) {
									case 0:
										// 删除逻辑
										if (listItems.get(pendingIndex) instanceof SongRequest) {
											((SongRequest) listItems
													.get(pendingIndex)).ready = true;
											// Marks the pressed row as selected so that
											// confirmDelete and getSelectedSongNames find it.
											selectedCount++;
										}
										deleteFromLongPress = true;
										confirmDelete();
										break;
									default:
										break;
									}
								}
							});
					contextMenu.setItems(createMenuItems());
				}
				contextMenu.show();
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent lets initContent read the new extra through getIntent.
		setIntent(intent);
		initContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindPresenter();
		// 判断是否需要刷新数据
		if (searchResultChanged || songStatusChanged) {
			// Both static flags are cleared before the reload, so one change causes one reload.
			searchResultChanged = false;
			songStatusChanged = false;
			refreshListView();
		}
		// Each resume clears all selections and then marks the presenter's current song as the
		// playing one.
		allSelected = true;
		toggleSelectAll();
		setPlayingSong(presenter.getCurrent());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onSongSelected(SongRequest song) {
		// Registers this activity again as the callback before acting, so replies come back here.
		presenter.setCallback(this);
		int offset = song.getOffset();
		// The song's offset chooses the presenter action; any other value does nothing.
		switch (offset) {
		case 1:
			presenter.addSong(song.getName());
			break;
		case 2:
			presenter.select(song.getName());
			break;
		case 3:
			presenter.addSong(song.getName());
			presenter.clear();
			break;
		case 4:
			presenter.bindItem(this, song);
			break;
		}
	}

	@Override
	public void onSongRemoved(String songName, int offset) {
		// Forwards the name and offset to the adapter's updateProgress.
		songAdapter.updateProgress(songName, offset);
	}

	@Override 
	public void notifyUpdated() {
		// Rebuilds the play list from all song rows whenever the presenter reports an update.
		playSelectedSongs();
	}

	@Override
	public void onItemSelected(SongRequest song) {
		setPlayingSong(song);
	}

	
}
