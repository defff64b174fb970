package com.app.hero.ui.onlineplayer;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import api.PlayerApi;
import app.adapter.OnlinePlayerAdapter;
import app.async.function.Consumer;
import app.download2.AccountDbManager;
import app.download2.RecordDatabase;
import app.emoji.bean.BarrageItem;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.export.dialog.ExportResultDialog;
import app.export.dialog.ExportSongDialog;
import app.export.model.ExportSongInfo;
import app.karaoke.playlist.PlaybackController;
import app.listener.TextCallback;
import app.model.RankedItem;
import app.model5.Address;
import app.model5.KeyValueItem;
import app.model5.PageSlice;
import app.model5.ShareDetail;
import app.model5.SongDetail;
import app.overlay.PlayerManager;
import app.pay.SongPayListener;
import app.playerbridge.PlayerEventListener;
import app.task.WeakAsyncTask;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.GroupPopup;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.LoadingProgressDialog;
import app.ui.dialog.ReportHelper;
import app.ui.dialog.ZanDialog;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.EditTextUtil;
import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.webview.WebLoadListener;
import java.util.ArrayList;
import master.flame.danmaku.ui.widget.DanmakuView;
import model.Item;

public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener, PlayerEventListener, SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SongPayListener, PlaybackController, WebLoadListener, TextCallback, View.OnTouchListener, LyricController.LyricCallback, Animation.AnimationListener, GroupPopup.GroupPopupListener, ExportSongDialog.ExportListener, EditLayoutView.DismissListener, LoadingProgressDialog.OwnerToken {

	private final int collectActionId;
	private final int deleteActionId;
	private final int shareActionId;
	private final int downloadActionId;
	private final int dislikeActionId;
	private final int reportActionId;

	private boolean isCollected;
	private boolean autoPlayEnabled;

	private int requestSeq;
	private boolean isAnimating;

	private EditText barrageEdit;
	private ImageView barrageControlBtn, commentIcon, commentTipIcon;
	private TextView actionButtonText, static_con, commentCountText, chorusChipView;
	private LinearLayout infoLayout, seekLayout, bottomLayout;

	private RelativeLayout albumLayout;
	private LyricController playerController;
	private WebView webView;

	private int bottomPadding;
	private SongDetail currentVideo;
	private boolean hasChorus = false;

	private boolean canSingAlong;

	/**
	 * If the song is missing or unpublished, the icons and listeners are left as they were, and
	 * only the auto-play check below runs.
	 */
	private void updateKsongState() {
		if (currentSong != null && currentSong.isPublished()) {
			if (currentSong != null) {
				if (!isChorusMode()) {
					ksongIcon.setImageResource(R.drawable.online_player_need_ksong);
					if (isCollected) {
						findViewById(R.id.ksong_layout).setOnClickListener(null);
						actionButtonText.setText(AppUtils.getStringRes(R.string.kSongBtn_str));
					} else {
						// Only a non-chorus song that is not collected gets a click listener and
						// canSingAlong. The chorus branch below leaves the listener unchanged.
						findViewById(R.id.ksong_layout).setOnClickListener(this);
						canSingAlong = true;
						actionButtonText.setText(AppUtils.getStringRes(R.string.kSongBtn_str));
					}
				} else {
					ksongIcon.setImageResource(R.drawable.online_player_chorus);
					if (isCollected) {
						findViewById(R.id.ksong_layout).setOnClickListener(null);
						actionButtonText.setText(AppUtils.getStringRes(R.string.chorus_btn_str));
					} else {
						hasChorus = true;
						actionButtonText.setText(AppUtils.getStringRes(R.string.chorus_btn_str));
					}
				}
			}
		}

		// hasChorus is set above, so a chorus song that is not collected enables this even when
		// the segment is "-1". This method sets the flag but never clears it.
		if (!isCollected && this.selectedSegment != null && (!"-1".equals(this.selectedSegment) || hasChorus)) {
			autoPlayEnabled = true;
		}

		// The rank area is dimmed to half opacity unless auto play was enabled.
		if (autoPlayEnabled) {
			findViewById(R.id.rank_layout).setAlpha(1.0f);
		} else {
			findViewById(R.id.rank_layout).setAlpha(0.5f);
		}
	}

	private KeyValueItem danmakuParser;

	private TextView message;

	/**
	 * 显示底部选择菜单
	 */
	private void showSongSelector() {

		IosListDialog listDialog = new IosListDialog(this, index -> handleMenuAction(index));
		listDialog.setItems(buildMenuItems());
		listDialog.show();
	}

	// -------------------------------------------------------------------
	// UI 初始化
	// -------------------------------------------------------------------

	/**
	 * 初始化 ListView (评论/和唱列表)
	 */
	private void initListView() {
		commentListView = (CustomListView) findViewById(com.app.hero.ui.R.id.online_player_listView);
		commentListView.setOnItemClickListener(this);
		commentListView.setOnScrollListener(this);
		// The footer and the header added in initViews are added before setAdapter, because older
		// ListView versions reject header or footer views added after the adapter is set.
		commentListView.addFooterView(footerView, null, false);
		if (commentAdapter == null) {
			commentAdapter = new OnlinePlayerAdapter(this, commentListView, this);
		}
		// This must run after commentListView is assigned, since initViews builds the
		// LyricController around it and adds the header view.
		initViews();
		commentListView.setAdapter(commentAdapter);

		hasMoreComments = false;
		hasMoreChorus = false;
	}

	private void showError(String msg) {
		contentLayout.setVisibility(View.GONE);
		message.setVisibility(View.VISIBLE);
		message.setText(msg);
	}

	private void updateCountView() {
		// 增加点赞数量
		if (RecordDatabase.getInstance().hasSupportToday(songId)) {
			static_con.setText("1");
		}
	}

	// -------------------------------------------------------------------
	// 网络请求
	// -------------------------------------------------------------------

	/**
	 * playInfoHandler
	 */
	private void handlePlayInfo(final OnlinePlayerActivity activity, Item middleName) {
		// This runs as a callback, so the UI is left alone once the activity is finishing or
		// destroyed.
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissLoadingDialog();
			// Non-null content opens the share dialog. Otherwise the item's name is shown in a
			// result dialog.
			if (middleName.content != null) {
				activity.showShareDialog(middleName);
			} else {
				ExportResultDialog dialog = new ExportResultDialog(OnlinePlayerActivity.this, middleName.name);
				dialog.show();
			}
		}
	}

	private void refreshChorusPanel() {
		if (this.destroyed || this.currentSong == null) return;
		if (this.chorusPanel == null) {
			this.chorusPanel = new ZanDialog(this, index -> handleActionCode(index));
		}
		// The list is built only once. Later calls update the two selection flags but do not pick
		// up changes to cachedComments.
		if (this.chorusList2 == null) {
			this.chorusList2 = new ArrayList<>();
			this.chorusList2.add(new PageSlice(0, 0, 0, null,
					RecordDatabase.getInstance().hasSupportToday(songId)));
			if (cachedComments != null && cachedComments.size() > 0) {
				this.chorusList2.addAll(cachedComments);
			}

			// Index 0 always holds today's support state and the chorus-song entry sits at index 5
			// once the list has six items, otherwise at the end. For example, 3 cached comments
			// give size 4, so the entry is appended at index 4. With 7 cached comments the size is
			// 8, so the entry is inserted at index 5 and comments from the fifth on shift down
			// one.
			if (this.chorusList2.size() >= 6) {
				this.chorusList2.add(5, new PageSlice(0, 0, 0, null, isChorusSong));
			} else {
				this.chorusList2.add(new PageSlice(0, 0, 0, null, isChorusSong));
			}
		} else {
			this.chorusList2.get(0).setSelected(RecordDatabase.getInstance().hasSupportToday(songId));
			// This refreshes the flags in place using the same positions the build used. A list of
			// six or more always has the chorus entry at 5, and a shorter one has it last.
			if (this.chorusList2.size() >= 6) {
				this.chorusList2.get(5).setSelected(isChorusSong);
			} else {
				this.chorusList2.get(this.chorusList2.size() - 1).setSelected(isChorusSong);
			}
		}

		this.chorusPanel.setData(this.chorusList2, this.currentSong.getLevel(), getChapterTime(this.currentSong.getFlag()), this.currentSong.getFlag());
		this.chorusPanel.show();
	}

	private void sendBarrage(String text) {
		if (barrageList == null) {
			barrageList = new ArrayList<>();
		}
		// The barrage is shown right away with id "-1" at the current play position. It is sent to
		// the server only when a song is loaded.
		BarrageItem barrage = new BarrageItem();
		barrage.id = "-1";
		barrage.text = text;
		barrage.time = playPosition;
		barrageList.add(barrage);
		addDanmaku(barrage);
		if (currentSong != null) {
			WeakAsyncTask.factory.with(this)
					.setAsyncExec(activity -> buildSongMessage(text, activity))
					.setDoneCallback((activity, message) -> handleSendResult(activity, message)).execute();
		}
	}

	private DanmakuView danmakuView;

	private ArrayList<ExportSongInfo> songList;

	private void reloadPlaylist() {
		// Paging state is reset before the null check, so it is cleared even when no song is
		// loaded.
		showLoadingState();
		hasMoreComments = false;
		commentPage = 1;
		if (currentSong == null) return;

		new Thread(() -> OnlinePlayerActivity.this.fetchFirstPage()).start();
	}

	private IosAlertDialog confirmDialog;

	private void showCollectDialog(String content) {

		// A second call while the dialog is showing is ignored, so dialogs do not stack.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}
		final boolean isLocalSong = PlayerManager.getInstance()
				.isLocalSong(songId);
		// A local song is marked collected and keeps playing. Any other song is paused before the
		// prompt appears.
		if (isLocalSong) {
			isCollected = true;
			updateActionButtons();
		} else {
			PlayerManager.getInstance().markSongAsPaused(songId);
			PlayerManager.getInstance().pauseSong();
		}

		confirmDialog = new IosAlertDialog(this, new DialogResultListener() {
			@Override
			public void onResult(int item) {
				// Result 1 closes the activity only for non-local songs.
				if (item == 1 && !isLocalSong) {
					OnlinePlayerActivity.this.closeActivity();
				}
			}
		});
		confirmDialog.setTitle(AppUtils
				.getStringRes(R.string.dia_prompt_str));
		confirmDialog.setMessage(content);
		confirmDialog.setButtons(AppUtils.getStringRes(
				R.string.dia_ok_str), null);
		confirmDialog.show();
	}

	private int layoutMode;

	private ZanDialog chorusPanel;
	private CustomListView commentListView;

	private View footerView;

	private LinearLayout contentLayout;

	private ImageView loadingIcon;
	private ArrayList<PageSlice> chorusList2, cachedComments;
	private ArrayList<BarrageItem> barrageList;

	private ImageView coverImageView;
	private TextView songNameView, artistTextView;

	private Button attentButton;

	private View chorusView;

	Handler handler;

	private void refreshPlayMode() {
		int state = PlayerManager.getInstance().getPlayState();
		// Player states 4 and 5 select layout mode 1 and every other state selects mode 2. Only
		// state 2 mutes.
		if (state == 4 || state == 5) {
			layoutMode = 1;
		} else {
			layoutMode = 2;
		}
		updateLayoutVisibility();
		setMuted(state == 2);
	}

	private void parsePlaylist() {
		// The list is cleared first, and prefetch runs even when there is no parser, in which case
		// it gets an empty list.
		songList.clear();
		if (danmakuParser != null) {
			// The value is split on "|" into entries and each entry on "&". The pipe is escaped
			// because split takes a regex. Entries with fewer than four fields are skipped. For
			// example, "a&b&c&true|x&y" yields one item.
			String[] splits = danmakuParser.getValue().split("\\|");

			if (splits != null && splits.length > 0) {
				for (int i = 0; i < splits.length; i++) {
					if (splits[i] != null) {
						String[] param = splits[i].split("&");
						if (param != null && param.length >= 4) {
							ExportSongInfo bean = new ExportSongInfo(param[0],
									param[1], null, param[2],
									Boolean.parseBoolean(param[3]));
							songList.add(bean);
						}
					}
				}
			}
		}
		prefetchNextSong(songList);
	}

	private View commentTitleLine;

	private String extraParam, recordId;
	private String shareUrl, albumName, songName, albumName2, selectedSegment, albumId, originalOwner, cachedTitle;
	private ImageView ksongIcon, chorusIcon2, chorusIcon, playPauseButton, prevIcon, nextIcon, singleLoopIcon;
	private LinearLayout prevLayout, bottomPanel, nextLayout;
	private MyViewFlipper coverFlipper;
	private ImageView coverViewA;
	private ImageView coverViewB;
	private TextView titleText, subtitleText, authorText, dateText;
	private TextView statusText;
	private ShareDetail currentSong;
	private TextView currentTimeView, durationView;
	private SeekBar progressBar;
	private boolean isChorusSong;

	private int playPosition;
	private int danmakuSpeed;
	private int commentPage;
	private int chorusPage;
	private int displayMode;
	private boolean hasMoreComments;
	private boolean hasMoreChorus;
	private boolean detailLoaded;

	private LinearLayout functionPanelLayout;

	private RelativeLayout mulLrcLayout;
	private RelativeLayout slideDownPanel;
	private ArrayList<RankedItem> chorusList;
	private LinearLayout loadingLayout;
	private OnlinePlayerAdapter commentAdapter;

	private String songId;

	private Address mainDanmakuFile;
	private Address chorusSong;

	private void loadSongDetailAsync() {
		WeakAsyncTask.AsyncBuilder task = WeakAsyncTask.factory.with(this);
		task.setPreExecute(
				(Consumer<OnlinePlayerActivity>) activity -> completeTaskOnActivity(task, activity))
				.setAsyncExec(this::buildDefaultMessage)
				.setDoneCallback(OnlinePlayerActivity::onBackgroundMessage).execute();
	}

	/**
	 * 拷贝歌曲信息字段
	 */
	private void copySongFields() {
		if (currentVideo != null) {
			this.shareUrl = currentVideo.getAuthor();
			this.albumName = currentVideo.getLabel();
			this.songName = currentVideo.getCover();
			this.albumName2 = currentVideo.getTags();
			this.playerController.lyricType = currentVideo.getPlays();
		}

		// mainDanmakuFile takes precedence over currentVideo for the title and album id. Likewise,
		// chorusSong takes precedence for the original owner.
		if (mainDanmakuFile != null) {
			cachedTitle = mainDanmakuFile.getCity();
			this.albumId = mainDanmakuFile.getProvince();
		} else if (currentVideo != null) {
			cachedTitle = currentVideo.getUid();
			this.albumId = currentVideo.getUrl();

		}
		if(chorusSong != null) {
			this.originalOwner = chorusSong.getProvince();
			if(this.albumId != null && originalOwner != null && !this.albumId.equals(this.originalOwner)) {
				// The second name is appended only when both ids are present and differ, for
				// example "A" becomes "A,B".
				cachedTitle += ("," + chorusSong.getCity());
			}
		} else if(currentVideo != null) {
			this.originalOwner = currentVideo.getLyric();
			if(this.albumId != null && originalOwner != null && !this.albumId.equals(this.originalOwner)) {
				cachedTitle += ("," + currentVideo.getAlbum());
			}
		}
	}

	/**
	 * Loads the first page of the chorus list on a background thread; the result is reported
	 * through the handler only while no newer request has started.
	 */
	private void reloadChorusList() {
		showLoadingState();
		hasMoreChorus = false;
		chorusPage = 1;
		if (currentSong == null) return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The sequence number is taken before the request. Results are posted only if
				// requestSeq is unchanged, so a newer request causes this one's outcome to be
				// dropped without any message.
				int seq = requestSeq;
				try {
					String userId = AccountDbManager.getInstance().getCurrentUserId();
					// If the activity was destroyed during the user lookup, the thread exits
					// without posting anything.
					if (OnlinePlayerActivity.this.destroyed) {
						return;
					}
					// A null or blank user id is sent as "0".
					String uid = userId == null || userId.trim().length() <= 0 ? "0" : userId;
					if (currentSong != null) {
						// Version 2 songs pass songId first and the parent id second. Other
						// versions swap the two. Both request page 1 with 10 items.
						if (currentSong.getVersion() == 2) {
							chorusList = getCommentManager()
									.getChorusList(songId, currentSong.getParentId(), uid, 1, 10);
						} else {
							chorusList = getCommentManager()
									.getChorusList(currentSong.getParentId(), songId, uid, 1, 10);
						}
					}
					// A null list posts 101 and a list posts 7. NetworkException posts 8 and
					// DataFetchException posts 9, all under the same sequence check.
					if (requestSeq == seq) {
						if (chorusList == null) {
							handler.sendEmptyMessage(101);
						} else {
							handler.sendEmptyMessage(7);
						}
					}
				} catch (NetworkException e) {
					e.printStackTrace();
					if (requestSeq == seq) {
						handler.sendEmptyMessage(8);
					}
				} catch (DataFetchException e) {
					if (requestSeq == seq) {
						handler.sendEmptyMessage(9);
					}
				}
			}
		}).start();
	}

	private void sendPlayStatistics() {
		ReportHelper reporter = new ReportHelper(this);

		// With no song loaded, the report uses user id "0".
		String userId = currentSong != null ? currentSong.getUserId() : "0";
		reporter.setReportArgs(recordId, userId, 3, 0, "0", "0", "", "");
		reporter.showReportDialog();
	}

	private void initViews() {
		View view = LayoutInflater.from(this).inflate(
				com.app.hero.ui.R.layout.online_palyer_top_play_item, null);
		loadingIcon = (ImageView) view.findViewById(R.id.skip_Accompany_iv);
		loadingIcon.setOnClickListener(this);
		albumLayout = view.findViewById(R.id.albumLayout);
		// copySongFields and bindSongInfo write to playerController, so they depend on this having
		// run.
		this.playerController = new LyricController(view, this, this, commentListView);
		this.playerController.songKey = songId;

		webView = view.findViewById(R.id.webView);
		webView.setVisibility(View.GONE);

		functionPanelLayout = (LinearLayout) view.findViewById(com.app.hero.ui.R.id.function_panel_layout);

		bottomPadding = AppUtils.getDimensionPixels(R.dimen.dimens_size_45);

		mulLrcLayout = (RelativeLayout) view.findViewById(R.id.mulLrcLayout);
		mulLrcLayout.setPadding(mulLrcLayout.getPaddingLeft(), mulLrcLayout.getPaddingTop(), mulLrcLayout.getPaddingRight(), bottomPadding);


		slideDownPanel = (RelativeLayout) view.findViewById(R.id.top);
		danmakuSpeed = AppUtils.getDimensionPixels(R.dimen.online_player_title_height);

		int statusBarHeight = DeviceInfo.getStatusBarHeight(this);
		// This matches the title panel height set below: the title height plus the status bar
		// height.
		danmakuSpeed += statusBarHeight;
		slideDownPanel.getLayoutParams().height = AppUtils
				.getDimensionPixels(com.app.hero.ui.R.dimen.online_player_title_height) + statusBarHeight;
		// The top padding keeps the panel's content below the status bar.
		slideDownPanel.setPadding(0, statusBarHeight, 0,
				0);

		songNameView = (TextView) view.findViewById(R.id.songNameView);
		artistTextView = (TextView) view
				.findViewById(R.id.playerUserNameView);
		coverImageView = (ImageView) view.findViewById(R.id.userIconIv);

		danmakuView = (DanmakuView) view.findViewById(R.id.danmaku_view);
		danmakuView.i(true);
		danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {

			@Override
			public void a(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {
			}

			@Override
			public void b(master.flame.danmaku.danmaku.model.DanmakuTimer timer) {
			}

			@Override
			public void c() {
			}

			@Override
			public void d() {
				danmakuView.A();

			}
		});

		initDanmaku();

		barrageEdit = (EditText) view
				.findViewById(R.id.barrage_Edit);
		EditTextUtil.setInputMode(barrageEdit, 1);
		EditTextUtil.setMaxLength(barrageEdit, 4);
		EditTextUtil.setEnterAction(barrageEdit, () -> OnlinePlayerActivity.this.sendDanmaku());
		barrageControlBtn = (ImageView) view
				.findViewById(R.id.barrage_control_btn);

		infoLayout = (LinearLayout) view
				.findViewById(R.id.statusLayout);// 用户信息
		infoLayout.setVisibility(View.GONE);
		titleText = (TextView) view
				.findViewById(R.id.user_name_tv);
		subtitleText = (TextView) view
				.findViewById(R.id.user_Lv_tv);
		authorText = (TextView) view.findViewById(R.id.statusTv);
		dateText = (TextView) view
				.findViewById(R.id.statusTimeTv);
		attentButton = (Button) view
				.findViewById(R.id.attent_btn);

		currentTimeView = (TextView) view
				.findViewById(R.id.playerCurrTimeView);
		durationView = (TextView) view
				.findViewById(R.id.playerDurationView);
		playPauseButton = (ImageView) view.findViewById(R.id.playerStateBtn);
		prevIcon = (ImageView) view.findViewById(R.id.preImgBtn);
		nextIcon = (ImageView) view.findViewById(R.id.nextImgBtn);
		prevLayout = (LinearLayout) view.findViewById(R.id.ll_preImgBtn);
		bottomPanel = (LinearLayout) view.findViewById(R.id.ll_playerStateBtn);
		nextLayout = (LinearLayout) view.findViewById(R.id.ll_nextImgBtn);

		seekLayout = (LinearLayout) view.findViewById(R.id.rl_seek);
		progressBar = (SeekBar) view
				.findViewById(R.id.seekBar);
		bottomLayout = (LinearLayout) view.findViewById(R.id.lv_single);
		singleLoopIcon = (ImageView) view.findViewById(R.id.iv_single);
		loadingLayout = view
				.findViewById(R.id.loadingLayout);

		coverFlipper = (MyViewFlipper) view
				.findViewById(R.id.albumFlipper);
		coverViewA = (ImageView) view
				.findViewById(R.id.albumImage1);
		coverViewB = (ImageView) view
				.findViewById(R.id.albumImage2);
		FrameLayout madAdLayout = (FrameLayout) view
				.findViewById(R.id.madAdLayout);
		FrameLayout mobAdLayout = (FrameLayout) view
				.findViewById(R.id.mobAdLayout);

		commentCountText = (TextView) view
				.findViewById(R.id.commentTipView);

		chorusChipView = (TextView) view
				.findViewById(R.id.chorusChipView);

		commentIcon = (ImageView) view
				.findViewById(R.id.toCommentBtn);
		commentTipIcon = (ImageView) view
				.findViewById(R.id.toUpDownBtn);

		commentTitleLine = view
				.findViewById(R.id.commentTitleLine);
		chorusIcon2 = (ImageView) view.findViewById(R.id.iv_chorus);
		chorusIcon = (ImageView) view.findViewById(R.id.iv_comment);
		chorusView = view.findViewById(R.id.view_line);

		statusText = (TextView) view.findViewById(R.id.listViewMsg);

		view.findViewById(R.id.closeBtn).setOnClickListener(this);
		view.findViewById(R.id.moreBtn).setOnClickListener(this);
		slideDownPanel.setOnClickListener(this);
		coverImageView.setOnClickListener(this);
		barrageEdit.setOnTouchListener(this);
		barrageControlBtn.setOnClickListener(this);
		coverViewA.setOnClickListener(this);
		coverViewB.setOnClickListener(this);

		coverViewA.setOnTouchListener(this);
		coverViewB.setOnTouchListener(this);
		seekLayout.setOnTouchListener(this);
		progressBar.setOnTouchListener(this);
		progressBar.setOnSeekBarChangeListener(this);
		bottomLayout.setOnClickListener(this);

		prevLayout.setOnClickListener(this);
		bottomPanel.setOnClickListener(this);
		nextLayout.setOnClickListener(this);

		commentCountText.setOnClickListener(this);
		chorusChipView.setOnClickListener(this);
		commentIcon.setOnClickListener(this);
		commentTipIcon.setOnClickListener(this);

		commentListView.addHeaderView(view);

		updateProgressBar();
	}



	private void bindSongInfo(ShareDetail song) {
		if (song != null) {
			this.isChorusSong = song.publicFlag;
			shareUrl = song.getNickname();
			albumName = song.getSubtitle();
			songName = song.getContent();
			albumName2 = song.getCaption();
			selectedSegment = song.getLang();
			this.albumId = song.getAvatarUrl();
			this.originalOwner = song.getRemark();
			this.playerController.lyricType = song
					.getCommentCount();
			cachedTitle = song.getCover();
			// The extra text is appended only when it is non-blank and the two ids differ.
			if (song.getExtra() != null && song.getExtra().trim().length() > 0) {
				if (this.albumId != null && this.originalOwner != null) {
					if (!this.albumId.equals(this.originalOwner)) {
						cachedTitle += ("," + song.getExtra());
					}
				}
			}
		}
	}

	private Item fetchPlayInfo(OnlinePlayerActivity activity) {
		Item playInfo = null;
		// Any failure is logged and returns null.
		try {
			playInfo = getCommentManager().getVipInfo(songId,
					AccountDbManager.getInstance().getCurrentUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playInfo;
	}


	private void updateDownButton() {
		// Display mode 2 shows the down arrow and every other mode shows the up arrow.
		if (displayMode == 2) {
			commentTipIcon
					.setBackgroundResource(R.drawable.online_play_down);
		} else {
			commentTipIcon.setBackgroundResource(R.drawable.online_play_up);
		}

	}

}
