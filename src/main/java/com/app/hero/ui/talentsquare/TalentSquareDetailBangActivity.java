/*
 * Lists the songs of one talent-square bang page by page, opened through launch with the bang's id
 * and name as extras. onCreate reads the extras and builds the title bar, list and footer. It then
 * starts two WeakAsyncTasks: fetchPage for page 1, and prefetchPage, whose result is dropped. Each
 * load returns a Message whose what code dispatchResult maps to a screen state: 0, 1, 2 and 7 for
 * the first page, 3 to 6 for later ones. A later page is requested when the footer scrolls into
 * view or its error text is tapped, and reachedEnd hides the footer to stop further requests.
 */
package com.app.hero.ui.talentsquare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.util.ArrayList;

import api.TalentBangLoader;

import app.error.DataFetchException;
import app.error.NetworkException;

import loader.ListLoader;

import app.talent.model.Song;
import app.talent.model.SongCollection;

import app.model5.SongRequest;

import app.overlay.PlayerManager;

import app.talent.ItemClickListener;
import app.talent.TalentSquareAdapter;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;

public class TalentSquareDetailBangActivity extends SwipeBackActivity
		implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ItemClickListener {
	private View footerView;
	private LinearLayout moreLayout;
	private TextView moreText;

	/**
	 * Set when a loaded collection's isVisible is false; once set, updateFooter keeps moreLayout
	 * INVISIBLE, and onScrollStateChanged only loads while it is VISIBLE.
	 */
	private boolean reachedEnd = false;
	private int bangId = 0;
	/**
	 * Last page merged into items: fetchPage loads this page, fetchNextPage asks for page + 1, and
	 * appendPage then records it by incrementing.
	 */
	private int page = 1;
	/** Set while a next-page request is pending, so a later scroll does not ask for that page again. */
	private boolean loadingMore = false;
	private int total = 0;
	private String bangName = null;

	private LinearLayout loadingLayout = null;
	private CustomListView listView = null;
	private TextView errorView = null;

	private TalentSquareAdapter adapter = null;
	private TalentBangLoader repository = null;

	private ListLoader loader = null;
	private ArrayList<Song> items = null;

	/** 首次加载数据。 */
	private Message fetchPage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		if (repository == null) {
			repository = new TalentBangLoader();
		}
		try {
			SongCollection temp = repository.getSquareBangDetailList(page, bangId, bangName);
			if (items == null) {
				items = new ArrayList<Song>();
			}
			// Code 0 needs both songs and detail; a collection carrying only a name gives code 7,
			// and anything else gives 1, the same code as DataFetchException.
			if (temp != null && temp.getSongs() != null && temp.getDetail() != null) {
				items.addAll(temp.getSongs());
				total = temp.getDetail().getYear();
				msg.arg1 = total;
				msg.what = 0;
			} else if (temp != null && temp.getName() != null) {
				msg.obj = temp.getName();
				msg.what = 7;
			} else {
				msg.what = 1;
			}
			// Checked for every non-null result, independently of the code chosen above.
			if (temp != null && !temp.isVisible()) {
				reachedEnd = true;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = 2;
		} catch (DataFetchException e) {
			e.printStackTrace();
			msg.what = 1;
		}
		return msg;
	}

	/** 加载下一页。 */
	private Message fetchNextPage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			// Asks for page + 1 without changing page, so after codes 4, 5 or 6 the next scroll or
			// tap requests the same page again.
			SongCollection temp = repository.getSquareBangDetailList(page + 1, bangId, bangName);
			if (temp != null && temp.getSongs() != null) {
				// The new songs travel in obj and are merged into items by appendPage, unlike
				// fetchPage, which adds them directly.
				msg.obj = temp.getSongs();
				msg.what = 3;
			} else if (temp != null && temp.getName() != null) {
				msg.obj = temp.getName();
				msg.what = 6;
			} else {
				msg.what = 4;
			}
			if (temp != null && !temp.isVisible()) {
				reachedEnd = true;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = 5;
		} catch (DataFetchException e) {
			e.printStackTrace();
			msg.what = 4;
		}
		return msg;
	}

	private Void prefetchPage() {
		try {
			if (repository == null) {
				repository = new TalentBangLoader();
			}
			// Sends a refresh for the current page; any exception is printed, and the task returns
			// null, which no done callback reads.
			repository.refreshSquareBang(page, bangId, bangName);
		} catch (DataFetchException e) {
			e.printStackTrace();
		} catch (NetworkException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void startInitialLoad() {
		// The loading layout is shown before the fetch and hidden again in handleInitialResult,
		// only if the activity is still alive.
		WeakAsyncTask.factory.<TalentSquareDetailBangActivity, Message>create(this)
				.setPreExecute(self -> self.loadingLayout.setVisibility(View.VISIBLE))
				.setAsyncExec(self -> self.fetchPage())
				.setDoneCallback((self, msg) -> handleInitialResult(self, msg))
				.start();
	}

	private static void handleInitialResult(TalentSquareDetailBangActivity self, Message msg) {
		if (!self.isFinishing() && !self.destroyed) {
			self.loadingLayout.setVisibility(View.GONE);
			self.dispatchResult(msg);
		}
	}

	private ListLoader getLoader() {
		if (this.loader == null) {
			this.loader = new ListLoader();
		}
		return this.loader;
	}

	private void updateFooter() {
		if (reachedEnd) {
			moreLayout.setVisibility(View.INVISIBLE);
			moreText.setVisibility(View.GONE);
		} else {
			moreLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
		}
	}

	private void createFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);
		moreText = (TextView) footerView.findViewById(R.id.moreTxt);
		moreText.setOnClickListener(this);
	}

	private void initTitleBar() {

		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		if (bangName != null) {
			titleTV.setText(bangName);
		} else {
			titleTV.setText("bangName");
		}

		View backLayout = findViewById(R.id.topLeftLayout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initViews() {
		bangId = getIntent().getIntExtra("BANG_ID", 0);
		bangName = getIntent().getStringExtra("BANG_NAME");
		initTitleBar();
		createFooter();
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		listView = (CustomListView) findViewById(R.id.listView);
		// Adding the footer makes it the last adapter position, which onScrollStateChanged uses to
		// detect the end of the list.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		errorView = (TextView) findViewById(R.id.tv_error);
	}

	private static void loadMore(TalentSquareDetailBangActivity self) {
		if (self.loadingMore) {
			return;
		}
		// Set before the task starts and cleared in handleMoreResult.
		self.loadingMore = true;
		WeakAsyncTask.factory.<TalentSquareDetailBangActivity, Message>create(self)
				.setAsyncExec(self2 -> self2.fetchNextPage())
				.setDoneCallback((self2, msg) -> handleMoreResult(self2, msg))
				.start();
	}

	private static void handleMoreResult(TalentSquareDetailBangActivity self, Message msg) {
		// Cleared even when the activity is finishing, so the guard never stays set after a result
		// arrives.
		self.loadingMore = false;
		if (!self.isFinishing() && !self.destroyed) {
			self.dispatchResult(msg);
		}
	}

	private void showFirstPage(Message result) {
		if (adapter == null) {
			adapter = new TalentSquareAdapter(this, items, result.arg1, this);
		}
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}

	private void appendPage(Message result) {

		if (items != null && result.obj != null) {
			items.addAll((ArrayList<Song>) result.obj);
		}
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		// page advances only here, after code 3, so it counts pages actually merged.
		page++;
	}

	public static void launch(Activity source, int bangId, String bangName) {
		Intent intent = new Intent(source, TalentSquareDetailBangActivity.class);
		intent.putExtra("BANG_ID", bangId);
		intent.putExtra("BANG_NAME", bangName);
		source.startActivity(intent);
	}


	@Override
	public void onCoverClick(String songId) {
		if (songId != null && songId.trim().length() > 0) {
			getLoader().open(this, songId);
		}

	}

	@Override
	public void onClick(View view) {
		// The text is VISIBLE only after a failed next-page load left a message in it, so a tap
		// swaps back to the loading view and retries.
		if (moreText == view && moreText.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
			loadMore(this);
		}
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.talent_square_detail_bang_layout);
		initViews();
		startInitialLoad();
		startPrefetch();
	}

	private void startPrefetch() {
		WeakAsyncTask.factory.<TalentSquareDetailBangActivity, Void>create(this)
				.setAsyncExec(self -> self.prefetchPage())
				.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (items != null && items.size() > 0) {
				// position indexes items directly; a position past the last song, such as the
				// footer row, throws inside the try and the tap does nothing.
				Song homeSong = items.get(position);
				if (homeSong != null && homeSong.getTitle() != null) {
					OnlinePlayerActivity.start(this, homeSong.getTitle(), false);
					// Opens the player screen with the tapped title, then queues the whole loaded
					// list, starting at that position.
					ArrayList<SongRequest> songs = Song.toSongInfos(items);
					PlayerManager.getInstance().playSongListAt(this, songs, position);
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The last adapter position is the footer. Seeing it on any scroll state change requests
		// the next page, but only while the loading footer is VISIBLE and no request is pending.
		int num = view.getLastVisiblePosition();
		int count = view.getCount() - 1;

		// For example, 20 songs plus the footer give getCount() 21 and count 20, so the request
		// fires once the last visible position reaches 20.
		if (num == count) {
			if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
				loadMore(this);
			}

		}

	}

	private void dispatchResult(final Message result) {
		if (result == null) {
			return;
		}
		// Posted to the UI thread, since this method is reached from WeakAsyncTask done callbacks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch(result.what) {
				case 1:
					listView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(AppUtils.getStringRes(R.string.get_data_fail));
					break;
				case 2:
					listView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(AppUtils.getStringRes(R.string.net_error));
					break;
				case 3:
					appendPage(result);
					updateFooter();
					break;
				case 4:
					// Codes 4 and 5 replace the loading view with the tappable error text, which
					// onClick turns back into a retry.
					moreLayout.setVisibility(View.INVISIBLE);
					moreText.setVisibility(View.VISIBLE);
					moreText.setText(AppUtils.getStringRes(R.string.get_data_fail));
					break;
				case 5:
					moreLayout.setVisibility(View.INVISIBLE);
					moreText.setVisibility(View.VISIBLE);
					moreText.setText(AppUtils.getStringRes(R.string.net_error));
					break;
				case 6:
					moreLayout.setVisibility(View.INVISIBLE);
					// When the collection carried a name, the footer is hidden without a message.
					if (result != null && result.obj != null) {
						moreText.setVisibility(View.GONE);
					} else {
						moreText.setVisibility(View.VISIBLE);
						moreText.setText(AppUtils.getStringRes(R.string.get_data_fail));
					}
					break;
				case 0:
					// Code 0 installs the adapter, then updateFooter hides the footer if the first
					// page was already the last.
					showFirstPage(result);
					updateFooter();
					break;
				case 7:
					listView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					// Code 7 shows no_data when a name came back and get_data_fail otherwise.
					if (result != null && result.obj != null) {
					errorView.setText(AppUtils.getStringRes(R.string.no_data));
					} else {
					errorView.setText(AppUtils.getStringRes(R.string.get_data_fail));						
					}
					break;
					}
			}
		});
	}
}
