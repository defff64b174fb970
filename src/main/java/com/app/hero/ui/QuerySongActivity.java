/*
 * Runs a song search screen: a search box with suggestions, history and hot-word chips, and a
 * result list. A search records the query in a '#'-delimited preference string, then runs as a
 * background task. That task can post local matches early as typeHistory and returns the full
 * result as typeSongs. All results and most errors arrive as Message codes in handleResult, which
 * swaps the list, empty-state text and progress views. Download, payment and version callbacks
 * registered in onResume refresh the shared results list through the adapter, and onDestroy
 * unregisters them.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.chorus.ChorusDetailsActivity;
import com.app.hero.ui.context.SwipeBackBaseActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.CustomAutoCompleteTextView;
import com.app.hero.ui.customview.CustomScrollView;
import com.app.hero.ui.customview.DefineFlowLayout;
import com.app.hero.ui.customview.DrawableClickListener;

import app.ui.adapter2.FilterableTextAdapter;
import app.ui.adapter2.SongListAdapter4;

import app.emoji.bean.SongItem2;

import app.lantarix.IxreriaApi;

import app.model.Record;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.SongRepository;

import app.download2.VersionInfoCache;
import app.download2.SongListManager;
import app.download2.SongStateListener;
import app.download2.SongDownloadManager;

import app.status.StateHolder;
import app.status.StatusCode;

import app.util2.ToastDialogHelper;
import app.util2.PrefsHelper;
import app.util2.AppUtils;
import app.util2.AppLog;
import app.util2.EditTextUtil;
import app.util2.DataCacheUtil;
import app.util2.CacheKeys;

import app.task.WeakAsyncTask;

import keyboard.KeyboardUtil;

import app.pay.PayOrderManager;
import app.pay.SongPayListener;

import app.error.NetworkException;
import app.error.DataFetchException;

/**
 * 搜索歌曲页
 */
public class QuerySongActivity extends SwipeBackBaseActivity implements
		SongPayListener, SongStateListener, AbsListView.OnScrollListener,
		VersionInfoCache.Listener, AdapterView.OnItemClickListener,
		DrawableClickListener, View.OnKeyListener,
		FilterableTextAdapter.FilterListener {

	/**
	 * Message.what codes that handleResult switches on; searchSongs, suggestFromText and the
	 * refresh callbacks all send one of these to uiHandler.
	 */
	private final int typeSongs = 1, typeSearchError = 2, typeNoResult = 3,
			typeNetError = 4, typeRefresh = 5, typeRefreshAll = 6,
			typeRefreshList = 7, typeSuggest = 8, typeHistory = 10;

	/**
	 * Filled by loadHotWords, either from the cache or by splitting a fetched string; the text
	 * watcher reuses it instead of refetching when it is non-empty.
	 */
	private List<String> hotWords;
	private List<String> suggestions;
	/**
	 * Read once when the activity is built, so toggling the preference later does not change hot
	 * words or suggestions here; searchSongs rereads the same preference on every search.
	 */
	private boolean ixreriaMode = PrefsHelper.getBooleanPref(
			"IXRERIA_MODE_STATUS", false);
	/**
	 * Posted to workerHandler by scheduleSuggest; it reads pendingText only when it runs, so it
	 * uses the latest typed text.
	 */
	private Runnable hotWordsTask = () -> suggestFromText();

	/**
	 * 是否正在搜索
	 */
	private boolean searching = false;
	/**
	 * Taken from the IS_LIVE_ROOM extra; it picks the list selector and limits list clicks to the
	 * 'more' rows.
	 */
	private boolean liveRoom = false;
	/**
	 * 搜索的内容
	 */
	private String query = null;
	/**
	 * Holds mixed row types (SongItem2, Record and String labels) and is handed to the adapter, so
	 * it is cleared and refilled in place rather than replaced once it exists.
	 */
	private ArrayList<Object> results = null;

	private SongListAdapter4 adapter = null;
	private SongRepository dataSource = null;
	private RelativeLayout clearLayout = null;
	private CustomAutoCompleteTextView queryEdit = null;

	private FilterableTextAdapter<SongItem2> suggestAdapter = null;
	/**
	 * Written on the UI thread by onTextFiltered and read by suggestFromText on the worker thread.
	 */
	private CharSequence pendingText = null;
	/**
	 * Created lazily on the first suggestion request; its looper is quit in onDestroy.
	 */
	private Handler workerHandler = null;

	private CustomScrollView searchScroll = null;
	private LinearLayout historyLayout = null;
	private DefineFlowLayout historyFlow = null;
	private DefineFlowLayout hotFlow = null;
	private TextView hotSearchTv = null;
	/**
	 * Built with the no-Looper Handler constructor, so it binds to the thread that creates the
	 * activity and delivers every message to handleResult there; returning false lets the
	 * Handler's own handleMessage run too.
	 */
	private Handler uiHandler = new Handler(new WeakReference<Handler.Callback>(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					handleResult(msg);
					return false;
				}
			}).get());
	/**
	 * Clearing the box returns the screen to the history and hot-word view; any other text only
	 * shows the clear button.
	 */
	TextWatcher queryWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String keyword = s.toString();
			if (keyword == null || keyword.length() == 0) {
				searchScroll.setVisibility(View.VISIBLE);
				clearLayout.setVisibility(View.GONE);
				hideNoSong();
				clearResults();
				hideProgress();
				resetState();
				// showHistory and showHotWords append chips without clearing, so both flows are
				// emptied first to avoid duplicates.
				historyFlow.removeAllViews();
				hotFlow.removeAllViews();
				showHistory();

				if (hotWords != null && hotWords.size() > 0) {
					showHotWords();
				} else {
					fetchHotWords();
				}

			} else {
				clearLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When a word is passed, searchWord runs at once and initSearchBox is skipped, so in that
		// path the text watcher and suggestion adapter are not attached.
		String word = getIntent().getStringExtra("word");
		liveRoom = getIntent().getBooleanExtra("IS_LIVE_ROOM", false);
		setContentView(R.layout.query_song_layout);
		// bindViews and initList must run first because searchWord uses queryEdit and search uses
		// dataSource.
		bindViews();
		initList();
		if (word != null && !word.trim().isEmpty()) {
			searchWord(word);
		} else {
			initSearchBox();
		}
	}

	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removing the queued task before posting coalesces fast typing into one lookup; in Ixreria
	 * mode no suggestions are requested.
	 */
	private void scheduleSuggest() {
		if (ixreriaMode)
			return;
		if (workerHandler == null) {
			HandlerThread workerThread = new HandlerThread("myThread");
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper());
		} else {
			workerHandler.removeCallbacks(hotWordsTask);
		}
		workerHandler.post(hotWordsTask);
	}

	/**
	 * Updates only the first SongItem2 whose id matches; it changes data only, and the caller
	 * sends the refresh message afterwards.
	 */
	private void updateItemProgress(String sid, int status) {
		if (results != null && results.size() > 0 && sid != null) {
			int count = results.size();
			SongItem2 si = null;
			for (int i = 0; i < count; i++) {
				if (results.get(i) instanceof SongItem2)
					si = (SongItem2) results.get(i);
				else
					continue;

				if (si.getSongId().equals(sid)) {
					si.setSourceType(status);
					break;
				}
			}
		}
	}

	/**
	 * Keeps at most 20 entries, which are the newest because searchSongs prepends. With 21 entries
	 * it rewrites "#e1#...#e20#"; with 20 or fewer it writes nothing.
	 */
	private void saveHistory() {
		ArrayList<String> history = loadHistory();

		if (history != null && history.size() > 20) {
			String temp = "#";
			for (int i = 0; i < 20; i++) {
				temp += (history.get(i) + "#");
			}

			PrefsHelper.putStringPref("KURO_OK_QUERY_SONG_HISTORY", temp);
		}
	}

	private void hideProgress() {
		findViewById(R.id.progress).setVisibility(View.GONE);
	}

	private void showProgress() {
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
	}

	private void sendRefreshMessage() {
		uiHandler.sendEmptyMessage(typeRefreshAll);
	}

	private void hideNoSong() {
		LinearLayout nosong = (LinearLayout) findViewById(R.id.no_song);
		nosong.setVisibility(View.GONE);
	}

	private void showNoSongText(String text) {
		LinearLayout nosong = (LinearLayout) findViewById(R.id.no_song);
		nosong.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.noSongTextView)).setText(text);
	}

	private void fetchHotWords() {
		if (ixreriaMode)
			return;
		// The done callback checks isFinishing and destroyed because the task can finish after the
		// screen has closed.
		WeakAsyncTask.factory
				.<QuerySongActivity, Message>create(this)
				.setAsyncExec(self -> {
					Message m = self.loadHotWords();
					return m;
				})
				.setDoneCallback((self, m) -> {
					if (self.isFinishing() || self.destroyed)
						return;
					self.handleResult(m);
					String keyVal = CacheKeys.AccountInfo.getHotSearchKeyPrefix() + "0";
					// Refreshes the cache in a separate thread when the first hot-search key is
					// older than one hour (60*60*1000 = 3,600,000 ms); the screen already shows
					// the current data.
					if (DataCacheUtil.Expiry.isExpired(keyVal, (60 * 60 * 1000))) {
						new Thread(() -> self.requestHotWords()).start();
					}
				}).start();
	}

	/**
	 * Refreshes the hot search list cache in the background.
	 */
	private void requestHotWords() {
		try {
			dataSource.fetchHotSearchList(0);
		} catch (NetworkException e) {
		}
	}

	private void resetState() {
	}

	/**
	 * Uses the cached list when it is non-empty, otherwise fetches and splits on '|', so "a|b|c"
	 * becomes [a, b, c]. Errors are dropped and the message is still returned, so showHotWords
	 * runs and hides the section when nothing loaded.
	 */
	private Message loadHotWords() {
		Message msg = Message.obtain();
		List<String> cached = dataSource.getCachedHotSearch(0);
		hotWords = cached;
		if (cached == null || cached.size() <= 0) {
			try {
				String hotval = dataSource.fetchHotSearchList(0);
				if (hotval != null) {
					String[] list = hotval.split("\\|");
					if (list != null && list.length > 0) {
						hotWords = Arrays.asList(list);
					}
				}
			} catch (Exception e) {
			}
		}

		// 4598 is the code handleResult maps to showHotWords.
		msg.what = 4598;
		return msg;
	}

	/**
	 * Ignores null messages and any message after destroy; unknown codes such as the -1000 that
	 * searchSongs returns for an outdated query fall through with no effect.
	 */
	private void handleResult(Message msg) {
		if (msg == null)
			return;
		if (destroyed)
			return;
		int type = msg.what;
		switch (type) {
		case typeSongs:
			resetState();
			hideProgress();
			// Replaces any local rows shown earlier by typeHistory with the full result.
			copyResults(msg);
			if (results != null && results.size() > 0) {
				hideNoSong();
				showResults();
			} else {
				showNoSongText(AppUtils.getStringRes(R.string.noSongTextView_str));
				getListView().setVisibility(View.GONE);
			}
			break;
		case typeSearchError:
			resetState();
			hideProgress();
			// With rows already shown, errors appear only as a toast so the list stays; with none,
			// the list is hidden and the message goes in the empty view.
			if (results != null && results.size() > 0) {
				ToastDialogHelper.showWarningToast(AppUtils
						.getStringRes(R.string.get_data_fail));
			} else {
				getListView().setVisibility(View.GONE);
				showNoSongText(AppUtils.getStringRes(R.string.get_data_fail));
			}

			break;
		case typeNoResult:
			resetState();
			hideProgress();
			if (results != null && results.size() > 0) {

			} else {
				getListView().setVisibility(View.GONE);
				showNoSongText(AppUtils.getStringRes(R.string.noSongTextView_str));
			}
			break;
		case typeNetError:
			resetState();
			hideProgress();
			if (results != null && results.size() > 0) {
				ToastDialogHelper.showWarningToast(AppUtils
						.getStringRes(R.string.net_error));
			} else {
				getListView().setVisibility(View.GONE);
				showNoSongText(AppUtils.getStringRes(R.string.net_error));
			}
			break;
		case typeRefreshAll:
			refreshAdapter();
			break;
		case typeRefresh:
		case typeRefreshList: {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		}
		// Early local matches from searchSongs; shown without changing the no-song view.
		case typeHistory:
			hideProgress();
			copyResults(msg);
			showResults();
			break;
		case typeSuggest:
			// Appends to suggestions, which onTextFiltered cleared before the lookup; an empty
			// list invalidates the drop-down instead of refreshing it.
			appendSuggestions(msg);
			suggestAdapter.setItems(suggestions);
			if (suggestions != null && suggestions.size() > 0) {
				suggestAdapter.notifyDataSetChanged();
			} else {
				suggestAdapter.notifyDataSetInvalidated();
			}
			break;
		case 4598:
			showHotWords();
			break;
		}
	}

	private void initList() {
		// The repository is created here, before any search or hot-word load uses it.
		dataSource = new SongRepository();
		initCloseButton();
		if (liveRoom) {
			this.getListView().setSelector(R.color.transparent);
		} else {
			this.getListView().setSelector(R.drawable.song_list_selector);
		}
		getListView().setOnScrollListener(this);
	}

	/**
	 * The adapter is created on the first result and then reused with setItems, so the ListView
	 * keeps a single adapter.
	 */
	private void showResults() {
		getListView().setVisibility(View.VISIBLE);
		if (adapter == null) {
			adapter = new SongListAdapter4(this, results, getListView(), this,
					this, liveRoom, false, null);
			setListAdapter(adapter);
		} else {
			adapter.setItems(results);
			adapter.notifyDataSetChanged();
		}
	}

	private void clearResults() {
		if (results != null) {
			results.clear();
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
		getListView().setVisibility(View.GONE);
	}

	/**
	 * Blank names are ignored, and repeating the running query is skipped. A different name starts
	 * a new task while the old one may still finish; searchSongs uses query to tell which result
	 * is current.
	 */
	private void search(String name) {
		if (name != null && name.trim().length() > 0) {
			if (searching && name.equals(query))
				return;
			query = name;
			searchScroll.setVisibility(View.GONE);

			WeakAsyncTask.factory
					.<QuerySongActivity, Message>create(this)
					.setPreExecute(self -> {
						self.searching = true;
						self.hideNoSong();
						self.showProgress();
						self.onSearchPrepared();
						self.clearResults();
					})
					.setAsyncExec(self -> {
						Message m = self.searchSongs(name);
						return m;
					})
					.setDoneCallback((self, m) -> {
						if (self.isFinishing() || self.destroyed)
							return;
						self.handleResult(m);
					}).start();
		}
	}

	private void onSearchPrepared() {
		return;
	}

	/**
	 * Starts at -1000 so that a search outdated by a newer query returns a code handleResult
	 * ignores.
	 */
	private Message searchSongs(String name) {
		Message m = Message.obtain();
		m.what = -1000;
		String history = PrefsHelper
				.getStringPref("KURO_OK_QUERY_SONG_HISTORY", null);

		if (history == null || history.trim().isEmpty()) {

			PrefsHelper.putStringPref(
					"KURO_OK_QUERY_SONG_HISTORY", "#" + name + "#");
		} else {
			// Moves a repeated query to the front: history "#b#a#" and name "a" gives "#b#" after
			// replace, then "#a#b#". A new name "c" gives "#c#b#a#".
			if (history.contains("#" + name + "#")) {
				String newHistory = history.replace("#" + name + "#", "#");
				PrefsHelper.putStringPref(
						"KURO_OK_QUERY_SONG_HISTORY", "#" + name
								+ newHistory);
			} else {
				PrefsHelper.putStringPref(
						"KURO_OK_QUERY_SONG_HISTORY", "#" + name
								+ history);
			}
		}

		// Trims the history right after writing it, so the stored list stays at 20 entries or
		// fewer.
		saveHistory();
		String words = name;
		try {
			// Local and downloaded matches are posted before the network search, but only if the
			// user has not searched something else meanwhile.
			ArrayList<Object> local = dataSource.collectLocalAndDownloads(words);
			if (local != null && local.size() > 0) {
				Message mTemp = Message.obtain();
				mTemp.what = typeHistory;
				mTemp.obj = local;
				if (words != null && words.equals(query)) {
					uiHandler.sendMessage(mTemp);
				}
			}

			// Every query check compares against the field, which a newer search may have changed,
			// so only the latest search sets a result or error code.
			if (words != null && words.equals(query)) {
				if (PrefsHelper.getBooleanPref(
						"IXRERIA_MODE_STATUS", false)) {
					IxreriaApi api = new IxreriaApi();
					ArrayList<SongItem2> list = api.searchSongList(1, query);
					m.what = typeSongs;
					m.obj = list;
				} else {
					ArrayList<Object> result = dataSource.searchSongs(query);
					m.what = typeSongs;
					m.obj = result;
				}
			}

		} catch (NetworkException e) {
			e.printStackTrace();

			if (words != null && words.equals(query)) {
				m.what = typeNetError;
			}

		} catch (DataFetchException e) {
			e.printStackTrace();

			if (words != null && words.equals(query)) {
				m.what = typeSearchError;
			}
		} finally {
			// Cleared on both success and error, so a repeated search for the same word is not
			// blocked after a failure.
			searching = false;
		}
		return m;
	}

	/**
	 * "#a#b#" splits into ["", "a", "b"]; blank pieces are skipped, giving [a, b]. It returns
	 * null, not an empty list, when the stored string is missing or blank, as it is after the
	 * clear-history button.
	 */
	private ArrayList<String> loadHistory() {
		String history = PrefsHelper
				.getStringPref("KURO_OK_QUERY_SONG_HISTORY", null);
		ArrayList<String> ret = null;
		if (history != null && history.trim().length() > 0) {
			String[] list = history.split("#");
			ret = new ArrayList<String>();
			if (list != null && list.length > 0) {
				for (int i = 0; i < list.length; i++) {
					if (list[i].trim().length() > 0) {
						ret.add(list[i]);
					}
				}
			}
		}

		return ret;

	}

	private void initSearchBox() {
		queryEdit.setHint("歌曲名,歌手,专辑名");
		queryEdit.requestFocus();
		queryEdit.addTextChangedListener(queryWatcher);
		// The suggestion list object is shared with the adapter; handleResult calls setItems again
		// after each append.
		suggestAdapter = new FilterableTextAdapter<SongItem2>(this,
				android.R.layout.simple_dropdown_item_1line);
		suggestions = new ArrayList<String>();

		suggestAdapter.setItems(suggestions);
		queryEdit.setAdapter(suggestAdapter);
		suggestAdapter.setListener(this);

		showHistory();
		fetchHotWords();
	}

	/**
	 * Each chip's tag is its index in the history list captured here, and clicking a chip fills
	 * the box and searches that entry.
	 */
	private void showHistory() {
		historyFlow.setHistoryStyle(true);
		ArrayList<String> history = loadHistory();
		AppLog.logKlog("history in   " + history);
		if (history != null && history.size() > 0) {
			searchScroll.setVisibility(View.VISIBLE);
			historyLayout.setVisibility(View.VISIBLE);
			historyFlow.setVisibility(View.VISIBLE);
			int margin = ScreenAdapter.scaleIntToPx(10);
			int pv = ScreenAdapter.scaleIntToPx(5);
			int ph = ScreenAdapter.scaleIntToPx(10);
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Right and bottom margins only, so chips are spaced from the next chip and the next
			// row.
			params.setMargins(0, 0, margin, margin);
			for (int i = 0; i < history.size(); i++) {
				TextView tv = new TextView(this);
				tv.setTag(i);
				tv.setTextSize(15);
				tv.setText(history.get(i));
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(ph, pv, ph, pv);
				tv.setTextColor(Color.GRAY);
				tv.setBackgroundResource(R.drawable.shape_hot_search_tv);
				historyFlow.addView(tv, params);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) tv.getTag();
						String query = history.get(position);
						fillQuery(query);
						search(query);
					}
				});

			}

		} else {
			historyLayout.setVisibility(View.GONE);
			historyFlow.setVisibility(View.GONE);
		}
	}

	private void initCloseButton() {
		View button = findViewById(R.id.close_room_layout);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void bindViews() {
		getListView().setVisibility(View.GONE);
		searchScroll = (CustomScrollView) findViewById(R.id.search_scrollView);
		searchScroll.setVisibility(View.GONE);
		historyLayout = (LinearLayout) findViewById(R.id.history_search_layout);
		historyFlow = (DefineFlowLayout) findViewById(R.id.history_flow_layout);
		hotFlow = (DefineFlowLayout) findViewById(R.id.hot_flow_layout);
		hotSearchTv = (TextView) findViewById(R.id.hot_search_tv);

		hotFlow.setVisibility(View.GONE);
		hotSearchTv.setVisibility(View.GONE);

		// Writing an empty string counts as no history in both loadHistory and searchSongs.
		this.findViewById(R.id.clear_search_history_layout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						PrefsHelper.putStringPref(
								"KURO_OK_QUERY_SONG_HISTORY", "");
						historyLayout.setVisibility(View.GONE);
						historyFlow.setVisibility(View.GONE);
					}
				});
		// The plain edit field is hidden and the auto-complete field from the layout is used
		// instead.
		findViewById(R.id.queryEdit).setVisibility(View.GONE);
		queryEdit = (CustomAutoCompleteTextView) findViewById(R.id.queryEditAuto);
		queryEdit.setVisibility(View.VISIBLE);
		queryEdit.setDrawableClickListener(this);
		queryEdit.setOnItemClickListener(this);
		queryEdit.setOnKeyListener(this);
		queryEdit.setCursorVisible(true);
		queryEdit.setFocusableInTouchMode(true);
		queryEdit.setDropDownVerticalOffset(ScreenAdapter.scaleIntToPx(5));
		EditTextUtil.setInputType(queryEdit, 1);
		EditTextUtil.setImeOptions(queryEdit, 3);

		clearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
		clearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				queryEdit.setText("");
			}
		});
		if (ixreriaMode) {
			hotFlow.setVisibility(View.GONE);
			hotSearchTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSongSelected(String songId) {
		// The refresh is posted through uiHandler, so these download callbacks can run on any
		// thread.
		sendRefreshMessage();
	}

	@Override
	public void onSongProgress(String key, int rate) {
		updateItemProgress(key, rate);
		sendRefreshMessage();
	}

	@Override
	public void onSongUpdate(SongItem2 si, int status) {
		if (adapter != null)
			adapter.updateSongProgress(si, status);

	}

	@Override
	public void onSongAdded(SongItem2 si) {
		if (adapter != null) {
			adapter.refreshSongStatus(si);
		}
	}

	@Override
	public void onSongRemoved(SongItem2 si) {
		if (adapter != null) {
			adapter.showSongBusy(si);
		}
	}

	/**
	 * 重新搜索
	 * 
	 * @param query
	 */
	private void searchWord(String query) {
		queryEdit.setText(query);
		search(query);
	}

	/**
	 * The cast relies on every message sent with these codes carrying a list in obj; a null obj
	 * leaves results empty.
	 */
	private void copyResults(Message m) {
		ArrayList<Object> r = (ArrayList<Object>) m.obj;
		if (results == null) {
			results = new ArrayList<Object>();
		} else {
			results.clear();
		}
		if (r != null) {
			results.addAll(r);
		}

		if (adapter != null) {
			adapter.setItems(results);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with the shared state holder and the download, payment and version
		// managers every time it comes to the front.
		StateHolder.getInstance().state = StatusCode.QUERY_SONG;
		if (AppUtils.chatHeaderLoaded) {
			PayOrderManager.getInstance().setListener(this);
		}
		// Reattaches song metadata to the current rows, which may be null before any search.
		SongListManager.getInstance().attachSongMetadata(results);
		if (PayOrderManager.getInstance().isPayPending()) {
			PayOrderManager.getInstance().showVerifyDialog();
		}
		SongDownloadManager.getInstance().setListener(this);
		refreshAdapter();
		VersionInfoCache.getInstance().setListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		VersionInfoCache.getInstance().setListener(null);
		PayOrderManager.getInstance().removeListener(this);
		SongDownloadManager.getInstance().removeListener(this);
		// Stops the suggestion thread so it does not outlive the activity.
		if (workerHandler != null) {
			workerHandler.getLooper().quit();
		}
		adapter = null;
		results = null;
	}

	/**
	 * The extras set here are the ones onCreate reads.
	 */
	public static void start(Activity a, String word, boolean liveRoom) {
		Intent intent = new Intent(a, QuerySongActivity.class);
		intent.putExtra("word", word);
		intent.putExtra("IS_LIVE_ROOM", liveRoom);
		a.startActivity(intent);
	}

	@Override
	public void onDrawableClick(DrawableClickListener.DrawableClickEvent type) {
		switch (type) {
		case LEFT:
			submitSearch();
			break;

		default:
			break;
		}
	}

	/**
	 * Blank or whitespace-only text shows a warning toast instead of searching.
	 */
	private void submitSearch() {
		queryEdit.dismissDropDown();
		String text = queryEdit.getText().toString();
		if (text != null && text.trim().length() > 0) {
			EditTextUtil.hideSoftInput(this, queryEdit);
			search(text);
		} else {
			ToastDialogHelper.showWarningToast(AppUtils
					.getStringRes(R.string.please_enter_search_content));
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			// Only the key-up action submits, so one Enter press runs one search; returning false
			// still passes the key to the field.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				submitSearch();
			}
			break;
		}

		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// In live-room mode any click returns once results exist, and only String rows open a
		// 'more' list.
		if (liveRoom) {
			if (results != null) {
				if (results.get(position) instanceof String) {
					String mtype = (String) results.get(position);
					openMore(mtype);
				}
				return;
			}
		}

		if (results != null && results.get(position) instanceof SongItem2) {
			SongItem2 song = (SongItem2) results.get(position);
			if (song == null) {
				ToastDialogHelper.showWarningToast(AppUtils
						.getStringRes(R.string.song_no_exit));
				return;
			}
			// Songs with status 1 or -1 do not open the detail screen.
			if (song.getStatus() == 1
					|| song.getStatus() == -1) {
				return;
			}

			SongRankActivity.launch(this, song.getSongId(), song,
					song.getSinger());
		} else if (results != null && results.get(position) instanceof Record) {
			Record song = (Record) results.get(position);
			if (song == null) {
				ToastDialogHelper.showWarningToast(AppUtils
						.getStringRes(R.string.song_no_exit));
				return;
			}
			ChorusDetailsActivity.start(this, song.title, song.lyricUrl,
					song.artist);
		} else if (results != null && results.get(position) instanceof String) {
			String mtype = (String) results.get(position);
			openMore(mtype);
		}
	}

	/**
	 * Matches the row label against localized 'more' strings in order, and the first match picks
	 * which list screen and list code to open; a label matching none does nothing.
	 */
	private void openMore(String mtype) {
		if (mtype == null)
			return;
		if (mtype.contains(AppUtils
				.getStringRes(R.string.song_from_system_more))) {
			SongListActivity.launch(this, 14,
					query, null, liveRoom);
		} else if (mtype.contains(AppUtils
				.getStringRes(R.string.song_from_net_more))) {
			SongListActivity.launch(this, 15,
					query, null, liveRoom);
		} else if (mtype.contains(AppUtils
				.getStringRes(R.string.song_from_local_more))) {
			LocalsongActivity.start(this, query, null, liveRoom, true);
		} else if (mtype.contains(AppUtils
				.getStringRes(R.string.song_from_chorus_more))) {
			SongListActivity.launch(this, 16,
					query, null, liveRoom);
		} else if (mtype.contains(AppUtils
				.getStringRes(R.string.song_from_download_more))) {
			SongListActivity.launch(this, 18,
					query, null, liveRoom);
		} else if (mtype.contains(AppUtils
				.getStringRes(R.string.song_from_youtube_more))) {
			SongListActivity.launch(this, 19,
					query, null, liveRoom);
		}
	}

	private void showHotWords() {
		if (ixreriaMode)
			return;
		// Hot-word chips are built like history chips from a copy of hotWords, so the click
		// handlers keep their own list even if hotWords is replaced.
		hotFlow.setHistoryStyle(false);
		if (hotWords != null && hotWords.size() > 0) {
			ArrayList<String> hotList = new ArrayList<String>();
			hotList.addAll(hotWords);
			searchScroll.setVisibility(View.VISIBLE);
			hotFlow.setVisibility(View.VISIBLE);
			hotSearchTv.setVisibility(View.VISIBLE);
			int margin = ScreenAdapter.scaleIntToPx(10);
			int pv = ScreenAdapter.scaleIntToPx(5);
			int ph = ScreenAdapter.scaleIntToPx(10);
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, margin, margin);
			for (int i = 0; i < hotList.size(); i++) {
				TextView tv = new TextView(this);
				tv.setTag(i);
				tv.setTextSize(15);
				tv.setText(hotList.get(i));
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(ph, pv, ph, pv);
				tv.setTextColor(Color.GRAY);
				tv.setBackgroundResource(R.drawable.shape_hot_search_tv);
				hotFlow.addView(tv, params);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) tv.getTag();
						String query = hotList.get(position);
						fillQuery(query);
						search(query);
					}
				});

			}

		} else {
			hotFlow.setVisibility(View.GONE);
			hotSearchTv.setVisibility(View.GONE);
		}
	}

	private void fillQuery(String query) {
		if (queryEdit != null) {
			queryEdit.setText(query);
			// Puts the cursor after the inserted text before the drop-down is closed and the
			// keyboard hidden.
			queryEdit.setSelection(query.length());
			queryEdit.dismissDropDown();
			KeyboardUtil.hideKeyboard(queryEdit, QuerySongActivity.this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change on the result list hides the keyboard.
		if (queryEdit != null) {
			KeyboardUtil.hideKeyboard(queryEdit, QuerySongActivity.this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Each filter pass clears old suggestions and queues one background lookup for the new text.
	 */
	@Override
	public void onTextFiltered(CharSequence text) {
		pendingText = text;
		suggestions.clear();
		scheduleSuggest();
	}

	private void suggestFromText() {
		if (pendingText != null && pendingText.length() > 0) {
			try {
				// Lowercased before the lookup, so typing "ABC" and "abc" request the same
				// suggestions.
				String word = pendingText.toString().toLowerCase();
				ArrayList<String> keys = dataSource.fetchSearchWords(1,
						AppUtils.invalidIndex, word);
				// Empty or failed lookups post nothing, so the cleared suggestion list stays as it
				// is.
				if (keys != null && keys.size() > 0) {
					Message message = Message.obtain();
					message.what = typeSuggest;
					message.obj = keys;
					uiHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void appendSuggestions(Message message) {
		if (message == null)
			return;
		ArrayList<String> keys = (ArrayList<String>) message.obj;
		if (suggestions == null) {
			suggestions = new ArrayList<String>();
		}
		if (keys != null) {
			suggestions.addAll(keys);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picking a suggestion runs the same submit path as the search icon and the Enter key.
		submitSearch();
	}
}
