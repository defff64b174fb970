/*
 * Shows a list of singers for one category, chosen by the "type" intent extra (1, 2 or 3, default
 * 2), in which String index labels and SongTag singer entries sit side by side. A header holds
 * saved search history and hot-search tags, and a search box offers suggestions. On create,
 * initView builds the views, then setupTask runs fetchSingers in the background; its result code
 * travels as a Message through applyResult and onLoadResult to handleMessage3, which fills the
 * adapter and tags or shows an error text. Typed text reaches onTextFiltered, which posts
 * filterTask to a worker thread whose matches come back to uiHandler as codeUpdateList. Picking a
 * singer or tag opens SongListActivity for a result, and a RESULT_OK reply rebuilds the history
 * tags.
 */
package com.app.hero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackBaseActivity;
import com.app.hero.ui.customview.CustomAutoCompleteTextView;
import com.app.hero.ui.customview.DefineFlowLayout;
import com.app.hero.ui.customview.DrawableClickListener;
import com.app.hero.ui.customview.MySideBar;

import app.ui.adapter2.FilterableTextAdapter;

import app.emoji.bean.SongItem2;
import app.emoji.bean.SongTag;

import app.download2.SongListManager;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.pay.PayOrderManager;
import app.pay.SongPayListener;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.EditTextUtil;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import api.SongRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingerListActivity extends SwipeBackBaseActivity implements SongPayListener, MySideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener, DrawableClickListener, View.OnKeyListener, FilterableTextAdapter.FilterListener {

	/**
	 * Message codes: fetchSingers returns codeSuccess, codeFail or codeNetError as msg.what,
	 * codeUpdateList carries filter matches, codeRetry triggers requestData, and codeRefresh (sent
	 * by onSongSelected) falls to the default branch of handleMessage3.
	 */
	private final int codeSuccess = 1;
	private final int codeFail = 2;
	private final int codeRetry = 3;
	private final int codeNetError = 4;
	private final int codeRefresh = 10;
	private final int codeUpdateList = 11;

	/**
	 * Read from the IS_LIVE_ROOM extra; it makes requestData return at once and is forwarded to
	 * SongListActivity on tag and row clicks.
	 */
	private boolean isLiveRoom = false;
	/**
	 * Picks which SongListManager list is fetched, the prefs key for search history, the
	 * hot-search cache key and the title text; onCreate sets it before initView reads it.
	 */
	private int singerType = 2;
	private LinearLayout noSongLayout = null;
	/**
	 * Elements are String index labels or SongTag singers, in row order; the adapter shares this
	 * same list after codeSuccess.
	 */
	private List singerItems = null;
	private TextView noSongText = null;
	private View progressView = null;
	private SingerAdapter adapter = null;
	private View footerView = null;
	private View headerView = null;
	private MySideBar sideBar = null;
	private TextView letterText = null;
	private LinearLayout searchRootLayout = null;
	private LinearLayout historySearchLayout = null;
	private LinearLayout clearHistoryLayout = null;
	private DefineFlowLayout historyFlowLayout = null;
	private DefineFlowLayout hotFlowLayout = null;
	private TextView hotSearchText = null;
	private RelativeLayout searchLayout = null;
	private ImageView clearWordView = null;
	private CustomAutoCompleteTextView queryEdit = null;
	private FilterableTextAdapter<SongItem2> suggestAdapter = null;
	private List<String> suggestList;
	/**
	 * Written on the main thread by onTextFiltered and read by filterSingers on the worker thread.
	 */
	private CharSequence queryText = null;
	/**
	 * Created lazily by the first scheduleFilter call and its looper is quit in onDestroy.
	 */
	private Handler workerHandler = null;

	private SongRepository singerDataSource = null;

	private List<String> hotSingers = null;
	private List<String> historyKeywords = null;
	/**
	 * Request code for every SongListActivity launch; onActivityResult compares against it.
	 */
	private int requestCode = 17;

	TextWatcher queryWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Shows the clear button only while the box holds text, so clearing it through
			// clearWordView also hides the button.
			String content = s.toString();
			if (content == null || content.length() == 0) {
				clearWordView.setVisibility(View.GONE);
			} else {
				clearWordView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}
	};

	private Runnable filterTask = new Runnable() {
		@Override
		public void run() {
			// Any exception from a filter pass is printed here instead of leaving the worker
			// thread's run method.
			try {
				filterSingers();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * The Handler is built on the thread that creates the activity, so handleMessage3 runs there;
	 * returning false lets Handler.handleMessage run after the callback as well.
	 */
	private Handler uiHandler = new Handler(
			(Handler.Callback) new WeakReference(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message arg0) {
					handleMessage3(arg0);
					return false;
				}

			}).get());

	private void requestData() {
		// Nothing is requested when the screen is opened from a live room.
		if (isLiveRoom) {
			return;
		}
		PayOrderManager.isPayBlocked();
	}

	/**
	 * Runs off the main thread through loadInBackground. History and hot singers load first; if
	 * loadHotSingers throws NetworkException the indexed fetch is skipped and the cached list is
	 * used. Example: a network failure with 30 cached entries gives codeSuccess, with an empty
	 * cache codeNetError; a DataFetchException with an empty cache gives codeFail. A singerType
	 * outside 1 to 3 matches no case, leaves singerItems as it was and ends in codeFail when that
	 * is empty.
	 */
	private int fetchSingers() {
		int resultCode = codeFail;
		try {
			loadHistory();
			loadHotSingers();

			switch (singerType) {
				case 1:
					singerItems = SongListManager.getInstance().fetchNewKIndexedSongs();
					break;
				case 2:
					singerItems = SongListManager.getInstance().fetchKtvIndexedSongs();
					break;
				case 3:
					singerItems = SongListManager.getInstance().fetchPopularityIndexedSongs();
					break;
			}
			if (singerItems != null && singerItems.size() > 0) {
				return codeSuccess;
			} else {
				// An empty or null fetch still gets a second chance from the cached copy before
				// failure is reported.
				reloadSingers();
				if (singerItems != null && singerItems.size() > 0) {
					return codeSuccess;
				} else {
					return codeFail;
				}
			}
		} catch (NetworkException e) {
			// Network failure is reported only when the cached list is empty too.
			reloadSingers();
			if (singerItems != null && singerItems.size() > 0) {
				resultCode = codeSuccess;
			} else {
				resultCode = codeNetError;
			}
			e.printStackTrace();
		} catch (DataFetchException e) {
			// A data error with a usable cache is treated as success.
			reloadSingers();
			if (singerItems != null && singerItems.size() > 0) {
				resultCode = codeSuccess;
			} else {
				resultCode = codeFail;
			}
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * Renders items with two row layouts: index labels use singer_index_text_item and SongTag
	 * entries use singer_list_item. getItem returns null, so clicks are resolved in
	 * onListItemClick against singerItems, not through the adapter.
	 */
	private class SingerAdapter extends BaseAdapter {
		private ViewHolder holder = null;
		private List items = null;

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			} else {
				return items.size();
			}
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			if (items.get(position) instanceof String) {
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				}
				if (null == convertView || holder != null
						&& holder.indexText == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(SingerListActivity.this)
							.inflate(R.layout.singer_index_text_item, null);
					holder.indexText = (TextView) convertView
							.findViewById(R.id.singerIndex);
					convertView.setTag(holder);
				}
			} else {
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				}
				if (null == convertView || holder != null
						&& holder.singerText == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(SingerListActivity.this)
							.inflate(R.layout.singer_list_item, null);
					holder.singerText = (TextView) convertView
							.findViewById(R.id.singer);
					convertView.setTag(holder);
				}
			}

			if (items.get(position) instanceof String) {
				String label = (String) items.get(position);
				holder.indexText.setText(label);
			} else {
				holder.singerText.setText(((SongTag) items.get(position))
						.getTitle());
			}
			return convertView;
		}

		/**
		 * Each inflated view sets just one of these fields, which is how getView tells the two row
		 * kinds apart when recycling.
		 */
		private class ViewHolder {
			private TextView singerText;
			private TextView indexText;
		}

	}

	private void searchSinger() {
		// Searches with the raw box text; a blank or whitespace-only entry only shows a failure
		// toast.
		String keyWord = queryEdit.getText().toString();
		if (keyWord == null || keyWord.trim().length() == 0) {
			ToastDialogHelper.showFailToast("请输入歌手名");
			return;
		}
		SongListActivity.launchForResult(this, singerType, keyWord, null,
				false, true, requestCode);
	}

	/**
	 * Runs on the worker thread. Keeps SongTag titles that contain queryText as a case-sensitive
	 * substring and skips index labels; e.g. query "nna" over Anna, Hanna and Bob gives [Anna,
	 * Hanna]. Matches are posted to uiHandler only when there is at least one, so a query with no
	 * match leaves the suggestion list as onTextFiltered cleared it.
	 */
	private void filterSingers() {
		List<String> result = null;
		if (singerItems != null && singerItems.size() > 0) {
			result = new ArrayList<String>();
			if (queryText != null && queryText.length() > 0) {
				String key = queryText.toString();
				String singerName = null;
				for (int i = 0; i < singerItems.size(); i++) {
					if (singerItems.get(i) instanceof SongTag) {
						SongTag singer = (SongTag) singerItems.get(i);
						singerName = singer.getTitle();
					} else {
						singerName = null;
					}

					if (singerName != null) {
						if (singerName.contains(key)) {
							result.add(singerName);
						}
					}
				}
			}
		}
		if (result != null && result.size() > 0) {
			Message msg = Message.obtain();
			msg.what = codeUpdateList;
			msg.obj = result;
			uiHandler.sendMessage(msg);
		}
	}

	private void loadHistory() {
		// The old list is emptied first, so an absent pref leaves it empty rather than stale.
		if (historyKeywords != null) {
			historyKeywords.clear();
		}
		String keyStr = PrefsHelper.getStringPref(
				"KURO_OK_QUERY_SINGER_STAR" + singerType, null);
		if (keyStr == null || keyStr.trim().length() <= 0) {
			return;
		}
		// History is one '#'-joined string; blank pieces are dropped but kept pieces are not
		// trimmed, e.g. "abc# #de" becomes [abc, de].
		String[] keyArray = keyStr.split("#");
		historyKeywords = new ArrayList<String>();
		if (keyArray != null && keyArray.length > 0) {
			for (int i = 0; i < keyArray.length; i++) {
				if (keyArray[i].trim().length() > 0) {
					historyKeywords.add(keyArray[i]);
				}
			}
		}
	}

	/**
	 * Uses the cached hot list for this type and only asks the network when that is null or empty;
	 * the reply is split on '|', so "A|B|C" becomes [A, B, C]. Arrays.asList gives a fixed-size
	 * list. NetworkException propagates to fetchSingers.
	 */
	private void loadHotSingers() throws NetworkException {
		hotSingers = singerDataSource.getCachedHotSearch(singerType);
		if (hotSingers == null || hotSingers.size() <= 0) {
			String hotStr = singerDataSource.fetchHotSearchList(singerType);
			if (hotStr != null) {
				String[] tempHot = hotStr.split("\\|");
				if (tempHot != null && tempHot.length > 0) {
					hotSingers = Arrays.asList(tempHot);
				}
			}
		}
	}

	/**
	 * Main-thread end of the load: hides the progress view, applies the result code, then checks
	 * whether the hot-search cache needs refreshing.
	 */
	private void onLoadResult(Message msg) {
		if (destroyed) {
			return;
		}
		progressView.setVisibility(View.GONE);
		if (msg != null) {
			handleMessage3(msg);
		}
		refreshHistoryIfStale();
	}

	/**
	 * Fallback to the category's cached list; any other singerType leaves singerItems untouched.
	 */
	private void reloadSingers() {
		switch (singerType) {
			case 1:
				singerItems = SongListManager.getInstance()
						.getCachedNewKSongs();
				break;
			case 2:
				singerItems = SongListManager.getInstance()
						.getCachedKtvIndexedSongs();
				break;
			case 3:
				singerItems = SongListManager.getInstance()
						.getCachedPopularitySongs();
				break;
		}
	}

	private void setupTask() {
		// Progress is shown before, fetchSingers runs in the background, and the Message is
		// applied afterward; each stage gets the activity as a parameter instead of capturing it.
		WeakAsyncTask.TaskChain.<SingerListActivity, Message>with(this).onPreExecute(activity -> showProgress(activity))
				.doInBackground(activity -> loadInBackground(activity))
				.onPostExecute((activity, result) -> applyResult(activity, result)).execute();
	}

	/**
	 * Ignores messages once the activity is destroyed, since these branches touch views.
	 */
	private void handleMessage3(Message msg) {
		if (msg == null) {
			return;
		}
		if (destroyed) {
			return;
		}
		switch (msg.what) {
			case codeSuccess:
				sideBar.setVisibility(View.VISIBLE);
				searchRootLayout.setVisibility(View.VISIBLE);
				// Search bar and tag rows are filled only when there is a list; the sidebar and
				// header show either way.
				if (singerItems != null && singerItems.size() > 0) {
					searchLayout.setVisibility(View.VISIBLE);
					fillHistoryTags();
					fillHotTags();
				}
				if (adapter != null) {
					adapter.items = singerItems;
					adapter.notifyDataSetChanged();
				}
				// The pay listener is registered here only when AppUtils.chatHeaderLoaded is set,
				// on success and on both failure codes.
				if (AppUtils.chatHeaderLoaded) {
					PayOrderManager.getInstance().setListener(this);
				}
				break;
			case codeFail:
				noSongText.setText(AppUtils
						.getStringRes(R.string.get_singer_list_fail));
				noSongLayout.setVisibility(View.VISIBLE);
				if (AppUtils.chatHeaderLoaded) {
					PayOrderManager.getInstance().setListener(this);
				}
				break;
			case codeNetError:
				noSongText
						.setText(AppUtils.getStringRes(R.string.net_error));
				noSongLayout.setVisibility(View.VISIBLE);
				if (AppUtils.chatHeaderLoaded) {
					PayOrderManager.getInstance().setListener(this);
				}
				break;
			case codeRetry:
				requestData();
				break;
			case codeUpdateList:
				// Matches accumulate in suggestList, which onTextFiltered clears before each pass;
				// an empty list invalidates the dropdown instead of refreshing it.
				appendResults(msg);
				suggestAdapter.setItems(suggestList);
				if (suggestList != null && suggestList.size() > 0) {
					suggestAdapter.notifyDataSetChanged();
				} else {
					suggestAdapter.notifyDataSetInvalidated();
				}
				break;
			default:
				break;
		}
	}

	private void initView() {
		// Header and footer are added before setListAdapter, which older ListView versions
		// require. singerDataSource must exist before setupTask starts fetchSingers, and addHeader
		// must run before initTitle sets the hot heading.
		addFooter();
		addHeader();
		singerDataSource = new SongRepository();
		noSongLayout = (LinearLayout) findViewById(R.id.no_song);
		noSongText = (TextView) findViewById(R.id.tvNoSong);
		progressView = findViewById(R.id.progressLayout);
		progressView.setVisibility(View.VISIBLE);
		sideBar = (MySideBar) findViewById(R.id.myView);
		letterText = (TextView) findViewById(R.id.tvLetter);
		initSearchBar();
		adapter = new SingerAdapter();
		this.setListAdapter(adapter);
		requestData();

		this.getListView().setSelector(
				R.drawable.song_list_selector);
		initTitle();

		setupTask();
		sideBar.setLetterIndexType(1);
		sideBar.setOnTouchingLetterChangedListener(this);
	}

	private void addFooter() {
		// Added as not selectable, so taps on it are not delivered as row clicks.
		footerView = LayoutInflater.from(SingerListActivity.this).inflate(
				R.layout.footer_transparent_view, null);
		getListView().addFooterView(footerView, null, false);
	}

	private void addHeader() {
		headerView = LayoutInflater.from(SingerListActivity.this).inflate(
				R.layout.singer_list_activity_listview_head_layout, null);
		searchRootLayout = (LinearLayout) headerView
				.findViewById(R.id.search_root_layout);

		// Kept hidden until a codeSuccess result arrives.
		searchRootLayout.setVisibility(View.GONE);

		clearHistoryLayout = (LinearLayout) headerView
				.findViewById(R.id.clear_search_history_layout);
		historySearchLayout = (LinearLayout) headerView
				.findViewById(R.id.history_search_layout);
		historyFlowLayout = (DefineFlowLayout) headerView
				.findViewById(R.id.history_flow_layout);

		hotFlowLayout = (DefineFlowLayout) headerView
				.findViewById(R.id.hot_flow_layout);
		hotSearchText = (TextView) headerView.findViewById(R.id.hot_search_tv);
		clearHistoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hides the history block and deletes the stored keywords for this type only.
				historySearchLayout.setVisibility(View.GONE);
				historyFlowLayout.setVisibility(View.GONE);
				PrefsHelper
						.removePref("KURO_OK_QUERY_SINGER_STAR" + singerType);
			}
		});
		// The header takes list position 0, which is why onListItemClick and scrollToLetter shift
		// positions by one.
		getListView().addHeaderView(headerView, null, false);
	}

	private void fillHistoryTags() {
		// Appends one tag per keyword without clearing earlier ones; onActivityResult removes the
		// old views first.
		historyFlowLayout.setHistoryStyle(true);
		if (historyKeywords != null && historyKeywords.size() > 0) {
			historySearchLayout.setVisibility(View.VISIBLE);
			historyFlowLayout.setVisibility(View.VISIBLE);
			int vspace = ScreenAdapter.scaleIntToPx(10);
			int padding5 = ScreenAdapter.scaleIntToPx(5);
			int padding10 = ScreenAdapter.scaleIntToPx(10);
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Right and bottom margins of 10 scaled units space the tags in the flow layout.
			lp.setMargins(0, 0, vspace, vspace);
			for (int i = 0; i < historyKeywords.size(); i++) {
				TextView tagView = new TextView(this);
				tagView.setTag(Integer.valueOf(i));
				tagView.setTextSize(15);
				tagView.setText(historyKeywords.get(i));
				tagView.setSingleLine();
				tagView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				tagView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

				tagView.setPadding(padding10, padding5, padding10, padding5);
				tagView.setTextColor(0xFF888888);
				tagView.setBackgroundResource(R.drawable.shape_hot_search_tv);
				historyFlowLayout.addView(tagView, lp);
				tagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The index is read back from the tag at click time, so it points into
						// whatever historyKeywords holds then.
						Integer position = (Integer) tagView.getTag();
						String keyWord = historyKeywords.get(position.intValue());
						if (keyWord != null) {
							SongListActivity.launchForResult(SingerListActivity.this, singerType, keyWord,
									null, isLiveRoom, true, requestCode);
						}
					}
				});
			}
		} else {
			historySearchLayout.setVisibility(View.GONE);
			historyFlowLayout.setVisibility(View.GONE);
		}
	}

	private void fillHotTags() {
		// Same tag building as the history block, from hotSingers, whose heading initTitle sets
		// per type.
		hotFlowLayout.setHistoryStyle(false);
		if (hotSingers != null && hotSingers.size() > 0) {
			hotFlowLayout.setVisibility(View.VISIBLE);
			hotSearchText.setVisibility(View.VISIBLE);
			int vspace = ScreenAdapter.scaleIntToPx(10);
			int padding5 = ScreenAdapter.scaleIntToPx(5);
			int padding10 = ScreenAdapter.scaleIntToPx(10);
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, vspace, vspace);
			for (int i = 0; i < hotSingers.size(); i++) {
				TextView tagView = new TextView(this);
				tagView.setTag(Integer.valueOf(i));
				tagView.setTextSize(15);
				tagView.setText(hotSingers.get(i));
				tagView.setSingleLine();
				tagView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				tagView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

				tagView.setPadding(padding10, padding5, padding10, padding5);
				tagView.setTextColor(0xFF888888);
				tagView.setBackgroundResource(R.drawable.shape_hot_search_tv);
				// Each tag gets the shared lp margins, giving the same spacing as the history
				// tags.
				hotFlowLayout.addView(tagView, lp);
				tagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer position = (Integer) tagView.getTag();
						String keyWord = hotSingers.get(position.intValue());
						if (keyWord != null) {
							SongListActivity.launchForResult(SingerListActivity.this, singerType, keyWord,
									null, isLiveRoom, true, requestCode);
						}
					}
				});
			}
		} else {
			hotFlowLayout.setVisibility(View.GONE);
			hotSearchText.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLetter(String letter) {

		// Overlay letter shown while the sidebar is touched; a null letter keeps the previous text
		// but still shows the overlay.
		if (letter != null) {
			letterText.setText(letter);
		}

		letterText.setVisibility(View.VISIBLE);

	}

	@Override
	public void scrollToLetter(String s) {

		// "#" always jumps to the top of the list.
		if ("#".equals(s)) {
			this.getListView().setSelection(0);
			return;
		}
		// indexOf matches the String index label equal to the letter, e.g. label "B" at index 5
		// selects row 6; an absent letter gives -1 + 1 = 0, the header.
		if (s != null && singerItems != null) {
			// +1 skips the list header view
			int position = singerItems.indexOf(s) + 1;
			if (position < singerItems.size()) {
				this.getListView().setSelection(position);
			}
		}
	}

	@Override
	public void hideLetter() {
		letterText.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before initView because title, history key and fetch all depend on them.
		singerType = this.getIntent().getIntExtra("type", 2);
		isLiveRoom = getIntent().getBooleanExtra("IS_LIVE_ROOM",
				false);
		this.setContentView(R.layout.singer_song_list);
		initView();
	}

	private void initSearchBar() {
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		clearWordView = (ImageView) findViewById(R.id.clear_word_iv);
		clearWordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Emptying the text lets queryWatcher hide this button.
				queryEdit.setText("");
			}
		});
		queryEdit = (CustomAutoCompleteTextView) findViewById(R.id.queryEdit);
		// The right drawable, the Enter key and a suggestion click all lead to searchSinger.
		queryEdit.setDrawableClickListener(this);
		queryEdit.setDropDownVerticalOffset(ScreenAdapter.scaleIntToPx(5));
		queryEdit.setOnItemClickListener(this);
		queryEdit.setOnKeyListener(this);
		queryEdit.addTextChangedListener(queryWatcher);
		EditTextUtil.setInputType(queryEdit, InputType.TYPE_CLASS_TEXT);
		EditTextUtil.setImeOptions(queryEdit, EditorInfo.IME_ACTION_SEARCH);
		suggestAdapter = new FilterableTextAdapter<SongItem2>(this,
				android.R.layout.simple_dropdown_item_1line);
		suggestList = new ArrayList<String>();
		// The adapter is given the same suggestList that appendResults fills, and its filter
		// reports typed text back through onTextFiltered.
		suggestAdapter.setItems(suggestList);
		queryEdit.setAdapter(suggestAdapter);
		suggestAdapter.setListener(this);
	}

	private void initTitle() {
		TextView titleView = (TextView) findViewById(R.id.titleTV);
		String hotTitle;
		// Types 1 to 3 set a title and hot heading; any other type keeps the layout's title and
		// uses a generic heading.
		switch (singerType) {
			case 1:
				titleView.setText(R.string.singer_song_male);
				hotTitle = "热门男歌手";
				break;
			case 2:
				titleView.setText(R.string.singer_song_female);
				hotTitle = "热门女歌手";
				break;
			case 3:
				titleView.setText(R.string.singer_song_group);
				hotTitle = "热门组合";
				break;
			default:
				hotTitle = "热门歌手";
				break;
		}
		if (hotSearchText != null) {
			hotSearchText.setText(hotTitle);
		}
		View backView = findViewById(R.id.topLeftLayout);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a payment is pending the back button does nothing.
				if (PayOrderManager.getInstance().isPayPending()) {
					return;
				}
				SingerListActivity.this.finish();
			}
		});
	}

	@Override
	public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
		switch (event) {
			// Only the right-hand drawable starts a search.
			case RIGHT:
				searchSinger();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed while a payment is pending, so the screen stays open.
			if (PayOrderManager.getInstance().isPayPending()) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header; other positions are one past their singerItems index, e.g. row
		// 3 maps to singerItems[2], and index label rows do nothing.
		if (position == 0) {
			return;
		}
		if (!(singerItems.get(position - 1) instanceof String)) {
			SongListActivity.launchForResult(SingerListActivity.this, singerType,
					((SongTag) singerItems.get(position - 1)).getTitle(), null,
					isLiveRoom, true, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Only an OK reply with data to this screen's request reloads history; old tags are
			// removed first because fillHistoryTags appends.
			if (requestCode == this.requestCode && resultCode == RESULT_OK) {
				loadHistory();
				if (historyFlowLayout != null) {
					historyFlowLayout.removeAllViews();
				}
				fillHistoryTags();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (workerHandler != null) {
			// Drops a queued filter pass and ends the worker thread so it does not outlive the
			// activity.
			workerHandler.removeCallbacks(filterTask);
			workerHandler.getLooper().quit();
		}
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posts codeRefresh on each resume, then shows the verify dialog if a payment is still
		// pending.
		this.onSongSelected(null);
		if (PayOrderManager.getInstance().isPayPending()) {
			PayOrderManager.getInstance().showVerifyDialog();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Closes the dropdown and searches with whatever the box holds.
		queryEdit.dismissDropDown();
		searchSinger();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts on key-up only, so each Enter press searches once; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_UP) {
			searchSinger();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onSongSelected(String songId) {
		// Pay listener callback; the posted codeRefresh reaches handleMessage3's default branch.
		uiHandler.sendEmptyMessage(codeRefresh);
	}

	@Override
	public void onTextFiltered(CharSequence text) {
		// Each new text clears old suggestions before a fresh filter pass is queued.
		queryText = text;
		suggestList.clear();
		scheduleFilter();
	}

	private static Message loadInBackground(SingerListActivity activity) {
		Message ret = Message.obtain();
		ret.what = -1000;
		// The result code of fetchSingers becomes msg.what for handleMessage3.
		ret.what = activity.fetchSingers();
		return ret;
	}

	private static void applyResult(SingerListActivity activity, Message result) {
		// Drops the result when the activity is finishing or destroyed, since it would touch dead
		// views.
		if (!activity.isFinishing()) {
			if (activity.destroyed) {
				return;
			}
			activity.onLoadResult(result);
		}
	}

	private static void showProgress(SingerListActivity activity) {
		activity.progressView.setVisibility(View.VISIBLE);
	}

	private void appendResults(Message msg) {
		if (msg == null) {
			return;
		}
		// msg.obj is the ArrayList built by filterSingers.
		ArrayList<String> listData = (ArrayList<String>) msg.obj;

		if (suggestList == null) {
			suggestList = new ArrayList<String>();
		}

		if (listData != null) {
			suggestList.addAll(listData);
		}
	}

	private void refreshHistoryIfStale() {
		// Cache key is a hot-search prefix plus singerType, so each category expires on its own.
		String key = CacheKeys.AccountInfo.getHotSearchKeyPrefix() + singerType;
		// refresh the hot search list in the background at most once an hour
		if (DataCacheUtil.INSTANCE.isExpired(key, 3600000L)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The fetched string is discarded here and network errors are ignored; the
						// tags on screen are not rebuilt.
						new SongRepository().fetchHotSearchList(singerType);
					} catch (NetworkException e) {

					}
				}
			}).start();
		}
	}

	private void scheduleFilter() {
		// The first call starts the worker thread. Later calls drop a still-queued pass, so quick
		// typing of "a" then "ab" runs one pass with "ab" if the first has not started; a pass
		// already running is not stopped.
		if (workerHandler == null) {
			HandlerThread myThread = new HandlerThread("myThread");
			myThread.start();
			workerHandler = new Handler(myThread.getLooper());
		} else {
			workerHandler.removeCallbacks(filterTask);
		}
		workerHandler.post(filterTask);
	}
}
