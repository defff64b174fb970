/*
 * Shows a paged grid of songs that the user can play and vote on, with counters for remaining
 * votes and coins. On creation the views are bound and a background thread loads the list, from
 * the remote API when the saved fetch time is stale or the cache is empty, otherwise from the
 * local cache. Results reach the UI as messages on mainHandler, which dispatchMessage turns into
 * screens, dialogs and animations. A star tap sends a vote on a WeakAsyncTask, and its result code
 * drives the reward panel, the buy-vote dialogs or the login screen. Playback runs through
 * votePresenter, whose callbacks seekTo and setVolume drive the seek bar, count listened time and
 * show a skip button. The counters, songList and the pending song are written from worker threads
 * and main-thread callbacks alike, and are saved again on finish.
 */
package com.app.hero.ui.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.download2.AccountDbManager;
import app.list.VoteGridAdapter;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import api.WelfareApi;
import app.cache.VoteCatchStore;
import app.room.callback.IndexListener;
import app.room.callback.StarClickListener;
import app.room.callback.StarIconListener;
import app.dialog3.GoldLackDialog;
import app.dialog3.PosterReloadListener;
import app.dialog3.RewardDialog;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.async.function.Consumer;
import app.model5.PagedResult;
import app.model5.SongRequest;
import app.message2.ListenTaskController;
import app.message2.MessageManager;
import app.model3.Catalog;
import app.model3.RewardItem;
import app.model3.Lyrics;
import app.model3.Pagination;
import app.model3.VoteListPage;
import app.overlay.PlayerCallback;
import app.karaoke.playlist.PlaybackController;
import app.overlay.PlayerManager;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.PrefsHelper;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;
import app.talent.widget.VoteListener;
import widget.VotePagerAdapter;
import app.talent.widget.VoteSuccessView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.StarIconImageView;
import com.app.hero.ui.onlineplayer.LyricController;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.util.ArrayList;

public class TalentScoutVoteActivity extends SwipeBackActivity implements VotePagerAdapter.PageListener, StarClickListener,
		PlayerCallback, View.OnClickListener, VoteListener, PosterReloadListener, IndexListener, StarIconListener,
		LyricController.LyricCallback, PlaybackController {
	/**
	 * Message codes run from 1 to 13, so MSG_BUY_OK is 8, MSG_SONG_OVER is 11 and MSG_NEED_LOGIN
	 * is 13. They must stay distinct because dispatchMessage switches on them. The value -1000
	 * used by the build methods matches no case and falls to the default branch.
	 */
	private final int MSG_LOAD_OK = 1;
	private final int MSG_LOAD_EMPTY = MSG_LOAD_OK + 1;
	private final int MSG_LOAD_FAIL = MSG_LOAD_OK + 2;
	private final int MSG_VOTE_FAIL = MSG_LOAD_OK + 3;
	private final int MSG_VOTE_OK = MSG_LOAD_OK + 4;
	private final int MSG_VOTE_LACK = MSG_LOAD_OK + 5;
	private final int MSG_VOTE_REPEAT = MSG_LOAD_OK + 6;
	private final int MSG_SONG_OVER = MSG_LOAD_OK + 10;
	private final int MSG_NET_ERROR = MSG_LOAD_OK + 11;
	private final int MSG_NEED_LOGIN = MSG_LOAD_OK + 12;

	/**
	 * The buy codes take 8 to 10, the gap left between MSG_VOTE_REPEAT and MSG_SONG_OVER.
	 */
	private final int MSG_BUY_OK = MSG_LOAD_OK + 7;
	private final int MSG_BUY_FAIL = MSG_LOAD_OK + 8;
	private final int MSG_BUY_DIALOG = MSG_LOAD_OK + 9;

	private final int ANIM_DURATION_MS = 1500;

	/**
	 * Bound to the main looper so the loader thread can post results that touch views. Every
	 * message goes through dispatchMessage.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			TalentScoutVoteActivity.this.dispatchMessage(msg);
		}
	};
	/**
	 * Set once the mailbox has been opened, so that finish reports RESULT_OK to the caller.
	 */
	private boolean mailOpened = false;
	/**
	 * True while the user drags the seek bar. seekTo then ignores player updates so the thumb does
	 * not jump back under the finger.
	 */
	private boolean seekTracking = false;
	/**
	 * When false, onKeyDown swallows every key, back included. unlockInteraction clears it while
	 * the reward panel plays, and lockInteraction sets it again after the scout reward is taken.
	 */
	private boolean interactive = true;
	/**
	 * Allows one vote request at a time. onStarClick sets it, and the finally block in
	 * buildVoteMessage clears it on every path.
	 */
	private boolean voteInProgress = false;
	private int voteCount = 0;
	private int coinCount = 0;
	/**
	 * Taken from a buy response with status 2. reloadPosters later adds it to coinCount.
	 */
	private int coinPerVote = 0;
	/**
	 * Last playback position seen by seekTo, in ms. The value -1 marks a user seek, so the next
	 * update resets the baseline to 0 instead of counting the jump as listened time.
	 */
	private int lastProgress = 0;
	/**
	 * Reward count of the type 0 entries from the last successful vote. The scout dialog shows it
	 * and the coin animation flies it.
	 */
	private int pendingReward = 0;
	private String userId = null;
	private ArrayList<Fragment> pageFragments = null;
	private ArrayList<View> pageViews = null;
	private ArrayList<Lyrics> songList = null;
	/**
	 * songList split by buildPages into pages of at most 9. Each page gets one grid view and one
	 * page sign.
	 */
	private ArrayList<ArrayList<Lyrics>> songPages = null;
	private ListenTaskController votePresenter = null;
	private GoldLackDialog voteResultDialog = null;
	private WelfareApi voteApi = null;
	private VoteCatchStore songCache = null;
	private VoteSuccessView rewardPanel = null;
	/**
	 * The song whose listened time seekTo adds up, together with its icon. Voting, long press and
	 * a name click each replace or clear it.
	 */
	private StarIconImageView currentStarIcon = null;
	private Lyrics currentSong = null;
	/**
	 * The song of the vote in flight. buildVoteMessage reads it on the worker thread, and the
	 * repeat and finished handlers mark its state afterwards.
	 */
	private StarIconImageView pendingStarIcon = null;
	private Lyrics pendingSong = null;
	private IosAlertDialog buyDialog = null;
	private IosAlertDialog promptDialog = null;
	private RewardDialog scoutDialog = null;
	// views
	private ImageView newMailTag = null;
	private LinearLayout progressView = null;
	private ImageView playButton = null;
	private SeekBar progressBar = null;
	private TextView totalTimeView = null;
	private TextView currTimeView = null;
	private LinearLayout pageSignLayout = null;
	private LinearLayout voteRuleLayout = null;
	private RelativeLayout playComponent = null;
	private TextView voteCountView = null;
	private TextView coinCountView = null;
	private FrameLayout rootLayout = null;
	private TextView errorView = null;
	private RelativeLayout playInfoLayout = null;
	private ImageView matteView = null;
	private ViewPager viewPager = null;
	private LinearLayout coinAnimationLayout = null;
	private LinearLayout voteAnimationLayout = null;
	private TextView addCoinView = null;
	private TextView addSongView = null;
	private LyricController onlinePlayer = null;
	private ImageView accompanyButton = null;
	/**
	 * Lyric info from onLrcLoaded. totalCount becomes the skip start time, and items holds
	 * "start|end" strings for the skip segments.
	 */
	private PagedResult songInfo = null;
	/**
	 * Skip start position in ms. Zero means the current song has none.
	 */
	private long skipStartTime = 0;
	private long skipEndTime = 0;
	private final int SKIP_MODE_AUTO = 1;
	private final int SKIP_MODE_MANUAL = 2;
	/**
	 * SKIP_MODE_AUTO makes the skip button jump to just before skipStartTime, and SKIP_MODE_MANUAL
	 * jumps to just before skipEndTime.
	 */
	private int skipMode = 0;

	/**
	 * Adds one sign per page, with the first one focused. It relies on buildPages having filled
	 * songPages.
	 */
	private void initPageSigns() {
		pageSignLayout = (LinearLayout) findViewById(R.id.llPageSign);
		for (int i = 0; i <= songPages.size() - 1; i++) {
			addPageSign(i);
		}
	}

	/**
	 * The right button stops playback, opens the mailbox and clears the new-mail marker. The left
	 * button closes the screen.
	 */
	private void initTopBar() {
		View topRightLayout = findViewById(R.id.topRightLayout);
		topRightLayout.setVisibility(View.VISIBLE);
		ImageView newMailBtn = (ImageView) findViewById(R.id.topRightIView);
		newMailBtn.setVisibility(View.VISIBLE);
		newMailBtn.setImageResource(R.drawable.star_mail_icon);
		topRightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopPlayback();
				Intent mailIntent = new Intent(TalentScoutVoteActivity.this, MyMailBoxActivity.class);
				mailIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(mailIntent);
				// The stored value joins the user id and a count with "|", so this resets the
				// count to zero for the current user only.
				PrefsHelper.putStringPref("KURO_OK_NEW_MAIL_NUM", AccountDbManager.getInstance().getCurrentUserId() + "|0");
				newMailTag.setVisibility(View.GONE);
				mailOpened = true;
			}
		});
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText(R.string.my_scout);
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Inflates one grid per page, each with its own adapter over that page's songs. The pager
	 * adapter gets all the page views, and this activity is registered as its page listener so
	 * that selectPageSign follows swipes. It does nothing when there are no pages.
	 */
	private void initVotePager() {
		if (songPages == null || songPages.size() <= 0) {
			return;
		}
		viewPager = (ViewPager) findViewById(R.id.vPager);
		pageFragments = new ArrayList<Fragment>();
		pageViews = new ArrayList<View>();
		for (int i = 0; i < songPages.size(); i++) {
			View pageView = LayoutInflater.from(this).inflate(R.layout.talent_scout_fragment_layout, null);
			GridView gvVote = (GridView) pageView.findViewById(R.id.gvVote);
			VoteGridAdapter adapter = new VoteGridAdapter(this, songPages.get(i), gvVote, this);
			gvVote.setAdapter(adapter);
			pageViews.add(pageView);
		}
		VotePagerAdapter votePagerAdapter = new VotePagerAdapter(this, viewPager, pageViews);
		viewPager.setCurrentItem(0);
		votePagerAdapter.setPageListener(this);
	}

	/**
	 * Scans songInfo.items for "start|end" pairs whose parts are numeric and nonzero. A match
	 * requires start <= pos and pos + 1000 < end. For example, "30000|45000" matches at 40000 and
	 * sets skipEndTime to 45000, but not at 44500, since 45500 is not below 45000. A match also
	 * switches to manual mode. Malformed items and any exception give false.
	 */
	private boolean hasSkipSegment(int currPlayPos) {
		try {
			if (songInfo != null && songInfo.items != null && songInfo.items.size() > 0) {
				for (int i = 0; i < songInfo.items.size(); i++) {
					String item = songInfo.items.get(i);
					if (item == null) {
						continue;
					}
					String[] qs = item.split("\\|");
					if (qs != null && qs.length == 2) {
						long startTime = 0;
						long endTime = 0;
						if (AppUtils.isNumeric(qs[0])) {
							startTime = Long.parseLong(qs[0]);
						}
						if (AppUtils.isNumeric(qs[1])) {
							endTime = Long.parseLong(qs[1]);
						}
						if (startTime != 0 && endTime != 0) {
							if (currPlayPos >= startTime && currPlayPos + 1000 < endTime) {
								skipMode = SKIP_MODE_MANUAL;
								skipEndTime = endTime;
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Done callback of the async tasks. A result is dropped when the activity is finishing or
	 * destroyed, otherwise the loading dialog is hidden and the message dispatched. It is static
	 * and receives the activity as an argument, so the callback itself captures no instance.
	 */
	private static void handleMessageIfAlive(final TalentScoutVoteActivity activity, final Message result) {
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dismissLoadingDialog();
		activity.dispatchMessage(result);
	}

	/**
	 * Runs the load on a new thread and passes AppUtils.textSizeLarge as the size mode. An empty
	 * result falls back to the cache. A network error tries the cache and otherwise posts
	 * MSG_LOAD_FAIL, and a data error tries the cache and otherwise posts MSG_LOAD_EMPTY.
	 * applyVoteList leaves the earlier state unchanged when it is given null.
	 */
	private void loadVoteData() {
		showProgress();
		new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					VoteListPage listData = loadSongList(AppUtils.textSizeLarge);
					// Checked after the blocking fetch, because the activity may have been
					// destroyed while the request was running.
					if (destroyed) {
						return;
					}
					applyVoteList(listData);
					if (songList != null && songList.size() > 0) {
						mainHandler.sendEmptyMessage(MSG_LOAD_OK);
					} else {
						listData = loadCachedSongs();
						applyVoteList(listData);
						if (songList != null && songList.size() >= 0) {
							mainHandler.sendEmptyMessage(MSG_LOAD_OK);
						} else {
							mainHandler.sendEmptyMessage(MSG_LOAD_EMPTY);
						}
					}
				} catch (NetworkException e) {
					e.printStackTrace();
					if (destroyed) {
						return;
					}
					VoteListPage listData = loadCachedSongs();
					applyVoteList(listData);
					if (songList != null && songList.size() >= 0) {
						mainHandler.sendEmptyMessage(MSG_LOAD_OK);
					} else {
						mainHandler.sendEmptyMessage(MSG_LOAD_FAIL);
					}
				} catch (DataFetchException e) {
					e.printStackTrace();
					if (destroyed) {
						return;
					}
					VoteListPage listData = loadCachedSongs();
					applyVoteList(listData);
					if (songList != null && songList.size() >= 0) {
						mainHandler.sendEmptyMessage(MSG_LOAD_OK);
					} else {
						mainHandler.sendEmptyMessage(MSG_LOAD_EMPTY);
					}
				}
			}
		}.start();
	}

	/**
	 * Writes the song list to the cache and the counters to MessageManager on a background thread.
	 * It does nothing when the list is empty or there is no cache. It runs on finish and after
	 * every finished vote.
	 */
	private void uploadVotes() {
		if (songList == null || songList.size() <= 0 || songCache == null) {
			return;
		}
		new Thread() {

			@Override
			public void run() {
				songCache.saveAll(songList);
				MessageManager.getInstance().saveRecord(userId, coinCount, voteCount);
			}
		}.start();
	}

	/**
	 * Restores interactive to true and makes the matte pass touches again, which lets the back key
	 * work once more.
	 */
	private void lockInteraction() {
		interactive = true;
		matteView.setClickable(false);
	}

	/**
	 * buildPages must run before initVotePager and initPageSigns, since both of them read
	 * songPages. The vote timer starts only once the content is shown.
	 */
	private void showVoteContent() {
		playInfoLayout.setVisibility(View.VISIBLE);
		addSongView.setVisibility(View.VISIBLE);
		votePresenter.setViews(this, this);
		voteCountView.setText("" + voteCount);
		coinCountView.setText("" + coinCount);
		buildPages();
		initVotePager();
		initPageSigns();
		votePresenter.startVoteTimer(this);
	}

	/**
	 * errorView is looked up lazily, the first time an error is shown.
	 */
	private void showLoadError() {
		hideProgress();
		if (errorView == null) {
			errorView = (TextView) findViewById(R.id.tvError);
		}
		errorView.setVisibility(View.VISIBLE);
		errorView.setText(AppUtils.getStringRes(R.string.get_data_fail));
	}

	private void showNetworkError() {
		hideProgress();
		if (errorView == null) {
			errorView = (TextView) findViewById(R.id.tvError);
		}
		errorView.setVisibility(View.VISIBLE);
		errorView.setText(AppUtils.getStringRes(R.string.net_error));
	}

	/**
	 * Sets interactive to false and makes the matte clickable, which blocks keys and the touches
	 * beneath it while the reward panel plays.
	 */
	private void unlockInteraction() {
		interactive = false;
		matteView.setClickable(true);
	}

	/**
	 * The dialog is built once and reused. It is not cancelable, so the user has to take the
	 * reward, and taking it plays both fly animations and restores interaction. A second request
	 * while it is showing, or one after destroy, is ignored.
	 */
	private void showScoutDialog() {
		if (scoutDialog != null && scoutDialog.isShowing()) {
			return;
		}
		if (destroyed) {
			return;
		}
		if (scoutDialog == null) {
			scoutDialog = new RewardDialog(this, new RewardDialog.RewardClickListener() {

				@Override
				public void onRewardClick(int reward) {
					playCoinFlyAnimation(reward);
					playVoteFlyAnimation();
					lockInteraction();
				}
			});
		}
		scoutDialog.setCancelable(false);
		scoutDialog.setRewardCount(pendingReward);
		scoutDialog.show();
	}

	/**
	 * This activity is the dialog's reload listener, so reloadPosters adds coinPerVote to the coin
	 * counter.
	 */
	private void showVoteResultDialog(int lackMoney) {
		if (voteResultDialog == null) {
			voteResultDialog = new GoldLackDialog(this, this);
		}
		voteResultDialog.setGoldCount(lackMoney);
		voteResultDialog.show();
	}

	private void showProgress() {
		if (progressView == null) {
			progressView = (LinearLayout) findViewById(R.id.progress);
		}
		progressView.setVisibility(View.VISIBLE);
	}

	/**
	 * A single-button prompt that is built once. A new prompt while one is already showing is
	 * dropped, not queued.
	 */
	private void showPromptDialog(int messageId) {
		if (promptDialog != null && promptDialog.isShowing()) {
			return;
		}
		if (promptDialog == null) {
			promptDialog = new IosAlertDialog(this, new DialogResultListener() {

				@Override
				public void onResult(int buttonIndex) {
				}
			});
		}
		promptDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		promptDialog.setMessage(AppUtils.getStringRes(messageId));
		promptDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
		if (destroyed) {
			return;
		}
		promptDialog.show();
	}

	/**
	 * The message format receives amt and price as its two arguments. Only button index 1 starts
	 * the purchase, which runs on a WeakAsyncTask behind a cancelable loading dialog and returns
	 * through handleMessageIfAlive.
	 */
	private void showBuyVoteDialog(int messageId, int amt, int price) {
		if (buyDialog != null && buyDialog.isShowing()) {
			return;
		}
		if (buyDialog == null) {
			buyDialog = new IosAlertDialog(this, new DialogResultListener() {

				@Override
				public void onResult(int buttonIndex) {
					if (buttonIndex == 1) {
						final WeakAsyncTask.AsyncBuilder<TalentScoutVoteActivity, Message> builder = WeakAsyncTask.factory.create(TalentScoutVoteActivity.this);
						builder.setPreExecute((Consumer<TalentScoutVoteActivity>) activity -> activity
								.showLoadingDialog(builder::cancel)).setAsyncExec(activity -> activity.buildBuyCoinMessage())
								.setDoneCallback(TalentScoutVoteActivity::handleMessageIfAlive).start();
					}
				}
			});
		}
		buyDialog.setCancelable(false);
		buyDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		buyDialog.setMessage(String.format(AppUtils.getStringRes(messageId), new Object[]{amt, price}));
		buyDialog.setButtons(AppUtils.getStringRes(R.string.buy), AppUtils.getStringRes(R.string.wait));
		buyDialog.show();
	}

	/**
	 * Shows the mid-song skip image while the position lies inside a skip segment, and hides the
	 * button otherwise.
	 */
	private void updateSkipButton(int currPlayPos) {
		if (accompanyButton != null) {
			if (hasSkipSegment(currPlayPos)) {
				accompanyButton.setImageResource(R.drawable.skip_mid_click);
				accompanyButton.setVisibility(View.VISIBLE);
			} else {
				accompanyButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With no logged-in user it opens the login screen and names this class as the destination.
	 * Otherwise it sets progress bit 6 and opens this screen directly.
	 */
	public static void launch(Activity activity) {
		String currUserId = AccountDbManager.getInstance().getCurrentUserId();
		if (currUserId == null || currUserId.length() <= 0) {
			Intent intent = new Intent(activity, LoginShowDialogActivity.class);
			intent.putExtra("start_activity_state", false);
			intent.putExtra("dst_activity_name", TalentScoutVoteActivity.class.getName());
			activity.startActivity(intent);
		} else {
			AppUtils.setProgressBit(6);
			Intent intent = new Intent(activity, TalentScoutVoteActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * The panel is removed before being added again because ViewGroup.addView throws when the
	 * child already has a parent. Interaction is blocked until the scout dialog's reward click.
	 */
	private void showRewardPanel() {
		if (rewardPanel == null) {
			rewardPanel = new VoteSuccessView(this);
			rewardPanel.setListener(this);
			rewardPanel.setClickable(true);
		}
		rootLayout.removeView(rewardPanel);
		rootLayout.addView(rewardPanel);
		unlockInteraction();
		rewardPanel.play();
	}

	/**
	 * Moves the coin layout from its own window position to the coin counter over 1500 ms while
	 * fading it from 1.0 to 0.1. For example, a source at (100,800) and a target at (300,120) give
	 * deltas of 200 and -680. When the move ends, the layout hides and the counter shows
	 * coinCount, so the number changes as the coin arrives.
	 */
	private void playCoinFlyAnimation(int rewardCount) {
		int[] srcLocation = new int[2];
		int[] dstLocation = new int[2];
		addCoinView.setText("" + rewardCount);
		coinAnimationLayout.setVisibility(View.VISIBLE);
		coinAnimationLayout.getLocationInWindow(srcLocation);
		coinCountView.getLocationInWindow(dstLocation);
		float xDelta = (float) (dstLocation[0] - srcLocation[0]);
		float yDelta = (float) (dstLocation[1] - srcLocation[1]);
		final TranslateAnimation vTrans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, xDelta,
				TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, yDelta);
		final AlphaAnimation pAlpha = new AlphaAnimation(1.0f, 0.1f);
		vTrans.setDuration(ANIM_DURATION_MS);
		AnimationSet animationSet = new AnimationSet(false);
		pAlpha.setDuration(ANIM_DURATION_MS);
		animationSet.setFillAfter(false);
		animationSet.addAnimation(vTrans);
		animationSet.addAnimation(pAlpha);
		coinAnimationLayout.startAnimation(animationSet);
		vTrans.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				coinAnimationLayout.setVisibility(View.INVISIBLE);
				coinCountView.setText("" + coinCount);
			}
		});
	}

	/**
	 * Slides the vote layout down until its bottom meets the screen's bottom edge, fading it as it
	 * goes. For example, a screen height of 1920, a top of 1500 and a height of 120 give yTo =
	 * 300.
	 */
	private void playVoteFlyAnimation() {
		voteAnimationLayout.setVisibility(View.VISIBLE);
		int[] srcLocation = new int[2];
		voteAnimationLayout.getLocationInWindow(srcLocation);
		int yTo = ScreenAdapter.screenHeight - srcLocation[1] - voteAnimationLayout.getHeight();
		final TranslateAnimation vTrans = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, yTo);
		vTrans.setDuration(ANIM_DURATION_MS);
		final AlphaAnimation pAlpha = new AlphaAnimation(1.0f, 0.1f);
		pAlpha.setDuration(ANIM_DURATION_MS);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(false);
		animationSet.addAnimation(vTrans);
		animationSet.addAnimation(pAlpha);
		voteAnimationLayout.startAnimation(animationSet);
		vTrans.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				voteAnimationLayout.setVisibility(View.INVISIBLE);
				voteCountView.setText("" + voteCount);
			}
		});
	}

	/**
	 * Pauses only when the presenter has a current item. It then detaches the playback callback
	 * and marks the item as listened.
	 */
	private void stopPlayback() {
		if (votePresenter.getInfo() != null) {
			votePresenter.pauseTasks();
		}
		votePresenter.removeTask(null);
		votePresenter.setListened(true);
	}

	private void hideProgress() {
		if (progressView == null) {
			progressView = (LinearLayout) findViewById(R.id.progress);
		}
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Runs on the loader thread. remain becomes voteCount and total becomes coinCount, and both
	 * are mirrored into MessageManager so that loadCachedSongs and onResume can read them back
	 * later.
	 */
	private void applyVoteList(VoteListPage listData) {
		if (listData != null) {
			songList = listData.getRecords();
			voteCount = listData.getRemain();
			coinCount = listData.getTotal();
			MessageManager.getInstance().setTag(userId, voteCount);
			MessageManager.getInstance().setMsgCount(userId, coinCount);
		}
	}

	/**
	 * The layout must be set before bindViews. userId, the presenter and the cache must exist
	 * before loadVoteData, because its thread uses all three.
	 */
	private void initViews() {
		setContentView(R.layout.talent_scout_vote_layout);
		userId = AccountDbManager.getInstance().getCurrentUserId();
		votePresenter = new ListenTaskController();
		songCache = new VoteCatchStore();
		bindViews();
		initTopBar();
		loadVoteData();
	}

	/**
	 * Index 0 gets the focused dot and the others the normal one. Each sign has 3 dp of padding on
	 * either side and is centered vertically.
	 */
	private void addPageSign(int index) {
		ImageView pageSignView = new ImageView(this);
		if (index == 0) {
			pageSignView.setImageResource(R.drawable.star_talent_point_f);
		} else {
			pageSignView.setImageResource(R.drawable.star_talent_point_n);
		}
		pageSignView.setPadding(AppUtils.dpToPxWithContext(this, 3.0f), 0, AppUtils.dpToPxWithContext(this, 3.0f), 0);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER_VERTICAL;
		lParams.leftMargin = 1;
		pageSignLayout.addView(pageSignView, lParams);
	}

	/**
	 * Pauses any current item, then saves the list and counters.
	 */
	private void releasePlayer() {
		if (votePresenter.getInfo() != null) {
			votePresenter.pauseTasks();
		}
		uploadVotes();
	}

	/**
	 * Runs on the task thread and reads the status from the page size field. Status 0 means
	 * success, with the new coin total in offset. Status 1 is a failure. Status 2 opens the gold
	 * dialog, storing page as coinPerVote and passing total in arg2. Any other status leaves
	 * -1000, which dispatchMessage ignores.
	 */
	private Message buildBuyCoinMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			Pagination pagination = voteApi.buyVote(userId);
			if (pagination != null) {
				int status = pagination.getPageSize();
				if (status == 0) {
					msg.what = MSG_BUY_OK;
					msg.arg1 = pagination.getOffset();
				} else if (status == 1) {
					msg.what = MSG_BUY_FAIL;
				} else if (status == 2) {
					msg.arg1 = coinPerVote = pagination.getPage();
					msg.arg2 = pagination.getTotal();
					msg.what = MSG_BUY_DIALOG;
				}
			} else {
				msg.what = MSG_BUY_FAIL;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = MSG_BUY_FAIL;
		} catch (DataFetchException e) {
			e.printStackTrace();
			msg.what = MSG_BUY_FAIL;
		}
		return msg;
	}

	/**
	 * Maps the catalog revision to a message. -99 means login, 0 success, 1 failure, 2 repeat, 3
	 * lack and 4 song over, and any other value counts as failure. On a lack it also resets the
	 * presenter's vote interval from offset and restarts the timer. A network error becomes
	 * MSG_NET_ERROR and a data error becomes MSG_VOTE_FAIL.
	 */
	private Message buildVoteMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			if (voteApi == null) {
				voteApi = new WelfareApi();
			}
			Catalog catalog = voteApi.voteStarRecord(userId, pendingSong.getContent());
			if (catalog != null) {
				msg.obj = catalog;
				switch (catalog.getRevision()) {
				case -99:
					msg.what = MSG_NEED_LOGIN;
					break;
				case 0:
					msg.what = MSG_VOTE_OK;
					break;
				case 1:
					msg.what = MSG_VOTE_FAIL;
					break;
				case 2:
					msg.what = MSG_VOTE_REPEAT;
					break;
				case 3:
					msg.what = MSG_VOTE_LACK;
					votePresenter.setVoteInterval(catalog.getOffset());
					votePresenter.startVoteTimer(this);
					break;
				case 4:
					msg.what = MSG_SONG_OVER;
					break;
				default:
					msg.what = MSG_VOTE_FAIL;
					break;
				}
			} else {
				msg.what = MSG_VOTE_FAIL;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = MSG_NET_ERROR;
		} catch (DataFetchException e) {
			e.printStackTrace();
			msg.what = MSG_VOTE_FAIL;
		} finally {
			voteInProgress = false;
		}
		return msg;
	}

	/**
	 * The list counts as stale when more than the stored number of minutes has passed since the
	 * last fetch, with a default of 5, so 300000 ms. Math.abs also treats a clock set backwards as
	 * stale. A stale list is always fetched remotely. A fresh one prefers the cache and fetches
	 * only when the cache is empty. Each non-empty remote list clears the cache and stamps the
	 * time, and an empty one returns null.
	 */
	private VoteListPage loadSongList(int sizeMode) throws NetworkException, DataFetchException {
		if (voteApi == null) {
			voteApi = new WelfareApi();
		}
		long lastUpdate = PrefsHelper.getLongPref("KURO_OK_RECORD_UPDATE_VOTE_TIME", 0L);
		boolean longTimeNoFetch = Math.abs(System.currentTimeMillis() - lastUpdate) > PrefsHelper.getIntPref(
				"KURO_OK_VOTE_LIST_UPDATE_SP_TIME", 5) * 60 * 1000;
		VoteListPage remoteData;
		if (longTimeNoFetch) {
			remoteData = voteApi.getStartRecList(userId, sizeMode);
			if (remoteData != null && remoteData.getRecords() != null && remoteData.getRecords().size() > 0) {
				PrefsHelper.putLongPref("KURO_OK_RECORD_UPDATE_VOTE_TIME", System.currentTimeMillis());
				if (songCache != null) {
					songCache.clearAll();
				}
			} else {
				return null;
			}
		} else {
			VoteListPage localData = loadCachedSongs();
			if (localData != null && localData.getRecords() != null && localData.getRecords().size() > 0) {
				return localData;
			} else {
				remoteData = voteApi.getStartRecList(userId, sizeMode);
				if (remoteData != null && remoteData.getRecords() != null && remoteData.getRecords().size() > 0) {
					PrefsHelper.putLongPref("KURO_OK_RECORD_UPDATE_VOTE_TIME", System.currentTimeMillis());
					if (songCache != null) {
						songCache.clearAll();
					}
				} else {
					return null;
				}
			}
		}
		return remoteData;
	}

	/**
	 * Returns null unless the cache holds songs. The coin total comes from the stored count and
	 * the remaining votes from the stored tag.
	 */
	private VoteListPage loadCachedSongs() {
		ArrayList<Lyrics> cachedSongList = songCache.loadAll();
		VoteListPage localData = null;
		if (cachedSongList != null && cachedSongList.size() > 0) {
			localData = new VoteListPage();
			localData.setRecords(cachedSongList);
			localData.setTotal(MessageManager.getInstance().getCount(userId));
			localData.setRemain(MessageManager.getInstance().getTag(userId));
		}
		return localData;
	}

	/**
	 * Runs on the main thread. Nothing is handled after destroy or for a null message.
	 */
	private void dispatchMessage(Message msg) {
		if (destroyed) {
			return;
		}
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case MSG_LOAD_OK:
			hideProgress();
			showVoteContent();
			// The panel is created as soon as the list loads, so it exists before the first vote
			// result arrives.
			if (rewardPanel == null) {
				rewardPanel = new VoteSuccessView(this);
				rewardPanel.setListener(this);
			}
			break;
		case MSG_LOAD_EMPTY:
			showLoadError();
			break;
		case MSG_LOAD_FAIL:
			showNetworkError();
			break;
		// A server-supplied text is shown as a toast when there is one, and the generic prompt is
		// shown otherwise.
		case MSG_VOTE_FAIL: {
			Catalog catalog = null;
			if (msg.obj != null && msg.obj instanceof Catalog) {
				catalog = (Catalog) msg.obj;
			}
			if (catalog != null && catalog.getName() != null && catalog.getName().length() > 0) {
				ToastDialogHelper.showFailToast(catalog.getName());
			} else {
				showPromptDialog(R.string.vote_fail);
			}
		}
			break;
		case MSG_VOTE_OK: {
			Catalog catalog = (Catalog) msg.obj;
			pendingReward = 0;
			if (catalog != null) {
				// The counters come from the vote response: limit becomes the remaining votes and
				// total the coins.
				voteCount = catalog.getLimit();
				coinCount = catalog.getTotal();
				ArrayList<RewardItem> list = catalog.getEntries();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						RewardItem reward = list.get(i);
						if (reward.getRewardType() == 0) {
							MessageManager.getInstance().saveRecord(userId, coinCount, voteCount);
							// Only type 0 rewards set the reward; if there are several, the last one
							// wins. The record is saved with the counters just taken from the
							// catalog.
							pendingReward = reward.getRewardCount();
						}
					}
				}
			}
			// The panel plays even when no type 0 reward came back, and pendingReward then stays
			// 0.
			showRewardPanel();
		}
			break;
		case MSG_VOTE_LACK: {
			Catalog catalog = (Catalog) msg.obj;
			if (catalog != null) {
				// The stored poll interval fills the price slot of the buy message.
				showBuyVoteDialog(R.string.vote_lack, catalog.getCount(), MessageManager.getInstance().getPollInterval());
			}
		}
			break;
		case MSG_VOTE_REPEAT: {
			Catalog catalog = null;
			if (msg.obj != null && msg.obj instanceof Catalog) {
				catalog = (Catalog) msg.obj;
			}
			if (catalog != null && catalog.getName() != null && catalog.getName().length() > 0) {
				ToastDialogHelper.showWarningToast(catalog.getName());
			} else {
				showPromptDialog(R.string.vote_repeat);
			}
			// The star's state is marked even on a repeat, so the grid reflects that the song was
			// already voted for.
			votePresenter.markState(pendingStarIcon, pendingSong);
		}
			break;
		case MSG_BUY_OK:
			showPromptDialog(R.string.buy_vote_succ);
			// A successful purchase adds one vote, and the coin total comes from the server in
			// arg1.
			voteCount++;
			voteCountView.setText("" + voteCount);
			coinCount = msg.arg1;
			coinCountView.setText("" + coinCount);
			break;
		case MSG_BUY_FAIL:
			showPromptDialog(R.string.buy_vote_fail);
			break;
		case MSG_BUY_DIALOG:
			// arg1 carries the coinPerVote just stored, which is shown as the missing gold amount.
			showVoteResultDialog(msg.arg1);
			break;
		case MSG_SONG_OVER: {
			Catalog catalog = null;
			if (msg.obj != null && msg.obj instanceof Catalog) {
				catalog = (Catalog) msg.obj;
			}
			if (catalog != null && catalog.getName() != null && catalog.getName().length() > 0) {
				ToastDialogHelper.showWarningToast(catalog.getName());
			} else {
				showPromptDialog(R.string.vote_song_over);
			}
		}
			break;
		case MSG_NET_ERROR:
			showPromptDialog(R.string.net_error);
			break;
		case MSG_NEED_LOGIN: {
			Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
			// Skips opening a second login screen when one is already on top. Request code 10000
			// makes onActivityResult reload userId.
			if (topActivity.getClass() != LoginShowDialogActivity.class) {
				Intent intent = new Intent(this, LoginShowDialogActivity.class);
				intent.putExtra("start_activity_state", true);
				startActivityForResult(intent, 10000);
			}
		}
			break;
		default:
			break;
		}
	}

	private void bindViews() {
		pageSignLayout = (LinearLayout) findViewById(R.id.llPageSign);
		playButton = (ImageView) findViewById(R.id.ivPlay);
		progressBar = (SeekBar) findViewById(R.id.sbProgress);
		totalTimeView = (TextView) findViewById(R.id.tvTotalTime);
		currTimeView = (TextView) findViewById(R.id.tvCurrTime);
		voteRuleLayout = (LinearLayout) findViewById(R.id.llVoteRule);
		playComponent = (RelativeLayout) findViewById(R.id.rlPlayComponent);
		voteCountView = (TextView) findViewById(R.id.tvVote);
		coinCountView = (TextView) findViewById(R.id.tvCoin);
		rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
		playInfoLayout = (RelativeLayout) findViewById(R.id.rlPlayInfo);
		matteView = (ImageView) findViewById(R.id.ivMatte);
		coinAnimationLayout = (LinearLayout) findViewById(R.id.llCoinAnimation);
		voteAnimationLayout = (LinearLayout) findViewById(R.id.llVoteAnimation);
		addCoinView = (TextView) findViewById(R.id.tvAddCoin);
		newMailTag = (ImageView) findViewById(R.id.topRightTagIView);
		addSongView = (TextView) findViewById(R.id.addSongView);
		accompanyButton = (ImageView) findViewById(R.id.skip_Accompany_iv);
		accompanyButton.setOnClickListener(this);
		// Starting state: the rules are shown, while the player, the play info and the add-song
		// entry stay hidden until a load or a long press.
		voteRuleLayout.setVisibility(View.VISIBLE);
		playComponent.setVisibility(View.GONE);
		playInfoLayout.setVisibility(View.GONE);
		addSongView.setVisibility(View.GONE);
		playButton.setOnClickListener(this);
		addSongView.setOnClickListener(this);
		// While dragging, the time text follows the thumb. On release the presenter seeks to the
		// new position. Each step sets lastProgress to -1 so the jump is not counted as listened
		// time.
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (seekTracking) {
					currTimeView.setText(TimeUtils.formatMmSs(progressBar.getProgress() / 1000));
					lastProgress = -1;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekTracking = true;
				lastProgress = -1;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				votePresenter.setTaskState(progressBar.getProgress());
				seekTracking = false;
				lastProgress = -1;
			}
		});
	}

	/**
	 * Leaves songPages untouched when songList is empty.
	 */
	private void buildPages() {
		if (songList == null || songList.size() <= 0) {
			return;
		}
		songPages = new ArrayList<ArrayList<Lyrics>>();
		ArrayList<Lyrics> pageItems = new ArrayList<Lyrics>();
		for (int i = 0; i < songList.size(); i++) {
			// The last item always closes the current page, and a new page starts at each index
			// that is a nonzero multiple of 9. With 20 songs the pages hold 0–8, 9–17 and 18–19.
			if (i == songList.size() - 1) {
				if (i != 0 && i % 9 == 0) {
					songPages.add(pageItems);
					pageItems = new ArrayList<Lyrics>();
				}
				pageItems.add(songList.get(i));
				songPages.add(pageItems);
			} else if (i != 0 && i % 9 == 0) {
				songPages.add(pageItems);
				pageItems = new ArrayList<Lyrics>();
				pageItems.add(songList.get(i));
			} else {
				pageItems.add(songList.get(i));
			}
		}
	}

	@Override
	public void onPositionChanged(int position) {
		// The callback's position is used as the vote count. The text update is posted to
		// mainHandler so the view is changed on the main thread.
		voteCount = position;
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (voteCountView != null) {
					voteCountView.setText("" + voteCount);
				}
			}
		});
	}

	@Override
	public void reloadPosters() {
		// Credits the per-vote coin amount from the last buy response to the counter.
		coinCount += coinPerVote;
		coinCountView.setText("" + coinCount);
	}

	@Override
	public void onStarSelected(StarIconImageView iView, Lyrics lyrics) {
		votePresenter.refreshItem(iView, lyrics);
		// The current item is finished only while the rules are still showing, that is, before a
		// long press has opened the player.
		if (voteRuleLayout.getVisibility() == View.VISIBLE) {
			votePresenter.finishCurrent();
		}
	}

	@Override
	public void pause() {
		// Shows a song-load failure prompt and clears the presenter's task.
		showPromptDialog(R.string.load_song_fail);
		votePresenter.clearTask();
	}

	@Override
	public void setMuted(boolean selected) {
		// True shows the pause icon and false the play icon.
		if (selected) {
			playButton.setImageResource(R.drawable.star_talent_pause);
		} else {
			playButton.setImageResource(R.drawable.star_talent_play);
		}
	}

	@Override
	public void seekTo(int msec) {
		// While the user drags, player updates are ignored and the drag listener owns the text and
		// the thumb.
		if (!seekTracking) {
			currTimeView.setText(TimeUtils.formatMmSs(msec / 1000));
			progressBar.setProgress(msec);
			// A skip start below 3000 ms never shows the start button. Otherwise, with
			// skipStartTime 15000, the button shows at 5000 because 6000 < 15000, and hides at
			// 14500 because 15500 is not below 15000. Past the start, updateSkipButton handles the
			// mid-song segments.
			if (skipStartTime != 0 && skipStartTime < 3000) {
				accompanyButton.setVisibility(View.GONE);
			} else if (skipStartTime != 0 && msec > 0 && msec + 1000 < skipStartTime) {
				accompanyButton.setImageResource(R.drawable.skip_start_click);
				accompanyButton.setVisibility(View.VISIBLE);
			} else {
				accompanyButton.setVisibility(View.GONE);
			}
			if (skipStartTime != 0 && msec > skipStartTime) {
				updateSkipButton(msec);
			}
			int deltaT = msec - lastProgress;
			// count listened time of the current song, at most 1s per update
			if (lastProgress > 0 && currentSong != null && deltaT > 0 && currentSong.getType() == 2) {
				deltaT = deltaT > 1000 ? 1000 : deltaT;
				currentSong.setOffset(currentSong.getOffset() + deltaT);
				// At 20000 ms of counted time the song turns to type 3 and its icon to state 3.
				// With 500 ms updates that takes 40 updates, and a long gap still adds at most
				// 1000.
				if (currentSong.getOffset() >= 20000) {
					if (currentStarIcon != null) {
						currentStarIcon.setState(3);
					}
					currentSong.setType(3);
				}
			}
			// A -1 marker uses up one update as a fresh baseline of 0, so the next delta is not
			// counted.
			if (lastProgress == -1) {
				lastProgress = 0;
			} else {
				lastProgress = msec;
			}
		}
	}

	@Override
	public void onNameClick(String msg) {
		votePresenter.showTitle(msg);
		// Clearing the current song stops seekTo from counting listened time.
		currentSong = null;
		currentStarIcon = null;
	}

	@Override
	public void onStarPlay(StarIconImageView iView, Lyrics lyrics) {
		// Skip state is reset before the new song starts. onLrcLoaded sets the start again once
		// the lyric arrives.
		skipStartTime = 0;
		skipMode = SKIP_MODE_AUTO;
		if (songInfo != null) {
			songInfo.reset();
		}
		if (accompanyButton != null) {
			accompanyButton.setVisibility(View.GONE);
		}
		votePresenter.onStarClicked(iView, lyrics);
		if (onlinePlayer == null) {
			onlinePlayer = new LyricController(this);
		}
		if (lyrics != null) {
			onlinePlayer.lyricType = lyrics.lyricType;
			onlinePlayer.songKey = lyrics.getSongId();
			onlinePlayer.downloadLrc(lyrics.songId, lyrics.getSongId(), lyrics.lyricUrl, lyrics.lyricUrl, 0);
		}
	}

	// The player's stop: re-arms the skip button, as the online player's stop does.
	@Override
	public void stop() {
		skipMode = SKIP_MODE_AUTO;
		accompanyButton.setImageResource(R.drawable.skip_start_click);
	}

	@Override
	public void onStarClick(StarIconImageView iView, Lyrics lyrics) {
		// Ignored while a vote is pending or after destroy. The tapped song becomes both the
		// listened song and the pending vote, and the vote runs on a WeakAsyncTask behind a
		// cancelable loading dialog.
		if (voteInProgress) {
			return;
		}
		if (destroyed) {
			return;
		}
		voteInProgress = true;
		currentStarIcon = iView;
		currentSong = lyrics;
		pendingStarIcon = iView;
		pendingSong = lyrics;
		final WeakAsyncTask.AsyncBuilder<TalentScoutVoteActivity, Message> builder = WeakAsyncTask.factory.create(this);
		builder.setPreExecute((Consumer<TalentScoutVoteActivity>) activity -> activity.showLoadingDialog(builder::cancel))
				.setAsyncExec(activity -> activity.buildVoteMessage()).setDoneCallback(TalentScoutVoteActivity::handleMessageIfAlive)
				.start();
	}

	@Override
	public void onSelect(String msg) {
		// Saves the name, opens the online player for it, and marks the item as listened.
		votePresenter.saveTaskName(msg);
		OnlinePlayerActivity.start(this, msg, false);
		votePresenter.setListened(true);
	}

	@Override
	public void selectPageSign(int position) {
		// Each sign is first set focused, then every sign except the one at position is set back
		// to normal.
		for (int i = 0; i < songPages.size(); i++) {
			((ImageView) pageSignLayout.getChildAt(i)).setImageResource(R.drawable.star_talent_point_f);
			if (position == i)
				continue;
			((ImageView) pageSignLayout.getChildAt(i)).setImageResource(R.drawable.star_talent_point_n);
		}
	}

	@Override
	public void finish() {
		// Saving runs before super.finish, whether finish comes from the back key, the top bar or
		// elsewhere.
		releasePlayer();
		if (mailOpened) {
			setResult(RESULT_OK, null);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10000) { // login
			userId = AccountDbManager.getInstance().getCurrentUserId();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == playButton) {
			votePresenter.resumeTasks();
		} else if (v == addSongView) {
			stopPlayback();
			startActivity(new Intent(this, StarSongActivity.class));
		} else {
			// The skip seeks 900 ms before its target. For example, skipStartTime 15000 seeks to
			// 14100. A target of 900 or less gives a seek time of 0 or below and is ignored.
			if (v.getId() == R.id.skip_Accompany_iv) {
				try {
					if (skipMode == SKIP_MODE_AUTO) {
						if (skipStartTime != 0) {
							int seekTime = (int) (skipStartTime - 900);
							if (seekTime > 0) {
								votePresenter.setTaskState(seekTime);
							}
						}
					} else if (skipMode == SKIP_MODE_MANUAL) {
						if (skipEndTime != 0) {
							int seekTime = (int) (skipEndTime - 900);
							if (seekTime > 0) {
								votePresenter.setTaskState(seekTime);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// After the views are set up and loading has started, the shared player manager is told to
		// stop.
		PlayerManager.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the reward panel, stops the vote timer and detaches the presenter callback.
		if (rewardPanel != null) {
			rewardPanel.release();
		}
		if (votePresenter != null) {
			votePresenter.stopVoteTimer();
			votePresenter.removeTask(null);
		}
		AppUtils.runGc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is swallowed while the reward panel blocks interaction. Back calls this
		// class's finish so the data is saved.
		if (!interactive) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This activity is attached as the playback callback only when the player manager does not
		// hold audio focus. The coin counter is reloaded from MessageManager because other screens
		// may have changed it.
		if (PlayerManager.getInstance().isAudioFocusHeld()) {
			votePresenter.removeTask(null);
		} else {
			votePresenter.removeTask(this);
		}
		if (playComponent != null && playComponent.getVisibility() != View.GONE) {
			setMuted(PlayerManager.getInstance().isPlaying());
			setVolume(PlayerManager.getInstance().getDuration());
		}
		if (coinCountView != null) {
			coinCount = MessageManager.getInstance().getCount(userId);
			coinCountView.setText("" + coinCount);
		}
	}

	@Override
	public void play() {
	}

	@Override
	public void restart() {
	}

	@Override
	public void setVolume(int duration) {
		// The argument is treated as a duration in ms. It sets the total time text and the seek
		// bar maximum.
		totalTimeView.setText(TimeUtils.formatMmSs(duration / 1000));
		progressBar.setMax(duration);
	}

	@Override
	public void onSlideStateChanged(boolean expand) {
	}

	@Override
	public void onTimeUpdated(int msec) {
	}

	@Override
	public void next() {
	}

	/** The floating control's shake: the player manager moves to the next song. */
	@Override
	public void onNextSong() {
		PlayerManager.getInstance().onNextSong();
	}

	/** The floating control's tap: the player manager opens the playing song again. */
	@Override
	public void onRefresh() {
		PlayerManager.getInstance().onRefresh();
	}

	/** Activity.onStop made public, as the floating control's callback declares it. */
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void playItem(SongRequest request) {
	}

	@Override
	public void onSpeedChanged(int type, float value, int offset) {
	}

	@Override
	public void onLrcLoaded(PagedResult lrcInfo) {
		// A positive totalCount becomes the skip start position in ms, and auto mode is set, but
		// only once the skip button has been bound.
		songInfo = lrcInfo;
		if (songInfo != null) {
			if (songInfo.totalCount > 0) {
				if (accompanyButton != null) {
					skipMode = SKIP_MODE_AUTO;
					skipStartTime = songInfo.totalCount;
				}
			}
		}
	}

	@Override
	public void onLrcItemClick() {
	}

	@Override
	public void onVoteFinished() {
		// Runs when the reward panel finishes. The panel is removed, the pending song marked, the
		// data saved, and then the scout dialog offers the reward.
		rootLayout.removeView(rewardPanel);
		votePresenter.markState(pendingStarIcon, pendingSong);
		uploadVotes();
		showScoutDialog();
	}

	@Override
	public void onStarLongClick(StarIconImageView iView, Lyrics lyrics) {
		// A long press makes this the listened song and swaps the rules for the player controls.
		// lastProgress = 0 keeps the first position update from being counted.
		currentStarIcon = iView;
		currentSong = lyrics;
		if (voteRuleLayout.getVisibility() == View.VISIBLE) {
			voteRuleLayout.setVisibility(View.GONE);
			playComponent.setVisibility(View.VISIBLE);
		}
		lastProgress = 0;
	}
}
