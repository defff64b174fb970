/*
 * Backs a ListView of downloadable songs that mixes TrackDetail and MediaItem rows. Each row is
 * bound according to its runtime type, and StateCallback events are turned into download starts,
 * queueing, cancels and row removals through SongDownloadManager. Tapping a row records the index
 * and song in shared fields (selectedIndex, currentSong or currentUserSong, isUserSong), then
 * either opens KSongDownloadActivity or shows an IosListDialog menu. onIndexSelected later reads
 * those same fields, so the recording step has to happen before any menu choice. In chorus mode a
 * choice goes through a storage-permission request and then adds the song to the live room through
 * LiveRoomManager. A background thread started by the constructor loads the advert entry that the
 * user-song menu can show.
 */
package app.ui.adapter2;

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
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.RoundProgressBar;
import com.app.hero.ui.player.kt.KSongDownloadActivity;

import api.SocialApi;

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

import app.listener.ResultCallback;
import app.listener.StateCallback;

import app.live2.LiveRoomManager;

import app.model.MediaItem;

import app.net.UrlConfig;

import app.order.SongEntry;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;

import app.ui.navigation.ChorusDownloadDialog;

import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class DownSongAdapter extends BaseAdapter implements StateCallback, IndexSelectListener {

	/**
	 * When true, rows show the selection image and hide the download area, and the singer-search
	 * view gets no click handler.
	 */
	private boolean selectMode = false;
	private boolean chorusMode = false;
	/**
	 * Row index of the last tapped song; it is passed to playSong or playUserSong so that a song
	 * that is not ready can be removed from that row.
	 */
	private int selectedIndex = 0;
	private boolean isUserSong = false;
	/**
	 * Only one of currentSong and currentUserSong is in use at a time, as chosen by isUserSong;
	 * the other keeps whatever was tapped before.
	 */
	private TrackDetail currentSong = null;
	private MediaItem currentUserSong = null;
	/**
	 * Written by the loader thread that the constructor starts; it stays null until that thread
	 * sets it, and while null no advert is shown.
	 */
	private SongEntry advert;
	/**
	 * Holder of the row most recently bound by getView; it is reassigned on every call.
	 */
	private DownSongViewHolder holder = null;
	private Activity activity = null;
	private List<?> items = null;
	private ListView listView = null;
	private SongStateListener listener = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	private IosListDialog songMenu = null;
	private IosListDialog chorusMenu = null;
	private ChorusDownloadDialog sharedOptions = null;
	/**
	 * Created with this adapter as a constructor argument; it binds the download button, progress
	 * ring and VIP tag of track rows.
	 */
	private SongItemBinder itemBinder = null;
	private ResultCallback actionListener = null;
	/**
	 * Told through onDataReady when a removal leaves the list null or empty.
	 */
	private DataReadyListener owner;

	public DownSongAdapter(Activity activity, List<?> items, ListView listView, SongStateListener listener, DataReadyListener owner,
			boolean chorusMode) {
		this.activity = activity;
		this.listView = listView;
		this.items = items;
		this.chorusMode = chorusMode;
		this.owner = owner;
		this.listener = listener;
		itemBinder = new SongItemBinder(listView, this, activity, false, chorusMode);
		// Starts the advert loader thread, so the adapter is usable before the advert is known.
		loadSongSettings();
	}

	@Override
	public void onBufferChanged(int index) {

	}

	/**
	 * Removes the row only if the list is non-empty, notifies owner when the list ends up null or
	 * empty, then refreshes. A position out of range makes List.remove throw.
	 */
	private void removeItem(int position) {
		if (items != null && items.size() > 0) {
			items.remove(position);
		}
		if (items == null || items.size() <= 0) {
			owner.onDataReady();
		}
		notifyDataSetChanged();
	}

	/**
	 * Handles a row tap by recording the index and song. A track opens the menu in chorus mode and
	 * type 3 directly otherwise, while a user song always goes through showSongMenu. Items of any
	 * other type are ignored.
	 */
	@Override
	public void onPlayStateChanged(int index) {
		selectedIndex = index;
		if (items.get(index) instanceof TrackDetail) {
			currentSong = (TrackDetail) items.get(index);
			isUserSong = false;
			if (chorusMode) {
				showSelectedMenu();
			} else {
				openActivityForType(3);
			}

		} else if (items.get(index) instanceof MediaItem) {
			currentUserSong = (MediaItem) items.get(index);
			isUserSong = true;
			showSelectedMenu();
		}
	}

	/**
	 * Starts downloading the track at index. It returns early when storage is unavailable and
	 * shows a failure toast for a null entry.
	 */
	@Override
	public void onPositionChanged(int index) {
		if (!DataCacheUtil.INSTANCE.checkStorageAvailable()) {
			return;
		}

		// The index must hold a TrackDetail, because the cast throws for any other type.
		final TrackDetail currentSong = (TrackDetail) items.get(index);
		if (currentSong == null) {
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
			return;
		}
		// The start is posted to the main looper rather than called here; the fileSize change and
		// refresh below run before it when this is already the main thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				SongDownloadManager.getInstance().startSongById(currentSong.title);
			}

		});
		currentSong.fileSize = 1;
		notifyDataSetChanged();
	}

	/**
	 * Same storage check as onPositionChanged, then the track is queued or started.
	 */
	@Override
	public void onDurationChanged(int index) {
		if (!DataCacheUtil.INSTANCE.checkStorageAvailable()) {
			return;
		}
		toggleDownload(index);
	}

	/**
	 * Adds the track to the manager's pending tasks. If another download is running, the track is
	 * only marked fileSize 2 and waits; otherwise it is marked 1 and started at once by title, on
	 * the current thread.
	 */
	private void toggleDownload(int index) {
		TrackDetail currentSong = (TrackDetail) items.get(index);
		if (currentSong == null) {
			ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.song_down_fail));
			return;
		}
		SongDownloadManager.getInstance().addUndownTask(currentSong);
		if (SongDownloadManager.getInstance().downloading) {
			currentSong.fileSize = 2;
		} else {
			currentSong.fileSize = 1;
			SongDownloadManager.getInstance().startSongById(currentSong.title);
		}
		notifyDataSetChanged();
	}

	/**
	 * Cancels the download of the track at index and drops its row, keyed by title. A song the
	 * manager already reports as downloaded is left in place.
	 */
	@Override
	public void onModeChanged(int index) {
		TrackDetail currentSong = null;
		try {
			currentSong = (TrackDetail) items.get(index);
		} catch (Exception e) {
		}

		if (SongDownloadManager.getInstance().isSongDowned(currentSong.title)) { // 此歌曲已经下载完毕直接返回
			return;
		}
		SongDownloadManager.getInstance().cancelDownload(currentSong.title);
		currentSong.fileSize = 0;
		removeItem(index);
	}

	/**
	 * Asks for storage permission in the add-song scene, and the chosen playType is carried into
	 * the permission callback by the lambda.
	 */
	private void showAddSongDialog(final int playType) {
		PermissionUtils.requestStoragePermission(
				PermissionUtils.PermissionScene.KLive_AddSong,
				(dialog, which) -> onAddSongChosen(playType, dialog, which));
	}

	/**
	 * Uses the song, index and kind recorded by the last onPlayStateChanged, so whichever row was
	 * tapped last is the one added.
	 */
	private void onAddSongChosen(int playType, DialogInterface dialog, int which) {
		if (isUserSong) {
			playUserSong(selectedIndex, currentUserSong, playType);
		} else {
			playSong(selectedIndex, currentSong, playType);
		}
	}

	/**
	 * Resolves the advert entry on a new thread, so none of this blocks the caller.
	 */
	private void loadSongSettings() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The cached text is tried first. If it parses to null, the data directory is
				// cleared before the entry is fetched from the network.
				String dataStr = DataCacheUtil.INSTANCE.readText(CacheKeys.AccountInfo.getSongListAdvertPath());
				advert = SocialApi.getInstance().parseAdvertDetail(dataStr, null);
				if (advert == null) {
					DataCacheUtil.INSTANCE.clearDataDir();
					advert = SocialApi.getInstance().probeNetwork(CacheKeys.AccountInfo.getSongListAdvertPath());
				}
				String currentTime = TimeUtils.now();
				String lastTime = PrefsHelper.getStringPref("KURO_OK_OPEN_TIME", "2000-01-01");
				// Example: if the time stored under KURO_OK_OPEN_TIME is at least 3600 seconds
				// before now, the network is probed again; a non-null result replaces the entry
				// and clears the data directory.
				boolean canExecute = TimeUtils.isSecondsElapsedAtLeast(lastTime, currentTime, 3600);
				if (canExecute) {
					SongEntry fresh = SocialApi.getInstance().probeNetwork(CacheKeys.AccountInfo.getSongListAdvertPath());
					if (fresh != null) {
						advert = fresh;
						DataCacheUtil.INSTANCE.clearDataDir();
					}
				}
				if (advert != null) {
					// The entry's title is used as the download URL. Its local copy is fetched
					// asynchronously, after the data directory is cleared, only when that file
					// does not exist yet.
					String path = advert.title;
					if (path != null && !"".equals(path)) {
						String localPath = DataCacheUtil.INSTANCE.getPathByUrl(path);
						boolean fileExist = DataCacheUtil.INSTANCE.fileExists(localPath);
						if (!fileExist) {
							DataCacheUtil.INSTANCE.clearDataDir();
							DataCacheUtil.INSTANCE.downloadAsync(path, localPath);
						}
					}
				}
			}

		}).start();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setItems(null) shows no rows.
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes items is non-null and the position is in range.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift when removeItem drops an earlier row.
		return position;
	}

	/**
	 * Binds a MediaItem row. The row always shows the chorus type icon and a sing or download
	 * button, never the progress ring or VIP tag, and its lyric icon is hidden when present.
	 */
	private void bindUserSongView(DownSongViewHolder holder, final int index) {
		MediaItem currentUserSong = (MediaItem) items.get(index);
		if (!selectMode) {
			// The tap sends the artist as sourceId in a new SongItem2 to actionListener, if one is
			// set.
			holder.searchSingerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (actionListener != null) {
						SongItem2 songItem = new SongItem2();
						songItem.sourceId = currentUserSong.getArtist();
						actionListener.onResult(songItem);
					}

				}
			});
		} else {
			holder.searchSingerView.setVisibility(View.GONE);
		}

		// isEnabled picks the checked image, which getView makes visible only in select mode.
		if (currentUserSong.isEnabled()) {
			holder.selImageView.setImageResource(R.drawable.item_select);
		} else {
			holder.selImageView.setImageResource(R.drawable.item_unselect);
		}
		loadCover(holder.iconView, index);
		if (currentUserSong.getPageNumber() == 6) {
			holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_no_tone));
		} else {
			holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
		}
		holder.titleView.setText(currentUserSong.getLyricUrl());
		holder.timeView.setText(currentUserSong.getCover());
		holder.songTypeView.setVisibility(View.VISIBLE);
		holder.songTypeView.setImageResource(R.drawable.song_chorus);
		if (holder.lrcIconView != null) {
			holder.lrcIconView.setVisibility(View.GONE);
		}
		holder.vipTagView.setVisibility(View.INVISIBLE);
		holder.roundProgressBar.setVisibility(View.GONE);
		holder.downBtn.setVisibility(View.VISIBLE);

		if (!selectMode) {

			// ChorusDownloader completion, keyed by title, decides between the sing style and the
			// download style of the button.
			if (ChorusDownloader.getInstance().isDownloadComplete(currentUserSong.getTitle())) {
				holder.downBtn.setBackgroundResource(R.drawable.song_sing_bg);
				holder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_white));
				holder.downBtn.setText(R.string.song);
			} else {
				holder.downBtn.setBackgroundResource(R.drawable.song_down_bg);
				holder.downBtn.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_btn_black));
				holder.downBtn.setText(R.string.download_str);
			}
			// The right area runs the same row-tap handling as onPlayStateChanged after
			// PermissionUtils.launchOrRun, with the index captured at bind time.
			holder.rightLayout.setOnClickListener(view -> onDownloadButtonClick(index, view));

		}

	}

	/**
	 * Binds a TrackDetail row, where rating drives the subtitle and the type icon. Download
	 * controls are handed to itemBinder outside select mode.
	 */
	private void bindSongView(DownSongViewHolder holder, final int index) {
		final TrackDetail currentSong = (TrackDetail) items.get(index);
		if (!selectMode) {
			holder.searchSingerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (actionListener != null) {
						SongItem2 songItem = new SongItem2();
						songItem.setTrackNo(1);
						songItem.setAlbum(currentSong.artist);
						songItem.setStatus(currentSong.rating);
						songItem.sourceId = currentSong.extra;
						actionListener.onResult(songItem);
					}

				}
			});
		} else {
			holder.searchSingerView.setVisibility(View.GONE);
		}

		if (currentSong.favorite) {
			holder.selImageView.setImageResource(R.drawable.item_select);
		} else {
			holder.selImageView.setImageResource(R.drawable.item_unselect);
		}
		holder.titleView.setTextColor(AppUtils.getColorCompat(R.color.song_list_item_title_black));
		holder.titleView.setText(currentSong.album);
		// Example: rating 1 with url "x" shows the artist, the coming_from text and "x". Rating 1
		// with a blank url falls through to the plain artist, since it does not match -1.
		if (currentSong.rating == 1 && currentSong.url != null && currentSong.url.trim().length() > 0) {
			holder.timeView.setText((currentSong.artist + AppUtils.getStringRes(R.string.coming_from) + currentSong.url));
		} else if (currentSong.rating == -1) {
			holder.timeView.setText((currentSong.artist + AppUtils.getStringRes(R.string.user_up_song)));
			holder.searchSingerIv.setVisibility(View.VISIBLE);

		} else {
			holder.timeView.setText(currentSong.artist);
		}
		loadCover(holder.iconView, index);
		// Ratings 1 and 2 show the net or chorus icon and rating 3 hides both icons. Any other
		// rating shows the lyric icon only when state is 6.
		if (currentSong.rating == 1) {
			holder.songTypeView.setVisibility(View.VISIBLE);
			holder.lrcIconView.setVisibility(View.GONE);
			holder.songTypeView.setImageResource(R.drawable.song_net);
		} else if (currentSong.rating == 2) {
			holder.songTypeView.setVisibility(View.VISIBLE);
			holder.lrcIconView.setVisibility(View.GONE);
			holder.songTypeView.setImageResource(R.drawable.song_chorus);
		} else if (currentSong.rating == 3) {
			holder.songTypeView.setVisibility(View.GONE);
			holder.lrcIconView.setVisibility(View.GONE);
		} else {
			holder.songTypeView.setVisibility(View.GONE);
			if (holder.lrcIconView != null) {
				if (currentSong.state == 6) {
					holder.lrcIconView.setVisibility(View.VISIBLE);
				} else {
					holder.lrcIconView.setVisibility(View.GONE);
				}
			}
		}

		if (!selectMode) {// 下载
			itemBinder.bindDownloadItem(holder.rightLayout, holder.downBtn, holder.roundProgressBar, holder.vipTagView, currentSong, index);
		}
	}

	/**
	 * Reuses a recycled row's holder from its tag, resets the views that depend on selectMode,
	 * then binds according to the item's runtime type. An item of neither type returns the
	 * recycled row with its old content.
	 */
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new DownSongViewHolder();
			// Inflating with a null parent means the root layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(activity).inflate(R.layout.downsong_list_item, null);
			holder.selImageView = (ImageView) convertView.findViewById(R.id.selImageView);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iconView);
			holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
			holder.rightLayout = convertView.findViewById(R.id.rightLayout);
			holder.downBtn = (Button) convertView.findViewById(R.id.downBtn);
			holder.roundProgressBar = (RoundProgressBar) convertView
					.findViewById(R.id.roundProgressBar);
			holder.vipTagView = (ImageView) convertView.findViewById(R.id.vipTagView);
			holder.songTypeView = (ImageView) convertView.findViewById(R.id.songTypeView);
			holder.lrcIconView = (ImageView) convertView.findViewById(R.id.iv_lrc);
			holder.searchSingerIv = (ImageView) convertView.findViewById(R.id.search_singer_iv);
			holder.searchSingerView = convertView.findViewById(R.id.search_singer_view);
			convertView.setTag(holder);
		} else {
			holder = (DownSongViewHolder) convertView.getTag();
		}

		if (selectMode) {
			holder.selImageView.setVisibility(View.VISIBLE);
			holder.rightLayout.setVisibility(View.GONE);
		} else {
			holder.selImageView.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
		}
		// Reset on every bind, because select mode and the bind methods can hide these on a
		// recycled row.
		holder.searchSingerIv.setVisibility(View.VISIBLE);
		holder.searchSingerView.setVisibility(View.VISIBLE);
		if (items.get(index) instanceof MediaItem) {
			bindUserSongView(holder, index);
		} else if (items.get(index) instanceof TrackDetail) {
			bindSongView(holder, index);
		}
		return convertView;
	}

	/**
	 * A track cover comes from the configured icon base plus composer, cached under a path keyed
	 * by title. A user cover uses getLyric as both the URL and the cache key. Each kind has its
	 * own placeholder.
	 */
	private void loadCover(final ImageView iconView, int index) {
		if (items.get(index) instanceof TrackDetail) {
			TrackDetail current = (TrackDetail) getItem(index);
			ImageLoader.loadWithPlaceholder(iconView, UrlConfig.getInstance().iconBase + current.composer,
					DataCacheUtil.INSTANCE.getDataDirPath(current.title), R.drawable.song_default_icon);
		} else if (items.get(index) instanceof MediaItem) {
			MediaItem current = (MediaItem) getItem(index);
			ImageLoader.loadWithPlaceholder(iconView, current.getLyric(), DataCacheUtil.INSTANCE.getAppImagePath(current.getLyric()),
					R.drawable.user_default_icon);
		}
	}

	/**
	 * Choices 1 and 2 come from the song menu: in chorus mode they start the add-song flow with
	 * play type 0 or 1, otherwise they open type 3 or 6. Choices 3 and 4 come from the chorus menu
	 * and open types 8 and 7. Any other index does nothing.
	 */
	@Override
	public void onIndexSelected(int index) {
		switch (index) {
		case 1:
			if (chorusMode) {
				showAddSongDialog(0);
			} else {
				openActivityForType(3);
			}
			break;
		case 2:
			if (chorusMode) {
				showAddSongDialog(1);
			} else {
				openActivityForType(6);
			}
			break;
		case 3:
			openActivityForType(8);
			break;
		case 4:
			openActivityForType(7);
			break;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// On the main thread the notify runs directly; otherwise it is handed to
		// HeroApplication.postToMainThread, so callers on other threads can refresh the list.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.notifyDataSetChanged();
		} else {
			HeroApplication.postToMainThread(() -> notifyOnMainThread());
		}
	}

	public void refreshItem(SongItem2 currentSong, int index) {
		// Progress for one row goes through the binder instead of a full list refresh.
		itemBinder.updateProgress(currentSong, index);
	}

	public void refreshSong(SongItem2 currentSong) {
		itemBinder.showBusy(currentSong);
	}

	/**
	 * Does not refresh; callers follow this with notifyDataSetChanged.
	 */
	public void setItems(List<?> items) {
		this.items = items;
	}

	/**
	 * Takes effect on the next bind, so a refresh is needed to redraw the visible rows.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public void setActionListener(ResultCallback actionListener) {
		this.actionListener = actionListener;
	}

	public void clearSelection() {

	}

	/**
	 * Views of one row, found once per inflated row and kept in its tag.
	 */
	private class DownSongViewHolder {
		ImageView selImageView;
		ImageView iconView;
		TextView titleView;
		TextView timeView;
		View rightLayout;
		Button downBtn;
		RoundProgressBar roundProgressBar;
		ImageView vipTagView;
		ImageView songTypeView;
		ImageView lrcIconView;
		ImageView searchSingerIv;
		View searchSingerView;
	}

	/**
	 * In chorus mode, user songs go straight to the add-song dialog with play type 0. Track songs
	 * get the sing/chorus menu only in rooms that allow chorus with rating 0 or 4, and the dialog with
	 * type 0 otherwise. Outside chorus mode, user songs get the chorus menu, with the advert once
	 * it is loaded and ADVERT_SHOW_TIME is above 0. Track songs open type 3.
	 */
	private void showSongMenu() {
		if (chorusMode) {

			if (isUserSong) {
				showAddSongDialog(0);
			} else {
				if ((LiveRoomManager.getInstance().isChorusEnabled())) {
					if (currentSong.rating == 0 || currentSong.rating == 4) {
						// Built once and reused, so its items are fixed on first use.
						if (songMenu == null) {
							songMenu = new IosListDialog(activity, this);
							List<ScanOptions> menuItems = new ArrayList<>();
							menuItems.add(new ScanOptions(1, AppUtils
									.getStringRes(R.string.song_sing)));
							menuItems.add(new ScanOptions(2, AppUtils
									.getStringRes(R.string.live_chorus)));
							songMenu.setItems(menuItems);
						}

						songMenu.show();
					} else {
						showAddSongDialog(0);
					}
				} else {
					showAddSongDialog(0);
				}
			}
		} else {
			boolean showAdver = false;
			if (advert != null) {
				// When no pref is stored, the count defaults to the advert's sortIndex.
				int times = PrefsHelper.getIntPref("ADVERT_SHOW_TIME", advert.sortIndex);
				if (times > 0) {
					showAdver = true;
				}
			}

			if (isUserSong) {
				if (chorusMenu == null) {
					chorusMenu = new IosListDialog(activity, this);
					List<ScanOptions> menuItems = new ArrayList<>();
					menuItems.add(new ScanOptions(3, AppUtils
							.getStringRes(R.string.play_chorus)));
					menuItems.add(new ScanOptions(4, AppUtils
							.getStringRes(R.string.part_chorus)));
					chorusMenu.setItems(menuItems);
				}

				if (showAdver) {
					// Applied before every show while the count stays positive.
					chorusMenu.showAdvert(advert);
				}
				chorusMenu.show();

			} else {
				openActivityForType(3);
			}
		}

	}


	private void showSelectedMenu() {
		showSongMenu();
	}

	/**
	 * Types 3 and 6 read currentSong and types 7 and 8 read currentUserSong, so onPlayStateChanged
	 * must set the matching field first. Type 8 opens PlayActivity and type 7 opens the song as a
	 * record. Other types do nothing.
	 */
	private void openActivityForType(int type) {
		if (type == 3 || type == 6) {
			KSongDownloadActivity.Launcher.openWithMode(type, currentSong.toTrackItem(), activity);
		} else if (type == 7 || type == 8) {
			if (type == 8) {
				PlayActivity.start(activity, currentUserSong.toDownloadItem(), null, type);

			} else {
				KSongDownloadActivity.Launcher.openSong(currentUserSong.toRecord(), activity);
			}
		}
	}
	// 演唱
	private void playSong(int index, final TrackDetail song, final int playType) {
		// A song the live room does not report as ready is removed from the download manager and
		// from the list instead of being added.
		if (song != null) {
			boolean isReady = LiveRoomManager.getInstance().checkSongReady(song);
			if (isReady) {
				SongInfo2 songInfo = null;
				String album = "";
				// Only user uploads (rating -1) pass their non-blank extra as the last argument;
				// every other song sends an empty string.
				if (song.rating == -1) {// 用户上传的歌曲
					if (song.extra != null && song.extra.trim().length() > 0) {
						album = song.extra;
					}
				}

				// The singer name and avatar come from the current account.
				songInfo = new SongInfo2(song.title, song.album, song.albumId, AccountDbManager
						.getInstance().getNickName(AccountDbManager.getInstance().getCurrentUserId()), AccountDbManager
						.getInstance().getHeadUrl(AccountDbManager.getInstance().getCurrentUserId()), song.rating, song.state, null, playType, song.composer,
						song.artist, album);
				LiveRoomManager.getInstance().addSong(activity, songInfo);
			} else {
				SongDownloadManager.getInstance().removeTask(song.title);
				removeItem(index);
			}
		}

	}

	// 演唱
	private void playUserSong(int index, final MediaItem song, final int playType) {
		// Same ready check as playSong, but a song that is not ready is removed from
		// ChorusDownloader.
		if (song != null) {
			boolean isReady = LiveRoomManager.getInstance().checkSongReady(song);
			if (isReady) {
				SongInfo2 songInfo = null;

				// Total count and page number fill the slots that playSong fills with rating and
				// state.
				songInfo = new SongInfo2(song.getTitle(), song.getLyricUrl(), null, AccountDbManager.getInstance()
						.getNickName(AccountDbManager.getInstance().getCurrentUserId()), AccountDbManager.getInstance().getHeadUrl(
						AccountDbManager.getInstance().getCurrentUserId()), song.getTotalCount(), song.getPageNumber(), null, playType,
						song.getLyric(), song.getServerUrl(), song.getArtist());
				LiveRoomManager.getInstance().addSong(activity, songInfo);
			} else {
				ChorusDownloader.getInstance().removeSong(song.getTitle());
				removeItem(index);
			}
		}
	}

	private void onDownloadButtonClick(int position, View view) {
		// Hands the row tap to PermissionUtils.launchOrRun, which decides when selectItemAt runs.
		PermissionUtils.launchOrRun(activity, () -> selectItemAt(position));
	}

	private void selectItemAt(int position) {
		onPlayStateChanged(position);
	}

	private void notifyOnMainThread() {
		// Calls BaseAdapter's notify directly, so the posted call does not go back through the
		// thread check.
		super.notifyDataSetChanged();
	}
}
