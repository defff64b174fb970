package com.app.hero.ui.onlineplayer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.adapter.OnlinePlayerAdapter;
import api.PlayerApi;
import api.WelfareApi;
import app.emoji.bean.BarrageItem;
import app.emoji.bean.RawResponse;
import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.webview.WebLoadListener;
import com.app.hero.ui.webview.WebViewController;
import comment.SongComment;
import app.ui.dialog.GroupPopup;
import app.ui.dialog.LoadingProgressDialog;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.export.dialog.ExportSongDialog;
import app.export.model.ExportSongInfo;
import app.http.BlackListService;
import app.image.ImageLoader;
import live.LiveUserEvent;
import app.download2.AccountDbManager;
import app.download2.BarrageApi;
import app.download2.LoginManager;
import app.download2.RecordDatabase;
import app.download2.ShareController;
import app.model5.Address;
import app.model5.GridPosition;
import app.model5.KeyValueItem;
import app.model5.PageSlice;
import app.model5.ShareDetail;
import model.SongDetail;
import model.SongItem;
import app.pay.SongPayListener;
import permission.PermissionItem;
import app.overlay.PlayerManager;
import app.playerbridge.PlayerEventListener;
import app.karaoke.playlist.PlaybackController;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ToastDialogHelper;

import java.io.File;
import java.util.ArrayList;

import master.flame.danmaku.ui.widget.DanmakuView;

public class OnlinePlayerActivity extends SwipeBackActivity implements
        View.OnClickListener, PlayerEventListener, SeekBar.OnSeekBarChangeListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SongPayListener, PlaybackController, WebLoadListener, LiveUserEvent, View.OnTouchListener, LyricController.LyricCallback, Animation.AnimationListener, GroupPopup.GroupPopupListener, ExportSongDialog.ExportListener, EditLayoutView.DismissListener, LoadingProgressDialog.OwnerToken {

    private final int retryLimit;

    private LyricController playerController;

    private ArrayList<ExportSongInfo> songList;

    private final int syncDelay;
    private final int pageLimit;

    private boolean hasMoreComments;
    private boolean isLoadingList;
    private boolean isCollected;
    private boolean autoPlayEnabled;
    private boolean canSingAlong;

    private int playMode;
    private int currentIndex;
    private int layoutMode;

    private String albumTitle;
    private String albumSubtitle;
    private String albumCover;
    private String currentUserId;

    private boolean detailLoaded;
    private int pendingAction;
    private int requestSeq;
    private int playPosition;
    private int cachedDuration;

    private int commentPage;
    private int lyricOffset;
    private long lastPlayTime;

    private int displayMode;
    private String songId, albumId;
    private String originalOwner;
    private ShareDetail currentSong;
    private SongDetail currentVideo;
    private Address fromUser;
    private Address toUser;
    private KeyValueItem danmakuParser;
    private OnlinePlayerAdapter commentAdapter;
    private CustomListView commentListView;
    private WebView webView;
    private boolean isWebLoaded;
    private WebViewController webViewHelper;
    private ImageView playPauseButton;
    private LinearLayout bottomLayout;
    private LinearLayout bottomPanel;
    private LinearLayout infoLayout;
    private int attentState;
    private MyViewFlipper coverFlipper;
    private TextView statusText;
    private ShareController activityResultHandler;
    private BlackListService dataService;
    private ImageView loadingIcon;
    private long skipStartTime;
    private int skipStartState;
    private ArrayList<GridPosition> timeSegments;
    private LinearLayout functionPanelLayout;
    private RelativeLayout mulLrcLayout;
    private RelativeLayout slideDownPanel;
    private TranslateAnimation slideDownAnimation;
    private TranslateAnimation slideUpAnimation;
    private TranslateAnimation slideOutAnimation;
    private boolean isAnimating;
    private int bottomPadding;
    private int danmakuSpeed;
    private boolean autoPlayEnabled2;
    private boolean isChorusSong;
    private ArrayList<PageSlice> chorusList2;
    private boolean barrageEditing;
    private DanmakuView danmakuView;
    private ArrayList<BarrageItem> barrageList;
    private BarrageApi lrcService;
    private boolean isLyricRunning;
    private PlayerApi chorusHelper;
    private Handler uiHandler;
    Handler handler;
    private final int defaultCount;

    private void loadSortedSongs() {
        statusText.setText(AppUtils.getStringRes(R.string.OP_sorting_waiting));
        statusText.setVisibility(View.VISIBLE);
        // Paging and the waiting text are reset before the null check, so they change even when no
        // request is started.
        hasMoreComments = false;
        commentPage = 1;
        ShareDetail songDetail = currentSong;
        if (songDetail == null) {
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                // The sequence number is captured before the request so the reply can be matched
                // to this load.
                int reqNum = requestSeq;
                Message message = null;
                // Sort argument is 1 when displayMode is 2, and 2 otherwise. The fixed arguments
                // request page 1 with 10 items.
                int m = 2;
                if (2 == displayMode) {
                    m = 1;
                }
                try {
                    ArrayList<SongComment> data = getCommentManager().getSongComments(AppUtils.toNumericKey(OnlinePlayerActivity.this.songId),
                            "0", m, 1, 10);
                    // requestSeq is read again after the blocking call. If another load has
                    // changed it in the meantime, this result or failure is dropped, so only the
                    // newest request reaches the handler.
                    if (requestSeq != reqNum) {
                        return;
                    }

                    if (data == null) {
                        handler.sendEmptyMessage(21);
                    } else {
                        message = handler.obtainMessage();
                        message.obj = data;
                        message.what = 20;
                        handler.sendMessage(message);
                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                    if (requestSeq != reqNum) {
                        return;
                    }

                    handler.sendEmptyMessage(21);
                } catch (DataFetchException e) {
                    if (requestSeq != reqNum) {
                        return;
                    }
                    handler.sendEmptyMessage(21);
                }
            }
        }).start();
    }

    /**
     * Fetches the song list of the given owner, sets the file path of each selected entry and caches the list.
     */
    private ArrayList<ExportSongInfo> loadCachedSongList(String ownerId, String songId) {
        ArrayList<ExportSongInfo> result = null;
        try {

            if (originalOwner != null && originalOwner.trim().length() > 0 && currentSong != null) {
                // With an original owner, both ids are joined with "|". For example, owner "7"
                // with original owner "9" gives "7|9", and the song id is joined to the thumbnail
                // the same way.
                result = getCommentManager().getRecordImages(ownerId + "|" + originalOwner, this.songId + "|" + currentSong.getThumbnail());
            } else {
                result = getCommentManager().getRecordImages(ownerId, this.songId);
            }

            // filePath is declared outside the loop. A selected entry whose file name matches
            // neither id keeps the path set for the previous selected entry, or null if there was
            // none.
            String filePath = null;
            if (result != null && result.size() >= 0) {
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).isSelected() && result.get(i).getFileName() != null) {
                        if (originalOwner != null && originalOwner.trim().length() > 0 && currentSong != null) {
                            if (result.get(i).getFileName().equals(this.songId)) {
                                filePath = albumId;
                            } else if (result.get(i).getFileName().equals(currentSong.getThumbnail())) {
                                filePath = originalOwner;
                            }
                        } else {
                            filePath = albumId;
                        }
                        result.get(i).setFilePath(filePath);
                    }
                }
            }

            // The list is cached when it has entries. It is also cached when it is empty or null,
            // but only if the owner is the current user. The parameter songId is the cache key,
            // while the request uses the field this.songId.
            if (result != null && result.size() > 0) {
                saveSongListCache(result, songId);
            } else if (currentUserId != null && currentUserId.equals(ownerId)) {
                saveSongListCache(result, songId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private Message buildPlayMessage(int index) {
        Message returnMSG = Message.obtain();
        returnMSG.what = -1000;
        try {
            RawResponse result = getCommentManager().addSupport(songId,
                    AccountDbManager.getInstance().getCurrentUserId(),
                    index == 0 ? 0 : chorusList2.get(index).getStartIndex(), albumId);

            // A null reply is a failure: 3 for index 0, 12 for a segment. Code -99 gives 18 in
            // both cases.
            if (result == null) {
                if (index == 0) {
                    returnMSG.what = 3;
                } else {
                    returnMSG.what = 12;
                }
            } else if (result.code == -99) {
                returnMSG.what = 18;
            } else {
                // The server message is passed in obj only when it is not blank.
                if (result.message != null && result.message.trim().length() > 0) {
                    returnMSG.obj = result.message;
                }

                if (index == 0) {
                    if (result.code == 0) {
                        returnMSG.what = 2;
                    } else {
                        returnMSG.what = 3;
                    }
                } else {
                    if (result.code == 0) {
                        returnMSG.what = 11;
                        returnMSG.arg1 = chorusList2.get(index).getEndIndex();
                    } else if (result.code == 3) {
                        returnMSG.what = 13;
                    } else {
                        returnMSG.what = 12;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including an index outside chorusList2, is reported as what 1.
            returnMSG.what = 1;
        }
        return returnMSG;
    }

    private boolean isLocalFileExists() {
        boolean isExists = false;
        try {
            // Any exception, such as a null list or an index out of range, is reported as false.
            int indexValue = getNextIndex();
            ExportSongInfo exInfo = songList.get(indexValue);
            DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
            String localPath = cacheUtil.getAlbumPathByUrl(exInfo.getArtistName(), false);
            File localFile = new File(localPath);
            return localFile.exists();
        } catch (Exception e) {
        }
        return isExists;
    }

    private void initDanmakuSources(String distance, String distance2) {
        if (distance != null) {
            fromUser = RecordDatabase.getInstance().getUser(distance);
        }
        if (distance2 != null) {
            toUser = RecordDatabase.getInstance().getUser(distance2);
        }

        SongDetail songDetail = currentVideo;
        if (songDetail != null) {
            // A score of 0 keys the album info on the two ids joined. Otherwise it is keyed on the
            // video name. The playlist is parsed only when a video is present.
            if (songDetail.getScore() == 0) {
                if (distance2 != null) {
                    danmakuParser = RecordDatabase.getInstance().getAlbumInfo(distance + distance2, currentVideo.getScore());
                } else {
                    danmakuParser = RecordDatabase.getInstance().getAlbumInfo(distance, currentVideo.getScore());
                }
            } else {
                danmakuParser = RecordDatabase.getInstance().getAlbumInfo(currentVideo.getName(), currentVideo.getScore());
            }
            parsePlaylist();
        }
    }

    private void showSlideAnimation() {
        // isAnimating blocks overlapping runs. It is cleared only in onAnimationEnd, when the
        // slide-out or slide-up animation ends.
        if (isAnimating == true) {
            return;
        }
        isAnimating = true;

        if(slideOutAnimation == null){
            // slideout
            slideOutAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    Animation.ABSOLUTE, bottomPadding);

            // slideOut has no fillAfter, so the view snaps back when it ends. onAnimationEnd then
            // hides the panel with a negative bottom padding instead.
            slideOutAnimation.setDuration(400);
            slideOutAnimation.setAnimationListener(this);

        }

        functionPanelLayout.startAnimation(slideOutAnimation);


        // Both animations are built once and then reused. The bottomPadding and danmakuSpeed
        // values read on the first call stay in effect for later calls.
        if(slideDownAnimation == null){
            slideDownAnimation = new TranslateAnimation(0,
                    0, 0, -danmakuSpeed);
            slideDownAnimation.setDuration(400);

            slideDownAnimation.setFillAfter(true);
            slideDownAnimation.setAnimationListener(this);
        }
        slideDownPanel.startAnimation(slideDownAnimation);
    }

    private Message buildWatchMessage() {
        Message returnMSG = Message.obtain();
        returnMSG.what = -1000;
        if (dataService == null) {
            dataService = new BlackListService();
        }

        // For attentState 1 or 2 the code is parsed as an integer, so it must be numeric.
        // Integer.parseInt throws otherwise, and nothing here catches it. Codes other than -1, 0
        // and 1 leave what at -1000.
        if (attentState == 1 || attentState == 2) {
            String balcklistCode = dataService.queryBlacklistCode(currentUserId, albumId, albumId);
            switch (Integer.parseInt(balcklistCode)) {
                case -1:
                    returnMSG.what = 15;
                    break;
                case 0:
                    returnMSG.what = 17;
                    break;
                case 1:
                    returnMSG.what = 16;
                    break;
                default:
                    break;
            }
        } else {
            RawResponse result = dataService.checkBlacklist(currentUserId, albumId);
            // A null reply maps to 11, the same as code 1.
            if (result == null) {
                returnMSG.what = 11;
            } else {
                if (result.code == 0) {
                    returnMSG.what = 10;
                } else if (!LoginManager.getInstance().handleRequest(result)) {
                    switch (result.code) {
                        case -1:
                            returnMSG.what = 15;
                            break;
                        case 1:
                            returnMSG.what = 11;
                            break;
                        case 2:
                            returnMSG.what = 12;
                            break;
                        case 3:
                            returnMSG.what = 13;
                            break;
                        case 4:
                            returnMSG.what = 14;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return returnMSG;
    }

    private boolean isNotLoggedIn() {
        // A null, blank or "0" user id all count as not logged in.
        return currentUserId == null || currentUserId.trim().length() == 0 || "0".equals(currentUserId);
    }

    private void loadAvatar(ImageView view, String url) {
        String cachePath = DataCacheUtil.INSTANCE.getAvatarPath(url);
        ImageLoader.loader.displayImage(view, url, cachePath, R.drawable.user_default_icon);
    }

    private void resumeOrPauseDanmaku(boolean z) {
        if (z) {
            // Only the true branch also requires isLyricRunning.
            if (isLyricRunning == true && danmakuView != null && danmakuView.o() && danmakuView.n()) {
                danmakuView.x();
            }
        } else {
            if (danmakuView != null && danmakuView.o()) {
                danmakuView.r();
            }
        }
    }

    @Override
    public void onDismiss() {
        if (handler != null) {
            // Message 22 is sent 500 ms after the dismiss.
            handler.sendEmptyMessageDelayed(22, 500);
        }
    }

    protected Message buildCommentMessage(String message, String name2) {
        Message msgObj = Message.obtain();
        try {
            // A fresh pay secret is fetched for every barrage sent. The barrage is stamped with
            // playPosition at the time of sending.
            String payKey = new WelfareApi().fetchPaySecret();
            RawResponse paybarrage = lrcService.addBarrage(currentUserId,
                    name2, message, playPosition, payKey);
            // Code 0 gives 1 with the request id. Code 5 gives 3 and code 2 gives 4. Any other
            // code, a null reply or an exception gives 2.
            if (paybarrage != null) {
                if (paybarrage.code == 0) {
                    msgObj.what = 1;
                    msgObj.obj = paybarrage.requestId;
                } else if (paybarrage.code == 5) {
                    msgObj.what = 3;
                    msgObj.obj = paybarrage.message;
                } else if (paybarrage.code == 2) {
                    msgObj.what = 4;
                    msgObj.obj = paybarrage.message;
                } else {
                    msgObj.what = 2;
                    msgObj.obj = paybarrage.message;
                }
            } else {
                msgObj.what = 2;
            }
        } catch (Exception e) {
            msgObj.what = 2;
        }
        return msgObj;
    }

    @Override
    public void pause() {

        // layoutMode is set before updateLayoutVisibility runs, as in play (2) and restart (1).
        layoutMode = 3;
        updateLayoutVisibility();
        showLoadFailure();

        dismissProgressDialog();
    }

    @Override
    public void setMuted(boolean z) {
        isLyricRunning = z;

        if (z) {
            playPauseButton.setImageResource(R.drawable.online_player_play);
            // The skip button is offered only while playback is still before skipStartTime.
            if (skipStartTime != 0 && playPosition < skipStartTime) {
                if (loadingIcon != null) {
                    loadingIcon.setImageResource(R.drawable.skip_start_click);
                    loadingIcon.setVisibility(View.VISIBLE);
                }
            }
            resumeOrPauseDanmaku(z);
        } else {
            playPauseButton.setImageResource(R.drawable.online_player_pause);
            if (loadingIcon != null) {
                loadingIcon.setVisibility(View.GONE);
            }
            resumeOrPauseDanmaku(z);

        }
        if (webViewHelper != null && isWebLoaded) {
            if (z) {
                // "0" goes with setMuted(true), the same value onLoadStateChanged sends when the
                // play state is 2.
                webViewHelper.callJsWithArg("updateStatus", "0");
            } else {
                webViewHelper.callJsWithArg("updateStatus", "1");

            }
        }
    }

    @Override
    public void seekTo(int pos) {
        // Lyrics run offset from the player. For example, pos 12000 with lyricOffset 500 scrolls
        // lyrics to 11500.
        int lyricPos = pos - lyricOffset;
        this.playPosition = pos;

        // The duration is fetched only once. If the player still reports 0, 300000 is used so the
        // value stays non-zero.
        if (cachedDuration == 0) {
            cachedDuration = PlayerManager.getInstance().getDuration();
            if (cachedDuration == 0) {
                cachedDuration = 300000;
            }
        }
        playerController.scrollLrcTo(lyricPos);

        if (skipStartTime != 0 && skipStartTime < 3000) {
            loadingIcon.setVisibility(View.GONE);
        } else if (skipStartTime != 0 && lyricPos > 0 && lyricPos + 1000 < skipStartTime) {
            loadingIcon.setImageResource(R.drawable.skip_start_click);
            loadingIcon.setVisibility(View.VISIBLE);
        } else {
            loadingIcon.setVisibility(View.GONE);
        }

        // This compares the raw position, not lyricPos, against skipStartTime.
        if (skipStartTime != 0 && pos > skipStartTime) {
            updateSkipButton(lyricPos);
        }
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            if (webViewHelper != null && isWebLoaded) {
                webViewHelper.callJsWithArg("updateTime", "" + playPosition);
            }

            // While the web page is visible, message 6 is limited to one every 500 ms. Otherwise
            // it is sent on every seek.
            if (System.currentTimeMillis() - lastPlayTime > 500) {
                lastPlayTime = System.currentTimeMillis();
                handler.sendEmptyMessage(6);
            }
        } else {
            handler.sendEmptyMessage(6);
        }

    }

    @Override
    public void play() {
        layoutMode = 2;
        updateLayoutVisibility();

    }

    @Override
    public void onPageReady(String url) {
        if (url != null) {
            ShareDetail songDetail = currentSong;
            // Only the page of the current song is shown. Pages loaded for an earlier song are
            // ignored.
            if (songDetail != null && url.equals(songDetail.getPageUrl()) && webView != null) {
                hideTipViews();
                if (coverFlipper != null) {
                    coverFlipper.setVisibility(View.GONE);
                }
                playerController.hideLyrics();
                webView.setVisibility(View.VISIBLE);
                if (webViewHelper != null) {
                    webViewHelper.callJs("updateTime");
                }
            }
        }
    }

    @Override
    public void stop() {

        // Stopping re-arms the skip button state.
        skipStartState = 1;
        loadingIcon.setImageResource(R.drawable.skip_start_click);
        resetPlaybackProgress();

    }

    @Override
    public void next() {
        dismissProgressDialog();
        switchToFallbackState();
    }

    @Override
    public void onSearchResult(String id, int type, PermissionItem item) {
        if (type == 2 && currentSong != null && toUser != null && fromUser != null) {
            ChorusPartakeActivity.start(this, AppUtils.toNumericKey(id),
                    buildPermissionItem(originalOwner, toUser.getName(), toUser.getImageUrl(), type), item);
        } else {
            ChorusPartakeActivity.start(this, AppUtils.toNumericKey(id), null, null);
        }
    }

    @Override
    public void onLoadStateChanged(boolean isLoad) {
        isWebLoaded = isLoad;
        if (webViewHelper != null && isLoad) {

            // A page that finishes loading gets the current state at once, because setMuted only
            // reaches it after isWebLoaded is set.
            if (PlayerManager.getInstance().getPlayState() == 2) {
                webViewHelper.callJsWithArg("updateStatus", "0");
            } else {
                webViewHelper.callJsWithArg("updateStatus", "1");

            }
        }
    }

    @Override
    public void onSongSelected(SongItem song) {
        if (song == null) {
            return;
        }
        // Re-selecting the current song is ignored. The comparison uses the numeric key of songId.
        if (song.getSongId().equals(AppUtils.toNumericKey(songId))) {
            return;
        }
        // The new id is stored on both this activity and the lyric controller before state is
        // reset and the song reloaded.
        String newSongId = songId = song.getSongId();
        playerController.songId = newSongId;
        resetSongState();
        isCollected = song.isCollected();
        updateCollectState();
        isLyricRunning = false;
        refreshSong();
    }

    @Override
    public void finish() {
        super.finish();
        ActivityStackManager.getInstance().removeActivity(this);
        // Passing 0, 0 finishes without a transition animation. The activity is removed from the
        // stack after super.finish.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPlayModeSelected(int mode) {
        playMode = mode;
        applyPlayMode();
    }

    @Override
    public void onBlacklistRequested() {
        if (dataService == null) {
            dataService = new BlackListService();
        }
        dataService.launch(this);
    }

    @Override
    public void onReplyComment(String title, String subtitle, String cover) {
        // Reply fields are stored before the null check, so they are kept even when the warning is
        // shown.
        albumTitle = title;
        albumSubtitle = subtitle;
        albumCover = cover;
        if (currentSong == null) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_complete_reply_comment));
            return;
        }
        // pendingAction 3 makes a login result (request 101) open the edit dialog afterwards.
        pendingAction = 3;
        String loginId = AccountDbManager.getInstance().getCurrentUserId();
        if (loginId != null && loginId.length() > 0) {
            showEditDialog();
        } else {
            showLoginRequiredDialog();
        }
    }

    @Override
    public void restart() {
        AppLog.logKlog("LrcLoading start");
        layoutMode = 1;
        showLoadingDialog();
        updateLayoutVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // The user id is refreshed for request 10000 even when the result is not RESULT_OK.
        if (requestCode == 10000) {
            currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        }

        if (resultCode != RESULT_OK) {
            return;
        }


        if (requestCode == 291) {
            ArrayList resultL = (ArrayList) data.getSerializableExtra("update_album");
            String recId = data.getStringExtra("INTENT_RECID");
            // The list is replayed only for the song currently open and only when an update list
            // is returned. currentIndex is reset to -1 first.
            if (AppUtils.toNumericKey(songId) != null && AppUtils.toNumericKey(songId).equals(recId)) {
                if (resultL != null) {
                    currentIndex = -1;
                    playNextInList(songList);
                    return;
                }
            }
        }

        AppLog.logKlog("requestCode    " + requestCode);
        // Request 200 only closes the login dialog activity. The user id refresh and adapter
        // update below are skipped.
        if (requestCode == 200) {

            ActivityStackManager.getInstance().finishActivityByClass(LoginShowDialogActivity.class);


            return;
        }
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();

        if (commentAdapter != null) {
            commentAdapter.setAllowDelete(isCurrentSource());
            commentAdapter.notifyDataSetChanged();
        }

        if (requestCode == 101) {
            if (pendingAction == 1) {
                loadSongDetailAsync();
            } else if (pendingAction == 2) {
                showShareEditDialog();
            } else if (pendingAction == 3) {
                showEditDialog();
            } else if (pendingAction == 1) {
                loadComments();
            }
        } else if (requestCode == 65) {
            if (data != null) {
                ArrayList<String> selectedIds = data.getStringArrayListExtra("delBarrageIdList");

                if (selectedIds == null) {
                    return;
                }

                try {
                    if (selectedIds.size() > 0) {
                        if (barrageList == null || barrageList.size() <= 0) {
                            return;
                        }
                        // The loop walks backwards so removing an item does not shift the entries
                        // still to be visited.
                        for (int i = barrageList.size() - 1; i >= 0; i--) {

                           if(selectedIds.contains(barrageList.get(i).barrageId)){
                               barrageList.remove(i);
                           }


                        }
                    }

                } catch (Exception e) {
                }
            }
        } else {
            // Request codes not handled here go to the share controller.
            if (activityResultHandler != null) {
                activityResultHandler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == slideOutAnimation) {
            autoPlayEnabled2 = false;
            isAnimating = false;
            // The negative padding holds the panel off screen after the un-filled slide-out ends.
            // It matches the bottomPadding distance that the slide-out moved.
            functionPanelLayout.setPadding(0, 0, 0, -bottomPadding);
            functionPanelLayout.clearAnimation();
            if (mulLrcLayout != null) {
                mulLrcLayout.setPadding(0, 0, 0, 0);
                mulLrcLayout.clearAnimation();
            }
            slideDownPanel.clearAnimation();
            slideDownPanel.setVisibility(View.GONE);
            // Once hidden, any pending auto-hide (111) is dropped.
            uiHandler.removeMessages(111);
        } else if (animation == slideUpAnimation) {
            autoPlayEnabled2 = true;
            isAnimating = false;
            functionPanelLayout.clearAnimation();
            if (mulLrcLayout != null) {
                mulLrcLayout.setPadding(0, 0, 0, bottomPadding);
                mulLrcLayout.clearAnimation();
            }
            slideDownPanel.clearAnimation();
            uiHandler.removeMessages(222);
            // After sliding up, the panel auto-hides after 5 s (message 111), unless a barrage is
            // being edited.
            if (barrageEditing == false) {
                uiHandler.sendEmptyMessageDelayed(111, 5000);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == slideOutAnimation) {
            if (mulLrcLayout != null) {
                // View has no paddingBottom setter, so the update listener applies each value
                // itself. The padding tween uses the slide's duration so the lyric area shrinks in
                // step with the panel.
                ObjectAnimator animator = ObjectAnimator.ofInt(mulLrcLayout, "paddingBottom", 0);
                animator.setDuration(animation.getDuration());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        mulLrcLayout.setPadding(mulLrcLayout.getPaddingLeft(), mulLrcLayout.getPaddingTop(), mulLrcLayout.getPaddingRight(),
                               value);

                    }
                });
                animator.start();
            }

        } else if (animation == slideUpAnimation) {
            if (mulLrcLayout != null) {
                // This mirrors the slide-out. Padding grows back to bottomPadding over the
                // slide-up's duration.
                ObjectAnimator animator = ObjectAnimator.ofInt(mulLrcLayout, "paddingBottom", bottomPadding);
                animator.setDuration(animation.getDuration());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        mulLrcLayout.setPadding(mulLrcLayout.getPaddingLeft(), mulLrcLayout.getPaddingTop(), mulLrcLayout.getPaddingRight(),
                                value);

                    }
                });
                animator.start();
            }

        }
    }

}
