package com.app.hero.ui.onlineplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.task.WeakAsyncTask;
import app.emoji.bean.BarrageItem;
import com.app.hero.ui.R;
import com.app.hero.ui.ShareWeiboActivity;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebLoadListener;
import com.app.hero.ui.webview.WebViewHelper;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.GroupPopup;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.LoadingProgressDialog;
import app.ui.dialog.SingleCirclePopup;
import app.download2.BarrageApi;
import download.ShareResultHandler;
import app.download2.SongDownloadManager;
import entry.PlayEntry;
import app.export.dialog.ExportSongDialog;
import app.listener.TextCallback;
import model.PetItem;
import model.PlaySong;
import model.SkipInfo;
import model.SongWork;
import oauth.WeiboConfig;
import app.order.SongDetail;
import app.overlay.PlayerManager;
import app.pay.PayOrderManager;
import app.pay.SongPayListener;
import app.playerbridge.PlayerEventListener;
import app.karaoke.playlist.PlaybackController;
import app.model.RankedItem;
import share.ShareController;
import app.download.SongExporter;
import app.status.StateHolder;
import app.status.StatusCode;
import task.TaskAction;
import util.KeyboardUtil;
import java.util.ArrayList;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 类描述：在线播放的界面
 */

public class OnlinePlayerActivity extends SwipeBackActivity implements
        View.OnClickListener, PlayerEventListener, SeekBar.OnSeekBarChangeListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        SongPayListener, PlaybackController, WebLoadListener, TextCallback, View.OnTouchListener, LyricController.LyricCallback,
        Animation.AnimationListener, GroupPopup.GroupPopupListener, ExportSongDialog.ExportListener, EditLayoutView.DismissListener,
        LoadingProgressDialog.OwnerToken {
    private EditLayoutView editLayout;
    private LinearLayout contentLayout;
    private TextView loadMoreTv;
    private LyricController playerController;
    private LinearLayout seekLayout;
    private final int maxPlayCount;
    private final int retryLimit;
    private final int defaultCount;
    private boolean isReady;
    private boolean mIsShowing;
    private boolean hasMoreComments;
    private boolean hasMoreChorus;
    private boolean upDownBusy;
    private boolean isLoadingList;
    private boolean actionsDisabled;
    private boolean rankEnabled;
    private boolean ksongEnabled;
    private boolean isChorusSong;
    private String replyUserId;
    private String replyUserName;
    private String replyContent;
    private boolean initDone;
    private int requestSeq;
    private int cachedDuration;
    private int lyricOffset;
    private long lastPlayTime;
    private int playCount;
    private String songId;
    private String extraText;
    private String baseText;
    private String preferredText;
    private ArrayList<SongDetail> commentList;
    private ArrayList<RankedItem> chorusList;
    private SongWork currentWork;
    private Animation exitingAnim;
    private WebView mWebView;
    private WebViewHelper mWebViewHelper;
    private ImageView singleLoopIv;
    private SeekBar mAlbumSeekbar;
    private LinearLayout bottomLayout;
    private int attentState;
    private ImageView mCoverA;
    private ImageView mCoverB;
    private ArrayList<PlayEntry> entryList;
    private ImageView commentTipIcon;
    private TextView upDownTip;
    private ShareResultHandler activityResultHandler;
    private boolean mIsInitialized;
    private ImageView skipAccompanyIv;
    private SkipInfo skipInfo;
    private long skipStartTime;
    private long skipMidTime;
    private int skipType;
    private boolean isBuffering;
    private int retryCount;
    private boolean mRtbBarrageEnable;
    private ArrayList<PetItem> petList;
    private boolean barrageOn;
    private boolean barrageEditing;
    private DanmakuView danmakuView;
    private master.flame.danmaku.danmaku.model.android.DanmakuContext danmakuContext;
    private EditText barrageEdit;
    private BarrageApi lrcService;
    private SingleCirclePopup mAttentionPopup;
    private final int pageLimit;
    private Handler mUIHandler;
    private SongExporter downloader;
    ArrayList<PlayEntry> pendingList;
    Handler handler;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeBtn) {
            requestClose();
        } else if (view.getId() == R.id.moreBtn) {
            if (barrageEdit != null)
                KeyboardUtil.hideKeyboard(barrageEdit, this);
            if (currentWork != null)
                showMoreMenu();
        } else if (view.getId() == R.id.userIconIv) {
            if (currentWork != null)
                UserSpaceInfoActivity.launch(this, currentWork.getUserId());
        } else if (view.getId() == R.id.albumImage1 || view.getId() == R.id.albumImage2) {
            // While the barrage editor is open, a cover tap only closes the keyboard and ends
            // editing. Flipping waits for the next tap.
            if (barrageEditing) {
                if (barrageEdit != null)
                    KeyboardUtil.hideKeyboard(barrageEdit, this);
                mUIHandler.sendEmptyMessageDelayed(111, 5000L);
                barrageEditing = false;
            } else {
                flipCover();
            }
        } else if (view.getId() == R.id.top) {
            scrollListToTop();
        } else if (view.getId() == R.id.support_layout) {
            if (!actionsDisabled)
                support();
        } else if (view.getId() == R.id.share_layout) {
            if (!actionsDisabled)
                share();
        } else if (view.getId() == R.id.rank_layout) {
            if (!actionsDisabled && rankEnabled) {
                if (isChorusSong)
                    showChorusRank();
                else
                    showRank();
            }
        } else if (view.getId() == R.id.list_layout) {
            if (PlayerManager.getInstance().getCurrentSong() != null) {
                // A current song with no albumId opens the playing list. With an albumId, the
                // album page gets that id and PlayerManager's currentUserId.
                if (PlayerManager.getInstance().getCurrentSong().albumId == null) {
                    OnlinePlayingListActivity.launch(this);
                } else {
                    PlaySong song = PlayerManager.getInstance().getCurrentSong();
                    String userId = PlayerManager.getInstance().currentUserId;
                    Intent intent = new Intent(this, AlbumDetailActivity.class);
                    intent.putExtra("albumId", song.albumId);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
            }
        } else if (view.getId() == R.id.ksong_layout) {
            if (!actionsDisabled) {
                if (ksongEnabled)
                    startKSong();
                else if (isChorusSong)
                    joinChorus();
            }
        } else if (view.getId() == R.id.lv_single) {
            toggleSingleLoop();
        } else if (view.getId() == R.id.ll_playerStateBtn) {
            PlayerManager.getInstance().togglePlay();
        } else if (view.getId() == R.id.ll_preImgBtn) {
            // Pending message 111 is removed before it is rescheduled, so only one delayed copy is
            // queued. When the barrage setting is off, 222 is sent at once instead.
            mUIHandler.removeMessages(111);
            if (!mRtbBarrageEnable)
                mUIHandler.sendEmptyMessage(222);
            else
                mUIHandler.sendEmptyMessageDelayed(111, 5000L);
            // A manual track change turns single-song loop off in both the icon and the stored
            // preference.
            singleLoopIv.setImageResource(R.drawable.online_player_single_off);
            // 切歌时关闭单曲循环
            PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
            resetPlayState();
            PlayerManager.getInstance().playPrevious();
        } else if (view.getId() == R.id.ll_nextImgBtn) {
            mUIHandler.removeMessages(111);
            if (!mRtbBarrageEnable)
                mUIHandler.sendEmptyMessage(222);
            else
                mUIHandler.sendEmptyMessageDelayed(111, 5000L);
            resetPlayState();
            singleLoopIv.setImageResource(R.drawable.online_player_single_off);
            PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
            PlayerManager.getInstance().playNext();
        } else if (view.getId() == R.id.commentTipView) {
            commentTipIcon.setVisibility(View.VISIBLE);
            switchTab(1);
        } else if (view.getId() == R.id.chorusChipView) {
            commentTipIcon.setVisibility(View.GONE);
            switchTab(2);
        } else if (view.getId() == R.id.toCommentBtn) {
            if (!actionsDisabled)
                openComment();
        } else if (view.getId() == R.id.toUpDownBtn) {
            if (!actionsDisabled && !upDownBusy) {
                // Up/down opens only when there is at least one comment and its tip is hidden, so
                // repeated taps do not show it twice.
                if (commentList != null && commentList.size() > 0) {
                    if (upDownTip != null && upDownTip.getVisibility() == View.GONE)
                        showUpDown();
                }
            }
        } else if (view.getId() == R.id.moreTxt) {
            // loadMoreTv is hidden before loading, so a second tap fails the visibility check
            // until it is shown again.
            if (requestSeq == 1 && loadMoreTv.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.VISIBLE);
                loadMoreTv.setVisibility(View.GONE);
                loadMoreComments();
            } else if (requestSeq == 2 && loadMoreTv.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.VISIBLE);
                loadMoreTv.setVisibility(View.GONE);
                loadMoreChorus();
            }
        } else if (view.getId() == R.id.skip_Accompany_iv) {
            // 提前900毫秒跳过前奏(1)或间奏(2)，歌词按偏移量同步
            try {
                if (skipType == 1) {
                    if (skipStartTime != 0L) {
                        // The jump lands 900 ms before the marked point, and the lyrics seek to
                        // that position minus lyricOffset. With startTime 10000 and lyricOffset
                        // 500, skipStartTime is 10500, the audio seeks to 9600 and the lyrics to
                        // 9100.
                        int pos = (int) (skipStartTime - 900L);
                        AppLog.debug("ytb--->>> skipStartTime, sst:" + skipStartTime + ",offset:" + lyricOffset + ",pos:" + pos
                                + ",lrcSkip:" + (pos - lyricOffset));
                        // A marked time of 900 ms or less gives a position of zero or below, and
                        // the tap does nothing.
                        if (pos > 0) {
                            PlayerManager.getInstance().seekTo(pos);
                            playerController.seekLyric(pos - lyricOffset);
                        }
                    }
                } else if (skipType == 2) {
                    if (skipMidTime != 0L) {
                        int pos = (int) (skipMidTime - 900L);
                        AppLog.debug("ytb--->>> skipMidTime, smt:" + skipMidTime + ",offset:" + lyricOffset + ",pos:" + pos + ",lrcSkip:"
                                + (pos - lyricOffset));
                        if (pos > 0) {
                            PlayerManager.getInstance().seekTo(pos);
                            playerController.seekLyric(pos - lyricOffset);
                        }
                    }
                }
            } catch (Exception e) {}
        } else if (view.getId() == R.id.barrage_control_btn) {
            mUIHandler.removeMessages(111);
            mUIHandler.sendEmptyMessageDelayed(111, 5000L);
            // barrageOn keeps the switch state for updateBarrageButton. Message 111 is pushed back
            // 5 s on every toggle.
            if (barrageOn) {
                barrageOn = false;
                danmakuView.l();
            } else {
                barrageOn = true;
                danmakuView.y();
            }
            updateBarrageButton();
        } else if (view.getId() == R.id.attent_btn && currentWork != null) {
            // Attention states 1 and 2 both lead to cancel, and any other value adds.
            if (attentState != 1 && attentState != 2)
                addAttention();
            else
                cancelAttention();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing zero for both resources suppresses the enter transition.
        overridePendingTransition(0, 0);
        initPlayer();//初始化数据
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroyDrawingCache();
            mWebView.destroy();
            mWebView = null;
        }
        stopHandlers();
        if (downloader != null) {
            downloader.cleanup();
            downloader = null;
        }
        // playerController is used without a null check, so it must already be set when the
        // activity is destroyed.
        playerController.stopLrcScroll();
        mCoverA = null;
        mCoverB = null;
        releasePlayer();
        if (editLayout != null)
            editLayout.release();
        if (mWebViewHelper != null)
            mWebViewHelper.destroyWebView();
        if (mAttentionPopup != null)
            mAttentionPopup.release();
        // The single-loop preference is reset here so it does not outlive this screen.
        PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
        SongDownloadManager.getInstance().setListener(null);
        cancelPendingTask();
        if (danmakuView != null) {
            danmakuView.v();
            danmakuView = null;
        }
        clearPendingList();
        super.onDestroy();
        // The root layout is unbound after super.onDestroy, as the last step.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
        if (requestSeq == 2) {
            if (chorusList != null && playerController != null) {
                // List positions run one ahead of chorusList indexes, so position 1 opens
                // chorusList entry 0. The chosen key is handed to playerController before the new
                // launch.
                songId = chorusList.get(arg2 - 1).getName();
                playerController.songKey = songId;
                OnlinePlayerActivity.launch(this, songId, false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // requestClose finishes the activity, and the key event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            requestClose();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent the Weibo SDK consumes as a share response leaves the player untouched. Any
        // other intent replaces the current one and reruns initPlayer.
        if (!WeiboConfig.getInstance().handleResponse(intent)) {
            setIntent(intent);
            initPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsShowing = false;
        PlayerManager.getInstance().bindPlayerView(null);
        if (barrageEdit != null)
            KeyboardUtil.hideKeyboard(barrageEdit, this);
        resumeOrPauseDanmaku(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StateHolder.getInstance().state = StatusCode.ONLINE_PLAYER;
        PlayerManager.getInstance().releaseAudioFocus();
        mUIHandler.removeMessages(111);
        if (!mRtbBarrageEnable) {
            mUIHandler.sendEmptyMessage(222);
        } else {
            if (!barrageEditing)
                mUIHandler.sendEmptyMessageDelayed(111, 5000);
        }
        mIsShowing = true;
        // Both share flags are static and are cleared here, so one successful share is counted
        // once.
        if (ShareController.shareSucceeded) {
            incrementShareCount();
            ShareController.shareSucceeded = false;
        }
        if (ShareWeiboActivity.shareSucceeded) {
            ShareWeiboActivity.shareSucceeded = false;
            handler.sendEmptyMessageDelayed(22, 500);
        }
        if (PayOrderManager.getInstance().isPayPending())
            PayOrderManager.getInstance().showVerifyDialog();
        if (activityResultHandler != null)
            activityResultHandler.onResumeShare();
        // mIsInitialized is reset after every resume, so later resumes replay the current song
        // unless the flag is set again first.
        if (!mIsInitialized)
            playItem(PlayerManager.getInstance().getCurrentSong());
        refreshPlayMode();
        // The view is bound only after playItem and refreshPlayMode, and onPause unbinds it again.
        PlayerManager.getInstance().bindPlayerView(this);
        mIsInitialized = false;
        updateSingleLoopIcon();
        resumeOrPauseDanmaku(true);
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        // isReady is true only while the first visible row is position 0.
        if (arg1 == 0)
            isReady = true;
        else
            isReady = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        // While the flag for the current list is set, reaching the bottom loads nothing.
        // requestSeq 1 selects comments, and any other value falls through to chorus.
        if (requestSeq == 1 && hasMoreComments)
            return;
        if (requestSeq == 2 && hasMoreChorus)
            return;
        // Paging starts only when the last row is visible and contentLayout is shown. The moreTxt
        // tap shows contentLayout before loading.
        if (arg0.getLastVisiblePosition() == arg0.getCount() - 1) {
            if (contentLayout.getVisibility() == View.VISIBLE) {
                if (requestSeq == 1)
                    loadMoreComments();
                else
                    loadMoreChorus();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // isLoadingList is set while the bar is dragged and cleared here before seeking to the
        // released progress.
        isLoadingList = false;
        seekByPercent(seekBar.getProgress());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (view == seekLayout || view == mAlbumSeekbar) {
            // 拖动进度条时禁止侧滑返回
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setSwipeEnabled(false);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                setSwipeEnabled(true);
            }
        } else if (view.getId() == R.id.barrage_Edit) {
            //弹幕Edit click事件
            barrageEditing = true;
            mUIHandler.removeMessages(111);
            scrollListToTop();
            if (barrageEdit != null)
                KeyboardUtil.showKeyboard(barrageEdit, this);
            // The touch is forwarded to the EditText and the listener then returns false, so the
            // view still handles it too.
            barrageEdit.onTouchEvent(event);
        } else if (view.getId() == R.id.albumImage1 || view.getId() == R.id.albumImage2) {
            // ACTION_DOWN must be consumed, or ACTION_MOVE and ACTION_UP never reach this
            // listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //按下事件 开始滑动
                if (playerController != null)
                    playerController.onTouchDown(event);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                //滑动事件
                if (playerController != null)
                    return playerController.onTouchMove(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                //抬起事件 结束滑动
                if (playerController != null) {
                    // When resetSwipe returns true, the lift is handled like a lyric tap and is
                    // also reported as consumed.
                    boolean isMove = playerController.resetSwipe();
                    if (isMove)
                        onLrcItemClick();
                    return isMove;
                }
            }
        }
        return false;
    }

    @Override
    public void onConfirm(final ArrayList<String> albums) {
        // 从弹窗到创建成功
        WeakAsyncTask.Builder builder = WeakAsyncTask.Companion.with(this);
        OnlinePlayerActivity activity = this;
        // The loading dialog's cancel action cancels this same builder. The album work and its
        // result both run through the task.
        builder.setPreExecute((TaskAction<OnlinePlayerActivity>) target -> showCreateAlbumLoading(builder, target))
                .setAsyncExec(target -> activity.createAlbumTask(albums, target))
                .setDoneCallback((host, message) -> onCreateAlbumDone(host, message))
                .start();
    }

    public void showSendPetsDialog(int index) {
        IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int result) {
                // Only result 1 sends the pets. index selects the same petList entry whose count
                // appears in the message.
                if (result == 1)
                    OnlinePlayerActivity.this.sendPets(index);
            }
        });
        dialog.setButtons(HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str),
                HeroApplication.getInstance().getResources().getString(R.string.dia_cancel_str));
        dialog.setTitle(AppUtils.getString(R.string.online_player_send_pets_prompt));
        dialog.setMessage(String.format(AppUtils.getString(R.string.online_player_send_pets_makesure),
                Integer.valueOf(petList.get(index).getCount())));
        dialog.show();
    }

    @Override
    public void onExportCountResult(int leftCount) {
        // A remaining count of zero or below ends here with a toast and starts no task.
        if (leftCount <= 0) {
            showToast("\u672c\u6708\u5df2\u7ecf\u8d85\u8fc7\u6700\u5927\u5bfc\u51fa\u6570\uff01");
        } else {
            WeakAsyncTask.Builder builder = WeakAsyncTask.Companion.with(this);
            OnlinePlayerActivity activity = this;
            builder.setPreExecute((TaskAction<OnlinePlayerActivity>) target -> showExportLoading(builder, target))
                    .setAsyncExec(target -> activity.exportTask(target))
                    .setDoneCallback((host, result) -> onExportDone(host, result))
                    .start();
        }
    }

    @Override
    public void onLrcItemClick() {
        if (barrageEditing) {
            if (barrageEdit != null)
                KeyboardUtil.hideKeyboard(barrageEdit, this);
            mUIHandler.sendEmptyMessageDelayed(111, 5000L);
            barrageEditing = false;
        } else {
            flipCover();
        }
    }

    @Override
    public void setVolume(int time) {
        // The value is cached in cachedDuration and also passed on as the lyric duration.
        cachedDuration = time;
        playerController.setMusicDuration(time);
    }

    @Override
    public void onCopyComment(int position) {
        // position indexes commentList directly.
        AppUtils.copyToClipboard(commentList.get(position).getContent());
        ToastDialogHelper.showShortToast("\u5df2\u590d\u5236");
    }

    @Override
    public void onSkipInfo(SkipInfo info) {
        skipInfo = info;
        if (info != null) {
            long startTime = info.startTime;
            if (startTime > 0L && skipAccompanyIv != null) {
                skipType = 1;
                // The prelude time is stored already shifted by lyricOffset, and the skip button
                // subtracts 900 ms from it. Only a positive startTime with an existing skip button
                // arms the prelude skip. Otherwise skipType and skipStartTime keep their earlier
                // values.
                skipStartTime = startTime + lyricOffset;
                AppLog.debug("ytb--->>> showSkipPrelude sst:" + info.startTime + ",offset:" + lyricOffset + ",rsst:" + skipStartTime);
            }
        }
    }

    public void addBarrage(BarrageItem item) {
        master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakuContext.A.b(1);
        danmaku.c = item.text;
        danmaku.m = 5;
        danmaku.k = spToPx(18.0F);
        danmaku.f = 0x99FFFFFF; // 半透明白色文字
        danmaku.i = 0xFF000000; // 黑色描边
        danmaku.B(danmakuView.getCurrentTime());
        // The item keeps a reference to the entry added to danmakuView.
        item.danmaku = danmaku;
        danmakuView.h(danmaku);
    }

    private void showCommentEditor() {
        editLayout.show(currentWork.getId(), 2, null, null, null, this);
    }

    private Message sendCommentTask(String content, OnlinePlayerActivity activity) {
        return activity.requestSendComment(content, currentWork.getTitle());
    }

    private static void cancelCollectStateTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    /**
     * Each show...Loading helper ties the loading dialog's cancel to the task's own builder, so
     * dismissing the dialog cancels that request.
     */
    private static void showCollectStateLoading(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelCollectStateTask(builder));
    }

    private Message collectStateTask(OnlinePlayerActivity activity) {
        return requestCollectState();
    }

    private void closePage() {
        finish();
    }

    private static void cancelExportTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private void showReplyEditor() {
        editLayout.show(currentWork.getId(), 1, replyUserId, replyUserName, replyContent, this);
    }

    private void requestClose() {
        closePage();
    }

    private static void showExportLoading(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelExportTask(builder));
    }

    /**
     * preferredText is used only when baseText is non-null. A null baseText returns null even when
     * preferredText is set.
     */
    private String getPreferredText() {
        String text = baseText;
        if (text != null) {
            if (preferredText != null)
                text = preferredText;
        }
        return text;
    }

    private static void cancelAttentionTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private static void showAttentionLoading(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelAttentionTask(builder));
    }

    private Message attentionTask(int type, OnlinePlayerActivity activity) {
        return requestAttention(type);
    }

    private static void cancelSongDetailTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private static void showSongDetailLoading(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelSongDetailTask(builder));
    }

    private void releasePlayer() {
        BitmapCache.getInstance().init();
    }

    private Message songDetailTask(OnlinePlayerActivity activity) {
        return requestSongDetail();
    }

    private static void cancelSupportTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private static void showSupportLoading(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelSupportTask(builder));
    }

    private void hideUpDownTip() {
        upDownTip.setVisibility(View.GONE);
    }

    private Message supportTask(OnlinePlayerActivity activity) {
        return requestSupport();
    }

    private static void cancelCreateAlbumTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private void loadExitAnimation() {
        exitingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_exit);
    }

    private static void showCreateAlbumLoading(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelCreateAlbumTask(builder));
    }

    private Message createAlbumTask(ArrayList albums, OnlinePlayerActivity activity) {
        return doInBackground(albums);
    }

    private void onAttentionResult(int result) {
        // Only results 1 and 2 change the stored state, and other values are ignored.
        if (result == 1 || result == 2)
            updateAttentState(result);
    }

    private static void cancelSendCommentTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private static void showSendCommentLoading(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showLoadingDialog(() -> cancelSendCommentTask(builder));
    }

    @Override
    public void onEditResult(int code, String msg) {}

    @Override
    public void onShareResult(String platform, String msg) {}

    @Override
    public void onAddAttention() {
        addAttention();
    }

    @Override
    public void onEditTextChanged(String text) {}

    @Override
    public void onMessage(String msg) {
        UserSpaceInfoActivity.launch(this, msg);
    }

    @Override
    public void onSwipeEnableChanged(boolean enable) {
        setSwipeEnabled(enable);
    }

    @Override
    public void onLinkClicked(String link) {
        handleLink(link);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isLoadingList = true;
    }

    @Override
    public void onPageError(String msg) {}

    public int spToPx(float sp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 18 sp at
        // scaledDensity 2.75 gives 49.5 + 0.5 = 50 px.
        return (int) (sp * getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }
}
