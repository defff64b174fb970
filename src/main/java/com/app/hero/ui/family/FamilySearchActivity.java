/*
 * Searches families by name and shows the results as a paged list in which tapping an item opens
 * that family's detail screen. A search starts from the keyboard's search action or the edit box's
 * left drawable, goes through doSearch and startSearch, and runs loadFirstPage through
 * WeakAsyncTask; handleMessage then applies the result according to its state code. Further pages
 * come from scrolling to the footer or tapping its retry text, through loadMore, loadNextPage and
 * appendResults. The searching, keyword, pageIndex, endReached and results fields are the state
 * shared across these calls. A result is dropped as stateEight when the keyword changed while its
 * request was running.
 */
package com.app.hero.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackBaseActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;

import java.util.ArrayList;

import app.data.model.UploadInfo;

import app.family.FansAdapter;

import api.FamilyApi;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.util2.AppUtils;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;

import keyboard.KeyboardUtil;

import app.task.WeakAsyncTask;

/**
 * 家族检索界面
 */
public class FamilySearchActivity extends SwipeBackBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, DrawableClickListener
{
	/**
	 * Footer row shown while another page can be loaded; onScrollStateChanged only loads more
	 * while it is visible.
	 */
	private LinearLayout moreLayout;

	/**
	 * Footer text shown in place of moreLayout after a page fails to load; tapping it retries
	 * through onClick.
	 */
	private TextView moreText;

	private final int stateOne = 1;	//首次加载列表
	private final int stateTwo = 2;	//首次加载异常

	private final int stateThree = 3; //没有检索到记录异常

	private final int stateFour = 4;	//首次加载网络异常
	private final int stateFive = 5; //加载更多列表
	private final int stateSix = 6;	//加载列表网络异常
	private final int stateSeven = 7; //加载更多异常
	private final int stateEight = 8; //检索结果已不是当前关键字的，忽略

	private boolean searching = false; //分页加载时标记当前检索状态 true：正在检索   false未在检索

	private boolean endReached = false;	//记录当前分页是否全部加载完成  true：全部完成 false未完成

	private int pageIndex = 1; 	//当前分页的第几页 默认为第一页

	private String keyword = null;	//当前的检索关键字

	private ArrayList<UploadInfo> results = null;	//存储家族检索结果

	private FansAdapter adapter = null;	//listView适配器


	/**
	 * Inflated by initFooter and attached to the list in initViews; it holds both moreLayout and
	 * moreText.
	 */
	private View footerView = null;

	private View clearLayout ;	//检索输入框右边的叉叉

	private FamilyApi searchService = null;	//用于检索家族的接口

	private CustomEditText searchEdit = null;

	/**
	 * Empties the shared list in place and notifies the adapter so it does not keep showing old
	 * rows before the list is hidden.
	 */
	private void clearResults() {
		if (results != null) {
			results.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		ListView lv = getListView();
		lv.setVisibility(View.GONE);
	}

	private void hideNoResult() {
		LinearLayout noSongLayout = (LinearLayout) this.findViewById(R.id.no_song);
		noSongLayout.setVisibility(View.GONE);
	}

	private void hideKeyboard() {
		if(searchEdit != null)
		{
			KeyboardUtil.hideKeyboard(searchEdit, this);
		}
	}

	/**
	 * Fetches page pageIndex, which startSearch sets to 1, for the keyword captured at entry. If
	 * keyword was replaced while the request ran, every outcome becomes stateEight so the newer
	 * search's screen is left alone. The -1000 starting value matches no case in handleMessage.
	 * The finally block clears searching whatever the outcome, so later searches and page loads
	 * are not blocked.
	 */
	private Message loadFirstPage() {
		Message m = Message.obtain();
		m.what = -1000;
		final String search = keyword;
		try {
			ArrayList<UploadInfo> query = searchService.searchFamily(search, pageIndex, AppUtils.textSizeSmall);
			// A null keyword never counts as current, so the result is treated as stale.
			if (search != null && search.equals(keyword)) {// 还是当前的查询
				m.what = stateOne;
				m.obj = query;
			} else {// 不是当前的查询
				m.what = stateEight;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			if (search != null && search.equals(keyword)) {// 还是当前的查询
				m.what = stateFour;
			} else {// 不是当前的查询
				m.what = stateEight;
			}
		} catch (DataFetchException e) {
			e.printStackTrace();
			if (search != null && search.equals(keyword)) {// 还是当前的查询
				m.what = stateTwo;
			} else {// 不是当前的查询
				m.what = stateEight;
			}
		} finally {
			searching = false;
		}
		return m;
	}

	/**
	 * 加载下一页检索结果
	 */
	private Message loadNextPage() {
		Message message = Message.obtain();
		message.what = -1000;
		final String search = keyword;
		try {
			ArrayList<UploadInfo> query = searchService.searchFamily(search, pageIndex + 1, AppUtils.textSizeSmall);
			// The staleness check runs only on success; the two catch blocks below map straight to
			// footer error states.
			if (search == null || !search.equals(keyword)) {// 不是当前的查询
				message.what = stateEight;
			} else if (query != null) {
				message.what = stateFive;
				message.obj = query;
			} else
				message.what = stateSeven;
		} catch (NetworkException e) {
			message.what = stateSix;
		} catch (DataFetchException e) {
			message.what = stateSeven;
		} finally {
			searching = false;
		}
		return message;
	}

	/**
	 * Applies a finished request to the screen by its state code; stateEight and any unlisted code
	 * fall through and change nothing.
	 */
	private void handleMessage(Message m)
	{
		if(null == m)
			return;
		switch (m.what) {
		case stateOne:
			applyFirstPage(m);
			hideFooter();
			// A first page with no rows shows the "no family found" notice instead of the list.
			if (results != null && results.size() > 0) {
				hideNoResult();
				getListView().setVisibility(View.VISIBLE);
				showResults();
			}
			else {
				showEmpty(AppUtils.getStringRes(R.string.family_name_search_none));
				getListView().setVisibility(View.GONE);
			}
			break;
		case stateTwo:
			// With rows already listed, a failure is only reported as a toast; otherwise the empty
			// notice shows the error text.
			if (results != null && results.size() > 0) {
				ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.get_data_fail));
			} else {
				getListView().setVisibility(View.GONE);
				showEmpty(AppUtils.getStringRes(R.string.get_data_fail));
			}
			break;
		case stateThree:
			getListView().setVisibility(View.GONE);
			showEmpty(AppUtils.getStringRes(R.string.family_name_search_none));
			break;
		case stateFour:
			if (results != null && results.size() > 0) {
				ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.net_error));
			} else {
				getListView().setVisibility(View.GONE);
				showEmpty(AppUtils.getStringRes(R.string.net_error));
			}
			break;
		case stateFive:
			appendResults(m);
			break;
		case stateSix:
			showLoadError(stateSix);
			break;
		case stateSeven:
			showLoadError(stateSeven);
			break;
		}
	}

	private void initViews()
	{
		//添加加载更多布局组件
		initFooter();
		// The footer is added before any adapter is set, as ListView requires on older platforms;
		// passing false makes it unselectable, so item clicks only reach real rows.
		getListView().addFooterView(footerView, null, false); // 首页更多不可点击
		searchService = new FamilyApi();
		endReached = false;
		getListView().setOnScrollListener(FamilySearchActivity.this);
		getListView().setSelector(R.color.transparent);
		getListView().setVisibility(View.GONE);
		View playAllView =findViewById(R.id.playAllView);
		playAllView.setOnClickListener(this);
		findViewById(R.id.queryEditAuto).setVisibility(View.GONE);
		searchEdit = (CustomEditText) findViewById(R.id.queryEdit);
		initTopBar();
		searchEdit.setVisibility(View.VISIBLE);
		searchEdit.setDrawableClickListener(this);
		searchEdit.setHint(R.string.family_input_name);
		EditTextUtil.setInputType(searchEdit, InputType.TYPE_CLASS_TEXT);
		EditTextUtil.setImeOptions(searchEdit, EditorInfo.IME_ACTION_SEARCH);
		EditTextUtil.setActionListener(searchEdit, new EditTextUtil.EditTextActionListener() {
			@Override
			public void onAction() {
				doSearch();
			}
		});
		// Keeps the clear button in step with the edit box contents.
		searchEdit.addTextChangedListener(clearButtonWatcher);
	}

	/**
	 * Creates the adapter on the first non-empty result and reuses it later. On a reused adapter,
	 * pageIndex 1 means a fresh search, so the list jumps back to the top.
	 */
	private void showResults() {
		ListView lv = getListView();
		lv.setVisibility(View.VISIBLE);
		if (adapter == null) {
			// Always true inside this branch.
			if (adapter == null)
				adapter = new FansAdapter(this, lv);
			adapter.setFans(results);
			setListAdapter(adapter);
		} else {
			adapter.setFans(results);
			adapter.notifyDataSetChanged();
			if (pageIndex == 1) {
				lv.setSelection(0);
			}
		}
	}

	private void initFooter()
	{
		final LayoutInflater layoutInflater = LayoutInflater.from(FamilySearchActivity.this);
		footerView = layoutInflater.inflate(R.layout.footer_more_view, null);
		moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);
		moreText = (TextView) footerView.findViewById(R.id.moreTxt);
		moreText.setOnClickListener(this);
	}

	/**
	 * Replaces the shared list's contents with the first page. The third argument to searchFamily,
	 * AppUtils.textSizeSmall, is the page size, so a short page marks the end: if it were 20 and
	 * 12 rows came back, endReached is set and the footer is hidden.
	 */
	private void applyFirstPage(Message m) {
		final ArrayList<UploadInfo> query = (ArrayList<UploadInfo>) m.obj;
		if (results == null) {
			results = new ArrayList<UploadInfo>();
		} else {
			results.clear();
		}
		if (query != null)
			results.addAll(query);
		if (query == null || query.size() < AppUtils.textSizeSmall) {
			endReached = true;
		}

		if (adapter != null) {
			adapter.setFans(results);
		}
		if (!endReached) {
			moreLayout.setVisibility(View.VISIBLE);
		}
	}


	private void initTopBar()
	{
		clearLayout = findViewById(R.id.clear_layout);
		clearLayout.setVisibility(View.GONE);
		clearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchEdit.setText("");
			}
		});

		View closeLayout = findViewById(R.id.close_room_layout);
		closeLayout.setVisibility(View.VISIBLE);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Shows the clear button only while the edit box holds text; tapping it empties the box, which
	 * hides the button again here.
	 */
	TextWatcher clearButtonWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String query = s.toString();
			if (query == null || query.length() == 0) {
				clearLayout.setVisibility(View.GONE);
			} else {
				clearLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	/**
	 *
	 * 准备检索，清空历史信息，显示进度条
	 */
	private static void prepareSearch(FamilySearchActivity activity) {
		activity.hideNoResult();
		activity.showProgress();
		activity.clearResults();
	}


	/** 检索完成，更新结果 */
	private static void onSearchResult(FamilySearchActivity activity, Message msg) {
		if (!activity.isFinishing() && !activity.destroyed) {
			if (msg == null || msg.what != activity.stateEight) {
				activity.hideProgress();
			}
			activity.handleMessage(msg);
		}
	}

	/**
	 * 加载下个分页后的回调
	 */
	private static void onLoadMoreResult(FamilySearchActivity activity, Message msg) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.handleMessage(msg);
		}
	}


	/**
	 * Repeating the keyword already in flight is ignored. A different keyword starts a new request
	 * at once, and the older one's result then resolves as stateEight.
	 */
	private void startSearch(String search) {
		if (searching && search != null && search.equals(keyword))
			return;

		searching = true;
		keyword = search;
		endReached = false;
		pageIndex = 1;
		WeakAsyncTask.AsyncFactory.<FamilySearchActivity, Message>create(this)
				.setPreExecute(activity -> prepareSearch(activity))
				.setAsyncExec(FamilySearchActivity::loadFirstPageTask)
				.setDoneCallback((activity, msg) -> onSearchResult(activity, msg))
				.start();
	}

	/**
	 * The searching flag stops scroll events and footer taps from starting a second page request
	 * while one is running.
	 */
	private void loadMore() {
		if (searching)
			return;

		searching = true;
		WeakAsyncTask.AsyncFactory.<FamilySearchActivity, Message>create(this)
				.setAsyncExec(FamilySearchActivity::loadNextPageTask)
				.setDoneCallback((activity, msg) -> onLoadMoreResult(activity, msg))
				.start();
	}

	/**
	 * Swaps the loading row for the tappable retry text and sets its message by cause: stateSeven
	 * for a data failure, stateSix for a network error.
	 */
	private void showLoadError(int state) {
		moreLayout.setVisibility(View.GONE);
		moreText.setVisibility(View.VISIBLE);
		if (state == stateSeven) {
			moreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
		} else if (state == stateSix) {
			moreText.setText(AppUtils.getStringRes(R.string.net_error_str));
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.net_error));

		}
	}

	/**
	 * 检索家族
	 */
	private void doSearch() {

		Editable e = searchEdit.getText();
		String search = e.toString();
		// Blank or whitespace-only input only shows a prompt toast; no request is made.
		if (search == null || search.trim().length() <= 0) {
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.please_enter_search_content));
			return;
		}
		EditTextUtil.hideSoftInput(FamilySearchActivity.this, searchEdit);
		startSearch(search);
	}

	/**
	 * Hides both footer views only once the last page is known; otherwise the footer is left as it
	 * is.
	 */
	private void hideFooter() {
		if (endReached) {
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		}
	}


	/**
	 * Adds a following page to the shown list. A page shorter than AppUtils.textSizeSmall ends
	 * paging, and pageIndex moves forward only here, after a successful load.
	 */
	private void appendResults(Message msg) {
		if (msg != null && msg.obj != null) {
			final ArrayList<UploadInfo> query = (ArrayList<UploadInfo>) msg.obj;
			if (query == null || query.size() < AppUtils.textSizeSmall) {
				endReached = true;
			}
			hideFooter();
			if (query != null && query.size() > 0) {
				results.addAll(query);
				adapter.notifyDataSetChanged();
			}
			pageIndex++;
		}
	}


	private void showEmpty(String str) {
		LinearLayout noSongLayout = (LinearLayout) this.findViewById(R.id.no_song);
		noSongLayout.setVisibility(View.VISIBLE);
		TextView notice = (TextView) this.findViewById(R.id.noSongTextView);
		notice.setText(str);
	}


	@Override
	public void onDrawableClick(DrawableClickEvent which) {
		switch (which) {
			case LEFT:
				doSearch();
				break;
			default:
				break;
		}
	}

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, FamilySearchActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_query_record_layout);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if (adapter != null) {
			adapter.onFansAdded();
			adapter = null;
		}
		results = null;
	}

	/**
	 * 点击家族条目，跳转至家族详情
	 */
	@SuppressWarnings("deprecation")
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Positions map straight into results because the footer is unselectable and the list has
		// no header.
		UploadInfo id_setting = results.get(position);
		if (id_setting != null)
			FamilyInfoActivity.launch(this, id_setting.getFileName());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View v)
	{
		if (moreText == v && moreText.getVisibility() == View.VISIBLE) {
			moreText.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
			loadMore();
		}
	}

	/**
	 * Any scroll hides the keyboard. When the last position, which is the footer since the count
	 * includes it, becomes visible and the loading row is showing, the next page is requested.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null)
			adapter.onFanRemoved(scrollState);
		hideKeyboard();

		if (endReached)
			return;
		// With 10 rows plus the footer, getCount is 11, so loading starts when position 10, the
		// footer, is visible.
		if (view.getLastVisiblePosition() == view.getCount() - 1) {
			if (moreLayout.getVisibility() == View.VISIBLE) {
				loadMore();
			}
		}
	}

	/**
	 * 获取检索结果的第一页数据 异步任务
	 */
	private static Message loadFirstPageTask(FamilySearchActivity activity) {
		return activity.loadFirstPage();
	}

	/**
	 * 获取下一页的数据 异步任务
	 */
	private static Message loadNextPageTask(FamilySearchActivity activity) {
		return activity.loadNextPage();
	}

	private void showProgress()
	{
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
	}

	private void hideProgress()
	{
		findViewById(R.id.progress).setVisibility(View.GONE);
	}
}
