/*
 * Adapts a mixed list of String section headers, TrackDetail songs and MediaItem chorus entries to
 * a ListView, inflating a header or song row by the runtime type of each element. A row tap
 * reaches onPlayStateChanged, which records the selection in shared fields and then either shows a
 * menu or launches an action at once. Menu picks return through onIndexSelected, and the add-song
 * flow passes through a storage-permission prompt before sendSong or sendUserSong adds the song to
 * the room or drops the row. A background thread started by the constructor fills the advert
 * field, which the chorus menu later reads. Download callbacks start, resume or cancel downloads,
 * set fileSize and redraw through a notifyDataSetChanged that always lands on the main thread.
 */
package app.ui.adapter2;

import app.listener.ResultCallback;
import app.listener.StateCallback;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.RoundProgressBar;
import com.app.hero.ui.player.kt.KSongDownloadActivity;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;

import app.download2.AccountDbManager;
import app.download2.ChorusDownloader;
import app.download2.SongDownloadManager;
import app.download2.SongItemBinder;
import app.download2.SongStateListener;

import app.emoji.bean.ScanOptions;
import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackDetail;

import app.gift2.SongInfo2;

import app.image.ImageLoader;

import app.live2.LiveRoomManager;

import app.model.MediaItem;

import app.net.UrlConfig;

import app.order.SongEntry;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 已经下载的歌曲适配器
 */
public class DownloadedSongAdapter extends BaseAdapter implements StateCallback, IndexSelectListener {
	/**
	 * Element types decide everything: String becomes a header row, MediaItem and TrackDetail
	 * become song rows bound by their own methods, and any other type gets a song row with no data
	 * bound.
	 */
	private List<?> items = null;

	private ListView listView = null;

    /**
     * Reassigned on every getView call and read by the bind methods it hands off to, so it only
     * describes the row currently being bound.
     */
    private ViewHolder currentHolder = null;

    private Activity activity = null;

	/**
	 * Bound to the main looper; onPositionChanged posts download starts through it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()); 
	/**
	 * Both menus are built on first use and then reused, so their entries stay fixed after that
	 * first build.
	 */
	private IosListDialog singMenu = null;
	private IosListDialog chorusMenu = null;
	/**
	 * When set, rows hide the right-hand controls and the search view, and no click listeners are
	 * attached.
	 */
	private boolean readOnly = false;
	/**
	 * Chooses between sendUserSong and sendSong when the add-song dialog returns.
	 */
	private boolean isUserItemSelected = false;
	// 列表中选中的位置
	private int selectedPosition = 0;
	/**
	 * Only the field matching the latest selection is refreshed; the other keeps whatever an
	 * earlier tap stored.
	 */
	private TrackDetail selectedSong = null;
	private MediaItem selectedUserItem = null;
	private boolean isChorusMode = false;

	/**
	 * Receives this adapter, the list view and the chorus flag, and binds the download controls of
	 * song rows.
	 */
	private SongItemBinder itemHelper = null;
	private boolean showSelectIcon = false;
	/**
	 * Written by the background thread in fetchAdvertConfig and read on the UI side, so it stays
	 * null until that load finishes or if it finds nothing.
	 */
	private SongEntry advert;
	private ResultCallback callback = null;
	
	/**
	 * A header holder fills only indexText; a song holder fills every other view, and isHeader
	 * tells recycled views apart.
	 */
	private class ViewHolder {
		boolean isHeader;
		TextView indexText;
		ImageView selectIcon;
		ImageView coverView;
		TextView titleView;
		TextView timeView;
		View rightLayout;
		Button downButton;
		RoundProgressBar progressBar;
		ImageView vipTagView;
		ImageView songTypeView;
		ImageView lyricIcon;
		LinearLayout songRootLayout;
		ImageView searchSingerIcon;
		View searchSingerView;
		View splitLine;
	}

    /**
     * Fired by removeItem once the list is empty or null.
     */
    private DataReadyListener emptyListener;
	/**
	 * The advert load starts right away, so an advert can be missing if a menu opens before it
	 * completes.
	 */
	public DownloadedSongAdapter(Activity ctx, List<?> items, ListView listView, SongStateListener songStateListener,DataReadyListener listener, boolean isChorusMode) {
		activity = ctx;
		this.listView = listView;
		this.items = items;
		this.isChorusMode = isChorusMode;
        emptyListener = listener;
		itemHelper = new SongItemBinder(listView, this, ctx, false, isChorusMode);
		startAdvertLoad();
	}
	
	/**
	 * Runs fetchAdvertConfig on a plain thread because it reads files and may hit the network.
	 */
	private void startAdvertLoad() {
		new Thread(()->{
            fetchAdvertConfig();
        }).start();
	}
	
	/**
	 * For a TrackDetail the remote URL is iconBase plus composer and the local cache path comes
	 * from title; a MediaItem uses its lyric value both as the URL and to derive the local image
	 * path.
	 */
	private void loadCover(ImageView icon, final int position) {
		if (items.get(position) instanceof TrackDetail) {
			TrackDetail song = (TrackDetail) getItem(position);
			String iconUrl = DataCacheUtil.INSTANCE.getDataDirPath(song.title);
			String detailUrl = UrlConfig.getInstance().iconBase + song.composer;
			ImageLoader.loadWithPlaceholder(
					icon, detailUrl, iconUrl, R.drawable.song_default_icon);
		} else if (items.get(position) instanceof MediaItem) {
			MediaItem song = (MediaItem) getItem(position);
			String iconUrl = DataCacheUtil.INSTANCE.getAppImagePath(song.getLyric());
			String detailUrl = song.getLyric();
			ImageLoader.loadWithPlaceholder(
					icon, detailUrl, iconUrl, R.drawable.user_default_icon);
		}
	}	

	/**
	 * Position must be in range when the list is non-empty; the empty listener fires even when
	 * items is null, and the redraw happens after both steps.
	 */
	private void removeItem(int position) {
        if (items != null && items.size() > 0) {
            items.remove(position);
		}

		if (items == null || items.size() <= 0) {
            emptyListener.onDataReady();
		}
		notifyDataSetChanged();
	}
	
	private void showMenu() {
		showChorusMenu();
	}

	/**
	 * Chorus mode: a MediaItem goes straight to the add-song flow with action 0, a TrackDetail
	 * either opens the solo/chorus menu (ids 1, 2) or does the same. Otherwise a MediaItem opens
	 * the menu with ids 3 and 4, and a TrackDetail launches action 3 directly.
	 */
	private void showChorusMenu() {
		if (isChorusMode) {
			if (isUserItemSelected) {
				showAddSongDialog(0);
			} else {
				// In rooms that allow chorus, ratings 0 and 4 offer a choice between solo and chorus,
				// while other ratings go straight to the add-song flow.
				if (LiveRoomManager.getInstance().isChorusEnabled() && (selectedSong.rating == 0 || selectedSong.rating == 4)) {
					if (singMenu == null) {
						singMenu = new IosListDialog(activity, this);
						List<ScanOptions> menuItems = new ArrayList<ScanOptions>();
						menuItems.add(new ScanOptions(1, AppUtils.getStringRes(R.string.song_sing)));
						menuItems.add(new ScanOptions(2, AppUtils.getStringRes(R.string.live_chorus)));
						singMenu.setItems(menuItems);
					}
					singMenu.show();

				} else {
					showAddSongDialog(0);
				}
			}

		} else {
			// A local copy means the null check and showAdvert see the same object even if the
			// background thread replaces the field in between.
			SongEntry shownAdvert = advert;
			// The stored pref is used when present, with the advert's sortIndex as the default;
			// the advert shows only if that value is above zero.
			boolean isShowAdvert=shownAdvert!=null
					&&PrefsHelper.getIntPref("ADVERT_SHOW_TIME", shownAdvert.sortIndex)>0;
			if (isUserItemSelected) {
				if (chorusMenu == null) {
					chorusMenu = new IosListDialog(activity, this);
					List<ScanOptions> menuItems = new ArrayList<ScanOptions>();
					menuItems.add(new ScanOptions(3, AppUtils.getStringRes(R.string.play_chorus)));
					menuItems.add(new ScanOptions(4, AppUtils.getStringRes(R.string.part_chorus)));
					chorusMenu.setItems(menuItems);
				}
				if(isShowAdvert)
				chorusMenu.showAdvert(shownAdvert);
				chorusMenu.show();
			} else {
				sendSongAction(3);
			}
		}
	}
	
	/**
	 * 点歌
	 */
	private void sendUserSong(int pos, MediaItem entry, int actionId) {
		if (entry == null) {
			return;
		}

		boolean check = LiveRoomManager.getInstance().checkSongReady(entry);
		if (check) {
			/**
			 * 点播
			 */
			SongInfo2 songInfo = new SongInfo2(entry.getTitle(),
					entry.getLyricUrl(), null, AccountDbManager.getInstance()
							.getNickName(AccountDbManager.getInstance().getCurrentUserId()),
					AccountDbManager.getInstance().getHeadUrl(
							AccountDbManager.getInstance().getCurrentUserId()), entry.getTotalCount(),
					entry.getPageNumber(), null,actionId,entry.getLyric(),entry.getServerUrl(),entry.getArtist());
			LiveRoomManager.getInstance().addSong(activity, songInfo);
		} else {
			/**
			 * 删除
			 */
			ChorusDownloader.getInstance().removeSong(entry.getTitle());
            removeItem(pos);
		}
	}

	/**
	 * Nothing happens if the storage check fails. Ids 3 and 6 open the download screen for
	 * selectedSong in that mode, 8 plays the chorus item looked up by title, 7 opens the download
	 * screen with the item's record; other ids fall through.
	 */
	private void sendSongAction(int actionId) {
		boolean check = SongFileUtils.checkStorageForSong(selectedSong,
				selectedUserItem, actionId);
		if (!check) {
			return;
		}
		switch (actionId) {
		case 3:
		case 6:
			KSongDownloadActivity.Launcher.openWithMode(actionId, selectedSong.toTrackItem(), activity);
			break;
		case 8:
		case 7:
			if (actionId == 8) {
				MediaItem mediaItem = ChorusDownloader
						.getInstance().getSong(selectedUserItem.getTitle());
				PlayActivity.start(activity, mediaItem.toDownloadItem(),null, actionId);
			} else {
				KSongDownloadActivity.Launcher.openSong(selectedUserItem.toRecord(), activity);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点歌
	 */
	private void sendSong(int pos, TrackDetail song, int actionId) {
		if (song == null) {
			return;
		}

		boolean check = LiveRoomManager.getInstance().checkSongReady(song);
		if (check) {
			/**
			 * 点播
			 */
			String extra = "";
			// extra is forwarded only for rating -1 with non-blank text; e.g. rating -1 with extra
			// " " trims to length 0, so "" is sent.
			if(song.rating==-1&&song.extra!=null&&song.extra.trim().length()>0){
				extra = song.extra;
			}
			SongInfo2 songInfo = new SongInfo2(song.title, song.album, song.albumId,
					AccountDbManager.getInstance().getNickName(
							AccountDbManager.getInstance().getCurrentUserId()),
					AccountDbManager.getInstance().getHeadUrl(
							AccountDbManager.getInstance().getCurrentUserId()), song.rating, song.state, null,actionId,song.composer, song.artist,extra);
			LiveRoomManager.getInstance().addSong(activity, songInfo);
		} else {
			/**
			 * 删除
			 */
			SongDownloadManager.getInstance().removeTask(song.title);
            removeItem(pos);
		}
	}
	
	private void showAddSongDialog(final int actionId) {
		// The permission callback ignores dialog and which and only forwards actionId.
		PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.KLive_AddSong, ((dialog, which) -> onAddSongChoice(actionId, dialog, which)));
	}

    /**
     * Calls onPlayStateChanged synchronously; no delay is applied here.
     */
    private void onItemSelectedDelayed(final int pos) {
        onPlayStateChanged(pos);
    }

    /**
     * Uses the stored selectedPosition, so the list must not shift between the tap and the dialog
     * callback or the wrong row could be removed.
     */
    private void onAddSongChoice(int actionId, DialogInterface dialog, int which) {
		if (isUserItemSelected) {
			sendUserSong(selectedPosition, selectedUserItem, actionId);
		} else {
			sendSong(selectedPosition, selectedSong, actionId);
		}
	}
	
	/**
	 * Runs on the background thread. The cached JSON is parsed first; if that gives nothing, the
	 * data dir is cleared and the network is probed.
	 */
	private void fetchAdvertConfig() {
		String advertJson = DataCacheUtil.INSTANCE.readText(CacheKeys.AccountInfo.getSongListAdvertPath());
		advert = SocialApi.getInstance().parseAdvertDetail(advertJson, null);
		if (advert == null) {
			DataCacheUtil.INSTANCE.clearDataDir();
			advert = SocialApi.getInstance().probeNetwork(CacheKeys.AccountInfo.getSongListAdvertPath());
		}

		String today = TimeUtils.now();
		// Missing pref defaults to a fixed past date, so the refresh below runs when no open time
		// has been stored.
		String openTime = PrefsHelper.getStringPref("KURO_OK_OPEN_TIME", "2000-01-01");
		// 1 * 60 * 60 = 3600 seconds; the network is probed again only when at least that much
		// time separates the stored open time from now.
		boolean shouldUpdate = TimeUtils.isSecondsElapsedAtLeast(openTime, today, 1 * 60 * 60); // 1 hour
		if (shouldUpdate) {
			SongEntry fresh = SocialApi.getInstance().probeNetwork(CacheKeys.AccountInfo.getSongListAdvertPath());
			// A failed refresh keeps the earlier advert instead of wiping it.
			if (fresh != null) {
				advert = fresh;
				DataCacheUtil.INSTANCE.clearDataDir();
			}
		}

		if (advert != null) {
			// The advert's title is used as the image URL; the file is downloaded only when the
			// path derived from it does not exist yet, after clearing the data dir.
			String adUrl = advert.title;
			if (adUrl != null && !"".equals(adUrl)) {
				String savePath = DataCacheUtil.INSTANCE.getPathByUrl(adUrl);
				if (!DataCacheUtil.INSTANCE.fileExists(savePath)) {
					DataCacheUtil.INSTANCE.clearDataDir();
					DataCacheUtil.INSTANCE.downloadAsync(adUrl, savePath);
				}
			}
		}
	}
	
	/**
	 * Ids 1 and 2 come from the solo/chorus menu and map to add-song actions 0 and 1 in chorus
	 * mode, or launch actions 3 and 6 otherwise. Ids 3 and 4 come from the other menu and launch 8
	 * and 7.
	 */
	@Override
	public void onIndexSelected(int actionId) {
		switch (actionId) {
			case 1:
				if (isChorusMode) {
					showAddSongDialog(0);
				} else {
					sendSongAction(3);
				}
				break;
			case 2:
				if (isChorusMode) {
					showAddSongDialog(1);
				} else {
					sendSongAction(6);
				}
				break;
			case 3:
				sendSongAction(8);
				break;
			case 4:
				sendSongAction(7);
				break;
		}
	}

	/**
	 * selectedPosition is stored before the type check, so a header position updates it but
	 * triggers nothing. A TrackDetail shows the menu only in chorus mode; a MediaItem always does.
	 */
	@Override
	public void onPlayStateChanged(int position) {
		selectedPosition = position;
		if (items.get(position) instanceof TrackDetail) {
			selectedSong = (TrackDetail) items.get(position);
			isUserItemSelected = false;
			if (isChorusMode) {
				showMenu();
			} else {
				sendSongAction(3);
			}

		} else if (items.get(position) instanceof MediaItem) {
			selectedUserItem = (MediaItem) items.get(position);
			isUserItemSelected = true;
			showMenu();
		}
	}

	/**
	 * The task is queued first; fileSize becomes 2 when the manager reports a download already
	 * running, otherwise 1 and this song is started by title at once.
	 */
	private void resumeDownload(int position) {
		TrackDetail song = (TrackDetail) items.get(position);
		if (song == null) {
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
			return;
		}
		
		SongDownloadManager.getInstance().addUndownTask(song);
		
		if (SongDownloadManager.getInstance().downloading) {
			song.fileSize = 2;
		} else {
			song.fileSize = 1;
			SongDownloadManager.getInstance().startSongById(song.title);
		}

		notifyDataSetChanged();
	}
	
	@Override
	public void onBufferChanged(int position) {
		
	}

	/**
	 * Stops silently when storage is unavailable. On the main thread the posted start runs after
	 * this method returns, so fileSize 1 and the redraw are applied before the download begins.
	 */
	@Override
	public void onPositionChanged(int position) {
		if(!DataCacheUtil.INSTANCE.checkStorageAvailable()){
			return;
		}
		final TrackDetail song = (TrackDetail) items.get(position);
		if (song == null) {
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				SongDownloadManager.getInstance().startSongById(song.title);
			}
		});
		
		song.fileSize = 1;
		notifyDataSetChanged();
	}

	/**
	 * Same storage guard as onPositionChanged, then queues or starts the download through
	 * resumeDownload.
	 */
	@Override
	public void onDurationChanged(int position) {
		if(!DataCacheUtil.INSTANCE.checkStorageAvailable()){
			return;
		}
		resumeDownload(position);
	}
	
	/**
	 * Songs already fully downloaded are left alone; otherwise the download is cancelled, fileSize
	 * reset to 0 and the row removed.
	 */
	@Override
	public void onModeChanged(int position) {
		TrackDetail song = null;
		try {
			song = (TrackDetail) items.get(position);
		} catch (Exception e) {
		}
		if(SongDownloadManager.getInstance().isSongDowned(song.title)){
			return;
		}
		SongDownloadManager.getInstance().cancelDownload(song.title);
		song.fileSize = 0;
        removeItem(position);
	}
	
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
		// Ids are positions, so they change whenever a row above is removed.
		return position;
	}

	
	/**
	 * BaseAdapter reports one view type by default, so a recycled view may hold the other layout;
	 * the isHeader checks re-inflate when the kinds differ.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (items.get(position) instanceof String) {
			if (convertView != null) {
				currentHolder = (ViewHolder) convertView.getTag();
			}
			
			// A recycled view is reused only when its holder is already a header; a song row is
			// replaced by a fresh header layout.
			if (convertView == null || (currentHolder != null && !currentHolder.isHeader)) {
				currentHolder = new ViewHolder();
				currentHolder.isHeader = true;
				convertView = LayoutInflater.from(activity).inflate(R.layout.singer_index_text_item, null);
				currentHolder.indexText = (TextView) convertView.findViewById(R.id.singerIndex);
				convertView.setTag(currentHolder);
			}
		} else {
			if (convertView != null) {
				currentHolder = (ViewHolder) convertView.getTag();
			}
			
			if (convertView == null || (currentHolder != null && currentHolder.isHeader)) {
				currentHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.already_downsong_list_item, null, false);
				
				currentHolder.isHeader = false;
				currentHolder.selectIcon = (ImageView) convertView.findViewById(R.id.selImageView);
				currentHolder.coverView = (ImageView) convertView.findViewById(R.id.iconView);
				currentHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
				currentHolder.timeView = (TextView) convertView.findViewById(R.id.timeView);
				currentHolder.rightLayout = convertView.findViewById(R.id.rightLayout);
				currentHolder.downButton = (Button) convertView.findViewById(R.id.downBtn);
				currentHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
				currentHolder.vipTagView = (ImageView) convertView.findViewById(R.id.vipTagView);
				currentHolder.songTypeView = (ImageView) convertView.findViewById(R.id.songTypeView);
				currentHolder.lyricIcon = (ImageView) convertView.findViewById(R.id.iv_lrc);
				currentHolder.songRootLayout = (LinearLayout) convertView.findViewById(R.id.song_root_layout);
				currentHolder.searchSingerIcon = (ImageView) convertView.findViewById(R.id.search_singer_iv);
				currentHolder.searchSingerView = convertView.findViewById(R.id.search_singer_view);
				currentHolder.splitLine = convertView.findViewById(R.id.split_line);
				convertView.setTag(currentHolder);
			}
		}
		
		// Visibility is reset on every bind because recycled rows keep the state of the item they
		// showed before.
		if (!currentHolder.isHeader) {
			if (showSelectIcon) {
				currentHolder.selectIcon.setVisibility(View.VISIBLE);
				currentHolder.songRootLayout.setVisibility(View.GONE);

			} else {
				currentHolder.selectIcon.setVisibility(View.GONE);
				currentHolder.songRootLayout.setVisibility(View.VISIBLE);
			}
			
			if (readOnly) {
				currentHolder.rightLayout.setVisibility(View.GONE);
			} else {
				currentHolder.rightLayout.setVisibility(View.VISIBLE);
			}
			
			// Shown again here because bindUserItem and bindSongItem may hide them in read-only
			// mode.
			currentHolder.searchSingerIcon.setVisibility(View.VISIBLE);
			currentHolder.searchSingerView.setVisibility(View.VISIBLE);
		} else {
			if (showSelectIcon) {
				currentHolder.indexText.setVisibility(View.INVISIBLE);
			} else {
				currentHolder.indexText.setVisibility(View.VISIBLE);
			}
		}
		
		if (items.get(position) instanceof String) {
			currentHolder.indexText.setText((String) items.get(position));
		} else if (items.get(position) instanceof MediaItem) {
			bindUserItem(currentHolder, position);
		} else if (items.get(position) instanceof TrackDetail) {
			bindSongItem(currentHolder, position);
		}
		
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.notifyDataSetChanged();
		} else {
			HeroApplication.postToMainThread(()->{
	            notifyDataSetChangedSuper();
			});
		}
	}
	
	private void notifyDataSetChangedSuper() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * 绑定合唱数据
	 * 
	 * @param song
	 */
	public void bindChorusInfo(SongItem2 song) {
		itemHelper.showBusy(song);
	}

	public void updateChorusProgress(SongItem2 song, int position) {
		itemHelper.updateProgress(song, position);
	}
	
	/**
	 * Title comes from getLyricUrl and the second line from getCover; page number 6 switches the
	 * title to the no-tone colour.
	 */
	private void bindUserItem(ViewHolder h, final int position) {
		final MediaItem song = (MediaItem) items.get(position);
		if (!readOnly) {
			h.searchSingerView.setOnClickListener(v -> onUserItemClick(song, v));
		} else {
			h.searchSingerView.setVisibility(View.GONE);
		}
		
		if (song.isEnabled()) {
			h.selectIcon.setImageResource(R.drawable.item_select);
		} else {
			h.selectIcon.setImageResource(R.drawable.item_unselect);
		}
		
        loadCover(h.coverView, position);
		
		if (song.getPageNumber() == 6) {
			h.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_no_tone));
		} else {
			h.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
		}
		
		h.titleView.setText(song.getLyricUrl());
		h.timeView.setText(song.getCover());
		h.songTypeView.setVisibility(View.VISIBLE);
		h.songTypeView.setImageResource(R.drawable.song_chorus);
		h.vipTagView.setVisibility(View.INVISIBLE);
		h.progressBar.setVisibility(View.GONE);
		h.downButton.setVisibility(View.VISIBLE);
		
		// The divider is hidden only when the next element is a header; the last row keeps it.
		if (items.size() > position + 1) {
			if (items.get(position + 1) instanceof String) {
				h.splitLine.setVisibility(View.GONE);
			} else {
				h.splitLine.setVisibility(View.VISIBLE);
			}
		} else {
			h.splitLine.setVisibility(View.VISIBLE);
		}
		
		if (!readOnly) {
			// The button reads sing when the chorus download is complete and download otherwise.
			boolean isDownloadComplete = ChorusDownloader.getInstance().isDownloadComplete(song.getTitle());
			if (isDownloadComplete) {
				h.downButton.setBackgroundResource(R.drawable.song_sing_bg);
				h.downButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
				h.downButton.setText(R.string.song);
			} else {
				h.downButton.setBackgroundResource(R.drawable.song_down_bg);
				h.downButton.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_black));
				h.downButton.setText(R.string.download_str);
			}
			
			// A tap on the right side runs the same selection path as onPlayStateChanged for this
			// position, behind the permission check.
			h.rightLayout.setOnClickListener(v -> onDownloadClick(position, v));
		}
	}

	/**
	 * Besides the fields it binds, the row logs several song fields through AppLog on every bind.
	 */
	private void bindSongItem(ViewHolder h, final int position) {
		final TrackDetail song = (TrackDetail) items.get(position);

		AppLog.logKlog("AlreadyDownsongListAdapter--->>> initNormalSongView:" + song.album
				+ ",t:" + song.rating + ",vid:" + song.sourceKey + ",bus:" + song.bitDepth+",ss:"+song.available+",offset:"+song.score);
		
		if (items.size() > position + 1) {
			if (items.get(position + 1) instanceof String) {
				h.splitLine.setVisibility(View.GONE);
			} else {
				h.splitLine.setVisibility(View.VISIBLE);
			}
		} else {
			h.splitLine.setVisibility(View.VISIBLE);
		}
		
		if (!readOnly) {
			h.searchSingerView.setOnClickListener(v -> onSongClick(song, v));

		} else {
			h.searchSingerView.setVisibility(View.GONE);
		}
		
		if (song.favorite) {
			h.selectIcon.setImageResource(R.drawable.item_select);
		} else {
			h.selectIcon.setImageResource(R.drawable.item_unselect);
		}

		h.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
		h.titleView.setText(song.album);
		// Example: rating 1 with a non-blank url shows artist, the coming-from text, then url;
		// rating 1 with a blank url falls to the plain artist case.
		if (song.rating == 1 && song.url != null && song.url.trim().length() > 0) {
			h.timeView.setText(song.artist + AppUtils.getStringRes(R.string.coming_from) + song.url);
		} else if (song.rating == -1) {
			h.timeView.setText(song.artist+ AppUtils.getStringRes(R.string.user_up_song));
			h.searchSingerIcon.setVisibility(View.VISIBLE);
		} else {
			h.timeView.setText(song.artist);
		}
		
		loadCover(h.coverView, position);
		
		// Ratings 5, 1 and 2 each show their own badge, 3 shows none, and every other rating shows
		// the lyric icon only when state equals 6.
		if (song.rating == 5) {
			h.songTypeView.setVisibility(View.VISIBLE);
			h.lyricIcon.setVisibility(View.GONE);

			h.songTypeView.setImageResource(R.drawable.youtube_normal_mark);
		} else if (song.rating == 1) {
			h.songTypeView.setVisibility(View.VISIBLE);
			h.lyricIcon.setVisibility(View.GONE);

			h.songTypeView.setImageResource(R.drawable.song_net);
		} else if (song.rating == 2) { //合唱
			h.songTypeView.setVisibility(View.VISIBLE);
			h.lyricIcon.setVisibility(View.GONE);

			h.songTypeView.setImageResource(R.drawable.song_chorus);
		} else if (song.rating == 3) {
			h.songTypeView.setVisibility(View.GONE);
			h.lyricIcon.setVisibility(View.GONE);
		} else {
			h.songTypeView.setVisibility(View.GONE);
			if (h.lyricIcon != null) {
				if (song.state == 6) {//带歌词
					h.lyricIcon.setVisibility(View.VISIBLE);
				} else {
					h.lyricIcon.setVisibility(View.GONE);
				}
			}
		}
		if (!readOnly) {
			// Download controls are bound only when editable, so read-only rows keep whatever
			// these views last showed.
			itemHelper.bindDownloadItem(h.rightLayout, h.downButton, h.progressBar, h.vipTagView, song, position);
		}
	}

	/**
	 * The action runs only after PermissionUtils lets it through.
	 */
	private void onDownloadClick(int position, View v){
		PermissionUtils.launchOrRun(activity, () -> {
			onItemSelectedDelayed(position);
		});
	}


	
	/**
	 * Only sourceId, taken from the item's artist, is filled in the result.
	 */
	private void onUserItemClick(final MediaItem song, View v) {
		if (callback != null) {
			SongItem2 item = new SongItem2();
			item.sourceId = song.getArtist();
			callback.onResult(item);
		}
	}

	/**
	 * The result carries track number 1, extra as sourceId, rating as status and artist as album.
	 */
	private void onSongClick(TrackDetail song, View v) {
		if (callback != null) {
			final SongItem2 item = new SongItem2();
			item.setTrackNo(1);
			item.sourceId = song.extra;
			item.setStatus(song.rating);
			item.setAlbum(song.artist);
			callback.onResult(item);
		}
	}
	
	/**
	 * Replaces the list without redrawing; call notifyDataSetChanged afterwards.
	 */
	public void setItems(List<?> list) {
		items = list;
	}

	/**
	 * Like setReadOnly, takes effect only on the next bind of each row.
	 */
	public void setShowSelectIcon(boolean showSelectIcon) {
		this.showSelectIcon = showSelectIcon;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * With no callback, taps on the search view do nothing.
	 */
	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}
}
