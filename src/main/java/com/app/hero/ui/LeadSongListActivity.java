/*
 * Shows a two-section list of lead songs for the intent's user id, loads more pages as the list
 * scrolls to its footer, and returns the tapped song's username as the activity result.
 * WeakAsyncTask runs mfetchFirstPage or mfetchNextPage, which call SocialApi.getLeadSongList,
 * store pages in songs, secondSongs, the section titles and isEnd, and return a Message code that
 * handleResult switches on. listItems flattens both sections behind their title strings and is
 * shared by the adapter, the sticky header and item clicks. The loading flag allows one next-page
 * fetch at a time, and pageIndex advances only after a page is merged.
 */
package com.app.hero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import app.emoji.bean.CategoryPair;
import app.emoji.bean.CategoryResult;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.order.Summary;

import app.task.WeakAsyncTask;

import app.ui.adapter2.LeadSongAdapter;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import api.SocialApi;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Listens to its own views: touches on the error text retry the load, scroll events drive the
 * floating section header and paging, and item clicks return a song.
 */
public class LeadSongListActivity extends SwipeBackActivity implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
    private TextView errorText;
    private StickyListHeadersListView songListView;
    private LinearLayout progressLayout;

    private LinearLayout moreLayout;
    private TextView moreText;
    /**
     * Result codes put in Message.what by the fetch methods and switched on in handleResult: one,
     * two, three and six come from the first page, and four, five and seven come from later pages.
     */
    private final int kindOne = 1;
    private final int kindTwo = 2;
    private final int kindThree = 3;
    private final int kindFour = 4;
    private final int kindFive = 5;
    private final int kindSix = 6;
    private final int kindSeven = 7;
    private LeadSongAdapter adapter;
    /**
     * Set before a next-page fetch starts and cleared once its result is handled, so loadMore
     * ignores calls while a fetch is running.
     */
    private boolean loading = false;
    private String userId = null;

    private View footerView = null;
    /**
     * Rows shown by the adapter: each non-empty section adds its title String followed by its
     * Summary items, so positions here match list positions.
     */
    private ArrayList<Object> listItems = null;
    private ArrayList<Summary> songs = null;
    private ArrayList<Summary> secondSongs = null;
    /**
     * Becomes true when the server reports no more items in the second section, or when a later
     * page comes back without a second section; it stops scroll-triggered paging.
     */
    private boolean isEnd = false;
    /**
     * Number of the last page merged into the lists; next-page requests ask for pageIndex+1.
     */
    private int pageIndex = 1;
    private int scrollPosition = 0;
    private int lastPosition = 0;
    private String firstSectionTitle = null;
    private String secondSectionTitle = null;
    private LinearLayout bangLayout = null;
    private TextView bangText = null;

    /**
     * Runs as the task's async step. It resets paging to page 1, replaces both song lists and
     * titles with the server's pages, and maps the outcome to a result code. A non-null pair
     * counts as success even when both pages are null; the lists are then left as they were, and
     * refreshListAdapter decides whether anything shows.
     */
    private Message mfetchFirstPage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			pageIndex = 1;
			CategoryPair pair = SocialApi.getInstance().getLeadSongList(userId,pageIndex);
			if(pair != null){
				CategoryResult firsPage = pair.first;
				CategoryResult secondPage = pair.second;
				if(firsPage != null ){
					if(firsPage.items != null && firsPage.items.size() >0){
						// Marks the last song of the first section as premium, and each later page
						// does the same to its own last item, so after page two the flag is set on
						// two songs.
						firsPage.items.get(firsPage.items.size() -1).premium = true;
					}
					songs = firsPage.items;
					firstSectionTitle =  firsPage.name;
				}
				if(secondPage != null){
					secondSongs = secondPage.items;
					secondSectionTitle = secondPage.name;
					// hasMore is read only from the second section, so that section alone decides
					// whether paging continues.
					isEnd = !secondPage.hasMore;
				}

				msg.what = kindOne;
			}else{
				msg.what = kindTwo;
			}
		} catch (NetworkException e) {
			msg.what = kindThree;
		} catch (DataFetchException e) {
			msg.what = kindSix;
		}
		return msg;
	}

    /**
     * Asks for the page after pageIndex and appends each section's items to the lists already
     * held. mergeData advances pageIndex later, so a failed page is requested again with the same
     * number on retry.
     */
    private Message mfetchNextPage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try{
			CategoryPair pair = SocialApi.getInstance().getLeadSongList(userId,pageIndex+1);
			if(pair != null){
				CategoryResult firsPage = pair.first;
				CategoryResult secondPage = pair.second;
				if(firsPage != null ){
					// Items are appended only when a list already exists; if the first load left
					// songs null, this page's first-section items are dropped.
					if(songs != null && firsPage.items != null){
						if(firsPage.items != null && firsPage.items.size() >0){
							firsPage.items.get(firsPage.items.size() -1).premium = true;
						}
						songs.addAll(firsPage.items);
					}
					firstSectionTitle = firsPage.name;
				}
				if(secondPage != null) {
					if (secondSongs != null && secondPage.items != null) {
						secondSongs.addAll(secondPage.items);
					}
					secondSectionTitle = secondPage.name;
					isEnd = !secondPage.hasMore;
				}else{
					// A page without a second section ends paging.
					isEnd = true;
				}
				
				msg.what = kindSeven;
			}else{
				// A null pair is handled the same way as a data-fetch failure.
				msg.what = kindFive;
			}
			
		}catch (NetworkException e) {
			msg.what = kindFour;
		} catch (DataFetchException e) {
			msg.what = kindFive;
		}finally{
			// Cleared here only when no result kind was set; handleResult clears it for every
			// other outcome, so a failed page does not block later loadMore calls.
			if (msg.what == -1000) {
				loading = false;
			}
		}
		
		return msg;
	}
	/**
	 * Runs in the task's done callback. It returns early for a null message or once the activity
	 * is destroyed, since onDestroy has already cleared the lists by then.
	 */
	private void handleResult(Message msg) {
	    if(msg == null) {
	        return;
        }
        if(destroyed) {
	        return;
        }
		switch (msg.what) {
		
		case kindOne:
			
			loading = false;
			
			moreText.setVisibility(View.GONE);

			// Paging has ended, so the footer is hidden but keeps its space (INVISIBLE).
			if (isEnd) {
				moreLayout.setVisibility(View.INVISIBLE);
			}
			refreshListAdapter();
			
			break;
		// After a first-load failure, errorText replaces the list; tapping it retries through
		// onTouch.
		case kindTwo:
			errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
			showErrorView();
			
			break;
		case kindThree:
			errorText.setText(AppUtils.getStringRes(R.string.net_error));
			showErrorView();
			
			break;
		case kindFour:
			// After a next-page failure, the list stays, moreText replaces moreLayout so the user
			// can tap to retry, and a toast is shown.
			loading = false;
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.VISIBLE);
			
			ToastDialogHelper
					.showWarningToast(AppUtils.getStringRes(R.string.net_error));
			break;
		case kindFive:
			loading = false;
			moreLayout.setVisibility(View.GONE);
			moreText.setVisibility(View.VISIBLE);
			
			ToastDialogHelper.showFailToast(AppUtils
					.getStringRes(R.string.loading_fail_str));
			break;
		case kindSix:
			errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
			progressLayout.setVisibility(View.GONE);
			showErrorView();
			break;
		case kindSeven:
			
			// mergeData rebuilds listItems from the grown lists and advances pageIndex before the
			// adapter receives the new rows.
			mergeData(msg);
			loading=false;
			moreText.setVisibility(View.GONE);
			if (isEnd) {
				moreLayout.setVisibility(View.INVISIBLE);
			}
			if (adapter != null) {
				adapter.setItems(listItems);
				adapter.notifyDataSetChanged();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Needs footerView from initFooter first. The footer is added with isSelectable false, so it
	 * counts in getCount, which onScrollStateChanged relies on, but it is not a selectable item.
	 */
	private void bindViews() {
		
		errorText = (TextView) findViewById(R.id.errorMsgView);
		// A tap on the error message retries the load through onTouch.
		errorText.setOnTouchListener(this);
		bangLayout = (LinearLayout) findViewById(R.id.bang_layout);
		bangText = (TextView) findViewById(R.id.bang_Tv);
		bangLayout.setOnClickListener(this);
		
		songListView = (StickyListHeadersListView) findViewById(R.id.welcomeListView);

		songListView.setOnScrollListener(this);
		songListView.setOnItemClickListener(this);
		songListView.addFooterView(footerView, null, false);

		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);

	}

	private void initFooter() {
		// The footer has two states: moreLayout, shown while more pages can be loaded, and
		// moreText, shown after a next-page failure.
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);

		moreText = (TextView) footerView.findViewById(R.id.moreTxt);
		moreText.setOnClickListener(this);

	}

	/**
	 * Drives bangLayout, a floating section title. It is hidden while row 0, the first title row,
	 * is the top visible row; otherwise it shows the title of the section that row belongs to.
	 */
	private void updateStickyHeader(AbsListView view) {
		final int first = view.getFirstVisiblePosition();
		if(first > 0) {
			if(bangLayout.getVisibility() == View.GONE) {
				bangLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if(bangLayout.getVisibility() == View.VISIBLE) {
				bangLayout.setVisibility(View.GONE);
			}
			return;
		}

		if(songs != null && songs.size() > 0){
			// Rows 0 to songs.size() hold the first title plus its songs. For example, with 10
			// songs, rows 0 to 10 belong to the first section and row 11 is the second title.
			if(first< songs.size()+1){
				if(firstSectionTitle != null){
					bangText.setText(firstSectionTitle);
				}
			}else{
				if(secondSectionTitle != null){
					bangText.setText(secondSectionTitle);
				}
			}
		}else{
			if(secondSectionTitle != null){
				bangText.setText(secondSectionTitle);
			}
		}
	}

	private void initTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.titleTV);
		titleView.setText(AppUtils.getStringRes(R.string.change_lead_song));
		View leftLayout = findViewById(R.id.topLeftLayout);
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

	private static void showFirstLoadProgress(LeadSongListActivity activity, Message msg) {
		activity.progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Done callback for the first load: it is skipped if the activity is finishing or destroyed;
	 * otherwise it hides the spinner before handleResult picks the list or error view.
	 */
	private static void mfetchFirstPage(LeadSongListActivity activity, Message msg) {
		if (activity.isFinishing() || activity.destroyed) return;
		activity.progressLayout.setVisibility(View.GONE);
		activity.handleResult(msg);
	}

	/**
	 * The lambdas call only static helpers with the activity the task passes in, so they hold no
	 * reference to this instance themselves.
	 */
	private void startFirstLoad() {
		WeakAsyncTask.factory.<LeadSongListActivity, Message>create(this)
				.setPreExecute(act -> showFirstLoadProgress(act, null))
				.setAsyncExec(act -> mfetchFirstPage(act))
				.setDoneCallback((act, msg) -> mfetchFirstPage(act, msg))
				.start();
	}

	private static Message mfetchFirstPage(LeadSongListActivity activity) {
		return activity.mfetchFirstPage();
	}

	private static Message mfetchNextPage(LeadSongListActivity activity) {
		return activity.mfetchNextPage();
	}

	/**
	 * The loading guard lets repeated scroll events start at most one next-page fetch; the flag is
	 * cleared when that fetch's result is handled.
	 */
	private void loadMore() {

		if (loading) {
			return;
		}

		loading = true;

		WeakAsyncTask.factory.<LeadSongListActivity, Message>create(this)
				.setAsyncExec(act -> mfetchNextPage(act))
				.setDoneCallback((act, msg) -> mfetchNextPage(act, msg))
				.start();
	}

	/**
	 * Unlike the first load, there is no progress view to hide here; the footer shows the paging
	 * state.
	 */
	private static void mfetchNextPage(LeadSongListActivity activity, Message msg) {
		if (activity.isFinishing() || activity.destroyed) return;
		activity.handleResult(msg);
	}

	private void refreshListAdapter() {

		if (listItems == null) {
			listItems = new ArrayList<>();
		}

		// Example: 3 first-section songs and 2 second-section songs give [title1, s, s, s, title2,
		// s, s], seven rows.
		if(songs != null && songs.size() > 0 ){
			listItems.add(firstSectionTitle);
			listItems.addAll(songs);

		}

		if(secondSongs != null && secondSongs.size() > 0){
			listItems.add(secondSectionTitle);
			listItems.addAll(secondSongs);
		}
		
		if (listItems != null && listItems.size() > 0) {
			songListView.setVisibility(View.VISIBLE);

			// The adapter is created on the first non-empty build and reused afterwards.
			if (adapter == null) {
				adapter = new LeadSongAdapter(listItems, this, songListView, null);

				songListView.setAdapter(adapter);

			} else {
				adapter.setItems(listItems);
				adapter.notifyDataSetChanged();
			}

		} else {
			// With nothing in either section, the no-songs message replaces the list.
			errorText.setText(AppUtils
					.getStringRes(R.string.no_lead_song));
			showErrorView();
		}

	}

	/**
	 * Used before a retry so the retried load starts from a blank screen.
	 */
	private void hideAllViews() {
		songListView.setVisibility(View.GONE);
		errorText.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		moreText.setVisibility(View.GONE);
	}

	private void showErrorView() {
		if (errorText != null && (errorText.getVisibility() == View.GONE)) {
			errorText.setVisibility(View.VISIBLE);
		}
		songListView.setVisibility(View.GONE);
	}

	/**
	 * Clears listItems and refills it in the same order as refreshListAdapter, so the rows match
	 * the appended lists, then counts the merged page.
	 */
	private void mergeData(Message msg) {

		if (listItems != null) {
			listItems.clear();
		}
		
		if(songs != null && songs.size() > 0 ){
			listItems.add(firstSectionTitle);
			listItems.addAll(songs);

		}
		
		if(secondSongs != null && secondSongs.size() > 0){
			listItems.add(secondSectionTitle);
			listItems.addAll(secondSongs);

		}

		pageIndex = pageIndex +1;
	}

	@Override
	public void onClick(View v) {
	    // A tap on moreText after a failed page only restores moreLayout; the next scroll that
	    // reaches the footer calls loadMore again.
	    if(moreText == v) {
	        if(moreText.getVisibility() == View.VISIBLE) {
				moreLayout.setVisibility(View.VISIBLE);
				moreText.setVisibility(View.GONE);
            }
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// May be null if the caller sets no extra; it is passed as is to getLeadSongList.
		userId = getIntent().getStringExtra("INTENT_KEY_USERID");
		
		setContentView(R.layout.lead_song_list_layout);
		
		// initFooter must run before bindViews, which adds footerView to the list.
		initFooter();
		
		bindViews();
		startFirstLoad();
		initTitleBar();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		// Because the lists are cleared here, handleResult checks destroyed before it touches
		// them.
		if (listItems != null) {
			listItems.clear();
			listItems = null;
		}
		if (songs != null) {
			songs.clear();
			songs = null;
		}
		
		if (secondSongs != null) {
			secondSongs.clear();
			secondSongs = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

        // position indexes listItems directly; title rows are Strings and are ignored.
        if(listItems != null && (listItems.get(position)instanceof Summary)){
			Summary item = (Summary) listItems.get(position);
			if(item != null) {
				// Returns the chosen username to the caller in the launching intent under
				// BUNDEL_RECID_KEY, then closes.
				Intent intent = getIntent();
				intent.putExtra("BUNDEL_RECID_KEY", item.getUsername());
				setResult(RESULT_OK, intent);
				finish();
			}
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(isEnd) {
			return;
		}

		// getCount includes the footer, so a last visible position of count-1 means the footer row
		// is on screen. moreLayout must also be visible, so after a failure, paging waits until
		// moreText is tapped.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && moreLayout.getVisibility() == View.VISIBLE) {
			loadMore();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Retries from the error message on finger up. If a second section is already cached, the
		// list is rebuilt from memory; otherwise the first page is fetched again. Returns true so
		// the touch is consumed.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			hideAllViews();
			if(isEnd){
				moreLayout.setVisibility(View.INVISIBLE);
			}else{
				moreLayout.setVisibility(View.VISIBLE);
			}
			if(secondSongs != null && secondSongs.size() > 0){
				refreshListAdapter();
			}else{
				startFirstLoad();
			}

		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateStickyHeader(view);
	}
}
