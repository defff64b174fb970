/*
 * Shows a paged list of songs for the current user, fetched from FamilyApi on one background
 * thread, and returns the picked song's code and name to the calling screen. The first page loads
 * from onCreate. Later pages load when the list is scrolled to the footer or the footer text is
 * tapped. Worker threads send what-codes to a main-looper handler, which updates the views and the
 * shared songs list, while noMoreData, loadingMore and pageIndex decide whether another page is
 * requested. A search opens the result screen for a result, and an item coming back from it is
 * returned the same way as a tapped row.
 */
package com.app.hero.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.app.hero.ui.me.MySongSearchResultActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download2.AccountDbManager;
import app.family.SongListAdapter;
import api.FamilyApi;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.order.Item;
import app.util2.AppUtils;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;

/**
 * 添加家谱点歌页面
 * 点歌成功后返回歌曲id和歌曲名称，交给调用的页面处理
 */
public class FamilyAddSongActivity extends SwipeBackActivity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{
	/**
	 * What-codes sent from the worker threads to the handler below; the first three are about the
	 * first page and the other three about later pages.
	 */
	private final int msgLoaded = 0;//首页加载成功
	private final int msgLoadFailed = 1;//首页加载失败
	private final int msgNetError = 2;//首页加载网络错误
	private final int msgMoreLoaded = 3;//更多加载成功
	private final int msgMoreNetError = 4;//更多加载网络错误
	private final int msgMoreEmpty = 5;//更多加载为空
	/**
	 * Keeps loadNextPage from starting overlapping requests; it is set on the main thread before
	 * the task is queued and cleared by the runnable posted after the result message.
	 */
	private boolean loadingMore = false;//是否正在加载更多
	/**
	 * Set once a page returns fewer than PAGE_SIZE items and never reset, so paging stops for as
	 * long as this screen lives.
	 */
	private boolean noMoreData = false;//是否没有数据了
	private LinearLayout footerLayout;
	private TextView footerText;//如果滑到底部，则显示‘更多’
	/**
	 * Last page merged into songs; a next-page request asks for pageIndex + 1, and the index only
	 * moves forward when that page arrives, so a failed request retries the same page.
	 */
	private int pageIndex = 1;//当前页数

	private String userId = null;

	private ArrayList<Item> songs = null;
	private FamilyApi songService = null;
	private SongListAdapter songAdapter = null;
	private LinearLayout progressLayout = null;

	private ListView listView = null;
	private LinearLayout infoLayout = null;
	private TextView errorText = null;
	private CustomEditText searchEdit = null;

	private View footerView = null;

	private ExecutorService executor = null;

	/**
	 * Creates the executor lazily as a single thread, so first-page and next-page tasks run one
	 * after another in the order they were submitted.
	 */
	private ExecutorService getExecutor() {
		if( executor == null ){
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initData because both loaders pass userId to the service.
		userId = AccountDbManager.getInstance().getCurrentUserId();
		setContentView(R.layout.me_mysong_layout);
		initData();
	}

	private void searchSongs() {
		String searchTxt = searchEdit.getText().toString();
		// Input made only of whitespace counts as empty and only shows a warning toast.
		if( searchTxt != null && searchTxt.trim().length() > 0 ){
			// The choice made there comes back through onActivityResult, which looks for a
			// serialized item under recordInfo.
			MySongSearchResultActivity.startForResult(FamilyAddSongActivity.this, searchTxt, 1, "TYPE_FAMILY");
		} else {
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
		}
	}

	private void initData() {
		songService = new FamilyApi();

		initTitleBar();
		initViews();
		// Must come after initViews: this call reads progressLayout now, and the handler later
		// touches the list, footer and search views.
		loadFirstPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if(executor != null){
			// shutdownNow interrupts a request in progress; a task that still finishes checks the
			// destroyed flag before sending anything.
			executor.shutdownNow();
		}
		if(songAdapter!=null){
			songAdapter = null;
		}
	}

	private void initViews() {
		initFooter();
		listView = ((ListView)this.findViewById(R.id.lvContent));
		errorText = ((TextView)findViewById(R.id.tvError));
		progressLayout = ((LinearLayout)findViewById(R.id.progress));
		infoLayout = ((LinearLayout)findViewById(R.id.llInfo));
		searchEdit = (CustomEditText) findViewById(R.id.queryEdit);
		findViewById(R.id.play_all_root_layout).setVisibility(View.GONE);

		// The footer is added before any adapter is set, so getCount includes the footer row,
		// which the scroll check depends on.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		searchEdit.setDrawableClickListener(new DrawableClickListener() {  
			@Override  
			public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {  
				searchSongs();
			}});
		EditTextUtil.setMaxLines(searchEdit, 1);
		EditTextUtil.setImeOptions(searchEdit, EditorInfo.IME_ACTION_SEARCH);
		EditTextUtil.setActionListener(searchEdit, new EditTextUtil.EditTextActionListener() {
			@Override
			public void onAction() {
				searchSongs();
			}
		});
	}

	private void loadFirstPage(){
		progressLayout.setVisibility(View.VISIBLE);
		getExecutor().execute(new Runnable(){  

			@Override  
			public void run() {  
				try{

					// Runs on the executor thread; songs is replaced here and read afterwards by
					// the handler on the main thread.
					ArrayList<Item> remdSongList = songService.getRecommendedUsers(userId ,pageIndex,AppUtils.PAGE_SIZE);
					if(FamilyAddSongActivity.this.destroyed)
						return;

					if(remdSongList != null){
						songs =new ArrayList<Item>();

						//如果没有拿到需要显示的条目数，则认为没有更多数据了
						if( remdSongList.size() < AppUtils.PAGE_SIZE ){
							noMoreData = true;
						}
						songs.addAll(remdSongList);
						// Example: with a PAGE_SIZE of 20, a first page of 12 items sets
						// noMoreData, so onLoadSuccess hides the footer at once.
						handler.sendEmptyMessage(msgLoaded);
					} else {
						// A null list and a DataFetchException both show the generic failure text;
						// only a NetworkException shows the network message.
						handler.sendEmptyMessage(msgLoadFailed);
					}
				}catch(NetworkException e){
					handler.sendEmptyMessage(msgNetError);
					e.printStackTrace();
				}catch(DataFetchException e){
					handler.sendEmptyMessage(msgLoadFailed);
					e.printStackTrace();
				}

			}}); 
	}

	private void initFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		footerLayout = (LinearLayout)footerView.findViewById(R.id.moreLayout);
		footerLayout.setVisibility(View.VISIBLE);

		footerText = (TextView)footerView.findViewById(R.id.moreTxt);
		footerText.setOnClickListener(this);
	}

	private void initTitleBar() {
		((TextView)this.findViewById(R.id.titleTV)).setText(R.string.add_song);
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);

		topLeftLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}});
	}
	
	private void loadNextPage() {
		if(loadingMore) return;
		
		loadingMore = true;
		getExecutor().execute(new Runnable(){  

			@Override  
			public void run() {  
				try{
					// Asks for the page after the last merged one, for example page 2 while
					// pageIndex is still 1.
					ArrayList<Item> remdSongList = songService.getRecommendedUsers(userId ,pageIndex+1,AppUtils.PAGE_SIZE);
					if(FamilyAddSongActivity.this.destroyed)
						return;

					if(remdSongList != null){
						Message msg = Message.obtain();
						msg.what = msgMoreLoaded;
						msg.obj = remdSongList;
						handler.sendMessage(msg);
					} else {
						// A null page is treated as a failed fetch rather than the end of data, so
						// the retry text stays available.
						handler.sendEmptyMessage(msgMoreEmpty);
					}

				}catch(NetworkException e){
					handler.sendEmptyMessage(msgMoreNetError);
					e.printStackTrace();
				}catch(DataFetchException e){
					handler.sendEmptyMessage(msgMoreEmpty);
					e.printStackTrace();
				}finally{
					// Runs on every exit path, including the destroyed return and both exceptions.
					// The flag is cleared on the main thread after the message above is handled.
					handler.post(new Runnable(){
						@Override
						public void run() {
							loadingMore = false;
						}});
				}
				
			}});
	}
	
	private void showLoadError(int state) {
		// Hides the spinner and shows the tappable footer text; scroll-triggered loading then
		// stops because onScrollStateChanged needs the spinner layout to be visible.
		footerLayout.setVisibility(View.GONE);
		footerText.setVisibility(View.VISIBLE);
		// 加载更多失败时，底部显示提示文字，并停在当前位置。
		if (state == msgMoreEmpty) {
			footerText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
		} else if(state == msgMoreNetError){
			footerText.setText(AppUtils.getStringRes(R.string.net_error_str));
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
		}
	}

	private void onLoadSuccess() {
		// A null songs list goes to the adapter branch; only a non-null empty list shows the empty
		// message.
		if (songs != null && songs.size() <= 0) {
			showEmpty();
		} else {
			if(songAdapter == null){
				// The adapter is created once and reused; setSongs gives it the same list that
				// appendPage later grows.
				songAdapter = new SongListAdapter(this, listView);
			}
			songAdapter.setSongs(songs);
			listView.setAdapter(songAdapter);
			infoLayout.setVisibility(View.VISIBLE);
			searchEdit.setVisibility(View.VISIBLE);
		}
		progressLayout.setVisibility(View.GONE);
		updateFooterState();
	}

	private void showLoadFailed() {
		progressLayout.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
	}

	private void updateFooterState() {
		//没有更多数据，底部不显示‘更多’，不显示转圈
		if (noMoreData) {
			footerLayout.setVisibility(View.GONE);
			footerText.setVisibility(View.GONE);
		}
	}
	
	private void appendPage(Message msg) {
		if(msg==null || msg.obj==null){
			return;
		}
		ArrayList<Item> data = (ArrayList<Item>) msg.obj;
		//如果没有获取到一页的数据，认为没有数据了。
		if( data == null || data.size() < AppUtils.PAGE_SIZE ){
			noMoreData = true;
		}

		//没有更多数据，底部不显示‘更多’，不显示转圈
		updateFooterState();

		if(data!=null && data.size()>0){
			// The new rows are added to the list the adapter already holds, so
			// notifyDataSetChanged is enough to show them.
			songs.addAll(data);
			songAdapter.notifyDataSetChanged();			
		}
		//页数 + 1
		pageIndex++;
	}
	
	private void showNetError() {
		progressLayout.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.net_error));
	}

	private void showEmpty() {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(AppUtils.getStringRes(R.string.no_data));
		infoLayout.setVisibility(View.GONE);
	}

	/**
	 * Bound to the main looper, so every view change that a worker thread triggers runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgLoaded://首页加载成功
				onLoadSuccess();
				break;
			case msgLoadFailed://首页加载失败
				showLoadFailed();
				break;
			case msgNetError://网络异常
				showNetError();
				break;
			case msgMoreLoaded://数据追加
				appendPage(msg);
				break;
			case msgMoreNetError://加载更多网络错误
				showLoadError(msgMoreNetError);
				break;
			case msgMoreEmpty://加载更多为空
				showLoadError(msgMoreEmpty);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// A tap counts only while the retry text is showing; the spinner then replaces the text
		// until the next result arrives.
		if (footerText == v && footerText.getVisibility() == View.VISIBLE) {
			loadNextPage();
			footerLayout.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if( noMoreData ){
			return;
		}

		// getCount includes the footer, so this fires when the footer row is the last visible one;
		// loadNextPage itself ignores calls while a request is running.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && footerLayout.getVisibility() == View.VISIBLE) {
			loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

    /**
     * The result comes back with RESULT_OK and carries the singId and songName extras.
     */
    public static void start(Activity ctx, int requestCode){
    	Intent t = new Intent(ctx, FamilyAddSongActivity.class);
        ctx.startActivityForResult(t, requestCode);
    }

    /**
     * 告诉调用方点歌成功，歌曲id等。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any returned intent is checked whatever its requestCode or resultCode; if it holds no
    	// item, this screen stays open.
    	if(data != null ){
    		Item item = (Item) data.getSerializableExtra("recordInfo");
    		if( item != null ){
    			Intent intent = new Intent();
    			intent.putExtra("singId", item.getProductCode());
    			intent.putExtra("songName", item.getProductName());
    			setResult(Activity.RESULT_OK, intent);
    			finish();
    		}
    	}
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past songs.size() belong to the footer row and are ignored.
		if(position >= songs.size()) return;
		Item item = songs.get(position);
		
		Intent intent = new Intent();
		intent.putExtra("singId", item.getProductCode());
		intent.putExtra("songName", item.getProductName());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	
}
