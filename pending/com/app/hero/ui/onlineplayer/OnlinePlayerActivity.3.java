package com.app.hero.ui.onlineplayer;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import adapter.CommentAdapter;
import api.PlayerApi;
import app.listener.TextCallback;
import chorus.ChorusEntry;
import comment.CommentItem;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebLoadListener;
import com.app.hero.ui.webview.WebViewController;

import app.download2.AccountDbManager;
import app.download2.RecordDatabase;
import app.error.DataFetchException;
import app.error.NetworkException;
import export.ExportHelper;
import app.async.function.Consumer;
import app.account.binding.LoginLauncher;
import menu.EntryItem;
import menu.MenuEntry;
import app.pay.SongPayListener;
import app.karaoke.playlist.PlaybackController;
import app.playerbridge.PlayerEventListener;
import playlist.PlaylistItem;
import service.ShareState;
import service.SongService;
import song.MediaSource;
import song.MvFile;
import song.PetGift;
import song.PetLevel;
import song.PlayStats;
import song.WorkDetail;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;
import app.ui.dialog.GroupPopup;
import widget.TokenDialog;

import java.util.ArrayList;
import java.util.List;

public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener,
		PlayerEventListener, SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, SongPayListener, PlaybackController, WebLoadListener,
		TextCallback, View.OnTouchListener, LyricPanel.LyricCallback, Animation.AnimationListener,
		GroupPopup.GroupPopupListener, ExportHelper.ExportListener,
		EditLayoutView.DismissListener, TokenDialog.OwnerToken {

	private final int pageSize;

	private final int[] coverResIds;

	private boolean isReady;

	private boolean isPlayable;

	/**
	 * True once the last page of comments has been loaded.
	 */
	private boolean allCommentsLoaded;

	/**
	 * True once the last page of chorus entries has been loaded.
	 */
	private boolean allChorusLoaded;

	private boolean loadingMoreComments;

	private boolean isPetEnabled;

	/**
	 * When true, the action buttons are disabled and most menu entries are hidden.
	 */
	private boolean isLocked;

	private boolean hasRank;

	private boolean canSingAlong;

	private boolean isChorusWork;

	/**
	 * Position of the comment to remove after a successful delete.
	 */
	private int deletePosition;

	private String albumTitle;

	private String loginUserId;

	private boolean detailLoaded;

	private int pendingAction;

	private int layoutMode;

	/**
	 * Incremented on every reset, so that results of older requests are dropped.
	 */
	private int requestSeq;

	private int playPosition;

	private int cachedDuration;

	private int commentPage;

	private int chorusPage;

	private int commentType;

	private String songId;

	private String shareUrl;

	private String singerName;

	private String songName;

	private String albumName2;

	private String albumId;

	private String songPath;

	private String videoPath;

	private ArrayList<CommentItem> commentList;

	private ArrayList<ChorusEntry> chorusList;

	private WorkDetail currentSong;

	private MvFile mvFile;

	private MediaSource primaryMedia;

	private MediaSource secondaryMedia;

	private CommentAdapter commentAdapter;

	private WebView webView;

	private boolean isWebLoaded;

	private WebViewController webViewHelper;

	private TextView likeCountView;

	private TextView shareCountView;

	private TextView singButtonText;

	private ImageView singleLoopIcon;

	private TextView currentTimeView;

	private SeekBar progressBar;

	private LinearLayout bottomLayout;

	private LinearLayout infoLayout;

	private Button attentButton;

	private int attentState;

	private LinearLayout modeLayout;

	private MyViewFlipper coverFlipper;

	private ImageView coverViewA;

	private ImageView coverViewB;

	private ArrayList<PlaylistItem> songList;

	private ImageView commentIcon;

	private ImageView downloadIcon;

	private int currentIndex;

	private boolean isDownloading;

	private boolean hasPlayedOnce;

	private ImageView guideIcon;

	private PlayStats playStats;

	private long skipStartTime;

	private int bottomPadding;

	private boolean favoriteCountChanged;

	private boolean petInfoCached;

	private ArrayList<PetGift> petGifts;

	private ArrayList<PetLevel> petLevels;

	private ArrayList<EntryItem> pendingEntries;

	private PlayerApi commentManager;

	private SongService songService;

	Handler handler;

	private Handler delayHandler;

	private Runnable delayedRunnable;

	/**
	 * Enables or disables the action buttons depending on the locked state.
	 */
	private void updateActionButtons() {
		if (isLocked) {
			findViewById(R.id.support_layout).setOnClickListener(null);
			findViewById(R.id.share_layout).setOnClickListener(null);
			findViewById(R.id.rank_layout).setOnClickListener(null);
			findViewById(R.id.list_layout).setOnClickListener(null);
			findViewById(R.id.ksong_layout).setOnClickListener(null);
			// Locked buttons stay visible but are dimmed to half opacity, and their click
			// listeners are removed.
			findViewById(R.id.support_layout).setAlpha(0.5F);
			findViewById(R.id.share_layout).setAlpha(0.5F);
			findViewById(R.id.list_layout).setAlpha(0.5F);
			findViewById(R.id.rank_layout).setAlpha(0.5F);
			findViewById(R.id.ksong_layout).setAlpha(0.5F);
			commentIcon.setBackgroundResource(R.drawable.want_to_comment_no);
			downloadIcon.setVisibility(View.GONE);
		} else {
			findViewById(R.id.support_layout).setOnClickListener(this);
			findViewById(R.id.share_layout).setOnClickListener(this);
			findViewById(R.id.rank_layout).setOnClickListener(this);
			findViewById(R.id.list_layout).setOnClickListener(this);
			findViewById(R.id.ksong_layout).setOnClickListener(this);
			findViewById(R.id.support_layout).setAlpha(1.0F);
			findViewById(R.id.share_layout).setAlpha(1.0F);
			findViewById(R.id.list_layout).setAlpha(1.0F);
			findViewById(R.id.rank_layout).setAlpha(1.0F);
			findViewById(R.id.ksong_layout).setAlpha(1.0F);
			commentIcon.setBackgroundResource(R.drawable.want_to_comment);
			downloadIcon.setBackgroundResource(R.drawable.online_play_down_no);
			downloadIcon.setVisibility(View.VISIBLE);
		}
		// The label depends only on chorus mode and is set in both locked and unlocked states.
		if (isChorusMode()) {
			singButtonText.setText("\u4e00\u8d77\u5531");
		} else {
			singButtonText.setText(AppUtils.getStringRes(R.string.kSongBtn_str));
		}
	}

	private PlayerApi getCommentManager() {
		// Created on first use and reused for all later calls.
		if (commentManager == null) {
			commentManager = new PlayerApi();
		}
		return commentManager;
	}

	private void sendSongRequest(String content) {
		try {
			songService.send(content, songId);
		} catch (Exception e) {
			// The failure path dismisses the loading dialog and shows the exception message on the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OnlinePlayerActivity.this.dismissLoadingDialog();
					OnlinePlayerActivity.this.showTextDialog(e.getMessage());
				}
			});
		}
	}

	private void openUserSpace(String userId) {
		// A null or blank user id shows a warning instead of opening the space.
		if (userId != null && userId.trim().length() > 0) {
			UserSpaceInfoActivity.start(this, userId);
			return;
		}
		ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_loading_succ));
	}

	private void incrementFavoriteCount() {
		WorkDetail song = currentSong;
		if (song != null) {
			song.setFavoriteCount(song.getFavoriteCount() + 1);
			favoriteCountChanged = true;
		}
	}

	private ArrayList<MenuEntry> buildMenuEntries() {
		// Each entry's id identifies its action. Entries are added in this order.
		ArrayList list = new ArrayList<>();
		if (currentSong != null) {
			list.add(new MenuEntry(1, "\u67e5\u770b" + currentSong.getNickname() + "\u7684\u7a7a\u95f4"));
		}
		// The locked state hides every entry except the space, owner and final entries.
		if (!isLocked) {
			if (isChorusWork) {
				list.add(new MenuEntry(2, "\u67e5\u770b\u66f4\u591a\u5408\u5531\u4eba"));
			}
			list.add(new MenuEntry(3, "\u70b9\u8d5e/\u6536\u85cf"));
			list.add(new MenuEntry(4, "\u5206\u4eab"));
			if (hasRank) {
				list.add(new MenuEntry(5, "\u67e5\u770b\u6392\u884c"));
			}
			if (isCurrentSource()) {
				list.add(new MenuEntry(10, "\u5bfc\u51fa\u6b4c\u66f2", R.drawable.menus_vip_icon, 43, 15));
			}
			list.add(new MenuEntry(9, "\u4e8c\u7ef4\u7801"));
			if (canSingAlong || isChorusWork) {
				list.add(new MenuEntry(6, "\u5531\u8fd9\u9996\u6b4c"));
			}
		}
		String userId = this.loginUserId;
		if (userId != null) {
			WorkDetail song = currentSong;
			// This entry is added only when the logged-in user owns the loaded song.
			if (song != null && userId.equals(song.getUserId())) {
				list.add(new MenuEntry(7, "\u5f39\u5e55\u8bbe\u7f6e"));
			}
		}
		list.add(new MenuEntry(8, "\u4e3e\u62a5"));
		return list;
	}

	/**
	 * Requires a loaded song and a logged-in user before loading the pet data.
	 */
	private void onPetButtonClick() {
		if (currentSong == null) {
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_loading_succ));
			return;
		}
		String userId = AccountDbManager.getInstance().getCurrentUserId();
		// A null or empty user id counts as logged out.
		if (userId != null && userId.length() > 0) {
			loadPetData();
		} else {
			showLoginRequiredDialog();
		}
	}

	/**
	 * Appends a loaded page: arg1 == 1 for comments, otherwise chorus entries.
	 */
	private void appendPageResult(Message message) {
		// A null message or a null list returns before any flag or counter changes.
		if (message == null) {
			return;
		}
		if (message.arg1 == 1) {
			List obj = (List) message.obj;
			if (obj == null) {
				return;
			}
			// Pages are requested with a limit of 10, so a shorter page is the last one. For
			// example, 7 items mark the list complete. Exactly 10 items lead to another request,
			// which may return an empty page and only then mark it complete.
			if (obj.size() < 10) {
				allCommentsLoaded = true;
			} else {
				allCommentsLoaded = false;
			}
			if (obj.size() > 0) {
				if (commentList == null) {
					commentList = new ArrayList<>();
				}
				commentList.addAll(obj);
			}
			// The page counter advances even for an empty page.
			commentPage++;
		} else {
			List obj = (List) message.obj;
			if (obj == null) {
				return;
			}
			if (obj.size() < 10) {
				allChorusLoaded = true;
			} else {
				allChorusLoaded = false;
			}
			if (obj.size() > 0) {
				if (chorusList == null) {
					chorusList = new ArrayList<>();
				}
				chorusList.addAll(obj);
			}
			chorusPage++;
		}
	}

	private int getNextIndex() {
		int index = currentIndex;
		// Wraps to 0 after the last item and also when currentIndex is -1. With 5 songs, index 2
		// gives 3 and index 4 gives 0.
		return index != -1 && index < songList.size() - 1 ? currentIndex + 1 : 0;
	}

	/**
	 * Adds the given gift points and updates the pet level from the level thresholds.
	 */
	private void addGiftPoints(int points) {
		WorkDetail song = currentSong;
		if (song != null) {
			song.setPetPoints(song.getPetPoints() + points);
			ArrayList<PetLevel> levels = this.petLevels;
			if (levels != null && levels.size() > 0) {
				// The new level is one below the first threshold the points have not reached. The
				// list is therefore expected in ascending order of minimum points. With thresholds
				// 0, 100 and 300 for levels 1, 2 and 3, 150 points give level 2.
				for (int i = 0; i < this.petLevels.size(); i++) {
					if (currentSong.getPetPoints() < this.petLevels.get(i).getMinPoints()) {
						currentSong.setPetLevel(this.petLevels.get(i).getLevel() - 1);
						return;
					}
				}
				// If the points reach every threshold, the points grow but the level is left
				// unchanged.
				return;
			}
		}
	}

	private String getSongIdByType(int way) {
		WorkDetail song = currentSong;
		if (song == null) {
			// Returns "0" when no song is loaded.
			return "0";
		}
		// Work type 2 always uses this work's own id. Otherwise way 1 prefers the origin song id
		// and falls back to songId when that is null.
		if (song.getWorkType() == 2) {
			return AppUtils.toServerId(songId);
		}
		if (way == 1) {
			if (currentSong.getOriginSongId() != null) {
				return AppUtils.toServerId(currentSong.getOriginSongId());
			}
			return AppUtils.toServerId(songId);
		}
		return AppUtils.toServerId(songId);
	}

	private void cancelDelayedTask() {
		Handler delayHandler = this.delayHandler;
		if (delayHandler != null) {
			Runnable delayedRunnable = this.delayedRunnable;
			if (delayedRunnable != null) {
				// The fields are cleared only when both the handler and the runnable are set.
				delayHandler.removeCallbacks(delayedRunnable);
				this.delayHandler = null;
				this.delayedRunnable = null;
			}
		}
	}

	private void updateCountViews() {
		if (isLocked) {
			return;
		}
		WorkDetail song = currentSong;
		if (song != null) {
			// A like count of zero leaves the current text in place, while the share count is
			// always written.
			if (song.getLikeCount() != 0) {
				likeCountView.setText("" + currentSong.getLikeCount());
			}
			shareCountView.setText("" + currentSong.getShareCount());
		}
	}

	private String getSongUserIdByType(int way) {
		// Unlike getSongIdByType, this requires currentSong to be non-null. The same type 2 and
		// way 1 rules apply to the user id, avatar and nickname variants.
		if (currentSong.getWorkType() == 2) {
			return currentSong.getUserId();
		}
		if (way == 1) {
			if (currentSong.getOriginUserId() != null) {
				return currentSong.getOriginUserId();
			}
			return currentSong.getUserId();
		}
		return currentSong.getUserId();
	}

	private static void deliverTaskResult(OnlinePlayerActivity activity, Message message) {
		// Once the activity is finishing or destroyed, the result is dropped and no dialog or view
		// is touched.
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissLoadingDialog();
			activity.postMessageToUi(message);
		}
	}

	private void clearPendingEntries() {
		ArrayList<EntryItem> entries = this.pendingEntries;
		if (entries != null) {
			entries.clear();
		}
	}

	private void incrementShareCount() {
		WorkDetail song = currentSong;
		if (song != null) {
			song.setShareCount(song.getShareCount() + 1);
			shareCountView.setText("" + currentSong.getShareCount());
		}
	}

	private String getSongAvatarByType(int way) {
		if (currentSong.getWorkType() == 2) {
			return currentSong.getAvatar();
		}
		if (way == 1) {
			if (currentSong.getOriginAvatar() != null) {
				return currentSong.getOriginAvatar();
			}
			return currentSong.getAvatar();
		}
		return currentSong.getAvatar();
	}

	private void loadPetInfo() {
		try {
			ArrayList<Object> list = getCommentManager().getPetInfo(CacheKeys.AccountInfo.getCacheKey());
			// Only a non-empty result marks the info as cached, so an empty or failed fetch is
			// retried on the next call.
			if (list != null && list.size() > 0) {
				petInfoCached = true;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	private void resetProgress() {
		playPosition = 0;
		currentTimeView.setText(TimeUtils.formatMmSs(0));
		progressBar.setProgress(0);
	}

	private void updateModeLayout() {
		LinearLayout layout = this.modeLayout;
		if (layout != null) {
			// Only mode 1 shows the layout, and resetState sets mode 1.
			if (layoutMode == 1) {
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
			}
		}
	}

	private String getSongNicknameByType(int way) {
		if (currentSong.getWorkType() == 2) {
			return currentSong.getNickname();
		}
		if (way == 1) {
			if (currentSong.getOriginNickname() != null) {
				return currentSong.getOriginNickname();
			}
			return currentSong.getNickname();
		}
		return currentSong.getNickname();
	}

	private void handleActionMessage(Message message) {
		int what = message.what;
		String text = null;
		switch (what) {
			case 1:
				{
					Object obj = message.obj;
					if (obj != null && obj instanceof String) {
						text = (String) obj;
					}
					// A non-blank String in obj is shown as it is. A missing, non-String or blank
					// obj falls back to the fixed text. Cases 3, 5, 6, 12 and 13 follow the same
					// rule.
					ToastDialogHelper.showWarningToast(text == null || text.trim().length() == 0
							? "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc"
							: text);
					break;
				}
			case 2:
				RecordDatabase.getInstance().markRecSupport(songId);
				incrementLikeCount();
				ToastDialogHelper.showCustomToast("\u70b9\u8d5e\u6210\u529f", R.drawable.song_add_one);
				break;
			case 3:
				{
					Object obj = message.obj;
					if (obj != null && obj instanceof String) {
						text = (String) obj;
					}
					ToastDialogHelper.showFailToast(text == null || text.trim().length() == 0
							? "\u5f88\u9057\u61be,\u8bc4\u8d5e\u5931\u8d25!" : text);
					break;
				}
			case 4:
				incrementFavoriteCount();
				ToastDialogHelper.showCustomToast(getResources().getString(R.string.favorite_succ),
						R.drawable.song_succ);
				break;
			case 5:
				{
					Object obj = message.obj;
					if (obj != null && obj instanceof String) {
						text = (String) obj;
					}
					ToastDialogHelper.showCustomToast(text == null || text.trim().length() == 0
							? "\u5f88\u9057\u61be,\u6536\u85cf\u5931\u8d25!" : text,
							R.drawable.song_fail);
					break;
				}
			case 6:
				{
					Object obj = message.obj;
					if (obj != null && obj instanceof String) {
						text = (String) obj;
					}
					ToastDialogHelper.showWarningToast(text == null || text.trim().length() == 0
							? "\u60a8\u5df2\u7ecf\u6536\u85cf\u4e86\uff0c\u4e0d\u80fd\u91cd\u590d\u54e6!" : text);
					break;
				}
			case 7:
				incrementShareCount();
				ToastDialogHelper.showSuccessToast(getResources().getString(R.string.share_succ));
				break;
			case 8:
				ToastDialogHelper.showFailToast(getResources().getString(R.string.share_fail));
				break;
			case 9:
				{
					ArrayList<CommentItem> list = commentList;
					if (list != null && list.size() > 0) {
						// An out-of-range position leaves the list unchanged, and the success
						// toast is shown either way.
						if (deletePosition < commentList.size()) {
							commentList.remove(deletePosition);
							commentAdapter.setCommentList(commentList);
							commentAdapter.notifyDataSetChanged();
							ArrayList<CommentItem> remaining = commentList;
							// The empty-list text appears when the removed comment was the last
							// one.
							if (remaining == null || remaining.size() == 0) {
								showStatusText(AppUtils.getStringRes(R.string.no_comment));
							}
						}
					} else {
						showStatusText(AppUtils.getStringRes(R.string.no_comment));
					}
					ToastDialogHelper.showSuccessToast(getResources().getString(R.string.del_succ));
					break;
				}
			case 10:
				ToastDialogHelper.showFailToast(getResources().getString(R.string.del_comment_fail));
				break;
			case 11:
				addGiftPoints(message.arg1);
				ToastDialogHelper.showSuccessToast(getResources().getString(R.string.send_pet_succ));
				break;
			case 12:
				{
					Object obj = message.obj;
					if (obj != null && obj instanceof String) {
						text = (String) obj;
					}
					ToastDialogHelper.showFailToast(text == null || text.trim().length() == 0
							? "\u6295\u7968\u5931\u8d25" : text);
					break;
				}
			case 13:
				{
					Object obj = message.obj;
					if (obj != null && obj instanceof String) {
						text = (String) obj;
					}
					ToastDialogHelper.showFailToast(text == null || text.trim().length() == 0
							? "\u94bb\u77f3\u4e0d\u8db3" : text);
					break;
				}
			case 14:
				refreshChorusPanel();
				break;
			case 15:
				ToastDialogHelper.showFailToast(getResources().getString(R.string.get_pet_info_fail));
				refreshChorusPanel();
				break;
			case 16:
				decreaseSongIndex();
				ToastDialogHelper.showSuccessToast("\u53d6\u6d88\u6536\u85cf");
				break;
			case 17:
				ToastDialogHelper.showFailToast("\u53d6\u6d88\u6536\u85cf\u5931\u8d25");
				break;
			case 18:
				// The login screen is started only when it is not already the top activity, so
				// repeated messages do not stack it. The result comes back under request code
				// 10000.
				if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
					AppLog.logKlog("NewLoginStateCheck  In");
					LoginLauncher launcher = new LoginLauncher(this);
					launcher.putExtra("start_activity_state", Boolean.TRUE);
					launcher.startForResult(true, 10000);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Resets the screen state before another song is loaded.
	 */
	private void resetState() {
		isReady = true;
		isPlayable = true;
		isPetEnabled = false;
		isLocked = false;
		hasRank = false;
		canSingAlong = false;
		isChorusWork = false;
		detailLoaded = false;
		pendingAction = 0;
		// After a reset, the mode layout is shown again.
		layoutMode = 1;
		playPosition = 0;
		cachedDuration = 0;
		shareUrl = null;
		singerName = null;
		songName = null;
		albumName2 = null;
		albumId = null;
		songPath = null;
		videoPath = null;
		currentSong = null;
		mvFile = null;
		primaryMedia = null;
		secondaryMedia = null;
		ShareState.shareSucceeded = false;
		allCommentsLoaded = false;
		allChorusLoaded = false;
		albumTitle = null;
		requestSeq = 1;
		// Both pagers start at 1, so the first loadMoreComments asks for page 2.
		commentPage = 1;
		chorusPage = 1;
		commentList = null;
		chorusList = null;
		// songList must already be non-null here.
		songList.clear();
		// -1 marks no current item in the list.
		currentIndex = -1;
		isDownloading = false;
		hasPlayedOnce = false;
		WebView view = webView;
		if (view != null) {
			view.setVisibility(View.GONE);
			// The web view is hidden and its controller dropped, so the next song starts with the
			// cover flipper visible.
			webViewHelper = null;
		}
		ViewFlipper flipper = this.coverFlipper;
		if (flipper != null) {
			flipper.setVisibility(View.VISIBLE);
		}
		isWebLoaded = false;
		skipStartTime = 0L;
		PlayStats stats = playStats;
		if (stats != null) {
			stats.reset();
		}
		ImageView icon = guideIcon;
		if (icon != null) {
			icon.setVisibility(View.GONE);
		}
		Button button = this.attentButton;
		if (button != null) {
			button.setOnClickListener(null);
			// The follow state is set to -1, and the button is redrawn with that same value once
			// its listener is removed.
			attentState = -1;
			updateFollowButton(-1);
		}
	}

	private void incrementLikeCount() {
		WorkDetail song = currentSong;
		if (song != null) {
			song.setLikeCount(song.getLikeCount() + 1);
			likeCountView.setText("" + currentSong.getLikeCount());
		}
	}

	/**
	 * Loads the pet data from the cache first, and from the server when nothing is cached.
	 */
	private void loadPetData() {
		// The cache is read only when neither pet list is set. A parsed result is used only with
		// exactly two entries: gifts first, then levels.
		if (petGifts == null && petLevels == null) {
			String cache = DataCacheUtil.Companion.readCache(CacheKeys.AccountInfo.getCacheKey());
			ArrayList<Object> list = getCommentManager().parsePetCache(cache);
			if (list != null && list.size() == 2) {
				petGifts = (ArrayList) list.get(0);
				petLevels = (ArrayList) list.get(1);
			}
		}
		// The server is asked only when the cache gave nothing.
		if (petGifts == null && petLevels == null) {
			WeakAsyncTask.AsyncBuilder builder = WeakAsyncTask.Companion.create(this);
			OnlinePlayerActivity activity = this;
			builder.onPreExecute((Consumer<OnlinePlayerActivity>) target -> dismissTaskOnActivity(builder, target))
					.doInBackground(target -> activity.buildPetListMessage(target))
					.onPostExecute((target, message) -> deliverTaskResult(target, message)).execute();
		} else {
			// With data already present, the panel refreshes at once and the pet info is fetched
			// in the background.
			loadPetInfoAsync();
			refreshChorusPanel();
		}
	}

	private void loadComments() {
		int seq = this.requestSeq;
		try {
			// The first page always uses "0" as the cursor, page 1 and size 10, and it replaces
			// commentList. A null result sends 101, a result sends 7, a network failure sends 8
			// and a data failure sends 9.
			ArrayList list = commentList = getCommentManager().getComments(AppUtils.toServerId(songId), "0",
					commentType, 1, 10);
			// results of a request started before a reset are dropped
			if (this.requestSeq == seq) {
				if (list == null) {
					handler.sendEmptyMessage(101);
				} else {
					handler.sendEmptyMessage(7);
				}
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			if (this.requestSeq == seq) {
				handler.sendEmptyMessage(8);
			}
		} catch (DataFetchException e) {
			if (this.requestSeq == seq) {
				handler.sendEmptyMessage(9);
			}
		}
	}

	private void loadCoverImage(String path, int defaultIndex) {
		if (path != null && path.trim().length() > 0) {
			// On a cache miss the image is decoded as a square at screen width and stored under
			// its path.
			Drawable drawable = BitmapCache.getInstance().get(path);
			if (drawable == null) {
				int size = ScreenAdapter.screenWidth;
				drawable = ImageUtils.loadDrawable(path, size, size);
				BitmapCache.getInstance().put(path, drawable);
			}
			// A failed decode falls back to the default cover, as does a blank or null path.
			if (drawable != null) {
				setCoverImage(drawable);
			} else {
				setDefaultCover(defaultIndex);
			}
			return;
		}
		setDefaultCover(defaultIndex);
	}

	private void loadPetInfoAsync() {
		// Once a non-empty pet info result has been seen, no further background thread is started.
		if (petInfoCached) {
			return;
		}
		OnlinePlayerActivity activity = this;
		new Thread(() -> activity.loadPetInfo()).start();
	}

	/**
	 * Loads the next page of comments after the last loaded comment.
	 */
	private void loadMoreComments() {
		int seq = this.requestSeq;
		try {
			PlayerApi manager = getCommentManager();
			String id = AppUtils.toServerId(songId);
			ArrayList<CommentItem> list = commentList;
			// Requires commentList to hold at least one comment. The id of the last loaded comment
			// is the cursor, and the page number is one past the pages already appended.
			ArrayList<CommentItem> page = manager.getComments(id, list.get(list.size() - 1).getCommentId(),
					this.commentType, commentPage + 1, 10);
			// A reset during the request changes requestSeq, and then no message is sent at all.
			if (seq == this.requestSeq) {
				if (page == null) {
					handler.sendEmptyMessage(12);
				} else {
					Message message = Message.obtain();
					message.what = 10;
					// arg1 carries the sequence number captured before the request, so the
					// receiver can compare it with the current one.
					message.arg1 = seq;
					message.obj = page;
					handler.sendMessage(message);
				}
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			if (seq == this.requestSeq) {
				handler.sendEmptyMessage(11);
			}
		} catch (DataFetchException e) {
			if (seq == this.requestSeq) {
				handler.sendEmptyMessage(12);
			}
		} finally {
			// Runs on success, failure and stale results alike, so another page request can start
			// after any outcome.
			loadingMoreComments = false;
		}
	}

	/**
	 * Sets the default cover on the view that is not shown at the moment.
	 */
	private void setDefaultCover(int index) {
		View currentView = coverFlipper.getCurrentView();
		ImageView coverA = coverViewA;
		if (currentView == coverA) {
			coverViewB.setImageResource(coverResIds[index]);
		} else {
			// index must be a valid position in coverResIds.
			coverA.setImageResource(coverResIds[index]);
		}
	}
}
