/*
 * Shows the play queue with a seek bar, transport buttons and a single-song loop toggle. onCreate
 * and onNewIntent both run initView, which resets the list state, inflates the layout, binds views
 * and makes a NavigationBridge the player, reading its position and duration. onResume reloads the
 * songs, marks the current one and registers this activity as the player's controller; onPause
 * unregisters it. While registered, the player reports back through the overridden callbacks.
 * seekTo carries the position, setVolume the duration, setMuted the play state and playItem the
 * new current song. The list holds SongRequest items followed by two empty-string padding rows.
 */
package com.app.hero.ui.onlineplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import app.adapter.PlayingListAdapter;
import app.playerbridge.NavigationBridge;
import app.playerbridge.ViewCallback;
import app.karaoke.playlist.PlaybackController;
import app.karaoke.playlist.SongQueueView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.BaseActivity;

import app.emoji.bean.ScanOptions;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.LoadingProgressDialog;
import app.ui.dialog.IosListDialog;

import java.util.ArrayList;
import java.util.List;

import app.util2.PrefsHelper;
import app.util2.AppUtils;
import app.util2.TimeUtils;

import app.model5.SongRequest;
import app.overlay.PlayerManager;

public class OnlinePlayingListActivity extends BaseActivity implements OnClickListener, OnSeekBarChangeListener, OnItemClickListener,
		PlaybackController, ViewCallback, OnItemLongClickListener, OnScrollListener, LoadingProgressDialog.OwnerToken {
	private LinearLayout playLayout;
	/**
	 * True while the seek bar thumb is held; updateProgress then shows the thumb's time and leaves
	 * the bar alone.
	 */
	private boolean seeking = false;
	/**
	 * Duration and position are divided by 1000 before being formatted for the time labels.
	 */
	private int duration = 0;
	private int position = 0;
	/**
	 * Name of the long-pressed song, read later when the delete menu entry is chosen.
	 */
	private String selectedSongId = null;
	private List<Object> listItems = null;
	private ListView listView = null;
	private SongRequest currentSong = null;
	private PlayingListAdapter listAdapter = null;
	private TextView titleView = null;
	private TextView errorView = null;
	private SeekBar playBar = null;
	private TextView playTimeView = null;
	private TextView totalTimeView = null;
	private ImageView prevButton = null;
	private ImageView playButton = null;
	private ImageView nextButton = null;
	private IosListDialog popupMenu = null;
	private SongQueueView player = null;
	private ImageView singleButton = null;
	private LoadingProgressDialog loadingDialog = null;

	/**
	 * Removes only the first row whose name matches, then refreshList shows the empty message if
	 * only the two padding rows remain.
	 */
	private void removeSelectedSong() {
		if (selectedSongId != null && selectedSongId.trim().length() > 0) {
			if (listItems != null && listItems.size() > 0) {
				for (int i = 0; i < listItems.size(); i++) {
					if (listItems.get(i) instanceof SongRequest) {
						if (((SongRequest) listItems.get(i)).getName().equals(selectedSongId)) {
							listItems.remove(i);
							break;
						}
					}
				}
			}
			refreshList();
		}
	}

	/**
	 * A single entry at index 0; onIndexSelected acts only on that index.
	 */
	private ArrayList<ScanOptions> buildMenuItems() {
		ArrayList<ScanOptions> result = new ArrayList<>();
		result.add(new ScanOptions(0, AppUtils.getStringRes(R.string.del_log)));
		return result;
	}

	/**
	 * When the player returns null or no songs, the empty view is shown and listItems keeps its
	 * previous contents.
	 */
	private void loadSongs() {
		List<SongRequest> list = player.getAllSongs();
		if (list != null && list.size() > 0) {
			if (listItems == null) {
				listItems = new ArrayList<>();
			} else {
				listItems.clear();
			}
			listItems.addAll(list);
			// Padding rows at the end; refreshList relies on them by treating a size of 2 or less
			// as empty.
			listItems.add("");
			listItems.add("");
			showList();
		} else {
			showEmpty();
		}
	}

	private void initView() {
		// The order matters: resetState clears the list fields before the new layout, and
		// bindViews must run before initPlayer, which writes to the labels, bar and play button.
		resetState();
		setContentView(R.layout.online_playing_list_layout);
		bindViews();
		initPlayer();
		initTitleBar();
		updateSingleLoopIcon();
	}

	private void updateSingleLoopIcon() {
		// A stored value of 1 means single-song loop is on; any other value shows it off.
		int value = PrefsHelper.getIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
		if (singleButton != null) {
			if (value == 1) {
				singleButton.setImageResource(R.drawable.online_player_single_on);
			} else {
				singleButton.setImageResource(R.drawable.online_player_single_off1);
			}
		}
	}

	private void bindViews() {
		findViewById(R.id.progressLayout).setVisibility(View.GONE);
		errorView = (TextView) findViewById(R.id.errorTv);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		playBar = (SeekBar) findViewById(R.id.playBar);
		playBar.setOnSeekBarChangeListener(this);
		playTimeView = (TextView) findViewById(R.id.playTimeTv);
		totalTimeView = (TextView) findViewById(R.id.totalTimeTv);
		prevButton = (ImageView) findViewById(R.id.prevImg);
		nextButton = (ImageView) findViewById(R.id.nextImg);
		playButton = (ImageView) findViewById(R.id.playImg);
		playLayout = (LinearLayout) findViewById(R.id.playLayout);
		playLayout.setOnClickListener(this);

		singleButton = (ImageView) findViewById(R.id.single_Iv);
		findViewById(R.id.single_View).setOnClickListener(this);
		findViewById(R.id.prevLayout).setOnClickListener(this);
		findViewById(R.id.startPlayLayout).setOnClickListener(this);
		findViewById(R.id.nextLayout).setOnClickListener(this);
	}

	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.titleTV);
		View topLeftView = findViewById(R.id.topLeftLayout);
		topLeftView.setVisibility(View.VISIBLE);
		topLeftView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View topRightView = findViewById(R.id.topRightLayout);
		topRightView.setVisibility(View.VISIBLE);
		topRightView.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.topRightTV);
		textView.setVisibility(View.VISIBLE);
		textView.setText("\u6211\u7684\u97f3\u4e50");
	}

	/**
	 * notifyDataSetChanged rebinds rows so bindPlayingIndicator moves the animated marker. A null
	 * song shows the default player-list title instead of an album.
	 */
	private void setCurrentSong(SongRequest song) {
		currentSong = song;
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		scrollToCurrent();
		if (titleView != null) {
			if (currentSong != null) {
				titleView.setText(currentSong.getAlbum());
			} else {
				titleView.setText(HeroApplication.getInstance().getResources().getString(R.string.player_list));
			}
		}
	}

	private void toggleSingleLoop() {
		int singleLoop = PrefsHelper.getIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
		if (singleLoop == 1) {
			PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
			singleButton.setImageResource(R.drawable.online_player_single_off1);
		} else {
			PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 1);
			singleButton.setImageResource(R.drawable.online_player_single_on);
		}
	}

	/**
	 * The player, dialogs and popup menu are kept, so a new intent reuses the same
	 * NavigationBridge.
	 */
	private void resetState() {
		seeking = false;
		duration = 0;
		position = 0;
		listItems = null;
		listView = null;
		currentSong = null;
		listAdapter = null;
	}

	private void showList() {
		errorView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if (listAdapter == null) {
			// The first call creates the adapter and hands it the player; later calls only refresh
			// the rows.
			listAdapter = new PlayingListAdapter(this, listItems, listView, this);
			listAdapter.playerController = player;
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		} else {
			listAdapter.notifyDataSetChanged();
		}
	}

	private void showEmpty() {
		listView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		errorView.setText(AppUtils.getStringRes(R.string.playing_song_list_no_data));
	}

	public static void start(Activity act) {
		if (act == null) {
			return;
		}
		Intent intent = new Intent(act, OnlinePlayingListActivity.class);
		// With this flag an existing instance is brought to the front, and onNewIntent rebuilds
		// its views.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		act.startActivity(intent);
	}

	/**
	 * The dialog is reused only if it belongs to this activity instance; otherwise it is dismissed
	 * and recreated. It is cancelable, so Back closes it.
	 */
	private void showProgressDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingProgressDialog(this);
			loadingDialog.setOwnerToken(this);
		}
		if (loadingDialog.getContext() != this || !loadingDialog.isOwnedBy(this)) {
			dismissProgressDialog();
			loadingDialog = new LoadingProgressDialog(this);
			loadingDialog.setOwnerToken(this);
		}
		loadingDialog.getWindow().setDimAmount(0.3f);
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage(AppUtils.getStringRes(R.string.please_waiting));
		loadingDialog.show();
	}

	@Override
	public void pause() {
		// pause and next close the waiting dialog that the buttons and restart open.
		dismissProgressDialog();
	}

	@Override
	public void play() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void next() {
		dismissProgressDialog();
	}

	@Override
	public void setVolume(int volume) {
		// The argument is stored as the track duration: 215000 becomes 215 before formatting.
		duration = volume;
		if (totalTimeView != null) {
			totalTimeView.setText(TimeUtils.formatMmSs(volume / 1000));
		}
	}

	@Override
	public void seekTo(int progress) {
		position = progress;
		// An unknown duration is taken from PlayerManager, with 300000 as the fallback, so
		// updateProgress never divides by zero.
		if (duration == 0) {
			duration = PlayerManager.getInstance().getDuration();
			if (duration == 0) {
				duration = 300000;
			}
			if (totalTimeView != null) {
				totalTimeView.setText(TimeUtils.formatMmSs(duration / 1000));
			}
		}
		updateProgress();
	}

	@Override
	public void setMuted(boolean muted) {
		if (playButton != null) {
			// True shows the play icon and false the pause icon; the rows are rebound as well.
			if (muted) {
				playButton.setImageResource(R.drawable.play_list_play);
			} else {
				playButton.setImageResource(R.drawable.play_list_pause);
			}
		}
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void bindPlayingIndicator(View v, SongRequest song) {
		// Songs are matched by name. Stopping before starting restarts the animation on a reused
		// row. The view's drawable must be an AnimationDrawable or the cast fails.
		if (currentSong != null && currentSong.getName().equals(song.getName())) {
			v.setVisibility(View.VISIBLE);
			if (v instanceof ImageView) {
				AnimationDrawable anim = (AnimationDrawable) ((ImageView) v).getDrawable();
				if (anim != null) {
					anim.stop();
					anim.start();
				}
			}
		} else {
			v.setVisibility(View.GONE);
			if (v instanceof ImageView) {
				AnimationDrawable anim = (AnimationDrawable) ((ImageView) v).getDrawable();
				if (anim != null) {
					anim.stop();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topRightLayout:
			player.show(this);
			break;
		case R.id.single_View:
			toggleSingleLoop();
			break;
		// Both the prev and next buttons open the waiting dialog and store single-loop off without
		// changing its icon; pause or next callbacks close the dialog again.
		case R.id.prevLayout:
			showProgressDialog();
			player.clear();
			PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
			break;
		case R.id.startPlayLayout:
			player.refresh();
			break;
		case R.id.nextLayout:
			showProgressDialog();
			player.shuffle();
			PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The layout is unbound and the adapter refreshed and dropped when the activity is
		// destroyed.
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if (listAdapter != null) {
			listAdapter.refresh();
			listAdapter = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Padding rows fail the instanceof test. Nothing happens before a current song is known,
		// or when the current song is tapped again.
		if (listItems.get(position) instanceof SongRequest) {
			SongRequest song = (SongRequest) listItems.get(position);
			if (null == currentSong) {
				return;
			}
			if (!currentSong.getName().equals(song.getName())) {
				player.bindItem(this, song);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int itemPosition, long id) {
		if (listItems.get(itemPosition) instanceof SongRequest) {
			SongRequest song = (SongRequest) listItems.get(itemPosition);
			if (song == null) {
				return false;
			}
			// The menu is built once, and its listener reads this field when an entry is picked,
			// so the latest long-press decides which song is deleted.
			selectedSongId = song.getName();
			if (popupMenu == null) {
				popupMenu = new IosListDialog(this, new IndexSelectListener() {

					@Override
					public void onIndexSelected(int index) {
						if (index != 0) {
							return;
						}
						player.removeSong(selectedSongId);
						removeSelectedSong();
					}
				});
				popupMenu.setItems(buildMenuItems());
			}
			popupMenu.show();
		}
		// Returns true so the long press is consumed and no item click follows.
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, then the whole screen is rebuilt.
		setIntent(intent);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			// Detaches the controller so player callbacks stop updating views while the screen is
			// hidden.
			player.setController(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Songs are loaded before the current song is set, so scrollToCurrent searches the fresh
		// list.
		loadSongs();
		PlayerManager.getInstance().releaseAudioFocus();
		setCurrentSong(player.getCurrent());
		if (player != null) {
			player.setController(this);
		}
		updateSingleLoopIcon();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listAdapter != null) {
			// The scroll state is passed to the adapter, which receives every state change.
			listAdapter.onPositionChanged(scrollState);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seeking = false;
		// Converts bar progress to a time: duration 200000 with progress 50 of max 100 passes
		// 100000 to setMode.
		player.setMode(duration * seekBar.getProgress() / seekBar.getMax());
	}

	public void dismissProgressDialog() {
		// Cancels only a dialog that is showing; calling it otherwise does nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	private void refreshList() {
		listView.setVisibility(View.VISIBLE);
		if (listAdapter == null) {
			listAdapter = new PlayingListAdapter(this, listItems, listView, this);
			listView.setAdapter(listAdapter);
		} else {
			// Two or fewer items means only the padding rows remain, so the empty message replaces
			// the list.
			if (listItems != null && listItems.size() > 2) {
				listAdapter.notifyDataSetChanged();
			} else {
				showEmpty();
			}
		}
	}

	@Override
	public void openPage(Activity page, String localPath) {
		player.search(page, localPath);
	}

	private void updateProgress() {
		if (playTimeView != null) {
			// While dragging, the label follows the thumb: duration 240000 with progress 250 of
			// 1000 gives 60 seconds.
			if (!seeking) {
				String time = TimeUtils.formatMmSs(position / 1000);
				playTimeView.setText(time);
			} else {
				String time = TimeUtils.formatMmSs(duration * playBar.getProgress() / playBar.getMax() / 1000);
				playTimeView.setText(time);
			}
		}
		if (playBar != null && !seeking) {
			// The division is done in double: max 100, position 30000 and duration 120000 give
			// progress 25.
			double progress = 1.0D * playBar.getMax() * position / duration;
			playBar.setProgress((int) progress);
		}
	}

	@Override
	public void restart() {
		showProgressDialog();
	}

	private void scrollToCurrent() {
		if (currentSong == null) {
			return;
		}
		if (listView == null) {
			return;
		}
		if (listItems != null) {
			// Falls back to index 0 when no item has the current song's name.
			int pos = 0;
			for (int i = 0; i < listItems.size(); i++) {
				if (listItems.get(i) instanceof SongRequest) {
					if (((SongRequest) listItems.get(i)).getName().equals(currentSong.getName())) {
						pos = i;
						break;
					}
				}
			}
			// Scrolls only when the list has more items than the visible span, putting the current
			// song's row two rows below the top.
			if (listItems.size() > listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()) {
				listView.setSelection(pos - 2);
			}
		}
	}

	private void initPlayer() {
		// The player is created once per activity instance and reused when initView runs again.
		if (player == null) {
			player = new NavigationBridge();
		}
		player.setController(this);
		position = player.getCount();
		duration = player.getMode();
		totalTimeView.setText(TimeUtils.formatMmSs(duration / 1000));
		playTimeView.setText(TimeUtils.formatMmSs(position / 1000));
		if (duration == 0) {
			playBar.setProgress(0);
		} else {
			// Integer math: max 1000, position 45000 and duration 180000 give 45000000 / 180000 =
			// 250. A zero duration is handled separately above to avoid division by zero.
			playBar.setProgress(playBar.getMax() * position / duration);
		}
		// isEnabled true shows the play icon and false the pause icon, the same mapping setMuted
		// uses.
		if (player.isEnabled()) {
			playButton.setImageResource(R.drawable.play_list_play);
		} else {
			playButton.setImageResource(R.drawable.play_list_pause);
		}
	}

	@Override
	public void playItem(SongRequest song) {
		setCurrentSong(song);
	}
}
