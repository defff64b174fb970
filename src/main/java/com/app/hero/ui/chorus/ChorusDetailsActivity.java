/*
 * Shows a chorus song's record and a paged list of the users who joined it, fetching pages through
 * NavigationHelper on plain background threads. Worker threads post integer message codes to a
 * main-looper Handler, and handleResult maps each code to a view change or toast. The first page
 * is added to partakers on the loader thread before success is posted; later pages travel in
 * msg.obj and are appended by appendPage on the main thread. When the current user id matches the
 * owner id, an edit mode lets the user set a partaker's priority or make one leader through
 * WeakAsyncTask jobs that show a cancellable progress dialog. List positions are one ahead of
 * partakers indices, so position 1 is partakers.get(0).
 */
package com.app.hero.ui.chorus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.player.kt.KSongDownloadActivity;

import app.download2.AccountDbManager;
import app.chorus.adapter.ChorusDetailAdapter;
import app.emoji.bean.ScanOptions;
import app.listener.ChorusDetailListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.PositionCallback;
import app.ui.dialog.PriorityDialog;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.async.function.Consumer;
import app.model.RankedItem;
import app.model.Record;
import app.ui.navigation.NavigationHelper;
import app.prefs.PreferenceUtils;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.PermissionUtils;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * 合唱详情页，显示参与某首合唱歌曲的用户列表
 */
public class ChorusDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, ChorusDetailListener, View.OnClickListener {
	/**
	 * Codes handled by handleResult; -1000, the starting value in the two setting methods, matches
	 * no case and falls to default.
	 */
	private final int messageDataFailed = -1;  //获取数据失败
	private final int messageNetError = -2;   //网络错误
	private final int messageLoadSuccess = 0;   //获取数据成功
	private final int messageFooterNetError = 3;  //设置时网络错误
	private final int messageSettingSuccess = 4;  //设置leader成功
	private final int messageSettingFailed = 5;   //设置leader失败
	private final int messagePrioritySuccess = 8;  // 设置优先级成功
	private final int messagePriorityFailed = 9;  // 设置优先级失败
	private final int messageListNetError = 10;   // 加载更多数据时的网络错误
	private final int messageListDataFailed = 11;  //加载更多数据时获取数据失败的错误
	private final int messageLoadMore = 12;  //加载更多数据的标志

	private LinearLayout moreLayout;
	private TextView moreTextView;
	/**
	 * Toggled by the edit button; item clicks open the priority/leader menu only while it is true.
	 */
	private boolean editing = false;
	/**
	 * After it is set, loadMore returns at once and the footer shows neither spinner nor retry
	 * text.
	 */
	private boolean noMoreData = false;  //数据全部加载完成的标识
	/**
	 * Prevents overlapping page requests; it is set before a worker starts and cleared on the main
	 * thread.
	 */
	private boolean loadingMore = false;  //是否已经开始加载更多数据的标识
	/**
	 * Last page fetched; loadMore asks for pageIndex + 1, and appendPage advances it only when
	 * that page arrives.
	 */
	private int pageIndex = 1;  //要加载的数据页
	/**
	 * Null or blank means no signed-in user, and every request then sends "0" as the user id.
	 */
	private String currentUserId = "";
	private String recordId = ""; //传进来的歌曲编号
	public String songName = ""; //歌曲名字
	public String ownerId = ""; //用于存放主唱的id
	private Record chorusInfo = null; //存放歌曲的相关信息
	private ArrayList<RankedItem> partakers = null; //存放参与合唱的用户
	private ListView listView = null; //用于显示参与合唱的用户的列表
	private LinearLayout progressLayout = null; //加载中的提示
	private TextView emptyTextView = null; //显示无数据或出错的提示信息
	private TextView topRightText = null;
	private View footerView = null;
	private ChorusDetailAdapter partakerAdapter = null; //listview的adapter
	/**
	 * Set in onCreate; several callbacks also create it if it is null.
	 */
	private NavigationHelper dataService = null;
	private Handler handler;


	public ChorusDetailsActivity() {
		// Bound to the main looper so codes posted from worker threads are handled on the UI
		// thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Results arriving after the inherited destroyed flag is set are dropped so no
				// views are touched.
				if(destroyed){
					return;
				}
				handleResult(msg);
			}
		};
	}

	/**
	 * Maps the record's artist, cover and lyric to category, image URL and label; a null record
	 * gives null.
	 */
	private RankedItem convertToPartaker(Record commentInfo) {
		RankedItem partaker = null;
		if (commentInfo != null) {
			partaker = new RankedItem();
			partaker.setCategory(commentInfo.artist);
			partaker.setImageUrl(commentInfo.cover);
			partaker.setLabel(commentInfo.lyric);
		}
		return partaker;
	}

	/**
	 * 设置参与合唱的用户的优先级
	 * 可能的结果：设置成功、设置失败、网络错误
	 */
	private Message setPartakerPriority(String songId, int priority, RankedItem comment) {
		// Runs on the WeakAsyncTask worker thread and only builds a result message; the done
		// callback hands it to the main thread.
		Message msg = Message.obtain();
		int result;
		msg.what = -1000;
		if (dataService == null) {
			dataService = new NavigationHelper();
		}
		try {
			// 设置优先级，返回 0 表示成功
			result = dataService.getSongStatus(songId, priority);
			if (result == 0) {
				// The score is updated and the list re-sorted on the main thread when the success
				// message arrives, so the refresh shows the new order.
				msg.what = messagePrioritySuccess;
			} else {
				msg.what = messagePriorityFailed;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = messageFooterNetError;
		}
		return msg;
	}

	/**
	 * 设置参与合唱的某个用户为leader
	 *
	 * @param leader   当前的用户是否是leader
	 * @param position 被设置leader的用户在listview中的位置
	 * @return 结果消息：设置成功、设置失败或网络错误
	 */
	private Message changeLeader(boolean leader, int position) {
		Message msg = Message.obtain();
		msg.what = -1000;
		if (dataService == null) {
			dataService = new NavigationHelper();
		}
		int result;
		// position is a list position, so position 3 reads partakers.get(2).
		RankedItem sharedPopularSong = partakers.get(position - 1);
		String userId = sharedPopularSong.getName();
		String userName = sharedPopularSong.getLabel();
		try {
			// 设置该用户为leader，返回 0 表示成功
			result = dataService.getSongScore(chorusInfo.trackId, userId);
			if (result == 0) {
				// On success the local record is updated before returning: shareUrl is what
				// onOwnerClick opens, lyricFormat is what onChorusPlay plays and what onItemClick
				// compares to find the leader.
				chorusInfo.shareUrl = sharedPopularSong.getCategory();
				chorusInfo.lyricFormat = userId;
				chorusInfo.coverUrl = userName;
				msg.what = messageSettingSuccess;
			} else {
				msg.what = messageSettingFailed;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = messageFooterNetError;
		}
		return msg;
	}

	/**
	 * 获取歌曲信息
	 * */
	private void loadChorusData() {
		// Runs on the thread started by loadDataAsync; each outcome is reported only through
		// handler codes.
		Object[] result;
		ArrayList<RankedItem> parners = null;
		try {
			// A blank user id is sent as "0"; the page size is AppUtils.textSizeSmall.
			if (currentUserId != null && currentUserId.trim().length() > 0) {
				result = dataService.fetchSongPage(recordId, currentUserId, pageIndex, AppUtils.textSizeSmall);
			} else {
				result = dataService.fetchSongPage(recordId, "0", pageIndex, AppUtils.textSizeSmall);
			}
			// result[0] holds the Record and result[1] the first page of partakers.
			if (result != null && result.length > 1  && result[0] != null) {
				chorusInfo = (Record) result[0];
				parners = (ArrayList<RankedItem>) result[1];
			}
			// A record with blank lyric or subtitle counts as a failed load, as does no record at
			// all.
			if(chorusInfo != null){
				if((chorusInfo.lyric == null) || (chorusInfo.lyric.trim().length() <= 0)){
					handler.sendEmptyMessage(messageDataFailed);
					return;
				}
				if((chorusInfo.subtitle == null) || (chorusInfo.subtitle.trim().length() <= 0)){
					handler.sendEmptyMessage(messageDataFailed);
					return;
				}
			}
			if (chorusInfo == null) {
				handler.sendEmptyMessage(messageDataFailed);
				return;
			}
			// A short page is the last one: with a page size of 20, a reply of 12 rows sets
			// noMoreData.
			if (parners.size() < AppUtils.textSizeSmall) {
				noMoreData = true;
			}
			// 加入数据
			if (partakers == null) {
				partakers = new ArrayList<RankedItem>();
			}
			// Added here on the loader thread before success is posted; refreshList then binds the
			// list.
			partakers.addAll(parners);
			handler.sendEmptyMessage(messageLoadSuccess);
		} catch (NetworkException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(messageNetError);
		} catch (DataFetchException e) {
			handler.sendEmptyMessage(messageNetError);
		}
	}

	/**
	 * 根据消息类型更新界面
	 */
	private void handleResult(Message msg) {
		if (msg == null) {
			return;
		}
		String notification = null;
		switch (msg.what) {
			// Full-screen error states hide the list and spinner and show the message in
			// emptyTextView.
			case messageNetError:  //网络错误
				emptyTextView.setText(AppUtils.getStringRes(R.string.net_error));
				emptyTextView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				break;
			case messageDataFailed:  //获取数据失败
				emptyTextView.setText(AppUtils.getStringRes(R.string.get_data_fail));
				emptyTextView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				break;
			case messageLoadSuccess:  //获取数据成功
				refreshList();
				break;
			// Comes from the setting methods; the list stays and only a warning toast is shown.
			case messageFooterNetError:  //网络错误
				emptyTextView.setVisibility(View.GONE);
				ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
				// The adapter is created if the list has not been bound yet, otherwise given the
				// current data, so the result shows either way.
				if (partakerAdapter == null) {
					partakerAdapter = new ChorusDetailAdapter(this, this,
							listView, currentUserId, chorusInfo, partakers, this);
					listView.setAdapter(partakerAdapter);
				} else {
					partakerAdapter.setPartners(partakers);
					partakerAdapter.notifyDataSetChanged();
				}
				progressLayout.setVisibility(View.GONE);
				break;
			case messageSettingSuccess:  //设置leader成功
				if (partakerAdapter == null) {
					partakerAdapter = new ChorusDetailAdapter(this, this,
							listView, currentUserId, chorusInfo, partakers, this);
					listView.setAdapter(partakerAdapter);
				} else {
					partakerAdapter.setChorusInfo(chorusInfo);
					partakerAdapter.notifyDataSetChanged();
				}
				ToastDialogHelper.showSuccessToast(getResources().getString(R.string.setting_succ));
				break;
			case messageSettingFailed:
				partakerAdapter.notifyDataSetChanged();
				ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.setting_fail));
				break;
			case messagePrioritySuccess:
				if (partakerAdapter == null) {
					partakerAdapter = new ChorusDetailAdapter(this, this,
							listView, currentUserId, chorusInfo, partakers, this);
					listView.setAdapter(partakerAdapter);
				} else {
					partakerAdapter.setPartners(partakers);
					partakerAdapter.notifyDataSetChanged();
				}
				ToastDialogHelper.showSuccessToast(getResources().getString(R.string.seting_priority_succ));
				break;
			case messagePriorityFailed:
				ToastDialogHelper.showFailToast(getResources().getString(R.string.setting_priority_fail));
				break;
			// The page is appended first so refreshList binds the longer list and clears
			// loadingMore.
			case messageLoadMore:  //加载更多数据
				appendPage(msg);
				refreshList();
				break;
			case messageListNetError:  // 网络错误
				notification = getResources().getString(R.string.net_error);
				ToastDialogHelper.showWarningToast(notification);
				// The footer swaps from spinner to retry text, which onClick uses to request the
				// page again.
				moreLayout.setVisibility(View.GONE);
				moreTextView.setVisibility(View.VISIBLE);
				break;
			case messageListDataFailed:  //获取数据错误
				notification = getResources().getString(R.string.get_data_fail);
				ToastDialogHelper.showFailToast(notification);
				moreLayout.setVisibility(View.GONE);
				moreTextView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		// The footer is inflated here so refreshList can attach it once rows exist.
		initFooter();  //初始化列表底部“更多”按钮的布局
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		emptyTextView = (TextView) findViewById(R.id.no_songs_tv);
	}

	/**
	 * 初始化列表底部的“点击加载更多”
	 * */
	private void initFooter() {
		// The footer starts in loading state: spinner layout shown, retry text hidden.
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
		moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
		moreLayout.setVisibility(View.VISIBLE);
		moreTextView = (TextView) footerView.findViewById(R.id.moreTxt);
		moreTextView.setOnClickListener(this);
		moreTextView.setVisibility(View.GONE);
	}

	/**
	 * 初始化标题栏，如返回、编辑按钮功能、标题名字设置等
	 */
	private void initTitleBar() {
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText(songName);
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		topRightText = (TextView) findViewById(R.id.topRightTV);
		//当前登录用户的id若和歌曲的主唱id一样，则显示编辑按钮
		if (currentUserId != null && currentUserId.equals(ownerId)) {
			topRightText.setText("编辑");
			topRightText.setVisibility(View.VISIBLE);
			topRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editing = !editing;
					if (editing) {
						PreferenceUtils.put(ChorusDetailsActivity.this, "myLeader", "由我发起");
						topRightText.setText("完成");
					} else {
						PreferenceUtils.put(ChorusDetailsActivity.this, "myLeader", "由我发起");
						topRightText.setText("编辑");
					}
					// priorityMode is kept equal to editing and the rows redrawn after each
					// toggle.
					if (partakerAdapter != null) {
						partakerAdapter.priorityMode = editing;
						partakerAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * 打开KSong下载界面
	 */
	private void openKSongDownload() {
		// 判断存储空间
		boolean enough = SongFileUtils.checkStorageForSong(null, chorusInfo, 7);
		if (enough) {
			KSongDownloadActivity.Launcher.openSong(chorusInfo, this);
		}
	}

	/**
	 * 界面仍存在时关闭加载框并处理结果
	 * */
	private static void handleMessageIfAlive(ChorusDetailsActivity activity, Message msg) {
		// Called from WeakAsyncTask done callbacks; a finishing or destroyed activity skips both
		// dismissing the dialog and updating views.
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dismissProgressDialog();
		activity.handleResult(msg);
	}

	/**
	 * 刷新列表
	 * */
	private void refreshList(){
		// Without a record nothing can be bound, so the network-error state is posted instead.
		if (chorusInfo == null) {
			handler.sendEmptyMessage(messageNetError);
			return;
		}
		// Clearing loadingMore lets the next scroll to the bottom request another page.
		loadingMore = false;
		if (partakers == null || partakers.size() == 0) {
			emptyTextView.setText(AppUtils.getStringRes(R.string.no_chorus_str));
			emptyTextView.setVisibility(View.VISIBLE);
		} else {
			emptyTextView.setVisibility(View.GONE);
			// The footer is added at most once and only when there are rows; passing false keeps
			// it from being selectable.
			if (listView.getFooterViewsCount() <= 0) {
				listView.addFooterView(footerView, null, false);
			}
		}
		// Once the last page is in, the footer keeps its space but shows neither spinner nor retry
		// text.
		if (noMoreData) {
			moreTextView.setVisibility(View.GONE);
			moreLayout.setVisibility(View.INVISIBLE);
		}
		// 设置adapter
		if (partakerAdapter == null) {
			partakerAdapter = new ChorusDetailAdapter(this, this, listView, currentUserId, chorusInfo, partakers, this);
			listView.setAdapter(partakerAdapter);
		} else {
			partakerAdapter.setPartners(partakers);
			partakerAdapter.notifyDataSetChanged();
		}
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * 以异步的方式去加载数据
	 * */
	private void loadDataAsync(){ //注意本方法含显示加载界面和加载数据这两个步骤
		// The spinner is shown on the calling thread before the worker starts.
		progressLayout.setVisibility(View.VISIBLE);

		new Thread(){
			@Override
			public void run() {
				loadChorusData();
			}
		}.start();
	}

	/**
	 * 加载更多数据
	 */
	private void loadMore() {
		// loadingMore is set here on the main thread before the worker starts, so repeated scroll
		// events cannot start a second fetch.
		if (noMoreData || loadingMore) {
			return;
		}
		loadingMore = true;
		new Thread() {

			@Override
			public void run() {

				Object[] data;
				// This local list shadows the field; only the fetched page reaches the main
				// thread, in msg.obj.
				ArrayList<RankedItem> partakers = null;
				Message msg = null;
				try {
					if(currentUserId != null && currentUserId.trim().length() > 0){
						data = dataService.fetchSongPage(recordId, currentUserId, pageIndex + 1,
								AppUtils.textSizeSmall);
					} else {
						data = dataService.fetchSongPage(recordId, "0", pageIndex + 1, AppUtils.textSizeSmall);
					}
					// A missing page is reported as a data failure rather than treated as empty.
					if (data != null && data.length > 1 && data[1] != null) {
						partakers = (ArrayList<RankedItem>) data[1];
					}
					if (partakers != null) {
						msg = Message.obtain();
						msg.what = messageLoadMore;
						msg.obj = partakers;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(messageListDataFailed);
					}
				} catch (NetworkException e) {
					handler.sendEmptyMessage(messageListNetError);
				} catch (DataFetchException e) {
					handler.sendEmptyMessage(messageListDataFailed);
				} finally {
					// The flag is cleared even when the request fails, so the user can try again.
					// It is cleared on the main thread after the result message has been handled.
					handler.post(() -> {
						loadingMore = false;
					});
				}
			}
		}.start();
	}

	/**
	 * 显示优先级设置对话框
	 */
	private void showPriorityDialog(int position) {
		// position is a list position; the partaker sits at position - 1.
		RankedItem comment = partakers.get(position - 1);
		final String songId = comment.getName();
		final int priority = comment.getScore();
		// 优先级设置回调
		PositionCallback callback = new PositionCallback() {

			@Override
			public void onPosition(int newPriority) {
				// Picking the current priority sends no request and just shows the success toast
				// and refresh.
				if (newPriority == priority) {
					handler.sendEmptyMessage(messagePrioritySuccess);
					return;
				}

				WeakAsyncTask.AsyncBuilder<ChorusDetailsActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(ChorusDetailsActivity.this);
				builder.setPreExecute((Consumer<ChorusDetailsActivity>) (c)-> {
					// Back on the loading dialog cancels the background work.
					c.showProgressDialog( () -> builder.cancel());
				}).setAsyncExec((c) -> {
					// Runs off the main thread with the activity supplied by WeakAsyncTask.
					return c.setPartakerPriority(songId, newPriority, comment);
				}).setDoneCallback((c,m) -> {
					// Collections.sort uses RankedItem's natural ordering, so the new score can
					// move the row.
					if (m != null && m.what == messagePrioritySuccess) {
						comment.setScore(newPriority);
						Collections.sort(c.partakers);
					}
					handleMessageIfAlive(c,m);
				}).start();

			}
		};
		PriorityDialog dialog = new PriorityDialog(this, priority, callback);
		dialog.setTitle(AppUtils.getStringRes(R.string.setring_priority));
		dialog.show();
	}

	/**
	 * 异步设置leader
	 */
	private void setLeaderAsync(boolean leader, int position) {
		// Same progress-dialog and cancel pattern as the priority job; the result goes through
		// handleMessageIfAlive.
		WeakAsyncTask.AsyncBuilder<ChorusDetailsActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
		builder.setPreExecute((Consumer<ChorusDetailsActivity>) (c)-> {
			c.showProgressDialog( () -> builder.cancel());
		}).setAsyncExec((c) -> {
			return c.changeLeader(leader, position);
		}).setDoneCallback((c, m) -> {
			handleMessageIfAlive(c,m);
		}).start();
	}

	/**
	 * The extra keys written here must match the ones onCreate reads.
	 */
	public static void start(Activity context, String recordID, String songName, String creatorId){
		Intent intent = new Intent(context, ChorusDetailsActivity.class);
		intent.putExtra("record_id", recordID);
		intent.putExtra("song_name", songName);
		intent.putExtra("usr_id", creatorId);
		context.startActivity(intent);
	}

	private void appendPage(Message msg){
		if (msg == null) {
			return;
		}
		List<RankedItem> newPartakers = (List<RankedItem>) msg.obj;
		if (newPartakers == null) {
			return;
		}
		// With a page size of 20, a reply of 20 rows keeps paging and 19 stops it.
		if (newPartakers.size() < AppUtils.textSizeSmall ) {
			noMoreData = true;
		}
		if (newPartakers.size() > 0) {
			partakers.addAll(newPartakers);
		}
		// pageIndex advances even for an empty page, so the next request asks for the following
		// page.
		pageIndex++;
	}

	/**
	 * 进入合唱参与者详情
	 */
	@Override
	public void onPartnerClick(RankedItem partner) {
		// The partner name is turned into a numeric id, and the song record is passed as a
		// RankedItem via convertToPartaker.
		String partnerInfo = AppUtils.toNumericId(partner.getName());
		ChorusPartakeActivity.start(this, partnerInfo, convertToPartaker(chorusInfo), partner);
	}

	/**
	 * 进入用户空间
	 */
	@Override
	public void onOwnerClick() {

		if (dataService == null) {
			dataService = new NavigationHelper();
		}
		// shareUrl is used as the user id here; changeLeader writes the new leader's category into
		// it.
		String userId = chorusInfo.shareUrl;
		if(currentUserId != null && currentUserId.trim().length() > 0){
			dataService.openUserSpace(this, userId, "", currentUserId);
		} else {
			dataService.openUserSpace(this, userId, "", "0");
		}
	}

	@Override
	public void onChorusPlay() {
		if (dataService == null) {
			dataService = new NavigationHelper();
		}
		// An empty, blank or "0" lyricFormat falls back to the record's title as the id to play.
		if (chorusInfo.lyricFormat == null || chorusInfo.lyricFormat.trim().length() <= 0
				|| chorusInfo.lyricFormat.equals("0")) {
			dataService.openOnlinePlayer(this, chorusInfo.title);
		} else {
			dataService.openOnlinePlayer(this, chorusInfo.lyricFormat);
		}
	}

	/**
	 * 点击加载更多数据
	 * */
	@Override
	public void onClick(View v) {
		if (dataService == null) {
			dataService = new NavigationHelper();
		}
		// Only the visible retry text starts a load; the footer goes back to the spinner before
		// the request.
		if (v == moreTextView && moreTextView.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.VISIBLE);
			moreTextView.setVisibility(View.GONE);
			loadMore();
		}
	}

	/**
	 * 位置0进入主唱的空间，其他位置进入对应参与者的空间
	 */
	@Override
	public void onSingerClick(int index) {
		if (dataService == null) {
			dataService = new NavigationHelper();
		}
		String info = null;
		String userId = null;
		// Index 0 is the owner, with the id from the intent and extra info from the record; other
		// indices are one past the partakers index.
		if (0 == index) {
			userId = ownerId;
			info = chorusInfo.extra;
		} else {
			userId = partakers.get(index - 1).getCategory();
			info = partakers.get(index - 1).getSortKey();
		}
		if(currentUserId != null && currentUserId.trim().length() > 0){
			dataService.openUserSpace(this, userId, info, currentUserId);
		} else {
			dataService.openUserSpace(this, userId, info, "0");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chorus_details_layout);

		// These fields must be set before initTitleBar compares currentUserId with ownerId, and
		// the views found by initListView before loadDataAsync shows progressLayout.
		currentUserId = AccountDbManager.getInstance().getCurrentUserId();
		recordId = getIntent().getStringExtra("record_id");
		songName = getIntent().getStringExtra("song_name");
		ownerId = getIntent().getStringExtra("usr_id");
		dataService =  new NavigationHelper();
		initTitleBar();
		initListView();
		loadDataAsync();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if (partakerAdapter != null) {
			partakerAdapter.onRefresh();
			partakerAdapter = null;
		}
	}

	/**
	 * 编辑模式下弹出设置菜单，否则进入播放
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Position 0 is not a partaker row, so clicks on it are ignored.
		if (position > 0) {
			// The edit menu needs edit mode and a current user id equal to the record's artist
			// field.
			if (currentUserId != null && currentUserId.equals(chorusInfo.artist) && editing) {
				RankedItem partaker = partakers.get(position - 1);
				final int index = position;
				// leader is true when this row's author equals the leader id held in lyricFormat.
				final boolean leader = chorusInfo.lyricFormat.equals(partaker.getAuthor());

				IosListDialog dialog = new IosListDialog(this, null);
				IndexSelectListener scanListener = new IndexSelectListener() {

					@Override
					public void onIndexSelected(int selcted) {
						// Index 0 sets priority and 1 sets leader, matching the ScanOptions ids
						// added below.
						switch (selcted) {
							case 0:
								showPriorityDialog(index);
								break;
							case 1:
								setLeaderAsync(leader, index);
								break;
						}
					}
				};
				ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
				items.add(new ScanOptions(0, AppUtils.getStringRes(R.string.setring_priority)));
				items.add(new ScanOptions(1, AppUtils.getStringRes(R.string.setting_listener)));
				dialog.setItems(items);
				dialog.setListener(scanListener);
				dialog.show();
			} else {
				// Outside edit mode a tap plays that partaker's entry by its numeric id.
				RankedItem share = partakers.get(position - 1);
				String partInfo = AppUtils.toNumericId(share.getName());
				if(dataService == null){
					dataService = new NavigationHelper();
				}
				dataService.openOnlinePlayer(this, partInfo);
			}
		}
	}

	/**
	 * 将滚动状态传给数据适配器，滚动到底部时加载更多
	 */
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Every scroll state change is forwarded to the adapter before the bottom check.
		if(partakerAdapter != null){
			partakerAdapter.onPositionChanged(scrollState);
		}
		// Reaching the last row with the spinner visible starts the next page; after a failure the
		// spinner is hidden, so only the retry text can restart it.
		if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
			if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
				loadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
	@Override
	public void onSingClick() {
		ChorusDetailsActivity activity = this;
		// openKSongDownload is passed as the callback that PermissionUtils.launchOrRun takes.
		PermissionUtils.Callback callback = activity::openKSongDownload;
		PermissionUtils.launchOrRun(this,callback);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
