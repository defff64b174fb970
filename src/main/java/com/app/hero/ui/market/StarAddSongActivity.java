/*
 * Lets the user pick one of their own records from a paged list that a search can narrow, and
 * hands the picked record back to the screen that opened it. Pages are fetched on background
 * threads through WelfareApi, and each outcome is posted as a message code to a main-looper
 * Handler. dispatchMessage routes each code to a method that shows a result, an error or an
 * appended page. isSearching chooses which list, page index and ended flag the load, show and
 * paging steps use, and listRound tags each further page so that a page fetched for a replaced
 * list is dropped. Tapping a row opens the online player for it, while the adapter's add callback
 * returns the item and closes the screen.
 */
package com.app.hero.ui.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import app.dialog3.PosterReloadListener;

import java.util.ArrayList;

import app.model3.Selection;

import app.util2.ToastDialogHelper;
import app.util2.AppUtils;
import app.util2.EditTextUtil;

import app.order.Item;

import app.list.StarAddSongAdapter;

import app.error.NetworkException;
import app.error.DataFetchException;

import app.download2.AccountDbManager;

import api.WelfareApi;

public class StarAddSongActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, StarAddSongAdapter.OnAddSongListener, PosterReloadListener{

	/**
	 * Codes that worker threads send to the handler. The first three answer a first-page load from
	 * loadData; the last three answer a further page from loadMore.
	 */
	private final int MSG_SHOW_RESULT=0;
	private final int MSG_DATA_FAILED=1;
	private final int MSG_NET_ERROR=2;
	private final int MSG_APPEND_PAGE=3;
	private final int MSG_MORE_NET_ERROR=4;
	private final int MSG_MORE_FAILED=5;
	/**
	 * Bound to the main looper, so every UI change from these messages runs on the main thread,
	 * whichever thread sent the message.
	 */
	private Handler handler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			StarAddSongActivity.this.dispatchMessage(msg);
		}
	};
	/**
	 * Page indexes start at 1 and count the pages already shown. loadMore asks for index+1, and
	 * appendResults raises the index only once that page has arrived.
	 */
	private int songPageIndex=1;
	private int searchPageIndex=1;
	private String userId=null;
	/**
	 * Set while a further-page fetch is running, so a second scroll or tap cannot start a parallel
	 * fetch of the same page.
	 */
	private boolean loadingMore=false;
	/**
	 * Set once a page comes back shorter than AppUtils.textSizeSmall, the page size asked for.
	 * They hide the footer and stop loading on scroll.
	 */
	private boolean songListEnded=false;
	private boolean searchListEnded=false;
	// Counts each search and each clearing of a search; a page fetched under an older count is dropped.
	private int listRound=0;
	// The word of the last search; its pages are asked for even after other text is typed.
	private String searchWord=null;
	private Selection songPage=null;
	private Selection searchPage=null;
	private ArrayList<Item> songList=null;
	private ArrayList<Item> searchResultList=null;
	private WelfareApi songService=null;
	private StarAddSongAdapter songAdapter=null;
	/**
	 * Kept so that reloadPosters can repeat the last add for the same row.
	 */
	private int selectedPosition=0;
	
	private boolean isPoster=false;
	private String targetId=null;
	
	private LinearLayout progressLayout = null;
	private ListView listView = null;
	private LinearLayout infoLayout = null;
	private TextView errorText = null;
	private CustomEditText searchEdit= null;
	
	private View footerView = null;
	private LinearLayout footerMoreLayout;
	private TextView footerMoreText;
	
	/**
	 * True from an accepted search until the search box is emptied.
	 */
	boolean isSearching=false;
	private LinearLayout listViewLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_add_song_layout);
		initialize();
	}

	/**
	 * The service and userId are set before loadData, because its thread reads both. The views are
	 * found first because loadData shows the progress layout right away.
	 */
	private void initialize(){
		Intent intent= getIntent();
		if(intent != null){
			targetId = intent.getStringExtra("INTENT_ID");
			isPoster = intent.getBooleanExtra("INTENT_IS_POSTER", false);
		}
		songService = new WelfareApi();
		userId = AccountDbManager.getInstance().getCurrentUserId();
		initTitleBar();
		initViews();
		loadData();
	}
	
	private void initViews(){
		initFooterView();
		listView = (ListView) findViewById(R.id.lvContent);
		errorText = (TextView) findViewById(R.id.tvError);
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		infoLayout = (LinearLayout) findViewById(R.id.llInfo);
		listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
		
		searchEdit = (CustomEditText) findViewById(R.id.queryEdit);
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Only an emptied box leaves search mode; typing other text does nothing until the
				// search action or the icon fires. listRound is raised only when a search was
				// active, so that a search page still in flight is dropped.
				if(arg0.toString().trim()==null || arg0.length()==0){
					if(isSearching){
						listRound++;
					}
					isSearching=false;
					searchPageIndex=1;
					searchListEnded=false;
					if(searchResultList!=null){
						searchResultList.clear();
						searchResultList=null;
					}
					// The already loaded song list is shown again without refetching, and only if
					// one with items exists.
					if(songAdapter!=null && songList!=null && songList.size()>0){
						errorText.setVisibility(View.GONE);
						infoLayout.setVisibility(View.VISIBLE);
						listViewLayout.setVisibility(View.VISIBLE);
						searchEdit.setVisibility(View.VISIBLE);
						songAdapter.setRecords(songList);
						songAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	
		searchEdit.setDrawableClickListener(new DrawableClickListener() {
			
			@Override
			public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
				performSearch();
			}
		});
		
		EditTextUtil.setInputType(searchEdit, 1);
		// The keyboard's search key leads to performSearch, the same as tapping the field's
		// drawable.
		EditTextUtil.setImeOptions(searchEdit, EditorInfo.IME_ACTION_SEARCH);
		EditTextUtil.setActionListener(searchEdit, new EditTextUtil.EditTextActionListener() {
			
			@Override
			public void onAction() {
				performSearch();
			}
		});
		// Added before showResults sets the adapter, because ListView on older platform versions
		// accepts footers only before an adapter is set.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * A query of only spaces is rejected with a toast. Each search starts again at the first page
	 * of an unended list; the footer is refreshed before loading so it matches that ended flag.
	 */
	private void performSearch(){
		// The untrimmed text is what is stored in searchWord and sent to the server; trimming is
		// used only to reject blank input.
		String queryTxt = searchEdit.getText().toString();
		if (queryTxt != null && queryTxt.trim().length() > 0) {
			isSearching=true;
			listRound++;
			searchWord=queryTxt;
			searchPageIndex=1;
			searchListEnded=false;
			updateFooter();
			loadData();
		} else {
			ToastDialogHelper.showWarningToast(AppUtils
					.getStringRes(R.string.please_enter_search_content));
		}
	}
	
	private void initFooterView(){
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		footerMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		footerMoreLayout.setVisibility(View.VISIBLE);
		footerMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
		footerMoreText.setOnClickListener(this);
	}
	
	private void initTitleBar(){
		TextView title = (TextView) findViewById(R.id.titleTV);
		title.setText(R.string.add_song);
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Fetches page songPageIndex or searchPageIndex of the list that isSearching selects, and
	 * replaces that list as a whole. A null Selection or null items gives MSG_DATA_FAILED, and a
	 * NetworkException gives MSG_NET_ERROR. If the size asked were 20, a first page of 7 items
	 * would set the ended flag, so no footer would show.
	 */
	private void loadData(){
		progressLayout.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				super.run();
				try {
					if(!isSearching){
						songPage = songService.getUserRecordList(userId,songPageIndex, AppUtils.textSizeSmall);
						ArrayList<Item> list = null;
						if(songPage != null){
							list = songPage.getItems();
						}					
						// The fetch can outlast the screen. Stopping here keeps a finished
						// activity from being handed results.
						if(destroyed) {
							return;
						}
						if(list!=null) {
							songList = new ArrayList<Item>();
							if(list.size() < AppUtils.textSizeSmall) {
								songListEnded = true;
							}
							songList.addAll(list);
							handler.sendEmptyMessage(MSG_SHOW_RESULT);
						} else {
							handler.sendEmptyMessage(MSG_DATA_FAILED);
						}
					}else {
						searchPage = songService.searchMyRecList(userId,searchWord,searchPageIndex, AppUtils.textSizeSmall);
						ArrayList<Item> list = null;
						if(searchPage != null){
							list = searchPage.getItems();
						}					
						if(destroyed) {
							return;
						}
						if(list!=null) {
							searchResultList = new ArrayList<Item>();
							if(list.size() < AppUtils.textSizeSmall) {
								searchListEnded = true;
							}
							searchResultList.addAll(list);
							handler.sendEmptyMessage(MSG_SHOW_RESULT);
						} else {
							handler.sendEmptyMessage(MSG_DATA_FAILED);
						}
					}
				} catch (NetworkException e) {
					handler.sendEmptyMessage(MSG_NET_ERROR);
					e.printStackTrace();
				} catch (DataFetchException e) {
					handler.sendEmptyMessage(MSG_DATA_FAILED);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * round is captured before the fetch so that appendResults can compare it with listRound when
	 * the page arrives. A search or clear that happens in between makes the page stale.
	 */
	private void loadMore(){
		if(loadingMore) {
			return;
		}
		loadingMore = true;
		final int round = listRound;
		new Thread(){
			public void run() {
				super.run();
				try {
					if(!isSearching){
						// The index itself is not changed here; if the fetch fails, a retry asks
						// for the same page again.
						Selection nextPage = songService.getUserRecordList(userId,songPageIndex+1, AppUtils.textSizeSmall);
						ArrayList<Item> list = null;
						if(nextPage != null){
							list = nextPage.getItems();
						}					
						if(destroyed) {
							return;
						}
						if(list!=null) {
							Message msg = Message.obtain();
							msg.what = MSG_APPEND_PAGE;
							msg.obj = list;
							msg.arg1 = round;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(MSG_MORE_FAILED);
						}
						
					}else{
						Selection nextPage = songService.searchMyRecList(userId,searchWord,searchPageIndex+1, AppUtils.textSizeSmall);
						ArrayList<Item> list = null;
						if(nextPage != null){
							list = nextPage.getItems();
						}					
						if(destroyed) {
							return;
						}
						if(list!=null) {
							Message msg = Message.obtain();
							msg.what = MSG_APPEND_PAGE;
							msg.obj = list;
							msg.arg1 = round;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(MSG_MORE_FAILED);
						}
					}
					
				} catch (NetworkException e) {
					handler.sendEmptyMessage(MSG_MORE_NET_ERROR);
					e.printStackTrace();
				} catch (DataFetchException e) {
					handler.sendEmptyMessage(MSG_MORE_FAILED);
					e.printStackTrace();
				}finally{
					// Cleared on the main thread after the page's message, so a scroll meanwhile
					// cannot ask for the same page again.
					handler.post(() -> loadingMore = false);
				}
			}
		}.start();
	}
	
	/**
	 * Messages can still arrive after destruction, because the worker checks the flag before it
	 * sends, not after.
	 */
	private void dispatchMessage(Message msg){
		if(destroyed) {
			return;
		}
		if(msg == null){
			return;
		}
		int flag = msg.what;
		switch (flag) {
		case MSG_SHOW_RESULT:
			showResults();
			break;
		case MSG_DATA_FAILED:
			showDataError();
			break;
		case MSG_NET_ERROR:
			showNetworkError();
			break;
		case MSG_APPEND_PAGE:
			appendResults(msg);
			break;
		case MSG_MORE_FAILED:
			showMoreError(MSG_MORE_FAILED);
			break;
		case MSG_MORE_NET_ERROR:
			showMoreError(MSG_MORE_NET_ERROR);
			break;
		default:
			break;
		}
	}

	
	/**
	 * One adapter is created the first time and reused for both lists, with setRecords swapping
	 * which list it shows. setAdapter is called each time, so a new first page starts at the top.
	 */
	private void showResults(){
		if(!isSearching){
			if(songList != null &&songList.size() <= 0){
				showEmptyResult();
			}else{
				if(songAdapter == null){
					songAdapter = new StarAddSongAdapter(this, listView,this);
				}	
				songAdapter.setRecords(songList);
				listView.setAdapter(songAdapter);
				infoLayout.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.VISIBLE);
				searchEdit.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.GONE);
			}		
		}else{
			if(searchResultList != null &&searchResultList.size() <= 0){
				showEmptyResult();
			}else{
				if(songAdapter == null){
					songAdapter = new StarAddSongAdapter(this, listView,this);
				}	
				songAdapter.setRecords(searchResultList);
				listView.setAdapter(songAdapter);
				infoLayout.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.VISIBLE);
				searchEdit.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.GONE);
			}	
			
		}

		progressLayout.setVisibility(View.GONE);
		updateFooter();
	}
	
	/**
	 * In song mode the info area is hidden. In search mode the box stays so the user can change
	 * the query. The message quotes the box's current text, which may differ from searchWord.
	 */
	private void showEmptyResult() {
		errorText.setVisibility(View.VISIBLE);
		if(!isSearching){
			errorText.setText(AppUtils.getStringRes(R.string.me_no_share_song));
			infoLayout.setVisibility(View.GONE);
		}else{
			errorText.setText(String.format(AppUtils
					.getStringRes(R.string.no_search_result_mysong), searchEdit
					.getText().toString()));
			searchEdit.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.GONE);
		}
	}
	
	private void showDataError(){
		progressLayout.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
	}
	
	private void showNetworkError(){
		progressLayout.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.net_error));
	}

	/**
	 * The footer is first shown, then hidden together with its retry text if the active list has
	 * ended. The retry text is shown only by showMoreError.
	 */
	private void updateFooter(){
			footerMoreLayout.setVisibility(View.VISIBLE);
		if(!isSearching){
			if(songListEnded) {
				footerMoreLayout.setVisibility(View.GONE);
				footerMoreText.setVisibility(View.GONE);
			}
		}else{
			if(searchListEnded) {
				footerMoreLayout.setVisibility(View.GONE);
				footerMoreText.setVisibility(View.GONE);
			}
		}		
	}
	
	private void appendResults(Message msg){
		// A page of a list that a search or a cleared search has replaced since; its index stays.
		if(msg.arg1 != listRound){
			return;
		}
		if(!isSearching){
			if(msg == null){
				return;
			}
			if(msg.obj==null){
				return;
			}
			@SuppressWarnings("unchecked")
			ArrayList<Item> list = (ArrayList<Item>) msg.obj;
			// A short page still gets appended before the list is marked ended. If the size were
			// 20, pages of 20, 20 and then 5 items would leave 45 rows, a page index of 3 and no
			// footer.
			if(list== null || list.size() < AppUtils.textSizeSmall) {
				songListEnded = true;
			}
			updateFooter();

			if(list!=null && list.size() > 0) {
				songList.addAll(list);
				songAdapter.notifyDataSetChanged();
			}
			// Raised even for an empty page, so the next request never asks for the same page
			// twice.
			songPageIndex++;
		}else{
			if(msg == null){
				return;
			}
			if(msg.obj==null){
				return;
			}
			@SuppressWarnings("unchecked")
			ArrayList<Item> list = (ArrayList<Item>) msg.obj;
			if(list== null || list.size() < AppUtils.textSizeSmall) {
				searchListEnded = true;
			}
			updateFooter();

			if(list!=null && list.size() > 0) {
				searchResultList.addAll(list);
				songAdapter.notifyDataSetChanged();
			}
			searchPageIndex++;
		}
		
	}
	
	/**
	 * Swaps the loading row for a tappable retry text and shows a toast that matches the failure
	 * kind. Tapping the text leads back to loadMore through onClick.
	 */
	private void showMoreError(int errorType){
		footerMoreLayout.setVisibility(View.GONE);
		footerMoreText.setVisibility(View.VISIBLE);
		if(errorType == MSG_MORE_FAILED){
			footerMoreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
		}else if(errorType == MSG_MORE_NET_ERROR){
			footerMoreText.setText(AppUtils.getStringRes(R.string.net_error_str));
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
		}
	}
	
	private void playSong(int position){
		// the list currently shown depends on whether a search is active
		ArrayList<Item> records = isSearching ? searchResultList : songList;
		// The bounds check skips the footer row, whose position equals the list size.
		if(records != null && position < records.size()){
			OnlinePlayerActivity.start(this, records.get(position).getProductCode(), false);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Reacts only while the retry text is showing. It starts the fetch and puts the loading
		// row back in its place.
		if(footerMoreText == v && footerMoreText.getVisibility() == View.VISIBLE){
			loadMore();
			footerMoreLayout.setVisibility(View.VISIBLE);
			footerMoreText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * Loads the next page when scrolling stops with the last row, the footer, in view.
	 * updateFooter runs first and shows the loading row again, so after a failed page a scroll
	 * also retries.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(!isSearching){
			if(songListEnded) {
				return;
			}
		}else{
			if(searchListEnded) {
				return;
			}
		}
		updateFooter();
		if(view.getLastVisiblePosition() == view.getCount()-1) {
			
			if(footerMoreLayout.getVisibility() == View.VISIBLE){
				loadMore();
			}
		}
	}
	
	 @Override  
	 protected void onResume() {  
		 super.onResume();  
	 }
	 	/**
	 	 * Emptying the lists frees the records. Threads still running find the destroyed flag set
	 	 * and post nothing more.
	 	 */
	 	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if(songList != null){
			songList.clear();
			songList = null;
		}
		if(searchResultList != null){
			searchResultList.clear();
			searchResultList = null;
		}
	}


	/**
	 * Repeats the add for the row chosen last, kept in selectedPosition.
	 */
	@Override
	public void reloadPosters() {
		onAddSongClick(selectedPosition);
	}
	
	/**
	 * Takes the item from the list that is showing and returns it to the caller under the key
	 * RECODE_INFO with RESULT_OK, then closes. putExtra accepts it because Item is Serializable or
	 * Parcelable.
	 */
	@Override
	public void onAddSongClick(int position) {
		selectedPosition=position;
		Item item=null;
		if(!isSearching){
			item = songList.get(position);
		}else{
			item = searchResultList.get(position);
		}
		Intent data = new Intent();
		data.putExtra("RECODE_INFO",item);
		setResult(RESULT_OK,data);
		finish();
	}
	
	/**
	 * A row tap plays the record; adding goes through the adapter's callback instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		playSong(position);
		}
}
