/*
 * Lists downloadable songs and drives their download actions. getView binds each SongItem2 row
 * (title, source text, cover, type badges, task tip) and hands the download controls to a
 * SongItemBinder built with this adapter, a StateCallback; most callback methods start, queue or
 * cancel SongDownloadManager tasks, update the song's source type and refresh. A song with
 * taskProgress 1 shows a reward button instead, and requestSongUrl fetches the reward on a
 * background thread. onItemAdded, onItemRemoved and onItemUpdated forward download progress to the
 * binder, and notifyDataSetChanged may be called from any thread.
 */
package app.ui.adapter2;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.RoundProgressBar;
import com.app.hero.ui.player.kt.KSongDownloadActivity;

import java.util.ArrayList;

import api.SongRepository;

import app.download2.SongDownloadManager;
import app.download2.SongItemBinder;
import app.download2.AccountDbManager;
import app.emoji.bean.RawResponse;
import app.emoji.bean.SongItem2;
import app.image.ImageLoader;
import app.net.UrlConfig;
import app.room.callback.SongRowClickListener;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

public class SongDownloadAdapter extends BaseAdapter implements StateCallback {
	/**
	 * Set by onPlayStateChanged and read by startDownload, so it names the song of the most recent
	 * play request.
	 */
	private SongItem2 selectedSong = null;
	/**
	 * Shared across getView calls and replaced each time, holding only the holder of the row being
	 * bound.
	 */
	private ViewHolder holder = null;
	private Activity activity = null;
	private ArrayList<SongItem2> songs = null;
	private ListView listView = null;
	/**
	 * Posts to the main looper; onPositionChanged uses it to defer starting a download task.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private SongItemBinder downloadHelper = null;
	/**
	 * Null until setListener is called; the search-singer click does nothing while it is null.
	 */
	private ResultCallback listener = null;
	private SongRowClickListener itemListener;


	/**
	 * Runs fetchWeekTaskReward off the main thread behind a loading dialog. On code 0 it resets
	 * taskProgress, which drops the reward button, and stores requestId in remoteId, which getView
	 * shows as the tip. Any response that does not throw, failed or not, dismisses the dialog and
	 * refreshes the list on the UI thread.
	 */
	private void requestSongUrl(final SongItem2 song){
		ToastDialogHelper.showLoadingDialog(activity, null);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The song and user ids are read on the worker thread; the song's fields are then
				// changed there and read by getView only after the refresh posted to the UI
				// thread.
				String _songId = song.getSongId();
				String _userId = AccountDbManager.getInstance().getCurrentUserId();
				SongRepository repository = new SongRepository();
				try {
					RawResponse response =
							repository.fetchWeekTaskReward(_userId, _songId);
					if(response!=null&&response.code==0){
						song.taskProgress = 0;
						song.remoteId = response.requestId;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastDialogHelper.dismissProgressDialog();
							notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					// On an exception the list is not refreshed; only the dialog closes and a
					// failure toast appears.
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastDialogHelper.dismissProgressDialog();
							ToastDialogHelper.showFailToast(
									AppUtils.getStringRes(R.string.get_reward_fail));
						}
					});
				}
			}
		}).start();
	}

	public SongDownloadAdapter(Activity activity, ArrayList<SongItem2> songs,
			ListView listView,boolean needLoading,final SongRowClickListener itemListener) {
		super();
		this.activity = activity;
		this.listView = listView;
		this.songs = songs;
		this.itemListener = itemListener;
		// The binder receives the list, this adapter, the activity and the needLoading flag, and
		// is what getView uses to bind the download button and progress bar.
		this.downloadHelper = new SongItemBinder(listView, this, activity,false,needLoading);
	}

	/**
	 * The activity launches only when SongFileUtils.checkStorageForSong approves the selected song
	 * for the same model value.
	 */
	private void startDownload(int model) {
		if (SongFileUtils.checkStorageForSong(selectedSong,null, model)) {
			KSongDownloadActivity.launcher.start(model,selectedSong,activity);
		}
	}

	@Override
	public void onPlayStateChanged(int position) {
		// The position must be within the list; the song is stored before startDownload reads it,
		// with model 3.
		this.selectedSong = songs.get(position);
		startDownload(3);
	}

	@Override
	public void onBufferChanged(int position) {
		// do nothing
	}

	// add to download queue + download
	@Override
	public void onPositionChanged(int position) {
		// Nothing happens, not even a toast, when storage is unavailable.
		if(!DataCacheUtil.INSTANCE.checkStorageAvailable()) {
			return;
		}
		final SongItem2 song = songs.get(position);
		if(song==null){
			ToastDialogHelper.showFailToast(
					AppUtils.getStringRes(R.string.song_down_fail));
			return;
		}
		// startTask is posted, so when called on the main thread it runs after this method
		// returns; source type 1 and the refresh are applied first.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				SongDownloadManager
						.getInstance().startTask(song);
			}
		});
		song.setSourceType(1);
		notifyDataSetChanged();
	}

	@Override
	public void onDurationChanged(int position) {
	if(!DataCacheUtil.INSTANCE.checkStorageAvailable()) {
			return;
		}
		final SongItem2 song = songs.get(position);
		if(song==null){
			ToastDialogHelper.showFailToast(
					AppUtils.getStringRes(R.string.song_down_fail));
			return;
		}
		// The song is always added to the manager's pending list; if the manager's downloading
		// flag is true it is marked 2 without being started here, otherwise it is marked 1 and
		// started at once. Example: a call made while downloading is true yields source type 2.
		SongDownloadManager
				.getInstance().addUndownTask(song.toInfo());
		if(SongDownloadManager
		        .getInstance().downloading){
			song.setSourceType(2);
		}else{
			song.setSourceType(1);
			SongDownloadManager
			        .getInstance().startTask(song);
		}
		notifyDataSetChanged();
	}

	// cancel from download queue
	@Override
	public void onModeChanged(int position) {
		final SongItem2 song = songs.get(position);
		// Songs the manager already reports as downloaded are left untouched; others are cancelled
		// and their source type reset to 0.
		if(SongDownloadManager.getInstance().isSongDowned(song.getSongId())){
			return;
		}
		SongDownloadManager
				.getInstance().cancelDownload(song.getSongId());
		song.setSourceType(0);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (songs != null) {
			return songs.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView timeView;
		View rightLayout;
		Button downBtn;
		RoundProgressBar roundProgressBar;
		ImageView vipTagView;
		ImageView songTypeView;
		ImageView lrcView;
		RelativeLayout songLayout;
		RelativeLayout adLayout = null;
		FrameLayout madAdLayout;
		FrameLayout mobAdLayout;
		ImageView searchSingerIv;
		View searchSingerView;
		TextView weekTaskTipTv;
		LinearLayout downLayout;
		Button getRewardBtn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// A recycled view is reused only if its tag holder has both titleView and lrcView;
		// otherwise a new row is inflated and its holder replaces the tag.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		if (convertView == null || (holder != null && holder.titleView == null)
				|| (holder != null && holder.lrcView == null)) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.song_list_item, null);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iconView);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.titleView);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
			holder.rightLayout = convertView.findViewById(R.id.rightLayout);
			holder.downBtn = (Button) convertView.findViewById(R.id.downBtn);
			holder.roundProgressBar = (RoundProgressBar) convertView
					.findViewById(R.id.roundProgressBar);
			holder.vipTagView = (ImageView) convertView.findViewById(R.id.vipTagView);
			holder.songTypeView = (ImageView) convertView.findViewById(R.id.songTypeView);
			holder.lrcView = (ImageView) convertView.findViewById(R.id.iv_lrc);
			holder.madAdLayout = (FrameLayout) convertView
					.findViewById(R.id.madAdLayout);
			holder.mobAdLayout = (FrameLayout) convertView
					.findViewById(R.id.mobAdLayout);
	        holder.adLayout=(RelativeLayout) convertView.findViewById(R.id.rl_ad);
	        holder.songLayout=(RelativeLayout)convertView.findViewById(R.id.songLayout);
			holder.searchSingerIv = (ImageView) convertView.findViewById(R.id.search_singer_iv);
			holder.searchSingerView = convertView.findViewById(R.id.search_singer_view);
			holder.weekTaskTipTv = (TextView) convertView.findViewById(R.id.week_task_tip_tv);
			holder.downLayout = (LinearLayout) convertView.findViewById(R.id.downLyaout);
			holder.getRewardBtn = (Button) convertView.findViewById(R.id.get_reward_btn);
			convertView.setTag(holder);
		}

		final SongItem2 song = songs.get(position);
		holder.searchSingerIv.setVisibility(View.VISIBLE);
		holder.searchSingerView.setVisibility(View.VISIBLE);
		holder.searchSingerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onResult(song);
				}
			}
		});
		holder.titleView
				.setTextColor(AppUtils
						.getColorCompat(R.color.song_list_item_title_black));
		holder.titleView.setText(song.getSinger());
		// Status 1 with a non-blank cover URL appends the coming-from text and that URL to the
		// album; status -1 appends the user-upload text; every other case shows the album alone. A
		// status 1 row whose cover URL is only spaces falls to the plain album text.
		if (song.getStatus() == 1 && song.getCoverUrl()!=null
		        &&song.getCoverUrl().trim().length() > 0) {
			holder.timeView.setText(song.getAlbum() + AppUtils
					.getStringRes(R.string.coming_from)
					+ song.getCoverUrl());
		}else if(song.getStatus() == -1){
		    holder.timeView.setText(song.getAlbum()+AppUtils
		            .getStringRes(R.string.user_up_song));
		    holder.searchSingerIv.setVisibility(View.VISIBLE);
		} else {
			holder.timeView.setText(song.getAlbum());
		}
		// The cover address is UrlConfig's iconBase plus the album id, cached under a path built
		// from the song key.
		ImageLoader.loadWithPlaceholder(holder.iconView,
				UrlConfig.getInstance().iconBase + song.getAlbumId(),
				DataCacheUtil.INSTANCE.getDataDirPath(song.getSongKey()),
				R.drawable.song_default_icon);

		// Statuses 1, 2 and 3 hide the lyric icon; any other status shows it only when state is 6.
		if (song.getStatus() == 1) {
			holder.songTypeView.setVisibility(View.VISIBLE);
			holder.lrcView.setVisibility(View.GONE);
			holder.songTypeView.setImageResource(R.drawable.song_net);
		} else if (song.getStatus() == 2) {
			holder.songTypeView.setVisibility(View.VISIBLE);
			holder.lrcView.setVisibility(View.GONE);
			holder.songTypeView.setImageResource(R.drawable.song_chorus);
		} else if (song.getStatus() == 3) {
			holder.songTypeView.setVisibility(View.GONE);
			holder.lrcView.setVisibility(View.GONE);
		} else {
			holder.songTypeView.setVisibility(View.GONE);
			if (holder.lrcView != null) {
				if (song.getState() == 6) {
					holder.lrcView.setVisibility(View.VISIBLE);
				} else {
					holder.lrcView.setVisibility(View.GONE);
				}
			}
		}

		// remoteId holds the tip text set by requestSongUrl; a null or blank value hides the tip
		// view.
		String tip = song.remoteId;
		if(tip!=null&&tip.trim().length()>0){
			holder.weekTaskTipTv.setVisibility(View.VISIBLE);
			holder.weekTaskTipTv.setText(song.remoteId);
		}else {
			holder.weekTaskTipTv.setVisibility(View.GONE);
		}
		// The download controls are bound first so the taskProgress check below can override their
		// visibility.
		this.downloadHelper.bindCloudItem(holder.rightLayout,
				holder.downBtn, holder.roundProgressBar, holder.vipTagView, song,
				position);
		// With taskProgress 1 the download controls are made invisible but keep their space, and a
		// click on the right panel requests the reward.
		if(song.taskProgress==1){
			holder.downLayout.setVisibility(View.INVISIBLE);
			holder.getRewardBtn.setVisibility(View.VISIBLE);
			holder.rightLayout.setOnClickListener(new View
					.OnClickListener() {
				@Override
				public void onClick(View view) {
					requestSongUrl(song);
				}
			});
		}else{
			holder.downLayout.setVisibility(View.VISIBLE);
			holder.getRewardBtn.setVisibility(View.GONE);
		}
		// The ad container is hidden on every row.
		holder.adLayout.setVisibility(View.GONE);
        // Row clicks report the position to the SongRowClickListener given to the constructor,
        // which may be null.
        holder.songLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemListener!=null){
                    itemListener.onSongRowClick(position);
                }
            }
        });
		return convertView;
	}

	/**
	 * On the main thread the base refresh runs at once; from other threads notifyChangedNow is
	 * posted so the base method runs on the main thread.
	 */
	public void notifyDataSetChanged() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.notifyDataSetChanged();
		} else {
			HeroApplication.postToMainThread(()->this.notifyChangedNow());
		}
	}

	private void notifyChangedNow() {
		super.notifyDataSetChanged();
	}

	/**
	 * These three item hooks only forward to the binder; they neither change the song list nor
	 * refresh it.
	 */
	public void onItemAdded(SongItem2 song) {
		downloadHelper.showBusy(song);
	}

	public void onItemRemoved(SongItem2 song) {
		downloadHelper.showIdle(song);
	}

	public void onItemUpdated(SongItem2 song, int index) {
		downloadHelper.updateProgress(song, index);
	}

	/**
	 * Replaces the list without refreshing; a later notifyDataSetChanged is needed to show it.
	 */
	public void setSongs(ArrayList<SongItem2> songs) {
		this.songs = songs;
	}

	public void setListener(ResultCallback listener){
		this.listener = listener;
	}
}
