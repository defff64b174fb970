/*
 * Paged list of weekly task songs. requestData starts a task chain that fetches one page off the
 * main thread. It then applies the page through handleLoadResult: a first or refresh load replaces
 * the list, a load-more appends to it. pageIndex, noMore and loading are shared between these
 * steps and guard against repeated or useless requests. Scrolling to the list's end or tapping the
 * footer text asks for the next page. onResume reloads from page 1 when a stored flag says the
 * week's task was finished.
 */
package com.app.hero.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import api.SongRepository;

import app.download2.AccountDbManager;
import app.download2.SongDownloadManager;
import app.download2.SongListManager;
import app.download2.SongStateListener;

import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackPage;

import app.listener.ResultCallback;

import app.room.callback.SongRowClickListener;

import app.task.WeakAsyncTask;

import app.ui.adapter2.SongDownloadAdapter;

import app.util2.AppUtils;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;

public class WeekTaskActivity extends SwipeBackActivity implements OnScrollListener, SongStateListener, SongRowClickListener, OnClickListener, ResultCallback
{
	/**
	 * Request kinds, passed as temp and returned as Message.what so the result handler knows
	 * whether to replace or append.
	 */
	private final int initLoad = 1;
	private final int moreLoad = 2;
	private final int refreshLoad = 3;
	
	private ListView listView = null;
	private SongDownloadAdapter adapter = null;
	private View footerView = null;
	private LinearLayout footerMoreLayout;
	private TextView footerMoreText;
	private TextView headerText = null;
	/**
	 * Last scroll state; row updates are skipped while the list is being dragged or flung.
	 */
	private int scrollState = 0;
	private ArrayList<SongItem2> songs = null;
	/**
	 * Next page to request; starts at 1 and moves up only after a page that returned tracks.
	 */
	private int pageIndex = 1;
	private TextView errorText;
	/**
	 * Set when the server reports no further pages or a fetch throws; after the first page it
	 * blocks all requests.
	 */
	private boolean noMore = false;
	private boolean loading = false;
	private String headerTitle = null;
	
	/**
	 * Runs on the worker thread and writes headerTitle and noMore from there. Every
	 * caller passes pageIndex as reqType, and temp is the request kind.
	 */
	private Message loadPage(int reqType, int temp)
	{
		Message message = Message.obtain();
		SongRepository repos = new SongRepository();
		final String loginId = AccountDbManager.getInstance().getCurrentUserId();
		
		try
		{
			final TrackPage page = repos.fetchWeekTaskList(loginId, reqType);
			message.what = temp;
			
			// A null page leaves obj null, which the handler treats as an empty result.
			if (page != null)
			{
				headerTitle = page.token;
				
				if (!page.hasMore)
				{
					noMore = true;
				}
				
				message.obj = page.tracks;
				return message;
			}
		}
		catch (Exception e)
		{
			// A failed fetch stops paging; with obj null a first load shows the error text and a
			// load-more shows the retry text.
			noMore = true;
			message.what = temp;
		}
		
		return message;
	}
	
	private void handleLoadResult(Message message)
	{
		if (message == null)
		{
			return;
		}
		
		switch (message.what)
		{
		case initLoad:
		case refreshLoad:
			footerMoreText.setVisibility(View.GONE);
			footerMoreLayout.setVisibility(View.VISIBLE);
			
			if (noMore)
			{
				// INVISIBLE hides the spinner row, and because it is no longer VISIBLE the scroll
				// trigger stops asking for pages.
				footerMoreLayout.setVisibility(View.INVISIBLE);
			}
			
			@SuppressWarnings("unchecked")
			ArrayList<SongItem2> temps = (ArrayList<SongItem2>) message.obj;
			if (temps != null && temps.size() > 0)
			{
				listView.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.GONE);
				
				if (songs == null)
				{
					songs = new ArrayList<SongItem2>();
				}
				
				// Cleared first so a refresh replaces the list instead of appending to it.
				songs.clear();
				songs.addAll(temps);
				refreshList();
				// A first load of page 1 leaves pageIndex at 2, so the next load-more asks for
				// page 2.
				pageIndex++;
			}
			else
			{
				listView.setVisibility(View.GONE);
				errorText.setVisibility(View.VISIBLE);
			}
			
			break;
		case moreLoad:
			footerMoreText.setVisibility(View.GONE);
			footerMoreLayout.setVisibility(View.VISIBLE);
			
			if (noMore)
			{
				footerMoreLayout.setVisibility(View.INVISIBLE);
			}
			
			@SuppressWarnings("unchecked")
			ArrayList<SongItem2> temp = (ArrayList<SongItem2>) message.obj;
			if (temp != null && temp.size() > 0)
			{
				if (songs == null)
				{
					songs = new ArrayList<SongItem2>();
				}
				
				songs.addAll(temp);
				refreshList();
				pageIndex++;
			}
			else
			{
				// The retry text replaces the footer; onClick routes taps on it to requestData
				// with the unchanged pageIndex.
				footerMoreLayout.setVisibility(View.GONE);
				footerMoreText.setVisibility(View.VISIBLE);
				footerMoreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
			}
			
			break;
		default:
			break;
		}
	}
	
	private void initTitleBar()
	{
		((TextView) findViewById(R.id.titleTV)).setText("K歌周任务");
		View view = findViewById(R.id.topLeftLayout);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	private void initFooter()
	{
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		footerMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		footerMoreLayout.setVisibility(View.VISIBLE);
		footerMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
		footerMoreText.setOnClickListener(this);
		headerText = new TextView(this);
		int padding = AppUtils.getDimensionPixels(R.dimen.dimens_size_10);
		int paddingBottom = AppUtils.getDimensionPixels(R.dimen.dimens_size_5);
		headerText.setPadding(padding, padding, padding, paddingBottom);
		headerText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		headerText.setTextColor(0xff6c6c6c);
		headerText.setTextSize(15);
		errorText = (TextView) findViewById(R.id.errorTv);
		listView = (ListView) findViewById(R.id.listview);
		listView.addFooterView(footerView, null, false);
		listView.addHeaderView(headerText, null, false);
	}
	
	private void handleTaskResult(int reqType, WeekTaskActivity activity, Message message)
	{
		// Cleared on the main thread with the page applied, so a scroll meanwhile cannot ask for
		// the same page again.
		activity.loading = false;
		// Only a first load showed a dialog (see loadFirstPage), so only it dismisses one.
		if (!activity.isFinishing() && !activity.destroyed)
		{
			if (reqType == initLoad)
			{
				activity.dismissLoadingDialog();
			}
			
			activity.handleLoadResult(message);
		}
	}
	
	/**
	 * Receives the request kind, not a page number, so only a first load shows the dialog.
	 */
	private void loadFirstPage(int reqType, WeekTaskActivity activity)
	{
		if (reqType == initLoad)
		{
			activity.showLoadingDialog(null);
		}
	}
	
	private static Message loadPageTask(int reqType, int temp, WeekTaskActivity activity)
	{
		return activity.loadPage(reqType, temp);
	}
	
	/**
	 * 
	 * @param temp: 1:第一次加载 2:加载更多 3:刷新数据
	 */
	private void requestData(int reqType, int temp)
	{
		// On page 1 the noMore and loading guards are skipped, so the first load and the onResume
		// refresh (which resets pageIndex to 1) always start.
		if (pageIndex != 1)
		{
			if (noMore || loading)
			{
				return;
			}
		}
		
		// Set before the task starts and cleared in handleTaskResult.
		loading = true;
		
		// reqType is the page number sent to the server; temp picks the dialog and the merge mode.
		WeakAsyncTask.TaskChain.<WeekTaskActivity, Message>create(this)
		.setPreExecute(activity2 -> loadFirstPage(temp, activity2))
		.setAsyncExec(activity1 -> loadPageTask(reqType, temp, activity1))
		.setDoneCallback((activity2, message) -> handleTaskResult(temp, activity2, message))
		.start();
	}
	
	private void refreshList()
	{
		// Song metadata is attached before the adapter sees the list.
		SongListManager.getInstance().attachSongMetadata(songs);
		headerText.setText(headerTitle);
		
		// The adapter is built once; later pages reuse it with the same list.
		if (adapter == null)
		{
			adapter = new SongDownloadAdapter(this, songs, listView, false, this);
			adapter.setListener(this);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.setSongs(songs);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onSongProgress(String songId, int progress)
	{
		if (songs != null && songs.size() > 0)
		{
			// Only the first song with a matching id gets the progress, stored through
			// setSourceType; the whole list then redraws.
			for (SongItem2 song : songs)
			{
				if (song.getSongId() != null)
				{
					if (song.getSongId().equals(songId))
					{
						song.setSourceType(progress);
						break;
					}
				}
			}
		}
		
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSongUpdate(SongItem2 song, int songType)
	{
		// Row updates are dropped during a drag or fling.
		if (scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& scrollState != OnScrollListener.SCROLL_STATE_FLING)
		{
			if (adapter != null)
			{
				adapter.onItemUpdated(song, songType);
			}
		}
	}
	
	@Override
	public void onResult(SongItem2 song)
	{
		if (song != null)
		{
			SongListActivity.launch(this, song.getTrackNo(), song.getAlbum(), null, false);
		}
	}
	
	@Override
	public void onSongRowClick(int position)
	{
		// Out-of-range positions and a released list are ignored.
		if (position >= 0 && songs != null && position < songs.size())
		{
			SongItem2 song = songs.get(position);
			
			if (song == null)
			{
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
				return;
			}
			
			SongRankActivity.launch(this, song.getSongId(), song, song.getSinger());
		}
	}
	
	@Override
	public void onSongAdded(SongItem2 song)
	{
		if (adapter != null)
		{
			adapter.onItemRemoved(song);
		}
	}

	@Override
	public void onSongRemoved(SongItem2 song)
	{
		if (adapter != null)
		{
			adapter.onItemAdded(song);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.moreTxt)
		{
			requestData(pageIndex, moreLoad);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_task_activity_layout);
		initTitleBar();
		initFooter();
		requestData(pageIndex, initLoad);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (songs != null)
		{
			songs.clear();
			songs = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered on each resume so this screen receives download callbacks while in front.
		SongDownloadManager.getInstance().setListener(this);
		
		boolean isFinish = PrefsHelper.getBooleanPref(AppUtils.getStringRes(R.string.SP_KEY_WEEK_TASK_FINISH), false);
		
		// The flag is removed before the reload, so one finished task triggers one refresh.
		if (isFinish)
		{
			pageIndex = 1;
			noMore = false;
			PrefsHelper.removePref(AppUtils.getStringRes(R.string.SP_KEY_WEEK_TASK_FINISH)); 
			requestData(pageIndex, refreshLoad);
		}
	}
	
	/* OnScrollListener */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.scrollState = scrollState;
		
		if (noMore)
		{
			return;
		}
		
		// getCount includes the header and footer rows, so this fires when the footer row is the
		// last visible one and still VISIBLE.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && footerMoreLayout.getVisibility() == View.VISIBLE)
		{
			requestData(pageIndex, moreLoad);
		}
	}
	
	/* OnScrollListener */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
}
