package com.app.hero.ui.onlineplayer;

import app.listener.TextCallback;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.playerbridge.PlayerEventListener;
import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.family.QRCodeActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebLoadListener;
import app.ui.dialog.LoadingProgressDialog;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.GroupPopup;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.RecordDialog;
import java.util.ArrayList;
import java.util.HashMap;

import master.flame.danmaku.ui.widget.DanmakuView;
import app.download2.AccountDbManager;
import app.download2.CatchStore;

import app.model5.ShareDetail;
import songmodel.SongDetail;
import app.model5.GridPosition;
import usermodel.CommentItem;
import app.order.UserSelection;
import app.model.RankedItem;
import app.export.model.ExportSongInfo;
import app.export.dialog.ExportSongDialog;
import app.export.dialog.ExportResultDialog;
import app.account.binding.LoginLauncher;
import app.adapter.OnlinePlayerAdapter;
import app.http.BlackListService;
import app.karaoke.playlist.PlaybackController;
import app.pay.SongPayListener;
import app.overlay.PlayerManager;
import app.util2.ToastDialogHelper;
import app.util2.PrefsHelper;
import app.util2.AppUtils;
import app.util2.PermissionUtils;
import app.util2.AppLog;
import app.util2.RichTextBuilder;
import model.Item;

public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener,
		PlayerEventListener, SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, SongPayListener, PlaybackController, WebLoadListener,
		TextCallback, View.OnTouchListener, LyricController.LyricCallback,
		Animation.AnimationListener, GroupPopup.GroupPopupListener, ExportSongDialog.ExportListener,
		EditLayoutView.DismissListener, LoadingProgressDialog.OwnerToken {

	/** 编辑布局视图 */
	private EditLayoutView editLayout;
	/** 底部内容布局 */
	private LinearLayout contentLayout;
	/** 状态消息文本 */
	private TextView messageView;
	/** 播放器控制器 */
	private LyricController playerController;
	private final int pageLimit;
	private final int defaultCount;
	private boolean isReady;
	private boolean isPlayable;
	private boolean hasMoreComments;
	private boolean hasMoreChorus;
	/** 评论是否正在加载中 */
	private boolean commentsLoading;
	private boolean isCollected;
	private boolean autoPlayEnabled;
	private boolean canSingAlong;
	private boolean hasChorus;

	private String currentUserId;

	private boolean detailLoaded;
	private int requestSeq;
	private int cachedDuration;

	/** 评论页码 */
	private int commentPage;
	/** 显示模式 */
	private int displayMode;

	private String songId;
	private String albumName2;

	private String cachedTitle;
	private ArrayList<CommentItem> commentList;
	private ArrayList<RankedItem> chorusList;
	private ShareDetail currentSong;
	private SongDetail currentVideo;
	private OnlinePlayerAdapter commentAdapter;

	// region 元数据信息区域
	private ImageView singleLoopIcon;
	private LinearLayout infoLayout;
	private TextView titleText;
	private TextView subtitleText;
	private TextView authorText;
	private TextView dateText;
	private Button attentButton;
	private int attentState; // 0未关注，1已关注，2互相关注
	// endregion

	// region 封面切换区域
	private MyViewFlipper coverFlipper;
	private ImageView coverViewA;
	private ImageView coverViewB;
	// endregion

	// region 列表管理区域
	private ArrayList<ExportSongInfo> songList; // 播放列表
	private ImageView commentTipIcon;

	/** 状态文本 */
	private TextView statusText;
	/** 底部更多布局 */
	private View footerView;
	/** 分组数据服务 */
	private BlackListService dataService;

	private boolean initialized;
	private boolean isAnimating;
	private int bottomPadding;
	private int danmakuSpeed;
	private ArrayList<GridPosition> timeSegments;
	private boolean barrageOn;
	private DanmakuView danmakuView;
	private master.flame.danmaku.danmaku.model.android.DanmakuContext danmakuContext;
	private master.flame.danmaku.danmaku.parser.BaseDanmakuParser danmakuParser2;
	private ImageView barrageControlBtn;
	Handler handler;
	private GroupPopup groupPopup;

	private RecordDialog loginDialog;
	private RecordDialog.RecordDialogListener loginListener;

	/**
	 * Returns the column of the first segment whose row equals row + 1, or else the last segment's
	 * column. Null or empty segments give 0. Example: rows 1, 2, 3 with columns 0, 15000, 30000:
	 * row 1 gives 15000 and row 9 gives 30000.
	 */
	private int getChapterTime(int row) {
		int timeValue = 0;
		if (timeSegments != null && timeSegments.size() > 0) {
			for (int i = 0; i < timeSegments.size(); i++) {
				if (timeSegments.get(i).getRow() == row + 1 || i == timeSegments.size() - 1) {
					timeValue = timeSegments.get(i).getColumn();
					break;
				}
			}
		}
		return timeValue;
	}

	/**
	 * 设置封面图片（写入当前未显示的那一页）
	 * @param drawable 要显示的 Drawable
	 */
	private void setCoverImage(Drawable drawable) {
		// The image goes into the page that is not on screen, so the visible cover stays until the
		// flipper moves to the other page.
		View currentView = coverFlipper.getCurrentView();
		if (currentView == coverViewA) {
			coverViewB.setImageDrawable(drawable);
		} else {
			coverViewA.setImageDrawable(drawable);
		}
	}

	/**
	 * Codes 10 and 12 mark the user as followed and 17 as not followed. The other codes only show
	 * a toast. Unknown codes are ignored.
	 */
	private void handleAttentionMessage(Message message) {
		if (message == null) {
			return;
		}
		switch (message.what) {
			case 10:
				ToastDialogHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.home_attent_succ));
				attentState = 1;
				updateFollowButton(attentState);
				break;
			case 11:
				ToastDialogHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.attent_fail));
				break;
			case 12:
				ToastDialogHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.already_attent));
				attentState = 1;
				updateFollowButton(attentState);
				break;
			case 13:
				ToastDialogHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.attent_limit));
				break;
			case 14:
				ToastDialogHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.you_no_operation));
				break;
			case 15:
				ToastDialogHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.net_error));
				break;
			case 16:
				ToastDialogHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.cancel_attent_fail));
				break;
			case 17:
				ToastDialogHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.cancel_attent_succ));
				attentState = 0;
				updateFollowButton(attentState);
				break;
			case 113:
				ToastDialogHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.space_setting_succ));
				break;
			case 114:
				ToastDialogHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.home_group_fail));
				break;
		}
	}

	private void handlePlayerMessage(Message message) {
		// Messages that arrive after the screen is destroyed are dropped, so no views are touched.
		if (destroyed) {
			return;
		}
		if(message == null){
			return;
		}
		switch (message.what) {
			case 101: {
				statusText.setVisibility(View.VISIBLE);
				// A requestSeq of 1 selects the comment icon and texts. Any other value selects
				// the chorus texts.
				if (requestSeq == 1) {
					commentTipIcon.setBackgroundResource(com.app.hero.ui.R.drawable.online_play_down_no);
					statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.no_comment));
				} else {
					statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.get_other_chorus_fail));
				}
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.INVISIBLE);
				break;
			}
			case 1: {
				dismissProgressDialog();
				String currentUserIds = AccountDbManager.getInstance().getCurrentUserId();
				updateChorusInfo2();
				updateIfPending();
				updateRecordInfo();
				if (currentVideo != null) {
					String ownerId = currentVideo.getOwnerId();
					// Playback is refused only when the open flag is 0 and either no user is
					// logged in or the user differs from the owner. A null owner id with a
					// logged-in user still plays.
					if ((currentVideo.getOpenFlag() == 0) && ((null == currentUserIds || currentUserIds.trim().length() <= 0) || ((null != ownerId) && (!currentUserIds.equals(ownerId))))) {
						showCollectDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_support_player));
					} else {
						PlayerManager.getInstance().setSongRequest(currentVideo.toSongRequest());
						playerController.setDuration(cachedDuration);
						playerController.setVideoSource(songId, currentVideo.getMediaUrl());
						playerController.startVideo();
					}
				}
				break;
			}
			case 2:
				dismissProgressDialog();
				if (currentSong != null) {
					String currentUserIds = AccountDbManager.getInstance().getCurrentUserId();
					String userId = currentSong.getAvatarUrl();
					// This blocks when the page size is 0 and no user is logged in or the user is
					// not the avatar id. It also blocks whenever the avatar id is null, whatever
					// the page size.
					if ((currentSong.getPageSize() == 0) && (((null == currentUserIds || currentUserIds.trim().length() <= 0) || ((null != userId) && (!currentUserIds.equals(userId)))))
							|| (null == userId)) {
						updateSongInfo();
						showCollectDialog(currentSong.publicNote);
					} else if (currentSong.getStatus() == 2) {
						updateSongInfo();
						if (currentSong.getVersion() == 1) {
							showCollectDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.rec_del));
						} else if (currentSong.getVersion() == 2) {
							showCollectDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.org_chorus_rec));
						} else {
							showCollectDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.rec_del));
						}
					} else if (currentSong.getStatus() == 1) {
						ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.load_song_info_fail));
					} else if (currentSong.getStatus() == 0) {
						updateSongInfo();
						refreshCounters();
						updateChorusInfo();
						attentButton.setOnClickListener(this);
						attentState = currentSong.publicRank;
						updateFollowButton(attentState);
						updateKsongState();
						updateTabViews();
						initWebPlayer();
						commentList = currentSong.getItems();
						// The song request is set here only when the detail has not been loaded
						// yet. The result update below runs either way.
						if (!detailLoaded) {
							PlayerManager.getInstance().setSongRequest(currentSong.toSongRequest());
						}
						PlayerManager.getInstance().updateSongResult(currentSong.getUserId(), currentSong.getCaption(), currentSong.getVersion());
						AppLog.logKlog("online player--->>> id:" + currentSong.getCaption()
								+ ",name:" + currentSong.getContent() + ",type:"
								+ currentSong.getShareCount());
						playerController.downloadLrc(albumName2, songId, currentSong.getNextToken(),
								currentSong.getBannerImage(), currentSong.getShareCount());
						loadSongsInBackground(songId, currentSong.getAvatarUrl(), currentSong.getRemark());
						updateIfPending();
					}
				}
				// Sent on every path, including a null song, so the list and footer state always
				// get settled after a detail reply.
				handler.sendEmptyMessage(7);
				break;
			case 10:
				handleListResult(message);
				commentsLoading = false;
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				// The flag is set when a list is null or has fewer than 10 entries. It hides the
				// footer for the list that is currently selected.
				if ((requestSeq == 1) && (hasMoreComments)) {
					contentLayout.setVisibility(View.INVISIBLE);
				}
				if ((requestSeq == 2) && (hasMoreChorus)) {
					contentLayout.setVisibility(View.INVISIBLE);
				}
				refreshCommentList();
				break;
			case 11:
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
				commentsLoading = false;
				showError(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
				break;
			case 9:
				statusText.setVisibility(View.VISIBLE);
				if (requestSeq == 1) {
					commentTipIcon.setBackgroundResource(com.app.hero.ui.R.drawable.online_play_down_no);
					statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.get_comment_fail));
				} else {
					statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.get_other_chorus_fail));
				}
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.INVISIBLE);
				break;
			case 8:
				if (requestSeq == 1) {
					commentTipIcon.setBackgroundResource(com.app.hero.ui.R.drawable.online_play_down_no);
				}
				statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
				statusText.setVisibility(View.VISIBLE);
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.INVISIBLE);
				break;
			case 3:
				dismissProgressDialog();
				ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
				commentsLoading = false;
				contentLayout.setVisibility(View.GONE);
				messageView.setVisibility(View.VISIBLE);
				// Queues message 8, which swaps the footer for the network-error status text.
				handler.sendEmptyMessage(8);
				break;
			case 7:
				hideToUpDown();
				if (requestSeq == 1) {
					if (commentPage == 1) {
						if ((commentList != null)
								&& ((currentSong == null) || (commentList.size() > currentSong.getLikes()))) {
							hasMoreComments = false;
						} else {
							hasMoreComments = true;
						}
						// On page 1 this check alone decides the flag, because it overwrites the
						// result of the check above.
						if ((commentList != null) && (commentList.size() >= 10)) {
							hasMoreComments = false;
						} else {
							hasMoreComments = true;
						}
					} else {
						if ((commentList != null) && (commentList.size() >= 10)) {
							hasMoreComments = false;
						} else {
							hasMoreComments = true;
						}
					}
				} else {
					if ((chorusList != null) && (chorusList.size() >= 10)) {
						hasMoreChorus = false;
					} else {
						hasMoreChorus = true;
					}
				}
				commentsLoading = false;
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				if ((requestSeq == 1) && (hasMoreComments)) {
					contentLayout.setVisibility(View.INVISIBLE);
				}
				if ((requestSeq == 2) && (hasMoreChorus)) {
					contentLayout.setVisibility(View.INVISIBLE);
				}
				refreshCommentList();
				break;
			case 12:
				if (requestSeq == 1) {
					ToastDialogHelper.showFailToast(AppUtils.getStringRes(com.app.hero.ui.R.string.get_comment_fail));
					showError(AppUtils.getStringRes(com.app.hero.ui.R.string.get_comment_fail));
				} else {
					ToastDialogHelper.showFailToast(AppUtils.getStringRes(com.app.hero.ui.R.string.get_other_chorus_fail));
					showError(AppUtils.getStringRes(com.app.hero.ui.R.string.get_other_chorus_fail));
				}
				commentsLoading = false;
				break;
			case 6:
				// Progress ticks are ignored until the player is both ready and playable. The same
				// rule applies to message 13 below.
				if (!isReady || (!isPlayable)) {
					return;
				}
				playerController.resetLrcView();
				updateProgressText();
				break;
			case 13:
				if (!isReady || (!isPlayable)) {
					return;
				}
				playNextInList(songList);
				break;
			case 20:
				hideToUpDown();
				// The sorted list replaces commentList outright. A null list sets hasMoreComments.
				commentList = (ArrayList<CommentItem>) message.obj;
				if ((commentList != null) && (commentList.size() >= 10)) {
					hasMoreComments = false;
				} else {
					hasMoreComments = true;
				}
				commentsLoading = false;
				messageView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				if ((requestSeq == 1) && (hasMoreComments)) {
					contentLayout.setVisibility(View.INVISIBLE);
				}
				// Each successful sort switches displayMode between 1 and 2. Any value other than
				// 2 goes to 2.
				if (displayMode == 2) {
					displayMode = 1;
					commentTipIcon.setBackgroundResource(com.app.hero.ui.R.drawable.online_play_up);
				} else {
					displayMode = 2;
					commentTipIcon.setBackgroundResource(com.app.hero.ui.R.drawable.online_play_down);
				}
				refreshCommentList();
				break;
			case 21:
				hideToUpDown();
				ToastDialogHelper.showFailToast(AppUtils.getStringRes(com.app.hero.ui.R.string.OP_sort_fail_promt));
				break;
			case 22:
				reloadPlaylist();
				break;
			default:
				break;
		}
	}

	private void resetCommentState() {
        // Local variables, so the adapter is handed a null comment list and the fields keep their
        // data.
        ArrayList<CommentItem> commentList = null;
        ArrayList<String> textList = null;
		if (commentAdapter != null) {
			commentAdapter.setCommentList(commentList);
			textList = createEmptyStringList();
			commentAdapter.setTextList(textList);
			commentAdapter.notifyDataSetChanged();
		}
		// Both branches set the same loading text.
		if(requestSeq == 1){
			statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.loading));
		}else{
			statusText.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.loading));
		}
		statusText.setVisibility(View.VISIBLE);
	}

	/**
	 * Null messages, and messages posted after destroy, are dropped before the hop to the UI
	 * thread. The destroyed flag is checked only at post time.
	 */
	private void postMessageToUi(final Message message) {
		if (destroyed) {
			return;
		}
		if(message == null){
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleActionMessage(message);
			}
		});
	}

	/**
	 * Static, with the activity passed in. It does nothing once the activity is finishing or
	 * destroyed, so no dialog or toast acts on a dead window.
	 */
	private static void dispatchLiveMessage(OnlinePlayerActivity activity, Message msg) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissLoadingDialog();
			activity.handleAttentionMessage(msg);
		}
	}

	private void showStatusText(String text) {
		// Clears the list so the status text is not shown next to old comments.
		if (commentAdapter != null) {
			commentAdapter.setCommentList(null);
			commentAdapter.notifyDataSetChanged();
		}
		statusText.setText(text);
		statusText.setVisibility(View.VISIBLE);
	}

	private void initPlayer() {
		initialized = true;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// songId comes from the "rec_id" extra and is null when the extra is missing.
		songId = getIntent().getStringExtra("rec_id");
		currentUserId = AccountDbManager.getInstance().getCurrentUserId();
		new RichTextBuilder().setLinkListener(this);
		// State is reset before the layout is inflated and before the views are bound.
		resetState();
		setContentView(com.app.hero.ui.R.layout.online_palyer_layout);
		// isCollected is read before the views are bound and the action buttons updated. Menu
		// actions 3 to 6 and action code 5 are skipped while it is true.
		isCollected = CatchStore.getInstance().hasCloudRecord(songId);
		bindViews();
		// This step creates footerView, contentLayout and messageView. The message handlers use
		// the last two.
		setupLayoutListeners();
		loadExitAnimation();
		initListView();
		updateActionButtons();
		refreshPlayerInfo();
		startPeriodicTask();
	}

	private void updateRecordInfo(){
		// The block is shown only when the language is non-blank. Null or whitespace hides it.
		if ((currentVideo != null) && (currentVideo.getLang() != null) && (currentVideo.getLang().trim().length() > 0)) {
			infoLayout.setVisibility(View.VISIBLE);
			titleText.setText(currentVideo.getUid());
			authorText.setText(currentVideo.getLang());
			dateText.setText(currentVideo.getLength());
		} else {
			infoLayout.setVisibility(View.GONE);
		}
	}

	private void updateChorusInfo(){
		// The block is shown only when the genre is non-blank.
		if ((currentSong != null) && (currentSong.getGenre() != null) && (currentSong.getGenre().trim().length() > 0)) {
			infoLayout.setVisibility(View.VISIBLE);
			currentSong.getCover();
			currentSong.getGenre();
			titleText.setText(currentSong.getCover());
			subtitleText.setText(currentSong.publicLabel);
			authorText.setText(currentSong.getGenre());
			dateText.setText(currentSong.getSummary());
		} else {
			infoLayout.setVisibility(View.GONE);
		}
	}

	private void updateFollowButton(int state) {
		// State 1 and state 2 each have their own label. Any other value, including 0, shows the
		// default label.
		if (state == 1) {
			attentButton.setText("\u5df2\u5173\u6ce8");
		} else if (state == 2) {
			attentButton.setText("\u4e92\u76f8\u5173\u6ce8");
		} else {
			attentButton.setText("\u5173\u6ce8");
		}
	}

	private void showLoginPromptBar(String str,int mode) {
		// The listener and dialog are built once and reused, so later calls only change the tip
		// text.
		if (loginListener == null) {
			loginListener = new RecordDialog.RecordDialogListener() {
				@Override
				public void onConfirm() {
					LoginLauncher launcher = new LoginLauncher(OnlinePlayerActivity.this);
					launcher.putExtra("start_activity_state", Boolean.TRUE);
					// Request code 10000 identifies this login in the result callback.
					launcher.startForResult(true, 10000);
				}

				@Override
				public void onCancel(boolean z) {
				}
			};
		}
		if (loginDialog == null) {
			loginDialog = new RecordDialog(this,loginListener,1);
		}
		loginDialog.setTipText(str);
		loginDialog.setEnsureText("去登录");
		loginDialog.show();
	}
	private void updateBarrageToggle() {
		if (barrageOn) {
			barrageControlBtn.setImageResource(com.app.hero.ui.R.drawable.show_barrage);
		} else {
			barrageControlBtn.setImageResource(com.app.hero.ui.R.drawable.sheild_barrage);
		}
	}

	private static void dispatchLiveMessageAlt(OnlinePlayerActivity activity, Message msg) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissLoadingDialog();
			activity.handleAttentionMessage(msg);
		}
	}

	private void showLoginRequiredDialog() {
		IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {
			@Override
			public void onResult(int code) {
				if (code == 1) {
					showLoginDialog();
				}
			}
		});
		dialog.setTitle(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_prompt_str));
		dialog.setMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.please_login_account));
		dialog.setButtons(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_ok_str),
				getResources().getString(com.app.hero.ui.R.string.dia_cancel_str));
		dialog.show();
	}

	private void updateSingleLoopIcon() {
		// A stored 1 means single-song loop is on. A missing pref counts as 0, which is off.
		int singleCircle = PrefsHelper.getIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY",0);
		if(singleLoopIcon!=null) {
			if (singleCircle == 1) {
				singleLoopIcon.setImageResource(com.app.hero.ui.R.drawable.online_player_single_on);
			} else {
				singleLoopIcon.setImageResource(com.app.hero.ui.R.drawable.online_player_single_off);
			}
		}
	}

	private void handleMenuAction(int action) {
		if (action == 1) {
			if (currentSong != null) {
				UserSpaceInfoActivity.launch(this, currentSong.getAvatarUrl());
			}
		} else if (action == 2) {
			if (currentSong != null) {
				ChorusPartakeActivity.start(this,
						AppUtils.toNumericKey(currentSong.getUserId()), null, null);
			}
		} else if (action == 3) {
			if (!isCollected) {
				onPlayButtonClick();
			}
		} else if (action == 4) {
			if (!isCollected) {
				openSongDetail();
			}
		} else if (action == 5) {
			// Needs autoPlayEnabled as well. hasChorus then picks the share dialog over the rank
			// page.
			if (!isCollected && autoPlayEnabled) {
				if (!isCollected && hasChorus) {
					showShareDialog();
				} else {
					openSongRank();
				}
			}
		} else if (action == 6) {
			if (!isCollected) {
				// canSingAlong takes priority over hasChorus. With neither set, nothing happens.
				if (canSingAlong) {
					checkLoginAndStart();
				} else if (hasChorus) {
					checkStartState();
				}
			}
		} else if (action == 7) {
			if (currentSong != null) {
				Intent intent = new Intent(this, BarrageSetupActivity.class);
				intent.putExtra("recId", currentSong.getUserId());
				// Request code 65 marks the barrage setup result.
				startActivityForResult(intent, 65);
			}
		} else if (action == 8) {
			sendPlayStatistics();
		} else if (action == 9) {
			Intent qrIntent = new Intent(this, QRCodeActivity.class);
			qrIntent.putExtra("type", 2);
			qrIntent.putExtra("familyId", songId);
			startActivity(qrIntent);
		} else if (action == 10) {
			String userId = AccountDbManager.getInstance().getCurrentUserId();
			// An export needs a non-empty user id first. After that, loading waits on the storage
			// permission callback.
			if (userId == null || userId.length() == 0) {
				showLoginRequiredDialog();
			} else {
				PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.PlayerExportRecord, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadCommentData();
					}
				});
			}
		}
	}

	private void showExportDialog(Item item) {
		ExportSongDialog dialog = new ExportSongDialog(this, item, this);
		dialog.show();
	}

	private void initDanmaku() {
		HashMap<Integer, Boolean> map = new HashMap<>();
		map.put(1, Boolean.TRUE);
		map.put(5, Boolean.TRUE);
		danmakuContext = master.flame.danmaku.danmaku.model.android.DanmakuContext.create();
		danmakuContext.j(false).l(1.2f).h(map);
		danmakuView.u(danmakuParser2, danmakuContext);
		startProgressTicker();
	}

	private void handleActionCode(int actionCode) {
		// Code 5 is handled here and only when not collected. Every other code goes to
		// handleSongAction.
		if (actionCode == 5) {
			if (!isCollected) {
				fetchCommentsIfLoggedIn();
			}
		} else {
			handleSongAction(actionCode);
		}
	}

	private void showTextDialog(String text) {
		ExportResultDialog dialog = new ExportResultDialog(this, text);
		dialog.show();
	}

	private void refreshSubscribeState() {
		if (currentSong != null && currentSong.getCaption() != null) {
			// A caption of "-1" opens the song query. Any other non-null caption opens the
			// download screen.
			if ("-1".equals(currentSong.getCaption())) {
				openSongQuery();
			} else {
				openDownloadActivity();
			}
		}
	}

	private void showGroupPicker() {
		// The service and popup are created on first use and then reused.
		if (dataService == null) {
			dataService = new BlackListService();
		}
		if (groupPopup == null) {
			groupPopup = new GroupPopup(this, this);
		}
		ArrayList<UserSelection> groupList = dataService.getGroups();
		if (groupList == null) {
			groupList = new ArrayList<>();
		}
		// The "new group" entry with id "-1" is always inserted at index 0, so it heads the list
		// even when no groups exist.
		groupList.add(0, new UserSelection("-1", AppUtils.getStringRes(com.app.hero.ui.R.string.new_group), false, 0));
		groupPopup.setItems(groupList);
		groupPopup.refreshList();
		groupPopup.show(attentButton);
	}

	private void setupLayoutListeners() {
		View rootView = findViewById(com.app.hero.ui.R.id.rootLayout);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			int lastBottom = -1;
			int baseBottom = -1;

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				// The first layout pass records the baseline bottom of the visible frame. The
				// baseline is never updated, so only a return to that first height counts as the
				// keyboard closing.
				if (lastBottom < 0) {
					lastBottom = baseBottom = rect.bottom;
				} else if (lastBottom != rect.bottom) {
					lastBottom = rect.bottom;
					// 可见区域恢复到初始高度时（键盘收起），关闭编辑布局
					if (lastBottom == baseBottom && editLayout != null) {
						editLayout.dismissIfVisible();
					}
				}
			}
		});
		footerView = LayoutInflater.from(this).inflate(com.app.hero.ui.R.layout.footer_more_view, null);
		contentLayout = (LinearLayout) footerView.findViewById(com.app.hero.ui.R.id.moreLayout);
		contentLayout.setVisibility(View.GONE);
		messageView = (TextView) footerView.findViewById(com.app.hero.ui.R.id.moreTxt);
		messageView.setOnClickListener(this);
	}

	private void showLoadFailure() {
		String msg;
		// With more than one playlist entry, the next song starts and the toast says so. A single
		// entry only shows the failure.
		if (PlayerManager.getInstance().getPlaylistSize() > 1) {
			msg = AppUtils.getStringRes(com.app.hero.ui.R.string.load_song_fail_auto_next);
			PlayerManager.getInstance().onNextSong();
		} else {
			msg = AppUtils.getStringRes(com.app.hero.ui.R.string.load_song_fail);
		}
		ToastDialogHelper.showWarningToast(msg);
	}

}
