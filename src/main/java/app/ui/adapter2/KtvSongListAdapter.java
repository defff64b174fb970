/*
 * Feeds a sticky-header list that mixes song rows (SongItem2), chorus rows (Record) and error rows
 * (a SongItem2 with no song id) under one menu header. getView picks the row kind and binds it.
 * Taps and the StateCallback methods turn a row position into a download, a cancel, a chorus
 * dialog or a screen launch, with the pendingSong and pendingUser fields carrying the row into
 * handleAction. Download buttons and progress are delegated to a SongItemBinder built in the
 * constructor. Worker threads load an advert for the chorus dialog and claim week-task rewards,
 * and notifyDataSetChanged reposts itself to the main thread when called elsewhere.
 */
package app.ui.adapter2;

import app.listener.IndexCallback;
import app.listener.ResultCallback;
import app.listener.StateCallback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.RoundProgressBar;
import com.app.hero.ui.player.kt.KSongDownloadActivity;

import app.emoji.bean.ScanOptions;
import app.emoji.bean.SingerRank;
import app.emoji.bean.SongItem2;
import app.emoji.bean.RawResponse;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;

import app.model.MediaItem;
import app.model.Record;
import app.order.SongEntry;

import app.download2.AccountDbManager;
import app.download2.ChorusDownloader;
import app.download2.SongDownloadManager;
import app.download2.SongItemBinder;

import app.image.ImageLoader;
import app.net.UrlConfig;
import app.pay.SongFetcher;
import app.pay.SongPayListener;
import app.room.callback.SongRowClickListener;
import app.status.StateHolder;
import app.status.StatusCode;
import app.talent.widget.HorizontalScrollAdapter;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;

import api.SocialApi;
import api.SongRepository;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The adapter is handed to both the SongItemBinder and the chorus IosListDialog, and both call
 * back into the listener methods below.
 */
public class KtvSongListAdapter extends BaseAdapter implements StateCallback, IndexSelectListener, StickyListHeadersAdapter {

	/**
	 * Written on the background thread started by the constructor and read on the main thread when
	 * the chorus dialog opens. It stays null until that load finds an advert.
	 */
	private SongEntry advert = null;
	/**
	 * The row last passed to onPlayStateChanged. handleAction, and any later choice in the chorus
	 * dialog, act on these fields rather than on a position.
	 */
	private SongItem2 pendingSong = null;
	private Record pendingUser = null;

	/**
	 * Scratch holder shared by the bind code. Before use, it is either read from a recycled view's
	 * tag or replaced with a freshly inflated holder.
	 */
	private SongHolder songHolder = null;
	private Activity activity = null;
	private List<?> items = null;
	private SongPayListener sharer = null;
	/**
	 * Bound to the main looper, so posted work such as starting a download runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private IosListDialog chorusDialog = null;
	private SongItemBinder songOperator = null;
	private SongRowClickListener moreListener;

	private ArrayList<SingerRank> menuItems = null;
	private IndexCallback clickListener = null;
	private ResultCallback actionListener = null;
	/**
	 * Current sort type, starting at 5. It is the header menu's selected index and the value
	 * matched against each menu item's singerId.
	 */
	private int sortType = 5;

	public KtvSongListAdapter(Activity activity, List<?> items, StickyListHeadersListView listView, SongPayListener sharer, boolean isPaidList, SongRowClickListener moreListener) {
		this.activity = activity;
		this.items = items;
		this.sharer = sharer;
		this.moreListener = moreListener;
		// Built before the advert load, so rows can bind their download controls at once. The
		// adapter passes itself in as well.
		this.songOperator = new SongItemBinder(listView, this, activity, false, isPaidList);
		// A new advert-loading thread starts each time an adapter is constructed.
		startAdvertLoad();
	}

	private void onMenuClick(int position) {
		if (clickListener != null) {
			clickListener.onIndexChanged(position);
		}
	}

	/**
	 * Runs loadAdvert off the main thread because it reads cache files and may call the network.
	 */
	private void startAdvertLoad() {
		KtvSongListAdapter self = this;
		new Thread(() -> self.loadAdvert()).start();
	}

	/**
	 * Song rows load album art from iconBase plus the album id, cached under a path derived from
	 * songKey. Chorus rows use the Record's lyric field both as the image URL and as the source of
	 * the cache path. Any other item type leaves the view untouched.
	 */
	private void loadIcon(ImageView iconView, int position) {
		if (items.get(position) instanceof SongItem2) {
			SongItem2 item = (SongItem2) getItem(position);
			String fileName = DataCacheUtil.INSTANCE.getDataDirPath(item.getSongKey());
			String defUrl = UrlConfig.getInstance().iconBase + item.getAlbumId();

			ImageLoader.loadWithPlaceholder(iconView, defUrl, fileName, R.drawable.song_default_icon);
		} else if (items.get(position) instanceof Record) {
			Record item2 = (Record) getItem(position);
			String fileName = DataCacheUtil.INSTANCE.getAppImagePath(item2.lyric);
			String defUrl = item2.lyric;

			ImageLoader.loadWithPlaceholder(iconView, defUrl, fileName, R.drawable.user_default_icon);
		}
	}

	/**
	 * Builds a new HorizontalScrollAdapter on every header bind, then scrolls to the first item
	 * whose singerId equals sortType. With sortType 5 and ids 2, 5, 7, it scrolls to index 1. A
	 * null or empty menu list leaves the header's current adapter in place.
	 */
	private void bindMenu(MenuHolder holder) {
		if (menuItems == null || menuItems.size() <= 0) {
			return;
		} else {
			HorizontalScrollAdapter menuAdapter = new HorizontalScrollAdapter(activity);
			menuAdapter.setSelectedIndex(sortType);
			menuAdapter.setItems(menuItems);

			KtvSongListAdapter self = this;
			menuAdapter.setOnItemClickListener(position1 -> self.onMenuClick(position1));

			holder.menuView.setAdapter(menuAdapter);

			for (int i = 0; i < menuItems.size(); i++) {
				String singerId = menuItems.get(i).singerId;

				// Null ids are skipped. Any other id must parse as an int, because
				// Integer.parseInt throws NumberFormatException otherwise.
				if (singerId != null && Integer.parseInt(singerId) == sortType) {
					holder.menuView.scrollToPosition(i);
					return;
				}
			}
		}
	}

	/**
	 * The dialog and its two options are built once and reused. Their ids, 3 and 4, are what
	 * onIndexSelected receives.
	 */
	private void showChorusMenu() {
		// The advert is shown only when the int pref, read with the advert's sortIndex as its
		// default, is above zero. With no stored pref and a sortIndex of 0, nothing is shown.
		boolean hasAd = advert != null && (PrefsHelper.getIntPref("ADVERT_SHOW_TIME", advert.sortIndex) > 0);

		if (chorusDialog == null) {
			chorusDialog = new IosListDialog(activity, this);

			ArrayList<ScanOptions> names = new ArrayList<ScanOptions>();
			names.add(new ScanOptions(3, AppUtils.getStringRes(R.string.play_chorus)));
			names.add(new ScanOptions(4, AppUtils.getStringRes(R.string.part_chorus)));

			chorusDialog.setItems(names);
		}

		if (hasAd) {
			chorusDialog.showAdvert(advert);
		}

		chorusDialog.show();
	}

	/**
	 * Action codes: 3 and 6 open the song download screen in that mode for pendingSong, 8 plays
	 * pendingUser's downloaded chorus, and 7 opens the chorus download screen. Any other code, or
	 * a failed storage check, does nothing.
	 */
	private void handleAction(int actionType) {
		if (!SongFileUtils.checkStorageForSong(pendingSong, pendingUser, actionType)) {
			return;
		}

		if (actionType == 3 || actionType == 6) {
			// 打开歌曲下载界面
			KSongDownloadActivity.Launcher.openWithMode(actionType, pendingSong, activity);
		} else if (actionType == 7 || actionType == 8) {
			if (actionType == 8) {
				// In this class, action 8 comes only from the chorus dialog, which
				// onPlayStateChanged opens only after isDownloadComplete returns true for this
				// title.
				MediaItem info = ChorusDownloader.getInstance().getSong(pendingUser.title);
				PlayActivity.start(activity, info.toDownloadItem(), null, actionType);
			} else {
				KSongDownloadActivity.Launcher.openSong(pendingUser, activity);
			}
		}
	}

	/**
	 * Binds a song row. A recycled view is reused only if its holder has both titleView and
	 * lrcView. Chorus holders lack lrcView and error holders lack titleView, so both are inflated
	 * again as a song row.
	 */
	private View bindSongItem(final int position, View convertView) {

		if (convertView != null) {
			songHolder = (SongHolder) convertView.getTag();
		}

		if (convertView == null || songHolder != null && songHolder.titleView == null || songHolder != null && songHolder.lrcView == null) {
			songHolder = new SongHolder();

			convertView = LayoutInflater.from(activity).inflate(R.layout.song_list_item, null);
			songHolder.iconView = (ImageView) convertView.findViewById(R.id.iconView);
			songHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
			songHolder.timeView = (TextView) convertView.findViewById(R.id.timeView);

			songHolder.rightLayout = convertView.findViewById(R.id.rightLayout);
			songHolder.downBtn = (Button) convertView.findViewById(R.id.downBtn);
			songHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);

			songHolder.vipTagView = (ImageView) convertView.findViewById(R.id.vipTagView);
			songHolder.songTypeView = (ImageView) convertView.findViewById(R.id.songTypeView);
			songHolder.lrcView = (ImageView) convertView.findViewById(R.id.iv_lrc);

			songHolder.madAdLayout = (FrameLayout) convertView.findViewById(R.id.madAdLayout);
			songHolder.mobAdLayout = (FrameLayout) convertView.findViewById(R.id.mobAdLayout);
			songHolder.rlAd = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
			songHolder.songLayout = (RelativeLayout) convertView.findViewById(R.id.songLayout);

			songHolder.singerIv = (ImageView) convertView.findViewById(R.id.search_singer_iv);
			songHolder.singerView = convertView.findViewById(R.id.search_singer_view);
			songHolder.weekTaskTipTv = (TextView) convertView.findViewById(R.id.week_task_tip_tv);
			songHolder.downLayout =  convertView.findViewById(R.id.downLyaout);

			songHolder.rewardBtn = (Button) convertView.findViewById(R.id.get_reward_btn);

			convertView.setTag(songHolder);
		}

		// 歌曲数据
		SongItem2 conversation = (SongItem2) items.get(position);
		SongHolder holder = songHolder;
		holder.singerIv.setVisibility(View.VISIBLE);
		holder.singerView.setVisibility(View.VISIBLE);

		// Avatar taps pass the whole song to actionListener. Nothing happens if no listener is
		// set.
		holder.singerView.setOnClickListener(v -> onAvatarClick(conversation, v));

		// 歌手
		holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
		holder.titleView.setText(conversation.getSinger());
		// Subtitle rules: status 1 with a non-blank coverUrl shows the album, the source text and
		// coverUrl. Status -1 adds the user-upload suffix. Every other case shows the album alone.
		if (conversation.getStatus() == 1 && conversation.getCoverUrl() != null && conversation.getCoverUrl().trim().length() > 0) {
			holder.timeView.setText(conversation.getAlbum() + AppUtils.getStringRes(R.string.coming_from) + conversation.getCoverUrl());
		} else if (conversation.getStatus() == -1) {// 用户上传
			holder.timeView.setText(conversation.getAlbum() + AppUtils.getStringRes(R.string.user_up_song));
			holder.singerIv.setVisibility(View.VISIBLE);
		} else {
			holder.timeView.setText(conversation.getAlbum());
		}

		// 加载图标
		loadIcon(holder.iconView, position);
		// 歌曲类型标识
		if (conversation.getStatus() == 5) {
			// Statuses 5, 1 and 2 each show their own type mark, and status 3 shows none. The
			// lyric mark is reserved for the remaining statuses.
			holder.songTypeView.setVisibility(View.VISIBLE);
			holder.lrcView.setVisibility(View.GONE);
			holder.songTypeView.setImageResource(R.drawable.youtube_normal_mark);
		} else if (conversation.getStatus() == 1) {// 网络
			holder.songTypeView.setVisibility(View.VISIBLE);
			holder.lrcView.setVisibility(View.GONE);
			holder.songTypeView.setImageResource(R.drawable.song_net);
		} else if (conversation.getStatus() == 2) {// 伴唱
			holder.songTypeView.setVisibility(View.VISIBLE);
			holder.lrcView.setVisibility(View.GONE);
			holder.songTypeView.setImageResource(R.drawable.song_chorus);
		} else if (conversation.getStatus() == 3) {
			holder.songTypeView.setVisibility(View.GONE);
			holder.lrcView.setVisibility(View.GONE);
		} else {// 正常
			holder.songTypeView.setVisibility(View.GONE);
			if (holder.lrcView != null) {
				// The lyric mark shows only when the song's state is 6. Any other state hides it,
				// so a recycled row does not keep the mark.
				if (conversation.getState() == 6) {
					holder.lrcView.setVisibility(View.VISIBLE);
				} else {
					holder.lrcView.setVisibility(View.GONE);
				}
			}
		}

		// After a successful reward fetch, remoteId holds the returned requestId, so the tip then
		// shows that value.
		if (conversation.weekTask && conversation.remoteId != null && conversation.remoteId.trim().length() > 0) {
			holder.weekTaskTipTv.setVisibility(View.VISIBLE);
			holder.weekTaskTipTv.setText(conversation.remoteId);
		} else {
			holder.weekTaskTipTv.setVisibility(View.GONE);
		}
		// The SongItemBinder binds the download button, progress ring and VIP tag, and it receives
		// the row position too.
		songOperator.bindCloudItem(holder.rightLayout, holder.downBtn, holder.progressBar, holder.vipTagView, conversation, position);

		// A week-task song with taskProgress 1 shows the reward button in place of the download
		// controls. A successful fetch sets taskProgress to 0, so the next bind returns to the
		// download layout plus the remoteId tip.
		if (conversation.weekTask && conversation.taskProgress == 1) {
			holder.downLayout.setVisibility(View.INVISIBLE);
			holder.rewardBtn.setVisibility(View.VISIBLE);

			// Tapping the right side then claims the reward through loadSongUrl.
			holder.rightLayout.setOnClickListener(v -> onDownloadClick(conversation, v));
		} else {
			holder.downLayout.setVisibility(View.VISIBLE);
			holder.rewardBtn.setVisibility(View.GONE);
		}

		// Song rows always hide the ad area.
		holder.rlAd.setVisibility(View.GONE);
		// Row taps go to onItemClick, which ignores status-5 songs.
		holder.songLayout.setOnClickListener(v -> onItemClick(conversation, position, v));

		return convertView;
	}

	/**
	 * Shows a loading dialog, which fetchSongInfo dismisses on the UI thread whatever the outcome.
	 */
	private void loadSongUrl(final SongItem2 item) {
		ToastDialogHelper.showLoadingDialog(activity, null);
		KtvSongListAdapter self = this;
		new Thread(() -> self.fetchSongInfo(item)).start();
	}

	/**
	 * Queues the song with the download manager. If a download is already running, the song is
	 * marked 2; otherwise it is marked 1 and started at once. The refresh then redraws the row in
	 * its new state.
	 */
	private void toggleDownload(final int position) {
		final SongItem2 pendingSong = (SongItem2) items.get(position);
		if (pendingSong == null) {
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
			return;
		}

		// 添加到任务列表中
		SongDownloadManager.getInstance().addUndownTask(pendingSong.toInfo());

		if (SongDownloadManager.getInstance().downloading) {
			pendingSong.setSourceType(2);
		} else {
			pendingSong.setSourceType(1);
			// 设置成正在下载
			SongDownloadManager.getInstance().startTask(pendingSong);
		}

		// 更新一下数据
		notifyDataSetChanged();
	}

	private void onAvatarClick(SongItem2 item, View source) {
		if (actionListener != null) {
			actionListener.onResult(item);
		}
	}

	/**
	 * Starts the week-task reward request for the song. The view argument is not read.
	 */
	private void onDownloadClick(SongItem2 item, View source) {
		loadSongUrl(item);
	}

	/**
	 * Status-5 songs are not forwarded to moreListener. Other songs pass their list position.
	 */
	private void onItemClick(SongItem2 item, int position, View source) {
		if (moreListener != null) {
			if (item.getStatus() != 5) {
				moreListener.onSongRowClick(position);
			}
		}
	}

	/**
	 * Runs on a worker thread. Only a response with code 0 changes the song: taskProgress becomes
	 * 0, which drops the reward button on the next bind, and remoteId takes the request id.
	 * Success, a rejected response and an exception all end the same way, dismissing the dialog
	 * and refreshing on the UI thread.
	 */
	private void fetchSongInfo(final SongItem2 song) {
		String songNo = song.getSongId();
		String userNo = AccountDbManager.getInstance().getCurrentUserId();
		SongRepository repository = new SongRepository();
		try {
			RawResponse data = repository.fetchWeekTaskReward(userNo, songNo);
			if (data != null && data.code == 0) {
				song.taskProgress = 0;
				song.remoteId = data.requestId;
			}
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastDialogHelper.dismissProgressDialog();
					notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			activity.runOnUiThread(() -> {
				ToastDialogHelper.dismissProgressDialog();
				notifyDataSetChanged();
			});
		}
	}

	/**
	 * Runs on the thread from startAdvertLoad. The cached advert is tried first. A missing or
	 * unparsable cache clears the data dir and falls back to the network.
	 */
	private void loadAdvert() {
		DataCacheUtil manager = DataCacheUtil.INSTANCE;
		String cacheKey = CacheKeys.AccountInfo.getSongListAdvertPath();
		String cacheData = manager.readText(cacheKey);

		advert = SocialApi.getInstance().parseAdvertDetail(cacheData, null);

		if (advert == null) {
			manager.clearDataDir();
			advert = SocialApi.getInstance().probeNetwork(cacheKey);
		}

		String today = TimeUtils.now();
		String time = PrefsHelper.getStringPref("KURO_OK_OPEN_TIME", "2000-01-01");

		// 60 * 60 = 3600 seconds, so a fresh fetch happens when the stored time is at least one
		// hour old. Only an advert that fetch returned replaces the one held, and the dir is
		// cleared only then.
		if (TimeUtils.isSecondsElapsedAtLeast(time, today, 60 * 60)) {
			SongEntry fresh = SocialApi.getInstance().probeNetwork(cacheKey);

			if (fresh != null) {
				advert = fresh;
				manager.clearDataDir();
			}
		}

		// The advert's title holds the image URL. The image is downloaded only if its cached file
		// is missing, and the data dir is cleared first.
		if (advert != null) {
			String remoteUrl = advert.title;
			if (remoteUrl != null && !"".equals(remoteUrl)) {
				String localCachePath = manager.getPathByUrl(remoteUrl);

				if (!manager.fileExists(localCachePath)) {
					manager.clearDataDir();
					manager.downloadAsync(remoteUrl, localCachePath);
				}
			}
		}
	}

	/**
	 * Maps sort types to global states: 5 to STATUS_3, 4 to STATUS_4, 3 to STATUS_5, 2 to
	 * STATUS_6, and any other value keeps STATUS_2. The header menu shows the new sortType only
	 * when it is bound again.
	 */
	public void setSortMode(int type) {
		sortType = type;

		// update the state
		StateHolder.getInstance().state = StatusCode.STATUS_2;
		if (type == 5) {
			StateHolder.getInstance().state = StatusCode.STATUS_3;
		} else if (type == 4) {
			StateHolder.getInstance().state = StatusCode.STATUS_4;
		} else if (type == 3) {
			StateHolder.getInstance().state = StatusCode.STATUS_5;
		} else if (type == 2) {
			StateHolder.getInstance().state = StatusCode.STATUS_6;
		}
	}

	@Override
	public void onIndexSelected(int index) {
		switch (index) {
			case 3:// play_chorus
				handleAction(8);
				break;
			case 4:// part_chorus
				handleAction(7);
				break;
		}
	}

	@Override
	public void onPlayStateChanged(int position) {
		if (items.get(position) instanceof SongItem2) {
			pendingSong = (SongItem2) items.get(position);
			handleAction(3);
		} else if (items.get(position) instanceof Record) {
			pendingUser = (Record) items.get(position);
			if (ChorusDownloader.getInstance().isDownloadComplete(pendingUser.title)) {
				showChorusMenu();
			} else {
				handleAction(7);
			}
		}
	}

	@Override
	public void onBufferChanged(int position) {
		SongItem2 item = (SongItem2) items.get(position);
		SongFetcher repository = new SongFetcher(activity, sharer);

		repository.openBrowser(1, item.toKey(), 0);
	}

	@Override
	public void onPositionChanged(int position) {
		if (!DataCacheUtil.INSTANCE.checkStorageAvailable()) {
			return;
		}

		if (items.size() > position) {
			final SongItem2 pendingSong = (SongItem2) items.get(position);
			if (pendingSong == null) {
				ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
				return;
			}

			handler.post(() -> downloadSongNow(pendingSong));

			pendingSong.setSourceType(1);

			// 更新一下数据
			notifyDataSetChanged();
		}
	}

	@Override
	public void onDurationChanged(int position) {
		if (!DataCacheUtil.INSTANCE.checkStorageAvailable()) {
			return;
		}
		AppLog.logKlog("ktv--->>> onDownSong() isHasAudioRecordPermission");
		this.toggleDownload(position);
	}

	@Override
	public void onModeChanged(int position) {
		final SongItem2 pendingSong = (SongItem2) items.get(position);
		if (SongDownloadManager.getInstance().isSongDowned(pendingSong.getSongId())) {
			return;
		}
		SongDownloadManager.getInstance().cancelDownload(pendingSong.getSongId());
		pendingSong.setSourceType(0);
		// 更新一下数据
		notifyDataSetChanged();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		MenuHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new MenuHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.ktv_fragment_headview_layout, null);
			viewHolder.menuView = (RecyclerView) convertView.findViewById(R.id.menuView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MenuHolder) convertView.getTag();
		}
		// bind menu
		bindMenu(viewHolder);

		return convertView;
	}

	/**
	 * A null list counts as empty. getItem still needs a valid position.
	 */
	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (items.get(position) instanceof SongItem2) {
			SongItem2 item = (SongItem2) items.get(position);

			if (item != null) {
				if (item.getSongId() != null) {
					convertView = bindSongItem(position, convertView);
				} else {

					if (convertView != null) {
						songHolder = (SongHolder) convertView.getTag();
					}

					// A holder without msgView came from the song layout (a song or chorus row), so
					// the error layout is inflated.
					if (convertView == null || songHolder == null || songHolder != null && songHolder.msgView == null) {
						songHolder = new SongHolder();
						convertView = LayoutInflater.from(activity).inflate(R.layout.userspace_data_error_item, null);
						songHolder.loadInfoLayout = (LinearLayout) convertView.findViewById(R.id.load_info_layout);
						songHolder.msgView = (TextView) convertView.findViewById(R.id.msgView);
						convertView.setTag(songHolder);
					}

					String err = item.sourceTag;
					// A null or blank sourceTag hides the message block, leaving an empty error
					// row.
					if (err != null && err.trim().length() > 0) {
						songHolder.loadInfoLayout.setVisibility(View.VISIBLE);
						songHolder.msgView.setText(err);
					} else {
						songHolder.loadInfoLayout.setVisibility(View.GONE);
					}

				}
			}
		} else if (items.get(position) instanceof Record) {
			Record record = (Record) items.get(position);

			if (convertView != null) {
				songHolder = (SongHolder) convertView.getTag();
			}

			// Only a chorus row's holder (titleView without lrcView) is reused; a song or error row
			// is inflated again as a chorus row.
			if (convertView == null || songHolder == null || songHolder.titleView == null || songHolder.lrcView != null) {
				songHolder = new SongHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.song_list_item, null);
				songHolder.iconView = (ImageView) convertView.findViewById(R.id.iconView);
				songHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
				songHolder.timeView = (TextView) convertView.findViewById(R.id.timeView);
				songHolder.rightLayout = convertView.findViewById(R.id.rightLayout);
				songHolder.downBtn = (Button) convertView.findViewById(R.id.downBtn);
				songHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
				songHolder.vipTagView = (ImageView) convertView.findViewById(R.id.vipTagView);
				songHolder.songTypeView = (ImageView) convertView.findViewById(R.id.songTypeView);
				convertView.setTag(songHolder);
			}

			// Chorus row: title and singer, and a button that sings a downloaded chorus or downloads it
			loadIcon(songHolder.iconView, position);
			songHolder.titleView.setText(record.lyricUrl);
			songHolder.timeView.setText(record.cover);
			songHolder.songTypeView.setImageResource(R.drawable.song_chorus);
			songHolder.vipTagView.setVisibility(View.INVISIBLE);
			songHolder.progressBar.setVisibility(View.GONE);
			// The button reads sing or download depending on whether the chorus file is complete.
			// Its tap goes through PermissionUtils.launchOrRun and then to onPlayStateChanged with
			// this row's position.
			if (ChorusDownloader.getInstance().isDownloadComplete(record.title)) {
				songHolder.downBtn.setBackgroundResource(R.drawable.song_sing_bg);
				songHolder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
				songHolder.downBtn.setText(R.string.song);
			} else {
				songHolder.downBtn.setBackgroundResource(R.drawable.song_down_bg);
				songHolder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_black));
				songHolder.downBtn.setText(R.string.download_str);
			}
			songHolder.rightLayout.setOnClickListener(v -> PermissionUtils.launchOrRun(activity, () -> onPlayStateChanged(position)));
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.notifyDataSetChanged();
		} else {
			KtvSongListAdapter self = this;
			HeroApplication.postToMainThread(() -> self.superNotifyDataSetChanged());
		}
	}

	private static void downloadSongNow(SongItem2 pendingSong) {
		SongDownloadManager.getInstance().startTask(pendingSong);
	}

	private void superNotifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * These three methods forward one song's busy state, idle state or progress to the
	 * SongItemBinder without touching the list.
	 */
	public void refreshSongRow(SongItem2 item) {
		songOperator.showBusy(item);
	}

	public void hideSongRow(SongItem2 item) {
		songOperator.showIdle(item);
	}

	public void updateProgress(SongItem2 item, int rate) {
		songOperator.updateProgress(item, rate);
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	/**
	 * Only swaps the list reference. The view refreshes after notifyDataSetChanged is called.
	 */
	public void setItems(List<?> items) {
		this.items = items;
	}

	public List<?> getItems() {
		return items;
	}

	public void setMenuItems(ArrayList<SingerRank> menuItems) {
		this.menuItems = menuItems;
	}

	public void setActionListener(ResultCallback actionListener) {
		this.actionListener = actionListener;
	}

	public void setClickListener(IndexCallback listener) {
		this.clickListener = listener;
	}

	/**
	 * One holder type serves three layouts, told apart by which fields are set. Song rows fill
	 * titleView and lrcView, chorus rows fill titleView without lrcView, and error rows fill only
	 * loadInfoLayout and msgView.
	 */
	private class SongHolder {

		// song
		ImageView iconView;
		TextView titleView;
		TextView timeView;

		View rightLayout;
		Button downBtn;
		RoundProgressBar progressBar;
		// pic
		ImageView vipTagView;
		ImageView songTypeView;
		ImageView lrcView;
		RelativeLayout songLayout;

		FrameLayout madAdLayout;
		FrameLayout mobAdLayout;

		LinearLayout loadInfoLayout;
		TextView msgView;

		RelativeLayout rlAd = null;

		ImageView singerIv;
		View singerView;

		TextView weekTaskTipTv;

		LinearLayout downLayout;

		Button rewardBtn;
	}

	private class MenuHolder {
		RecyclerView menuView;
	}
}
