/*
 * Shows a list of songs from a SongBrowser (a QueueBridge). It shows every song, or search results
 * when the launching intent carries a non-blank "search_key". A list header holds a search box, a
 * clear-all row and a play-all row. songList holds the fetched songs and displayList holds the
 * same objects for the adapter. Selection lives in each SongRequest's ready flag, with a running
 * total in selectedCount. Edit mode shows a batch bar, and every deletion passes through a confirm
 * dialog. Deleted names go to playManager.select, or clear-all goes to playManager.clear, and the
 * names are then removed from both local lists. A search opens another instance of this activity,
 * and onNewIntent re-runs the full setup.
 */
package com.app.hero.ui.onlineplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.FavoriteSongAdapter;
import app.emoji.bean.ScanOptions;
import app.karaoke.playlist.PlaybackController;
import app.karaoke.playlist.SongBrowser;
import app.model5.SongRequest;
import app.playerbridge.QueueBridge;
import app.playerbridge.ViewCallback;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.RecordDialog;
import app.util2.AppUtils;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the PlaybackController and ViewCallback callbacks, only playItem does anything here; the rest
 * have empty bodies.
 */
public class OnlineLastPlayActivity extends SwipeBackActivity implements View.OnClickListener, DrawableClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PlaybackController, ViewCallback {
	/** 是否搜索模式 */
	private boolean searchMode = false;
	/**
	 * Raw search text taken from the intent; it is only used when searchMode is true.
	 */
	private String searchKey = null;
	private FavoriteSongAdapter adapter = null;

	/** 实际列表 */
	private List<Object> displayList = null;
	/** 基础歌曲集合 */
	private List<SongRequest> songList = null;
	/**
	 * Set from playManager.getCurrent() on resume and from playItem; each change redraws the
	 * adapter.
	 */
	private SongRequest currentSong = null;
	private SongBrowser playManager = null;
	private IosListDialog popupMenu = null;
	private ListView listView = null;
	private TextView errorText = null;
	private CustomEditText searchEdit = null;
	private LinearLayout clearLayout = null;
	private TextView clearText = null;
	private RelativeLayout playAllLayout = null;

	private View topRightLayout = null;
	private TextView topRightText = null;

	private LinearLayout batchEditLayout = null;
	private Button deleteBtn = null;
	private Button selectAllBtn = null;
	private boolean allSelected = false;

	/**
	 * Kept by hand: onItemClick, the long-press menu and onCancel add or subtract one, and
	 * toggleSelectAll sets it to the list size or zero.
	 */
	private int selectedCount = 0;
	/**
	 * Index into displayList, already shifted past the header row, so it is list position minus
	 * one.
	 */
	private int longPressIndex = 0;

	private boolean editMode = false;
	private RecordDialog confirmDialog = null;
	private boolean clearAllMode = false;
	private boolean deleteSingleMode = false;
	/**
	 * Static, so it is shared by every instance. A confirmed delete in search mode sets it, and
	 * the next instance to reach onResume clears it and reloads its songs.
	 */
	private static boolean needReload = false;

	/**
	 * Empties both lists in place. The adapter holds the same displayList, so refreshAdapter then
	 * finds it empty and shows the empty view, provided an adapter already exists.
	 */
	private void clearSongs() {
		if (songList != null && songList.size() > 0) {
			songList.clear();
		}
		if (displayList != null && displayList.size() > 0) {
			displayList.clear();
		}

		refreshAdapter();
		topRightLayout.setVisibility(View.GONE);
		exitEditMode();
	}

	/**
	 * Passes every displayed name to playManager.select before clearing locally. An exception
	 * stops the loop and is ignored, but the local clear still runs.
	 */
	private void deleteAllSongs() {
		try {
			if (displayList != null && displayList.size() > 0) {
				for (int i = 0; i < displayList.size(); i++) {
					SongRequest si = (SongRequest) displayList.get(i);
					String key = si.getName();
					playManager.select(key);
				}
			}
		} catch (Exception ex) {
		}

		clearSongs();
	}

	/**
	 * 从当前列表删除指定歌曲
	 * 
	 * @param keys
	 *            名称集合
	 */
	private void removeSongs(ArrayList<String> keys) {
		// For each key, only the first item with an equal name is removed from songList and then
		// from displayList. For example, keys [A, B] on songList [A, B, C] leave [C].
		if (keys != null && keys.size() > 0) {
			try {
				String key = null;
				if (songList != null && songList.size() > 0) {
					for (int i = 0; i < keys.size(); i++) {
						key = keys.get(i);
						for (int j = 0; j < songList.size(); j++) {
							if (songList.get(j).getName().equals(key)) {
								songList.remove(j);
								break;
							}
						}
					}
				}

				if (displayList != null && displayList.size() > 0) {
					for (int i = 0; i < keys.size(); i++) {
						key = keys.get(i);
						for (int j = 0; j < displayList.size(); j++) {
							if ((displayList.get(j) instanceof SongRequest)
									&& ((SongRequest) displayList.get(j)).getName().equals(key)) {
								displayList.remove(j);
								break;
							}
						}
					}
				}
			} catch (Exception ex) {
			}

			// Empties the caller's list, because keys is mutated in place.
			keys.clear();

			// Setting true and then toggling flips the value to false, which clears every ready
			// flag and resets selectedCount to 0.
			allSelected = true;
			toggleSelectAll();

			refreshAdapter();
		}
	}

	/**
	 * Notifies playManager for each name first; local removal runs even if a notify call throws.
	 */
	private void deleteSongs(ArrayList<String> keys) {
		try {
			if (keys != null && keys.size() > 0) {
				String key = null;
				for (int i = 0; i < keys.size(); i++) {
					key = keys.get(i);
					playManager.select(key);
				}
			}
		} catch (Exception ex) {
		}

		removeSongs(keys);
	}

	/**
	 * The menu has a single entry at index 0, which is the index onIndexSelected treats as delete.
	 */
	private ArrayList<ScanOptions> buildMenuItems() {
		ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
		items.add(new ScanOptions(0, "删除"));
		return items;
	}

	/**
	 * Collects the names of displayed songs whose ready flag is set, in display order; the result
	 * is empty if nothing is selected.
	 */
	private ArrayList<String> getSelectedKeys() {
		ArrayList<String> keys = new ArrayList<String>();

		SongRequest si = null;
		if (displayList != null && displayList.size() > 0) {
			for (int i = 0; i < displayList.size(); i++) {
				if (displayList.get(i) instanceof SongRequest) {
					si = (SongRequest) displayList.get(i);
					if (si.ready) {
						keys.add(si.getName());
					}
				}
			}
		}

		return keys;
	}

	/**
	 * The source depends on searchMode. On a null or empty result, displayList keeps its old
	 * contents and only the empty view is shown.
	 */
	private void loadSongs() {
		if (searchMode) {
			songList = playManager.searchSongs(searchKey);
		} else {
			songList = playManager.getAllSongs();
		}

		if (songList != null && songList.size() > 0) {
			topRightLayout.setVisibility(View.VISIBLE);
			if (displayList == null) {
				displayList = new ArrayList<Object>();
			} else {
				displayList.clear();
			}

			// Copies references, so songList and displayList are separate lists sharing the same
			// SongRequest objects; deletions must remove from both.
			displayList.addAll(songList);
			refreshAdapter();
		} else {
			showEmptyView();
		}
	}

	/**
	 * resetState drops the adapter and lists so that a re-run from onNewIntent builds them fresh,
	 * while playManager is kept. searchMode must be decided before initHeaderView and
	 * initTitleBar, which read it. loadSongs comes last because it needs topRightLayout from
	 * initTitleBar.
	 */
	private void initActivity() {
		resetState();
		initPlayManager();

		setContentView(R.layout.online_myfavorite_layout);

		searchKey = getIntent().getStringExtra("search_key");
		if ((searchKey == null) || (searchKey.trim().length() == 0)) {
			searchMode = false;
		} else {
			searchMode = true;
		}

		initHeaderView();
		initTitleBar();
		loadSongs();
	}

	private void initHeaderView() {
		// Inflated without a parent and then added as a non-selectable list header, which makes
		// list position 0 the header. This is why item handlers subtract one.
		View convertView = LayoutInflater.from(this).inflate(R.layout.online_lastplay_head_layout, null);
		searchEdit = (CustomEditText) convertView.findViewById(R.id.editText);
		searchEdit.setDrawableClickListener(this);
		EditTextUtil.setInputType(searchEdit, 1);
		EditTextUtil.setImeOptions(searchEdit, 3);
		EditTextUtil.setActionListener(searchEdit, new EditTextUtil.EditTextActionListener() {
			@Override
			public void onAction() {
				doSearch();
			}
		});

		clearLayout = ((LinearLayout) convertView.findViewById(R.id.clearLayout));
		clearLayout.setOnClickListener(this);
		clearText = ((TextView) convertView.findViewById(R.id.clear_tv));

		playAllLayout = ((RelativeLayout) convertView.findViewById(R.id.relPlayAll));
		playAllLayout.setOnClickListener(this);

		// listView and the views below come from the activity layout, not from the header.
		listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(convertView, null, false);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		errorText = ((TextView) findViewById(R.id.errorTv));

		View progressLayout = findViewById(R.id.progressLayout);
		progressLayout.setVisibility(View.GONE);

		// A search result page hides its own search box.
		if (searchMode) {
			searchEdit.setVisibility(View.GONE);
		} else {
			searchEdit.setVisibility(View.VISIBLE);
		}

		batchEditLayout = (LinearLayout) findViewById(R.id.batch_edit_layout);
		deleteBtn = (Button) findViewById(R.id.delete_btn);
		selectAllBtn = (Button) findViewById(R.id.select_all_btn);
		deleteBtn.setOnClickListener(this);
		selectAllBtn.setOnClickListener(this);

		findViewById(R.id.finish_btn).setOnClickListener(this);
	}

	/**
	 * The QueueBridge is created only once, but the controller is set again on every call because
	 * onPause detaches it.
	 */
	private void initPlayManager() {
		if (playManager == null) {
			playManager = new QueueBridge();
		}

		playManager.setController(this);
	}

	private void initTitleBar() {
		TextView textView = ((TextView) findViewById(R.id.titleTV));
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top-left tap is handed to playManager.refresh with this activity rather than
				// handled locally.
				playManager.refresh(OnlineLastPlayActivity.this);
			}
		});

		if (searchMode) {
			textView.setText(AppUtils.getStringRes(R.string.search_result));
		} else {
			textView.setText(AppUtils.getStringRes(R.string.lastPlay_str));
		}

		topRightLayout = findViewById(R.id.topRightLayout);
		// Stays hidden until loadSongs finds at least one song.
		topRightLayout.setVisibility(View.GONE);

		topRightText = (TextView) findViewById(R.id.topRightTV);
		topRightText.setVisibility(View.VISIBLE);
		topRightText.setText("编辑");
		topRightLayout.setOnClickListener(this);
	}

	private void setCurrentSong(SongRequest si) {
		currentSong = si;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Undoes the topRightLayout branch of onClick: it restores the two click listeners that branch
	 * removed, resets the colours, clears every selection and hides the batch bar.
	 */
	private void exitEditMode() {
		editMode = false;
		topRightLayout.setOnClickListener(this);
		clearLayout.setOnClickListener(this);

		clearText.setTextColor(Color.BLACK);
		topRightText.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));

		allSelected = true;
		toggleSelectAll();
		batchEditLayout.setVisibility(View.GONE);

		if (adapter != null) {
			adapter.isEditing = editMode;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Text made only of whitespace counts as empty and shows a warning. Otherwise the untrimmed
	 * keyword opens a search page.
	 */
	private void doSearch() {
		String keyword = searchEdit.getText().toString();
		int len = keyword.trim().length();
		if (len > 0) {
			EditTextUtil.hideSoftInput(this, searchEdit);

			Intent intent = new Intent(OnlineLastPlayActivity.this, OnlineLastPlayActivity.class);
			intent.putExtra("search_key", keyword);
			startActivity(intent);
		} else {
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.no_search_with_content));
		}
	}

	private void resetState() {
		searchMode = false;
		searchKey = null;

		adapter = null;
		displayList = null;

		songList = null;
		currentSong = null;
	}

	/**
	 * Flips allSelected and copies it to every displayed item. For example, with 3 items and
	 * allSelected false, it becomes true, selectedCount becomes 3 and the button reads "删除（3）".
	 * The count is set before the loop, so it stands even if a cast fails part way.
	 */
	private void toggleSelectAll() {
		if (allSelected) {
			allSelected = false;
		} else {
			allSelected = true;
		}

		try {
			if (displayList != null) {
				selectedCount = allSelected ? displayList.size() : 0;
				for (int i = 0; i < displayList.size(); i++) {
					if (allSelected) {
						((SongRequest) displayList.get(i)).ready = true;
					} else {
						((SongRequest) displayList.get(i)).ready = false;
					}
				}
			}
		} catch (Exception ex) {
		}

		if (allSelected) {
			selectAllBtn.setText("反选");
		} else {
			selectAllBtn.setText("全选");
		}

		deleteBtn.setText("删除（" + selectedCount + "）");

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The message depends on searchMode, and the edit and batch controls are hidden because there
	 * is nothing to select.
	 */
	private void showEmptyView() {
		listView.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);

		if (!searchMode) {
			errorText.setText(getResources().getString(R.string.no_playing_song));
		} else {
			errorText.setText(AppUtils.getStringRes(R.string.no_search_with_content));
		}

		topRightLayout.setVisibility(View.GONE);
		batchEditLayout.setVisibility(View.GONE);
	}

	/**
	 * The zero-selection check is skipped for clear-all, which needs no selection. The listener
	 * reads the mode fields only when invoked, so the one captured when the dialog is first
	 * created serves every later call.
	 */
	private void showDeleteConfirm() {
		if (!clearAllMode) {
			if (selectedCount <= 0) {
				ToastDialogHelper.showFailToast("请选择要删除的歌曲！");
				return;
			}
		}

		RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {
			@Override
			public void onConfirm() {
				confirmDialog.dismiss();

				if (searchMode) {
					needReload = true;
				}

				// In search mode, clear-all deletes only the displayed results, one name at a
				// time; otherwise playManager.clear wipes everything.
				if (clearAllMode) {
					if (searchMode) {
						deleteAllSongs();
					} else {
						playManager.clear();
						clearSongs();
					}
				} else {
					deleteSongs(getSelectedKeys());
				}

				deleteSingleMode = false;
				clearAllMode = false;
			}

			@Override
			public void onCancel(boolean see_help) {
				confirmDialog.dismiss();
				// Cancelling a single delete from the long-press menu undoes the ready flag and
				// count the menu set.
				if (deleteSingleMode) {
					if ((displayList.get(longPressIndex) instanceof SongRequest)) {
						((SongRequest) displayList.get(longPressIndex)).ready = false;
						selectedCount--;
					}
				}

				deleteSingleMode = false;
				clearAllMode = false;
			}
		};

		if (confirmDialog == null) {
			confirmDialog = new RecordDialog(OnlineLastPlayActivity.this, listener, 1);
		}

		confirmDialog.setEnsureText("确定");
		if (clearAllMode) {
			confirmDialog.setTipText("确定要清空当前列表中的歌曲记录吗？");
		} else {
			confirmDialog.setTipText("确定要删除选中的歌曲记录吗？");
		}
		confirmDialog.show();
	}

	/**
	 * On the first call the adapter is built over displayList, even when it is empty; the empty
	 * view is only chosen on later calls.
	 */
	private void refreshAdapter() {
		listView.setVisibility(View.VISIBLE);

		if (adapter == null) {
			adapter = new FavoriteSongAdapter(this, listView, displayList, this, 1);
			listView.setAdapter(adapter);
		} else {
			if ((displayList != null) && displayList.size() > 0) {
				adapter.notifyDataSetChanged();
			} else {
				showEmptyView();
			}
		}
	}

	/**
	 * 更新全选按钮等状态
	 */
	private void updateSelectAllState() {
		try {
			if (displayList != null) {
				int selectedCount = 0;
				for (int i = 0; i < displayList.size(); i++) {
					if (((SongRequest) displayList.get(i)).ready) {
						selectedCount++;
					}
				}

				if (selectedCount == displayList.size()) {
					allSelected = true;
				} else {
					allSelected = false;
				}
			}
		} catch (Exception ex) {

		}

		if (allSelected) {
			selectAllBtn.setText("反选");
		} else {
			selectAllBtn.setText("全选");
		}

		deleteBtn.setText("删除（" + selectedCount + "）");

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
		// Only the right-hand drawable of the search box triggers a search.
		switch (event) {
		case RIGHT:
			doSearch();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearLayout:
			clearAllMode = true;
			showDeleteConfirm();
			break;
		case R.id.delete_btn:
			clearAllMode = false;
			showDeleteConfirm();
			break;
		case R.id.finish_btn:
			exitEditMode();
			break;
		case R.id.relPlayAll:
			// Hands the whole fetched songList to playManager, not only the selected items.
			playManager.showItems(this, songList);
			break;
		case R.id.select_all_btn:
			toggleSelectAll();
			break;
		case R.id.topRightLayout:
			// Entering edit mode removes the listeners on the edit button and the clear row, so
			// neither responds until exitEditMode restores them. The keyboard is also hidden.
			if (!editMode) {
				editMode = true;
				topRightLayout.setOnClickListener(null);
				clearLayout.setOnClickListener(null);

				clearText.setTextColor(Color.LTGRAY);
				topRightText.setTextColor(2012961142);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				batchEditLayout.setVisibility(View.VISIBLE);

				if (adapter != null) {
					adapter.isEditing = editMode;
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Passes the root layout to AppUtils.unbindLayout once the activity is destroyed.
		View rootView = findViewById(R.id.rootLayout);
		AppUtils.unbindLayout(rootView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表带有一个头部视图，位置需减一
		if (editMode) {
			((SongRequest) displayList.get(position - 1)).ready = !((SongRequest) displayList.get(position - 1)).ready;
			if (((SongRequest) displayList.get(position - 1)).ready) {
				selectedCount++;
			} else {
				selectedCount--;
			}
			updateSelectAllState();
		} else {
			if (displayList.get(position - 1) instanceof SongRequest) {
				SongRequest si = (SongRequest) displayList.get(position - 1);
				// Outside edit mode, the tapped song is handed to playManager.bindItem.
				playManager.bindItem(this, si);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Long press works only outside edit mode. Returning true consumes the press so no item
		// click follows.
		if (!editMode) {
			if (displayList.get(position - 1) instanceof SongRequest) {
				longPressIndex = (position - 1);

				SongRequest si = (SongRequest) displayList.get(longPressIndex);
				if (si == null) {
					return false;
				}

				// The popup is built once; its listener reads longPressIndex at selection time, so
				// it always acts on the latest pressed item.
				if (popupMenu == null) {
					popupMenu = new IosListDialog(this, new IndexSelectListener() {
						@Override
						public void onIndexSelected(int index) {
							if (index == 0) {
								// Marks the pressed item selected so that getSelectedKeys picks it
								// up when the delete is confirmed.
								if ((displayList.get(longPressIndex) instanceof SongRequest)) {
									((SongRequest) displayList.get(longPressIndex)).ready = true;
									selectedCount++;
								}

								deleteSingleMode = true;
								clearAllMode = false;
								showDeleteConfirm();
							}
						}
					});

					popupMenu.setItems(buildMenuItems());
				}

				popupMenu.show();
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must run before initActivity, which reads the search key from getIntent.
		setIntent(intent);
		initActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (playManager != null) {
			// Detaches this activity from playManager while it is not in the foreground.
			playManager.setController(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reattaches the controller, reloads if another instance flagged it, clears any selection
		// and syncs the current song.
		initPlayManager();

		if (needReload) {
			needReload = false;
			loadSongs();
		}

		allSelected = true;
		toggleSelectAll();
		setCurrentSong(playManager.getCurrent());
	}

	@Override
	public void play() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void next() {
	}

	@Override
	public void restart() {
	}

	@Override
	public void seekTo(int position) {
	}

	@Override
	public void setMuted(boolean muted) {
	}

	@Override
	public void playItem(SongRequest song) {
		// The only callback here with a body: it records the song and redraws the list.
		setCurrentSong(song);
	}

	@Override
	public void bindPlayingIndicator(View view, SongRequest item) {
	}

	@Override
	public void openPage(Activity cxt, String value) {
	}

	@Override
	public void setVolume(int volume) {
	}
}
