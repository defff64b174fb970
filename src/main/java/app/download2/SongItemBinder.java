/*
 * Drives the download button, progress ring and VIP icon of song list rows, and routes row taps
 * through permission checks to a StateCallback. bindCloudItem and bindDownloadItem tag the three
 * views with an id plus a fixed suffix, set their look from the item's mode and attach a click
 * listener that captures that mode and the position. showBusy, showIdle and updateProgress post
 * messages to a main-looper Handler, which finds views by the same tags under itemView, so only
 * rows bound with that id change. The download menu stores pendingPosition, and onIndexSelected
 * later forwards it.
 */
package app.download2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.RoundProgressBar;

import app.emoji.bean.ScanOptions;
import app.emoji.bean.SongItem2;
import app.emoji.bean.TrackDetail;
import app.listener.StateCallback;
import app.pay.PayOrderManager;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.PermissionUtils;

import java.util.ArrayList;

public class SongItemBinder implements IndexSelectListener {
	/**
	 * Changes the idle button text to auction_str in both the Handler's idle case and
	 * applyCloudState.
	 */
	private boolean auctionMode = false;
	/**
	 * Position of the row whose download menu is open; showDownloadMenu sets it and
	 * onIndexSelected reads it.
	 */
	private int pendingPosition = 0;
	private Activity activity = null;
	private View itemView = null;
	private StateCallback actionListener = null;
	/**
	 * When false, updateProgress posts nothing, taps skip the storage permission request, and
	 * modes 2 and 1 leave a row's views as they were.
	 */
	private boolean cloudMode = false;

	/**
	 * Suffixes appended to a song id or track title to form the view tags that the bind methods
	 * set and the Handler searches for.
	 */
	private final String downStateTag = "down_state_tag";
	private final String roundProgressTag = "round_progress_tag";
	private final String vipTag = "vip_tag";

	/**
	 * Message codes for uiHandler. stateProgress shares the value 1 with stateDownloadQueued, and
	 * stateIdle shares 2 with stateDownloadStopped; the Handler switch tests stateBusy,
	 * stateProgress and stateIdle.
	 */
	private final int stateBusy = 3, stateDownloadQueued = 1,
			stateDownloadStopped = 2, stateProgress = 1, stateIdle = 2;

	public SongItemBinder(View root, StateCallback listener, Activity context,
			boolean cloudMode, boolean isAuction) {
		itemView = root;
		actionListener = listener;
		activity = context;
		auctionMode = isAuction;
		this.cloudMode = cloudMode;
	}

	/**
	 * Bound to the main looper, so messages may be sent from any thread while the view changes run
	 * on the UI thread. msg.obj carries the song id. If a tagged view is not found under itemView,
	 * for instance after its row was bound to another song, that part of the update is skipped.
	 */
	private Handler uiHandler = new Handler(
			Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			String songId = (String) msg.obj;
			RoundProgressBar roundProgress = (RoundProgressBar) itemView
					.findViewWithTag(songId + roundProgressTag);
			Button downBtn = (Button) itemView.findViewWithTag(songId
					+ downStateTag);
			ImageView vipImg = (ImageView) itemView.findViewWithTag(songId
					+ vipTag);
			switch (msg.what) {
			case stateBusy:
				if (vipImg != null) {
					vipImg.setVisibility(View.INVISIBLE);
				}
				if (downBtn != null) {
					downBtn.setVisibility(View.GONE);
				}
				if (roundProgress != null) {
					roundProgress.setVisibility(View.VISIBLE);
					roundProgress.stopDowning();
				}
				break;
			// arg1 is the progress value passed to updateProgress and goes to the ring unchanged.
			case stateProgress:
				if (downBtn != null) {
					downBtn.setVisibility(View.GONE);
				}
				if (vipImg != null) {
					vipImg.setVisibility(View.INVISIBLE);
				}
				if (roundProgress != null) {
					roundProgress.setVisibility(View.VISIBLE);
					roundProgress.setProgress(msg.arg1);
				}
				break;
			case stateIdle:
				if (downBtn != null) {
					downBtn.setVisibility(View.VISIBLE);
					if (auctionMode) {
						downBtn.setText(AppUtils
								.getStringRes(R.string.auction_str));
					} else {
						downBtn.setText(AppUtils.getStringRes(R.string.song));
					}
					downBtn.setBackgroundResource(R.drawable.song_sing_bg);
					downBtn.setTextColor(AppUtils
							.getColorCompat(R.color.song_list_item_btn_white));
				}
				if (vipImg != null) {
					if (msg.arg1 == 1) {
						vipImg.setVisibility(View.VISIBLE);
					} else {
						vipImg.setVisibility(View.INVISIBLE);
					}
				}
				if (roundProgress != null) {
					roundProgress.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only in cloudMode. For example, progress 40 for a song whose id is s posts what=1, obj=s,
	 * arg1=40, which shows the ring at 40 and hides the button and the icon.
	 */
	public void updateProgress(SongItem2 song, int progress) {
		if (song != null && cloudMode == true) {
			Message msg = Message.obtain();
			msg.what = stateProgress;
			msg.obj = song.getSongId();
			msg.arg1 = progress;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Index 2 forwards pendingPosition to onPositionChanged and index 1 forwards it to
	 * onModeChanged, matching the ids 2 and 1 that showDownloadMenu gives its two options. Any
	 * other index does nothing.
	 */
	@Override
	public void onIndexSelected(int index) {
		switch (index) {
		case 2:
			actionListener.onPositionChanged(pendingPosition);
			break;
		case 1:
			actionListener.onModeChanged(pendingPosition);
			break;
		default:
			break;
		}
	}

	/**
	 * mode is the value captured at bind time (fileSize or source type). Mode 3 reports a play
	 * state, mode 2 opens the download menu with state, and modes 1 and 0 go straight to the
	 * callback.
	 */
	private void dispatchAction(int mode, int index, int state) {
		switch (mode) {
		case 3:
			actionListener.onPlayStateChanged(index);
			break;
		case 2:
			showDownloadMenu(state, index);
			break;
		case 1:
			actionListener.onModeChanged(index);
			break;
		case 0:
			actionListener.onDurationChanged(index);
			break;
		default:
			break;
		}
	}
	/**
	 * A state of 1 or -1 picks the cache wording and any other value picks the download wording.
	 * Both menus list ids 2 and then 1.
	 */
	private void showDownloadMenu(int state, int position) {
		pendingPosition = position;
		IosListDialog downDialog = new IosListDialog(
				activity, this);
		ArrayList<ScanOptions> list = new ArrayList<ScanOptions>();
		if (state == 1 || state == -1) {
			list.add(new ScanOptions(2, AppUtils
					.getStringRes(R.string.start_cache)));
			list.add(new ScanOptions(
					1, AppUtils
							.getStringRes(R.string.cancel_cache)));
		} else {
			list.add(new ScanOptions(2, AppUtils
					.getStringRes(R.string.start_download_str)));
			list.add(new ScanOptions(1, AppUtils
					.getStringRes(R.string.cancel_download_str)));
		}
		downDialog.setItems(list);
		downDialog.show();
	}

	public void showBusy(SongItem2 song) {
		if (song == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = stateBusy;
		msg.obj = song.getSongId();
		uiHandler.sendMessage(msg);
	}

	/**
	 * arg1 records whether the song is locked, so the Handler shows the VIP icon only for value 1.
	 */
	public void showIdle(SongItem2 song) {
		if (song == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = stateIdle;
		msg.arg1 = song.isLocked() ? 1 : 0;
		msg.obj = song.getSongId();
		uiHandler.sendMessage(msg);
	}

	/**
	 * The track's rating serves as the state that picks the menu wording.
	 */
	private void onDownloadConfirmed(int mode, int index, TrackDetail track,
			DialogInterface dlg, int which) {
		dispatchAction(mode, index, track.rating);
	}

	/**
	 * Outside cloudMode a tap reports onPlayStateChanged, whatever the row's mode.
	 */
	private void onLoginDownload(int index) {
		actionListener.onPlayStateChanged(index);
	}

	private void onCloudConfirmed(int mode, int index, SongItem2 song,
			DialogInterface dlg, int which) {
		dispatchAction(mode, index, song.getStatus());
	}

	private void onLoginCloud(int index) {
		actionListener.onPlayStateChanged(index);
	}

	private void onFeeConfirmed(int index) {
		actionListener.onBufferChanged(index);
	}

	/**
	 * In cloudMode the action waits for the storage permission callback. Otherwise launchOrRun
	 * receives onLoginDownload, which does not consult the mode.
	 */
	private void onDownloadClick(int mode, int index, TrackDetail track,
			View view) {
		if (cloudMode) {
			PermissionUtils.requestStoragePermission(
					PermissionUtils.PermissionScene.KLive_AddSong, (dlg, which) -> {
						onDownloadConfirmed(mode, index, track, dlg, which);
					});
		} else {
			PermissionUtils.launchOrRun(activity, () -> {
						onLoginDownload(index);
					});
		}
	}

	private void onCloudItemClick(int mode, int index, SongItem2 song, View view) {
		AppLog.logKlog("ktv--->>>  activity" + activity.getClass() + "");
		if (cloudMode) {
			PermissionUtils.requestStoragePermission(
					PermissionUtils.PermissionScene.KLive_AddSong, (dlg, which) -> {
						onCloudConfirmed(mode, index, song, dlg, which);
					});
		} else {
			PermissionUtils.launchOrRun(activity, () -> {
						onLoginCloud(index);
					});
		}
	}

	/**
	 * Fee rows go to onBufferChanged through launchOrRun, whatever the cloudMode setting.
	 */
	private void onFeeClick(int index, View view) {
		PermissionUtils.launchOrRun(activity, () -> {
					onFeeConfirmed(index);
				});
	}

	/**
	 * Tags use track.title, where applyCloudState uses the song id, so Handler messages reach
	 * these views only when the posted id equals the title. The track's fileSize acts as the mode:
	 * 3 and 0 show the button, while 2 and 1 show the ring.
	 */
	private void applyDownloadState(View container, Button downBtn,
			RoundProgressBar progress, ImageView vipImg, TrackDetail track,
			int index) {
		downBtn.setTag(track.title + downStateTag);
		progress.setTag(track.title + roundProgressTag);
		vipImg.setTag(track.title + vipTag);
		int mode = track.fileSize;
		switch (mode) {
		case 3:
			downBtn.setVisibility(View.VISIBLE);
			if (track.selected) {
				vipImg.setVisibility(View.VISIBLE);
			} else {
				vipImg.setVisibility(View.INVISIBLE);
			}
			progress.setVisibility(View.GONE);
			downBtn.setText(AppUtils.getStringRes(R.string.song));
			downBtn.setBackgroundResource(R.drawable.song_sing_bg);
			downBtn.setTextColor(AppUtils
					.getColorCompat(R.color.song_list_item_btn_white));
			break;
		case 2:
			if (cloudMode) {
				vipImg.setVisibility(View.INVISIBLE);
				downBtn.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				progress.stopDowning();
			}
			break;
		case 1:
			if (cloudMode) {
				vipImg.setVisibility(View.INVISIBLE);
				downBtn.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				progress.startDowning();
				// Starts the ring from the value getUndownGuage returns for this title.
				progress.setProgress(SongDownloadManager.getInstance()
						.getUndownGuage(track.title));
			}
			break;
		case 0:
			downBtn.setVisibility(View.VISIBLE);
			if (track.selected) {
				vipImg.setVisibility(View.VISIBLE);
			} else {
				vipImg.setVisibility(View.INVISIBLE);
			}
			progress.setVisibility(View.GONE);
			// Rating 1 or -1 shows the caching text, matching the cache wording in
			// showDownloadMenu.
			if (track.rating == 1 || track.rating == -1) {
				downBtn.setText(AppUtils.getStringRes(R.string.caching_str));
			} else {
				downBtn.setText(AppUtils.getStringRes(R.string.download_str));
			}
			downBtn.setBackgroundResource(R.drawable.song_down_bg);
			downBtn.setTextColor(AppUtils
					.getColorCompat(R.color.song_list_item_btn_black));
			break;
		default:
			break;
		}
		// The listener captures mode and index now; binding the row again replaces it.
		container.setOnClickListener((v) -> onDownloadClick(mode, index,
				track, v));
	}

	private void applyCloudState(View container, Button downBtn,
			RoundProgressBar progress, ImageView vipImg, SongItem2 song,
			int index) {
		// A trimmed owner id of "0" (for example " 0 ") or an order in progress gives the normal
		// row; any other owner id gets the fee row.
		if (song.getOwnerId().trim().equals("0") || PayOrderManager.isInProgress()) {
			downBtn.setTag(song.getSongId() + downStateTag);
			progress.setTag(song.getSongId() + roundProgressTag);
			vipImg.setTag(song.getSongId() + vipTag);
			// The source type selects both the look and the later tap action, as fileSize does in
			// applyDownloadState.
			int mode = song.getSourceType();
			switch (mode) {
			case 3:
				downBtn.setVisibility(View.VISIBLE);
				if (song.isLocked()) {
					vipImg.setVisibility(View.VISIBLE);
				} else {
					vipImg.setVisibility(View.INVISIBLE);
				}
				progress.setVisibility(View.GONE);
				if (auctionMode) {
					downBtn.setText(AppUtils.getStringRes(R.string.auction_str));
				} else {
					downBtn.setText(AppUtils.getStringRes(R.string.song));
				}
				downBtn.setBackgroundResource(R.drawable.song_sing_bg);
				downBtn.setTextColor(AppUtils
						.getColorCompat(R.color.song_list_item_btn_white));
				break;
			case 2:
				if (cloudMode) {
					vipImg.setVisibility(View.INVISIBLE);
					downBtn.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					progress.stopDowning();
				}
				break;
			case 1:
				if (cloudMode) {
					vipImg.setVisibility(View.INVISIBLE);
					downBtn.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					progress.startDowning();
					progress.setProgress(SongDownloadManager.getInstance()
							.getUndownGuage(song.getSongId()));
				}
				break;
			case 0:
				downBtn.setVisibility(View.VISIBLE);
				if (song.isLocked()) {
					vipImg.setVisibility(View.VISIBLE);
				} else {
					vipImg.setVisibility(View.INVISIBLE);
				}
				progress.setVisibility(View.GONE);
				if (song.getStatus() == 1 || song.getStatus() == -1) {
					downBtn.setText(AppUtils.getStringRes(R.string.caching_str));
				} else {
					downBtn.setText(AppUtils
							.getStringRes(R.string.download_str));
				}
				downBtn.setBackgroundResource(R.drawable.song_down_bg);
				downBtn.setTextColor(AppUtils
						.getColorCompat(R.color.song_list_item_btn_black));
				break;
			default:
				break;
			}
			container.setOnClickListener((v) -> onCloudItemClick(mode, index,
					song, v));
		} else {
			// Clearing the tags keeps Handler messages from reaching a fee row that earlier held a
			// song's tags.
			downBtn.setTag(null);
			progress.setTag(null);
			vipImg.setTag(null);
			downBtn.setVisibility(View.VISIBLE);
			downBtn.setText(AppUtils.getStringRes(R.string.download_str));
			downBtn.setBackgroundResource(R.drawable.song_fee_bg);
			downBtn.setTextColor(AppUtils
					.getColorCompat(R.color.song_list_item_btn_white));
			vipImg.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			container
					.setOnClickListener((v) -> onFeeClick(index, v));
		}
	}

	public void bindCloudItem(View container, Button downBtn,
			RoundProgressBar progress, ImageView vipImg, SongItem2 song,
			int index) {
		// Returns without changes on any null view or item, leaving the row as it was last bound.
		if (container == null || downBtn == null || progress == null
				|| vipImg == null) {
			return;
		}
		if (song == null) {
			return;
		}
		applyCloudState(container, downBtn, progress, vipImg, song, index);
	}

	public void bindDownloadItem(View container, Button downBtn,
			RoundProgressBar progress, ImageView vipImg, TrackDetail track,
			int index) {
		// Same null checks as bindCloudItem, then binds from the track.
		if (container == null || downBtn == null || progress == null
				|| vipImg == null) {
			return;
		}
		if (track == null) {
			return;
		}
		applyDownloadState(container, downBtn, progress, vipImg, track, index);
	}
}
