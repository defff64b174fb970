package com.app.hero.ui.onlineplayer;

import app.adapter.OnlinePlayerAdapter;
import app.emoji.bean.BarrageItem;
import app.emoji.bean.ScanOptions;
import danmaku.DanmakuItem;
import app.model5.Address;
import app.model5.ShareDetail;
import app.model5.SongDetail;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.GroupPopup;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.LoadingProgressDialog;
import app.download2.AccountDbManager;
import app.download2.RecordDatabase;
import app.download2.ShareController;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.export.dialog.ExportSongDialog;
import app.export.model.ExportSongInfo;
import app.async.function.Consumer;
import app.listener.TextCallback;
import app.model.RankedItem;
import app.model.Record;
import app.overlay.PlayerManager;
import app.pay.SongPayListener;
import app.playerbridge.PlayerEventListener;
import app.karaoke.playlist.PlaybackController;
import share.ShareInfo;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.player.kt.KSongDownloadActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebLoadListener;
import com.app.hero.ui.webview.WebViewController;

import java.util.ArrayList;

/**
 * 在线歌曲播放页。
 */
public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener, PlayerEventListener, SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SongPayListener, PlaybackController, WebLoadListener, TextCallback, View.OnTouchListener, LyricController.LyricCallback, Animation.AnimationListener, GroupPopup.GroupPopupListener, ExportSongDialog.ExportListener, EditLayoutView.DismissListener, LoadingProgressDialog.OwnerToken {

    /**
     * This starts at 0, so the first page request asks for page 1.
     */
    private int commentPageNo =0;
    private String songId;
    private String shareUrl;
    private String _strSongName;
    private String _strSongArtisit;
    private String _strAlbumName;
    private boolean hasMoreChorus;
    private TextView countView;
    private TextView shareCountView;
    private TextView actionButtonText;
    private ImageView ksongIcon;
    private SongDetail currentVideo;  //若有已下载数据保存到此处
    private ShareDetail currentSong; //为接口返回数据
    private LyricController playerController;
    private MyViewFlipper coverFlipper;
    private ImageView playPauseButton;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar progressBar;
    private LinearLayout infoLayout;
    private OnlinePlayerAdapter commentAdapter;
    private TextView commentCountText;
    private TextView chorusChipView;
    private CustomListView commentListView;
    private final int maxCount;
    private final int defaultCount;
    private final String lookCountFormat;
    private final String peopleCountFormat;
    private View commentTitleLine;
    private View chorusView;
    private ImageView chorusIcon;
    private ImageView chorusIcon2;
    private TextView statusText;
    private boolean isCollected;
    private boolean detailLoaded;
    private boolean localRecordLoaded;
    private ImageView loadingIcon;  //跳过片段按钮
    private ImageView coverImageView;
    private TextView songNameView; //歌曲名称
    private TextView artistTextView; //歌手名称
    Handler handler;
    private Handler workHandler;
    private boolean hasMoreComments;
    private boolean commentsLoading;
    private boolean isRunning;
    private boolean isLyricRunning;
    private boolean isAnimating;
    private int bottomPadding;
    private ImageView coverViewA;
    private ImageView coverViewB;
    private WebViewController webViewHelper;
    private WebView webView;
    /**
     * Background loaders capture this value and drop their results if it has changed by the time
     * they finish.
     */
    private int requestSeq;
    private int playPosition;
    private int lyricOffset;
    private int displayMode;
    private Address mainDanmakuFile;
    private Address chorusSong;
    private ArrayList<ExportSongInfo> songList;
    private ArrayList<BarrageItem> barrageList;
    private boolean adjustScroll;
    private EditLayoutView editLayout;
    private ShareController shareController;

    /**
     * 用本地已保存的歌曲记录填充歌曲头部。
     */
    private void updateLocalSongInfo() {
        // A blank title is skipped, so the header keeps its previous text, such as the loading
        // text set by resetPlayerViews.
        if (this.currentVideo != null && this.currentVideo.getSongTitle() != null && this.currentVideo.getSongTitle().trim().length() > 0) {
            this.songNameView.setText(this.currentVideo.getSongTitle());
        }
        // Two or more partakers switch the header to a head count that opens the chorus list.
        // Fewer show the artist label.
        if (this.currentVideo != null && this.currentVideo.getPartakeCount() >= 2) {
            if (this.mainDanmakuFile != null) {
                loadUserIcon(this.coverImageView, this.mainDanmakuFile.getDistrict());
            } else if (this.currentVideo != null) {
                loadUserIcon(this.coverImageView, this.currentVideo.getSource());
            }
            // The text is detail_look, then the count, then detail_people, so a count of 5 puts
            // "5" between the two strings.
            this.artistTextView.setText(AppUtils.getStringRes(R.string.detail_look) + this.currentVideo.getPartakeCount() + AppUtils.getStringRes(R.string.detail_people));
            this.artistTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This click does nothing until the network detail and both user addresses are
                    // loaded.
                    if (OnlinePlayerActivity.this.currentSong != null && OnlinePlayerActivity.this.currentSong.getPriority() >= 2
                            && OnlinePlayerActivity.this.chorusSong != null && OnlinePlayerActivity.this.mainDanmakuFile != null) {
                        ChorusPartakeActivity.start7(OnlinePlayerActivity.this, AppUtils.toNumericKey(songId), null, null);
                    }
                }
            });
        } else {
            if (this.mainDanmakuFile != null) {
                loadUserIcon(this.coverImageView, this.mainDanmakuFile.getDistrict());
            } else if (this.currentVideo != null) {
                loadUserIcon(this.coverImageView, this.currentVideo.getSource());
            }
            if (this._strSongArtisit != null && this._strSongArtisit.trim().length() > 0) {
                this.artistTextView.setText(AppUtils.getStringRes(R.string.song) + ":" + this._strSongArtisit);
            }
            this.artistTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnlinePlayerActivity.this.currentSong != null) {
                        UserSpaceInfoActivity.launch(OnlinePlayerActivity.this, currentSong.getAvatarUrl());
                    }
                }
            });
        }
    }

    /**
     * 先用本地记录展示，再在后台拉取最新详情。
     */
    private void loadSong() {
        // Order matters here. The old state is cleared, the cached record is shown at once with
        // message 1, and then the network detail is always fetched, even when a cached record
        // exists.
        clearPlayState();
        loadSongRecord();
        if (this.currentVideo != null) {
            this.localRecordLoaded = true;
            // The cached view count seeds lyricOffset until the fetched detail replaces it.
            this.lyricOffset = this.currentVideo.getViewCount();
            initDanmakuSources(this.currentVideo.getAvatarUrl(), this.currentVideo.getRemark());
            loadDanmaku();
            this.handler.sendEmptyMessage(1);
        }
        loadSongDetailAsync(this.songId);
    }

    private void showShareDialog() {
        // Sharing needs the fetched detail. Before it arrives, the tap is ignored.
        if (this.currentSong == null) {
            return;
        }
        // The controller is created on first use and reused for later shares.
        if (this.shareController == null) {
            this.shareController = new ShareController(this);
        }
        this.shareController.showShare(new ShareInfo(this.currentSong.getShareLink(), 1, this._strSongName, this._strSongArtisit,
                this.currentSong.getTitle(), this._strAlbumName, this.shareUrl, this.songId));
    }

    private void initWebPlayer() {
        // The web player is set up only for pinned songs and only when the layout provides a
        // WebView.
        if (this.currentSong != null && this.currentSong.isPinned() && this.webView != null) {
            this.webViewHelper = new WebViewController(this, this.webView, this.currentSong.getType());
            this.webViewHelper.setOverlay(this);
            this.webViewHelper.reloadPage();
        }
    }

    /**
     * 将 API 返回的详情信息绑定到歌曲头部。
     * <p>
     * 参与人数不少于 2 时显示人数并可跳转合唱列表；
     * 否则展示“歌曲”标签，点击进入用户空间。
     */
    private void updateSongInfo() {
        if (this.currentSong != null) {
            if (this._strSongName != null && this._strSongName.trim().length() > 0) {
                this.songNameView.setText(this._strSongName);
            }
        }

        // The threshold here comes from getPriority of the fetched detail, not from the cached
        // partake count.
        if (this.currentSong != null && this.currentSong.getPriority() >= 2) {
            if (this.currentSong != null) {
                loadUserIcon(this.coverImageView, this.currentSong.getTitle());
                this.artistTextView.setText(AppUtils.getStringRes(R.string.detail_look) + this.currentSong.getPriority() + AppUtils.getStringRes(R.string.detail_people));
                this.artistTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (OnlinePlayerActivity.this.currentSong != null && OnlinePlayerActivity.this.currentSong.getPriority() >= 2) {
                            ChorusPartakeActivity.start7(OnlinePlayerActivity.this, AppUtils.toNumericKey(songId), null, null);
                        }
                    }
                });
            }
        } else {
            if (this.currentSong != null) {
                loadUserIcon(this.coverImageView, this.currentSong.getTitle());
            }
            if (this._strSongArtisit != null && this._strSongArtisit.trim().length() > 0) {
                this.artistTextView.setText(AppUtils.getStringRes(R.string.song) + ":" + this._strSongArtisit);
            }
            this.artistTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnlinePlayerActivity.this.currentSong != null) {
                        UserSpaceInfoActivity.launch(OnlinePlayerActivity.this, currentSong.getAvatarUrl());
                    }
                }
            });
        }
    }

    /**
     * 在后台线程拉取歌曲详情。
     * <p>
     * 结果通过 {@link #handler} 通知主线程，并只处理与当前
     * {@link #songId} 一致的回调，避免快速切歌带来的竞态条件。
     *
     * @param requestSongId 用于在收到响应后校验是否仍是同一首歌。
     */
    private void loadSongDetailAsync(final String requestSongId) {
        // 启动后台线程拉取完整歌曲详情，避免阻塞主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountDbManager userInfoHelper = AccountDbManager.getInstance();
                    String userId = userInfoHelper.getCurrentUserId();
                    // "0" is sent as the user id when no user is logged in or the stored id is
                    // blank.
                    String currentUserId = "0";
                    if(userId != null && userId.trim().length()>0){
                        currentUserId = userId;
                    }
                    currentSong = getCommentManager().getPlayInfo(songId, currentUserId);
                    lyricOffset =  currentSong.getViewCount();
                    bindSongInfo(currentSong);
                    if(currentSong != null) {
                        initDanmakuSources(currentSong.getAvatarUrl(), currentSong.getRemark());
                        loadLyricsFor(currentSong);

                    }
                    cacheSongDetail(currentSong);
                    // Results for a song the user has already left are dropped here: message 2 is
                    // posted only while songId still equals the id this request was started for.
                    if (requestSongId != null && songId.equals(requestSongId)) {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    // 仅在该 songId 仍处于活动状态时才提示错误
                    if (requestSongId != null && songId.equals(requestSongId)) {
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        }).start();
    }

    /**
     * 弹出合唱方式选择对话框（1 为双人合唱，2 为多人合唱）。
     */
    private void showChorusDialog(){
        final OnlinePlayerActivity activity = this;
        // The previous chooser is dismissed first, so only one is ever open.
        if(chorusDialog != null){
            chorusDialog.dismiss();
            chorusDialog = null;
        }
        // The chosen id, 1 or 2 as listed below, is passed straight to handleModeSwitch.
        chorusDialog = new IosListDialog(this, resultCode -> activity.handleModeSwitch(resultCode));
        ArrayList<ScanOptions> list = new ArrayList<ScanOptions>();
        list.add(new ScanOptions(1, AppUtils.getStringRes(R.string.dialog_chorus_two)));
        list.add(new ScanOptions(2, AppUtils.getStringRes(R.string.dialog_chorus_many)));
        chorusDialog.setItems(list);
        chorusDialog.show();

    }


    IosListDialog chorusDialog;
    private void startProgressTicker() {
        progressHandler = new Handler(Looper.getMainLooper());
        // 创建一个定时任务
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                // Only isLyricRunning gates the work. The runnable keeps rescheduling itself every
                // 100 ms either way.
                if(isLyricRunning && barrageList != null && barrageList.size()>0){
                    try {
                        for(int i=0;i<barrageList.size();i++){
                            BarrageItem danmaku = barrageList.get(i);
                            if(danmaku != null){
                                DanmakuItem element = danmaku.media;
                                // Expired media is released (except when its index is -1) so the
                                // same item can be shown again once it falls back into the time
                                // window.
                                if (element != null && element.index != -1 && element.isExpired()) {
                                    danmaku.media = null;
                                }
                                // The window is ±500 ms around playPosition. At 12000 ms, items
                                // timed 11500 to 12500 qualify, which spans about ten ticks. The
                                // media == null check keeps an item from being added again on each
                                // tick while its media is attached.
                                if (Math.abs(danmaku.timeMs - playPosition) <=500L && danmaku.media == null) {
                                    addDanmaku(danmaku);
                                }
                            }
                        }
                    }catch (Exception e){
                    }
                }
                // 每100毫秒执行一次
                // 再次延迟执行这个Runnable
                progressHandler.postDelayed(delayedRunnable, 100L);
            }
        };

        // 启动第一次延迟任务
        progressHandler.postDelayed(delayedRunnable, 100L);
    }

    private Handler progressHandler;
    private Runnable delayedRunnable;

    private void bindViews() {
        this.countView = (TextView) findViewById(R.id.support_tv);
        this.shareCountView = (TextView) findViewById(R.id.share_tv);
        this.actionButtonText = (TextView) findViewById(R.id.ksong_tv);
        this.ksongIcon = (ImageView) findViewById(R.id.ksong_iv);
        findViewById(R.id.support_layout).setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);
        findViewById(R.id.rank_layout).setOnClickListener(this);
        findViewById(R.id.list_layout).setOnClickListener(this);
        findViewById(R.id.ksong_layout).setOnClickListener(this);
        this.editLayout = (EditLayoutView) findViewById(R.id.editlayout);

    }

    private void loadMoreComments() {
        if(this.currentSong == null){
            return;
        }
        // commentsLoading is shared with loadMoreSongs, so at most one of the two page loads runs
        // at a time.
        if(!this.hasMoreChorus && !this.commentsLoading){
            this.commentsLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The sequence is captured before the request starts. If requestSeq changes
                    // while the request runs, every outcome below is discarded instead of posted.
                    int seq = requestSeq;
                    ArrayList<RankedItem> users = null;
                    try {
                        AccountDbManager userInfoHelper = AccountDbManager.getInstance();
                        String userId = userInfoHelper.getCurrentUserId();
                        String currentUserId = "0";
                        if(userId != null && userId.trim().length()>0){
                            currentUserId = userId;
                        }
                        if(currentSong != null){
                            // Version 2 passes songId first and getTotal second. Every other
                            // version swaps the first two arguments. Page size is fixed at 10.
                            if(currentSong.getVersion() == 2){
                                // The page after the last loaded one is requested, so with
                                // commentPageNo at 0 this asks for page 1.
                                users = getCommentManager().getChorusList(songId, currentSong.getTotal(), currentUserId, commentPageNo+1, 10);
                            }else{
                                users = getCommentManager().getChorusList(currentSong.getTotal(), songId, currentUserId, commentPageNo+1, 10);
                            }

                        }
                        if (seq == requestSeq) {
                            // A null list is reported as message 12, the same as a
                            // DataFetchException. Only a NetworkException gives message 11.
                            if (users == null) {
                                handler.sendEmptyMessage(12);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 10;
                                // arg1 carries the sequence so the handler can check it again on
                                // the main thread.
                                msg.arg1 = seq;
                                msg.obj = users;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (NetworkException e) {
                        e.printStackTrace();
                        if (seq == requestSeq) {
                            handler.sendEmptyMessage(11);
                        }
                    } catch (DataFetchException e) {
                        if (seq == requestSeq) {
                            handler.sendEmptyMessage(12);
                        }
                    } finally {
                        // The flag is cleared in finally, so any exit, including an unchecked
                        // exception, lets the next page request start.
                        commentsLoading = false;
                    }
                }
            }).start();
        }


    }
    /**
     * 根据当前播放位置切换跳过按钮可见性与图标样式。
     */
    private void updateSkipButton(int position){
        if(this.loadingIcon != null){
            if(isInSkipRange(position) ){
                this.loadingIcon.setImageResource(R.drawable.skip_mid_click);
                this.loadingIcon.setVisibility(View.VISIBLE);
            }else{
                this.loadingIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 组装歌曲下载信息并交给 {@link KSongDownloadActivity} 处理。
     *
     * @param mode 1 或 2，决定取用哪一方的信息。
     */
    private void downloadKSong(int mode){
        // currentSong must be non-null here, because it is dereferenced without a check.
        Record song = new Record();
        song.title = getSongIdByType(mode);
        song.artist = getSongNameByType(mode);
        song.setPlaylistId(currentSong.getCaption());
        song.cover = getSongArtistByType(mode);
        song.url = "1";
        song.lyricUrl = currentSong.getContent();
        song.duration = 0;
        song.source = currentSong.getSummary();
        song.extra = null;
        song.lyric = getSongCoverByType(mode);
        // Version 2 always uses the nickname. Otherwise mode 1 takes the author, mode 2 the
        // nickname, and any other mode leaves trackId unset.
        if(currentSong.getVersion() == 2){
            song.trackId = currentSong.getNickname();
        }else{
            if(mode == 1){
                song.trackId = currentSong.getAuthor();
            }else if(mode == 2){
                song.trackId = currentSong.getNickname();
            }
        }
        song.subtitle = currentSong.getSubtitle();
        song.remark = currentSong.getDescription();
        song.pageNumber = currentSong.getCommentCount();
        song.totalCount = 2;
        song.sourceName = currentSong.getBannerImage();
        AppLog.getInstance().logDebug("歌词url " + currentSong.getBannerImage());
        KSongDownloadActivity.launcher.start(song,this);
    }

    private void resetPlayerViews() {
        this.songNameView.setText(AppUtils.getStringRes(R.string.loading));
        this.artistTextView.setText(AppUtils.getStringRes(R.string.loading));
        if(this.infoLayout != null){
            this.infoLayout.setVisibility(View.GONE);
        }
        if(this.coverViewA != null){
            this.coverViewA.setImageResource(R.drawable.online_player_bg1);
        }
        if(this.coverViewB != null){
            this.coverViewB.setImageResource(R.drawable.online_player_bg2);
        }
        if(this.coverFlipper != null){
            // Both covers are reset to their placeholders before flipping, so either face shows a
            // placeholder.
            this.coverFlipper.showNext();
            this.coverFlipper.postInvalidate();
        }
        this.playerController.hideAllLrc();
        if (this.countView != null) {
            this.countView.setText("0");
        }
        if (this.shareCountView != null) {
            this.shareCountView.setText("0");
        }
        if (this.playPauseButton != null) {
            this.playPauseButton.setImageResource(R.drawable.online_player_pause);
        }
        if(this.currentTimeView != null){
            this.currentTimeView.setText("00:00");
        }
        if(this.durationView != null){
            this.durationView.setText("00:00");
        }
        if(this.progressBar != null){
            this.progressBar.setProgress(0);
        }

        if(this.commentCountText != null){
            // Every literal "num" in the format is replaced with "0".
            this.commentCountText.setText(this.lookCountFormat.replace("num","0"));
        }
        if(this.chorusChipView != null){
            this.chorusChipView.setText(this.peopleCountFormat.replace("num","0"));
            this.chorusChipView.setVisibility(View.GONE);
        }
        if(this.commentTitleLine != null){
            this.commentTitleLine.setVisibility(View.VISIBLE);
        }
        if(this.chorusView != null){
            this.chorusView.setVisibility(View.GONE);
        }

        if(this.chorusIcon2 != null){
            this.chorusIcon2.setVisibility(View.GONE);
        }
        if(this.chorusIcon != null){
            this.chorusIcon.setVisibility(View.GONE);
        }
        if(this.statusText != null){
            this.statusText.setVisibility(View.VISIBLE);
            this.statusText.setText(AppUtils.getStringRes(R.string.loading));
        }
        // Both lists are cleared before notifying, so stale rows from the previous song never
        // render.
        if(this.commentAdapter != null) {
            this.commentAdapter.setChorusList(null);
            this.commentAdapter.setCommentList(null);
            this.commentAdapter.notifyDataSetChanged();
        }
        if(this.commentListView != null){
            this.commentListView.setSelection(0);
        }

        this.updateActionButtons();
    }
    private void loadMoreSongs() {
        if(this.currentSong == null){
            return;
        }
        if(!this.hasMoreComments && !this.commentsLoading){
            // A new page is fetched only while the status text is hidden, so nothing loads while
            // the loading or empty state is on screen.
            if (this.statusText == null || this.statusText.getVisibility() != View.VISIBLE) {
                this.commentsLoading = true;
                new Thread(()-> OnlinePlayerActivity.this.fetchNextPage()).start();
            }
        }
    }

    private void showClearCommentDialog() {
        IosAlertDialog clearDialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == 1) {
                    final WeakAsyncTask.TaskChain<OnlinePlayerActivity, Message> chain = WeakAsyncTask.Companion.with(OnlinePlayerActivity.this);
                    // Cancelling the loading dialog cancels the task chain.
                    chain.setPreExecute((Consumer<OnlinePlayerActivity>) activity -> activity.showLoadingDialog(() -> chain.cancel()))
                            .setAsyncExec(activity -> OnlinePlayerActivity.this.buildLikeStatusMessage())
                            .setDoneCallback((activity, message) -> {
                                // The task can finish after the page has closed. The result is
                                // then dropped instead of touching dead views.
                                if (!activity.isFinishing() && !activity.destroyed) {
                                    activity.dismissLoadingDialog();
                                    activity.postMessageToUi(message);
                                }
                            })
                            .start();
                }
            }
        });
        clearDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        clearDialog.setMessage(getResources().getString(R.string.clear_comment));
        clearDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),AppUtils.getStringRes(R.string.dia_cancel_str));
        clearDialog.show();
    }
    /**
     * This runs on the detail thread, not the main thread. It writes the song record, the main
     * user and, when there is a partner, the partner user.
     */
    private void cacheSongDetail(ShareDetail itemData) {
        if (itemData != null) {
            SongDetail item = new SongDetail();
            item.setName(songId);
            item.setAuthor(itemData.getNickname());
            item.setCover(itemData.getContent());
            item.setTags(itemData.getCaption());
            item.setUrl(itemData.getAvatarUrl());
            item.setLyricUrl(itemData.getRemark());
            item.setLength(itemData.getSummary());
            item.setRating(itemData.getVersion());
            item.setSource(itemData.getSubtitle());
            item.setSequence(itemData.getPageSize());
            item.setPlays(itemData.getCommentCount());
            item.setLabelName(itemData.getBannerImage());
            item.setBanner(itemData.getNextToken());
            item.setUid(itemData.getCover());
            item.setTitleText(itemData.getTitle());
            item.setWeight(itemData.getShareCount());
            item.setLimit(itemData.getViewCount());
            item.setRankValue(itemData.getPriority());
            // Partner fields are copied only when getRemark is non-blank, so a solo song leaves
            // the description text and title unset.
            if(itemData.getRemark() != null && itemData.getRemark().trim().length() >0){
                item.setDescriptionText(itemData.getExtra());
                item.setTitle(itemData.getReason());
            }
            item.setLang(itemData.getGenre());
            item.setHidden(this.isCollected);
            RecordDatabase.getInstance().saveRecord(item);
            String playSongId = PlayerManager.getInstance().getCurrentSongId();
            // The overlay player is refreshed only if it is playing this same song id, so another
            // track's info is never overwritten.
            if(playSongId != null && item.getName() !=null && playSongId.equals(item.getName())){
                PlayerManager.getInstance().updateSongInfo(item.getUid(),item.getSource());
            }
            Address itemU = new Address();
            itemU.setProvince(itemData.getAvatarUrl());
            itemU.setCity(itemData.getCover());
            itemU.setDistrict(itemData.getTitle());
            RecordDatabase.getInstance().saveUser(itemU);
            if(this.mainDanmakuFile != null){
                String cover128 = this.mainDanmakuFile.getCity();
                String cover256 = itemData.getCover();
                // The user row is rewritten only when the new cover is non-null and differs from
                // the cached city value. An equal or null cover leaves the row as it is.
                if(cover256!=null && !cover256.equals(cover128)){
                    RecordDatabase.getInstance().updateUser(itemData.getAvatarUrl(),cover256,itemData.getTitle());
                }

            }
            if(itemData.getRemark() != null && itemData.getRemark().trim().length() >0){
                Address itemU2 = new Address();
                itemU2.setProvince(itemData.getRemark());
                itemU2.setCity(itemData.getExtra());
                itemU2.setDistrict(itemData.getReason());
                RecordDatabase.getInstance().saveUser(itemU2);
                if(this.chorusSong != null){
                    String cover1282 = this.chorusSong.getCity();
                    String cover2562 = itemData.getExtra();
                    if(cover2562!=null && !cover2562.equals(cover1282)){
                        RecordDatabase.getInstance().updateUser(itemData.getRemark(),cover2562,itemData.getReason());
                    }

                }
            }

        }

    }

    private void loadSongRecord() {
        this.currentVideo = RecordDatabase.getInstance().getRecord(this.songId);
    }

    private void startPeriodicTask() {
        this.isRunning = true;
        // 按需创建后台 Handler 来执行定期任务
        if (this.workHandler == null) {
            HandlerThread periodicThread = new HandlerThread("myThread");
            periodicThread.start(); // 启动线程
            this.workHandler = new Handler(periodicThread.getLooper());
        } else {
            // Pending copies are removed first so that repeated starts leave only one periodicTask
            // queued.
            this.workHandler.removeCallbacks(this.periodicTask);
        }
        // post runs the task at once on the background looper, not on the main thread.
        this.workHandler.post(this.periodicTask); // 立即执行一次

    }
    /**
     * 当前歌曲版本为 2 或 3 时返回 true。
     */
    private boolean isChorusMode(){
        // This returns false until the network detail has loaded.
        if(this.currentSong == null){
            return false;
        }
        return this.currentSong.getVersion() == 2 || this.currentSong.getVersion() ==3;
    }

    private Runnable periodicTask;

}
