/*
 * Lets the user pick one or more albums from a paged list and add the recording passed in the
 * intent extra "recordData" to them. Three WeakAsyncTask jobs do the network work: the first page
 * on create, the next page when a scroll reaches the visible footer, and the add request when the
 * confirm button is tapped. Each job's async step builds a Message, and its done callback passes
 * that Message to handleResult, which switches on the Message's what code. The jobs share albums,
 * albumPage, page, noMoreData and loadingMore, and each album's downloaded flag serves as its
 * selected mark.
 */
package com.app.hero.ui.album.song;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.MyProductionFragment;
import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;

import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.LocalSong;
import app.emoji.bean.TrackList;

import app.ui.adapter.AlbumListAdapter;

import java.util.ArrayList;

import app.util2.ToastDialogHelper;
import app.task.WeakAsyncTask;
import app.error.NetworkException;
import app.download2.AccountDbManager;
import api.AlbumApi;

public class ChooseAlbumActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * These codes are matched in handleResult; a Message left at what 0, as when recordData is
	 * null, matches no case and is ignored.
	 */
	private final int MSG_LOADED = 111;
	private final int MSG_EMPTY = 222;
	private final int MSG_DONE = 333;
	private final int MSG_ERROR = 444;
	private final int MSG_MORE_LOADED=555;
	private LinearLayout moreLayout;
	private AlbumApi albumService = null;
	private TextView moreText;
	private LinearLayout loadingLayout = null;
	private TextView noAlbumText = null;
	private CustomListView listView = null;
	private AlbumListAdapter adapter = null;
	/**
	 * Backs the adapter; the first page sets it, later pages are appended to it, and the
	 * downloaded flag of each item marks it as selected.
	 */
	private ArrayList<LocalSong> albums = null;
	private CacheRecInfo recordData = null;
	/**
	 * Holds the most recently fetched page; when its isEnabled is false, no further pages are
	 * requested.
	 */
	private TrackList albumPage = null;
	private String userId = null;
	/**
	 * Number of the last page taken in; the next-page request asks for page+1, and page only
	 * advances in appendAlbums.
	 */
	private int page = 1;
	private String cursor = null;
	private View footerView = null;
	private boolean noMoreData = false;
	private boolean loadingMore = false;
	/**
	 * Filled by buildSelectedIds during the add request and read when MSG_DONE builds the success
	 * toast.
	 */
	private ArrayList<String> selectedTitles = null;
	/**
	 * Rises or falls with each toggle in onItemClick; the confirm button refuses to submit while
	 * it is zero.
	 */
	private int selectedCount = 0;
	
	/**
	 * The WeakAsyncTask lambdas call these static helpers with the activity they are handed, so
	 * none of them captures this.
	 */
	private static void showLoadingBeforeLoad(ChooseAlbumActivity activity){
		activity.showLoading();
	}
	
	private static Message loadFirstPage(ChooseAlbumActivity activity){
		return activity.buildFirstPageMessage();
	}
	
	/**
	 * A null page gives MSG_EMPTY, tracks give MSG_LOADED, and a NetworkException gives MSG_ERROR
	 * with a failure text; without recordData the Message stays at what 0.
	 */
	private Message buildFirstPageMessage(){
		Message msg = Message.obtain();
		if(albumService==null){
			albumService = new AlbumApi();
		}
		if(recordData!=null){
			try{
				albumPage = albumService.getAlbumListForAddAlbum(userId, page, recordData.getUrl());
				if(albumPage==null){
					msg.what = MSG_EMPTY;
					return msg;
				}
				cursor = albumPage.getTitle();
				msg.obj = albumPage.getTracks();
				msg.what = MSG_LOADED;
			}catch(NetworkException e){
				msg.obj = "获取专辑列表失败！";
				msg.what = MSG_ERROR;
			}
		}
		return msg;
	}
	
	/**
	 * Skips all view work once the activity is finishing or destroyed.
	 */
	private static void finishLoad(ChooseAlbumActivity activity, Message msg){
		if(activity.isFinishing() || activity.destroyed){
			return;
		}
		activity.hideLoading();
		activity.handleResult(msg);
	}
	
	private static void showLoadingBeforeAdd(ChooseAlbumActivity activity){
		activity.showLoading();
	}
	
	private static Message addAlbums(ChooseAlbumActivity activity){
		return activity.buildAddAlbumMessage();
	}
	
	/**
	 * Only the result "0" counts as success. Any other result text becomes the error toast, and a
	 * null result or a NetworkException falls back to the default text in handleResult.
	 */
	private Message buildAddAlbumMessage(){
		Message msg = Message.obtain();
		if(albumService==null){
			albumService = new AlbumApi();
		}
		if(recordData!=null){
			try {
				String result = albumService.addRecordToAlbum(buildSelectedIds(), recordData.getUrl());
				if(result!=null && "0".equals(result)){
					msg.what = MSG_DONE;
				}else{
					msg.obj = result;
					msg.what = MSG_ERROR;
				}
			} catch (NetworkException e) {
				msg.what = MSG_ERROR;
			}
		}
		return msg;
	}
	
	private static void finishAdd(ChooseAlbumActivity activity, Message msg){
		if(activity.isFinishing() || activity.destroyed){
			return;
		}
		activity.hideLoading();
		activity.handleResult(msg);
	}
	
	private static Message loadNextPage(ChooseAlbumActivity activity){
		return activity.buildNextPageMessage();
	}
	
	private Message buildNextPageMessage(){
		Message msg = Message.obtain();
		if(albumService==null){
			albumService = new AlbumApi();
		}
		if(recordData!=null){
			try {
				// Asks for page+1 but leaves page unchanged; page advances on the UI thread in
				// appendAlbums.
				albumPage = albumService.getAlbumListForAddAlbum(userId, page+1, recordData.getUrl());	
				if(albumPage!=null){
					msg.what = MSG_MORE_LOADED;
					msg.obj = albumPage.getTracks();
				}else{
					// A null page still reports MSG_MORE_LOADED with a null obj, which makes
					// appendAlbums set noMoreData. After a NetworkException the Message stays at
					// what 0 and page is unchanged, so the next scroll asks for the same page
					// again.
					msg.what = MSG_MORE_LOADED;
				}
			} catch (NetworkException e) {
			}
		}
		return msg;
	}
	
	private static void finishLoadMore(ChooseAlbumActivity activity, Message msg){
		// Cleared on the UI thread whether the request returns or throws, so a later scroll can
		// start another request only after page has been advanced.
		activity.loadingMore = false;
		if(activity.isFinishing() || activity.destroyed){
			return;
		}
		activity.handleResult(msg);
	}
	
	// Joins the selected albums with '|' and collects their titles for the success toast
	private String buildSelectedIds(){
		selectedTitles = new ArrayList<String>();
		StringBuffer buf = new StringBuffer();
		if(albums!=null){
			for (int i = 0; i < albums.size(); i++) {
				try{
					LocalSong song = albums.get(i);
					if(song!=null && song.isDownloaded()){
						buf.append(song.getTitle()+"|");
						selectedTitles.add("《"+song.getArtist()+"》");
					}
				}catch(Exception e){}
			}		
			// For example, selected titles a and b build "a|b|", and the trailing '|' is cut to
			// give "a|b"; with nothing selected the result is null.
			if(buf.toString()==null || "".equals(buf.toString().trim())){
				return null;
			}
			return buf.toString().substring(0, buf.toString().length()-1);
		}
		return null;
	}
	private void handleResult(Message msg){
		if(msg==null){
			return;
		}
		switch(msg.what){
		case MSG_LOADED:
			// Replaces the list outright; only the first-page load takes this path.
			albums = (ArrayList<LocalSong>)msg.obj;
			refreshList();
			break;
		case MSG_EMPTY:
			// Hides the confirm button, since there is nothing to choose.
			findViewById(R.id.topRightLayout).setVisibility(View.GONE);
			noAlbumText.setVisibility(View.VISIBLE);
			break;
		case MSG_DONE:
			String selectedTxt = "";
			// Concatenates the titles gathered by buildSelectedIds with no separator.
			for (int i = 0; i < selectedTitles.size(); i++) {
				selectedTxt += selectedTitles.get(i);
			}
			ToastDialogHelper.showSuccessToast("加入专辑"+selectedTxt+"成功!");
			// Set before finish so that MyProductionFragment reloads when it is shown again.
			MyProductionFragment.refreshPending = true;
			finish();
			break;
		case MSG_ERROR:
			String errorMsg = (String)msg.obj;
			// Used when obj is null or blank, as after a NetworkException during the add request.
			if(errorMsg==null || errorMsg.trim().length()==0)errorMsg="录音加入专辑失败！";
			ToastDialogHelper.showFailToast(errorMsg);
			break;
		case MSG_MORE_LOADED:
			appendAlbums(msg);
			break;
		}
	}
	private void startLoadData(){
		WeakAsyncTask.AsyncFactory.<ChooseAlbumActivity, Message>create(this)
		.setPreExecute(activity -> ChooseAlbumActivity.showLoadingBeforeLoad(activity))
		.setAsyncExec(activity -> ChooseAlbumActivity.loadFirstPage(activity))
		.setDoneCallback((activity, message) -> ChooseAlbumActivity.finishLoad(activity, message)).start();
	}
	private void initFooter(){
		// The footer's layout starts INVISIBLE, so scroll loading stays off until updateFooter
		// shows it after the first page.
		footerView = LayoutInflater.from(ChooseAlbumActivity.this).inflate(R.layout.footer_more_view, null);
		moreLayout = (LinearLayout)footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.INVISIBLE);
		moreText = (TextView)footerView.findViewById(R.id.moreTxt);
		moreText.setOnClickListener(this);
	}
	private void initTitleBar(){
		TextView titleText = (TextView)findViewById(R.id.titleTV);
		titleText.setText("选择专辑");
		View leftLayout = findViewById(R.id.topLeftLayout);
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}		
		});
		TextView rightText = (TextView)findViewById(R.id.topRightTV);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("确定");
		findViewById(R.id.topRightLayout).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.topRightLayout){
			if(selectedCount==0){
				ToastDialogHelper.showFailToast("请选择要加入的专辑！");
				return;
			}
			if(albums!=null){
				WeakAsyncTask.AsyncFactory.<ChooseAlbumActivity, Message>create(ChooseAlbumActivity.this)
				.setPreExecute(activity -> ChooseAlbumActivity.showLoadingBeforeAdd(activity))
				.setAsyncExec(activity -> ChooseAlbumActivity.addAlbums(activity))
				.setDoneCallback((activity, message) -> ChooseAlbumActivity.finishAdd(activity, message)).start();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_album_activity_layout);
		recordData = (CacheRecInfo)getIntent().getSerializableExtra("recordData");
		userId = AccountDbManager.getInstance().getCurrentUserId();
		initTitleBar();
		initFooter();
		loadingLayout = (LinearLayout)findViewById(R.id.ll_loading);
		noAlbumText = (TextView)findViewById(R.id.no_album_tv);
		listView = (CustomListView)findViewById(R.id.choose_album_listview);
		// The footer is added as not selectable, and the list has no header, so item positions
		// match indexes in albums.
		listView.addFooterView(footerView, null, false);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		startLoadData();
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		try{
			// Toggles the item's flag and adjusts selectedCount to match; any exception, such as
			// albums still being null before the first load, is swallowed.
			albums.get(position).setDownloaded(!albums.get(position).isDownloaded());
			if(albums.get(position).isDownloaded()){
				selectedCount++;
			}
			else{
				selectedCount--;
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}catch(Exception e){}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(noMoreData){
			return;
		}
		// Fires only when the last visible row is the final row, which is the footer, and the
		// footer is showing; loadingMore allows only one request at a time.
		if(view.getLastVisiblePosition()==view.getCount()-1 && moreLayout.getVisibility()==View.VISIBLE){
			if(!loadingMore){
				loadingMore = true;
				WeakAsyncTask.AsyncFactory.<ChooseAlbumActivity, Message>create(ChooseAlbumActivity.this)
					.setAsyncExec(activity -> ChooseAlbumActivity.loadNextPage(activity))
					.setDoneCallback((activity, message) -> ChooseAlbumActivity.finishLoadMore(activity, message)).start();
			}
		}	
	}
	
	private void hideLoading(){
		loadingLayout.setVisibility(View.GONE);
	}
	
	private void showLoading(){
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the footer first, then hides it and its text for good once noMoreData is set, which
	 * stops further scroll loads.
	 */
	private void updateFooter(){
		moreLayout.setVisibility(View.VISIBLE);
		if(noMoreData){
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		}
	}
	
	private void refreshList(){
		// A page whose isEnabled is false is treated as the last page.
		if(albumPage!=null && !albumPage.isEnabled()){
			noMoreData = true;
		}
		if(albums!=null && albums.size()>0){
			noAlbumText.setVisibility(View.GONE);
			if(adapter==null){
				// Created once, over the current albums list, which appendAlbums later extends in
				// place; the mode argument 2 and the cursor are passed as they stand.
				adapter = new AlbumListAdapter(ChooseAlbumActivity.this, albums, listView,null,cursor,2);
				adapter.setSelectable(true);
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		}else{
			noAlbumText.setVisibility(View.VISIBLE);
		}
		updateFooter();
	}
	
	private void appendAlbums(Message msg){
		if(msg!=null){
			// The same last-page check as in refreshList, applied to the page just fetched.
			if(albumPage!=null && !albumPage.isEnabled()){
				noMoreData = true;
			}
			ArrayList<LocalSong> albumAll = (ArrayList<LocalSong>)msg.obj;
			if(albumAll!=null && albumAll.size()>0){
				albums.addAll(albumAll);
				BaseAdapter listAdapter = adapter;
				if(listAdapter!=null){
					listAdapter.notifyDataSetChanged();
				}
			}else{
				// An empty or null page also ends paging.
				noMoreData = true;
			}
			// Advances even when the page was empty, so the counter stays in step with the page
			// just requested.
			page++;
			updateFooter();
		}
	}
}
