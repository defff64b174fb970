package com.app.hero.ui.onlineplayer;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.playerbridge.PlayerEventListener;

import com.app.hero.ui.QuerySongActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.SongRankActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.player.kt.KSongDownloadActivity;
import com.app.hero.ui.webview.WebLoadListener;
import app.emoji.bean.BarrageItem;
import app.emoji.bean.ItemPage;
import app.emoji.bean.SongItem2;
import app.ui.dialog.GroupPopup;
import app.ui.dialog.LoadingProgressDialog;
import app.ui.dialog.SingleCirclePopup;

import java.io.File;
import java.util.ArrayList;
import app.download2.AccountDbManager;
import app.download2.BarrageApi;
import app.download2.RecordDatabase;
import app.download2.SongDownloadManager;

import app.model5.KeyValueItem;
import app.model5.PageSlice;
import app.model5.ShareDetail;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;

import app.pay.SongPayListener;

import app.account.binding.LoginLauncher;
import app.adapter.OnlinePlayerAdapter;
import app.async.function.Consumer;
import app.export.dialog.ExportSongDialog;
import app.export.model.ExportSongInfo;
import app.karaoke.playlist.PlaybackController;
import app.model.RankedItem;
import app.order.SongDetail;
import app.download.SongExporter;
import app.overlay.PlayerManager;
import app.task.WeakAsyncTask;
import model.Item;
import input.KeyboardUtil;

import app.listener.TextCallback;

public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener, PlayerEventListener, SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SongPayListener, PlaybackController, WebLoadListener, TextCallback, View.OnTouchListener, LyricController.LyricCallback, Animation.AnimationListener, GroupPopup.GroupPopupListener, ExportSongDialog.ExportListener, EditLayoutView.DismissListener, LoadingProgressDialog.OwnerToken {
    private static final int TAB_COMMENT = 1;

    /**
     * These are message codes. The two barrage codes go to uiHandler and are cleared together in
     * cancelPendingTasks. MSG_COMMENT_LOAD goes to handler to redraw the active list.
     */
    private static final int MSG_BARRAGE_PROMPT = 222;
    private static final int MSG_BARRAGE_SHOW = 111;
    private static final int MSG_COMMENT_LOAD = 7;

    private LyricController playerController;
    private final int unitCount;
    private final int defaultCount;
    private final String singleCountFormat;
    private final String lookCountFormat;
    private final String peopleCountFormat;
    private final int[] coverResIds;
    private boolean isPetEnabled;
    private boolean isLoadingList;
    private boolean isCollected;
    private String currentUserId;
    private boolean detailLoaded;
    private int pendingAction;
    /**
     * This holds the selected tab: TAB_COMMENT for comments, any other value for chorus.
     */
    private int requestSeq;
    private int cachedDuration;
    private int displayMode;
    private String songId;
    private String albumId;
    private String originalOwner;
    private String selectedSegment;
    private ArrayList<SongDetail> commentList;
    private ArrayList<RankedItem> chorusList;
    private ShareDetail currentSong;
    private KeyValueItem danmakuParser;
    private OnlinePlayerAdapter commentAdapter;
    private ImageView singleLoopIcon;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar progressBar;
    private LinearLayout bottomLayout;
    private LinearLayout infoLayout;
    private MyViewFlipper coverFlipper;
    private ImageView coverView;
    private ArrayList<ExportSongInfo> songList;
    private TextView commentCountText;
    private TextView chorusChipView;
    private ImageView commentTipIcon;
    private View commentTitleLine;
    private ImageView chorusIcon;
    private ImageView chorusIcon2;
    private View chorusView;
    private int currentIndex;
    private boolean isDownloading;
    private boolean hasPlayedOnce;
    private Handler downloadHandler;
    private int bottomPadding;
    private boolean autoPlayEnabled2;
    private boolean isChorusSong;
    private ArrayList<PageSlice> chorusList2;
    private boolean barrageEditing;
    private EditText barrageEdit;
    private ArrayList<BarrageItem> barrageList;
    private BarrageApi lrcService;
    private SingleCirclePopup popupHelper;
    private Runnable downloadTask;
    private Handler uiHandler;
    private SongExporter downloader;
    ArrayList<ExportSongInfo> pendingSongs;
    Handler handler;

    /**
     * This needs a non-empty chorusList2 and a non-blank songId. The resulting Message goes to
     * onTaskMessage.
     */
    private void sendComment(int type) {
        if (this.chorusList2 == null || this.chorusList2.size() <= 0) {
            return;
        }
        if (this.songId == null || this.songId.trim().length() <= 0) {
            return;
        }

        // Only type 0 is limited to once per day per songId. Other types skip this check.
        if (type == 0 && RecordDatabase.getInstance().hasSupportToday(this.songId)) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.supported));
            return;
        }

        WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Integer, Message> builder =
                WeakAsyncTask.factory.createBuilder((OnlinePlayerActivity) this);

        builder.setPreExecute((Consumer<OnlinePlayerActivity>) activity -> cancelTaskOnActivity(builder, activity))
                .setAsyncExec(activity -> buildSendPetMessage(type, activity))
                .setDoneCallback((activity, result) -> onTaskMessage(activity, result))
                .start();
    }

    /**
     * The requested action (1 here, 2 in openCommentPanel) is recorded before the login check, so
     * it is set whether or not login is needed.
     */
    private void fetchCommentsIfLoggedIn() {
        pendingAction = 1;

        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (userId == null || userId.length() <= 0) {
            showLoginRequiredDialog();
        } else {
            loadSongDetailAsync();
        }
    }

    private void dismissProgressDialog() {
        // cancel is called only on a dialog that is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * 初始化下一首缓存
     */
    private void prefetchNextSong(ArrayList<ExportSongInfo> songs) {
        // The prefetch is skipped while a download is flagged. Any failure in the index or path
        // lookup just skips it.
        if (songs != null && songs.size() > 0 && !isDownloading) {
            try {
                int nextIndex = getNextIndex();
                // The value from getArtistName is used as both the download URL and the cache key.
                String url = songs.get(nextIndex).getArtistName();
                File file = new File(DataCacheUtil.Companion.toCachePath(url, false));
                if (!file.exists()) {
                    // The HandlerThread is created once, on first need, and reused for every later
                    // prefetch.
                    if (downloadHandler == null) {
                        HandlerThread thread;
                        thread = new HandlerThread("mThread");
                        thread.start();
                        downloadHandler = new Handler(thread.getLooper());
                    }
                    downloadHandler.post(downloadTask);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * With no user, this opens login with request code 10000. A user who needs activation gets a
     * subscription refresh instead, and only outside chorus mode. Any other logged-in user is also
     * sent to login with code 10000.
     */
    private void checkLoginAndStart() {
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (userId == null || userId.isEmpty()) {
            LoginLauncher launcher = new LoginLauncher(this);
            launcher.putExtra2("start_activity_state", Boolean.valueOf(true));
            launcher.startForResult(true, 10000);
            return;
        }

        if (AccountDbManager.getInstance().needsActivation(userId)) {
            if (!isChorusMode()) {
                refreshSubscribeState();
            }
            return;
        }
        LoginLauncher launcher = new LoginLauncher(this);
        launcher.putExtra2("start_activity_state", Boolean.valueOf(true));
        launcher.startForResult(true, 10000);
    }

    private void showLoginDialog() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("start_activity_state", true);
        LoginLauncher launcher = new LoginLauncher(this);
        launcher.putExtras(bundle);
        // This uses request code 101, unlike the 10000 of checkLoginAndStart.
        launcher.startForResult(true, 101);
    }

    private void loadSongsInBackground(String subId, String filePath, String songName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (currentSong != null) {
                    if (danmakuParser != null) {
                        // The list is not reloaded when the cached item has a non-blank value, a
                        // label equal to the current parent id, and a count of 0. pendingSongs
                        // then stays null.
                        if (danmakuParser.getValue() != null && danmakuParser.getValue().trim().length() > 0 && danmakuParser.getLabel() != null && danmakuParser.getLabel().equals(currentSong.getParentId()) && danmakuParser.getCount() == 0) {
                            pendingSongs = null;
                        } else {
                            pendingSongs = loadCachedSongList(filePath, currentSong.getParentId());
                        }
                    } else {
                        pendingSongs = loadCachedSongList(filePath, currentSong.getParentId());
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result keeps the existing songList, and the prefetch runs in
                        // either case.
                        if (pendingSongs != null) {
                            songList.clear();
                            songList.addAll(pendingSongs);
                        }
                        prefetchNextSong(songList);
                    }
                });
            }
        }).start();
    }

    /**
     * The result is dropped once the activity is finishing or destroyed, so no dialog or view of a
     * dead activity is touched.
     */
    private static void onBackgroundMessage(OnlinePlayerActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.postMessageToUi(message);
    }

    /**
     * Selecting the active tab again does nothing. A null list means it was never fetched, so it
     * is fetched. A non-null list, even an empty one, is redrawn through MSG_COMMENT_LOAD.
     */
    private void switchTab(int tab) {
        if (tab == this.requestSeq) {
            return;
        }

        this.requestSeq = tab;
        updateTabViews();

        if (this.requestSeq == TAB_COMMENT) {
            // 评论Tab
            if (this.commentList != null) {
                this.handler.sendEmptyMessage(MSG_COMMENT_LOAD);
            } else {
                reloadPlaylist();
            }
        } else {
            // 合唱Tab
            if (this.chorusList != null) {
                this.handler.sendEmptyMessage(MSG_COMMENT_LOAD);
            } else {
                fetchCommentsAsync();
            }
        }
    }

    private void loadCommentData() {
        WeakAsyncTask.AsyncBuilder<OnlinePlayerActivity, Integer, Item> builder =
                WeakAsyncTask.factory.createBuilder((OnlinePlayerActivity) this);

        builder.setPreExecute((Consumer<OnlinePlayerActivity>) activity -> stopTaskOnActivity(builder, activity))
                .setAsyncExec(activity -> fetchPlayInfo(activity))
                .setDoneCallback((activity, item) -> handlePlayInfo(activity, item))
                .start();
    }

    /**
     * currentSong must be set, since it is dereferenced without a check.
     */
    private void openSongQuery() {
        String songName = this.currentSong.getContent();
        if (songName != null && songName.trim().length() > 0) {
            QuerySongActivity.start2(this, songName, false);
        }
    }

    /**
     * After a send, the input is cleared and the barrage view is scheduled to return in 5 seconds.
     */
    private void sendDanmaku() {
        String text = barrageEdit.getText().toString();
        if (text != null && text.trim().length() > 0) {
            sendBarrage(text);
            if (barrageEdit != null) {
                barrageEdit.setText("");
                barrageEditing = false;
                uiHandler.sendEmptyMessageDelayed(MSG_BARRAGE_SHOW, 5000L);
                KeyboardUtil.hide(barrageEdit, this);
            }
        } else {
            ToastDialogHelper.showFailToast("请输入弹幕文字！");
        }
    }

    /**
     * On the chorus tab, a null list shows the fetch-failure text and an empty list shows the
     * no-other-chorus text. On the comment tab, both cases show no_comment. A null adapter counts
     * as empty.
     */
    private void refreshCommentList() {
        if (this.requestSeq == TAB_COMMENT) {
            // Comment tab
            if (this.commentList != null) {
                if (commentList.size() <= 0 || commentAdapter == null) {
                    commentTipIcon.setBackgroundResource(R.drawable.online_play_down_no);
                    showStatusText(AppUtils.getStringRes(R.string.no_comment));
                } else {
                    updateDownButton();
                    commentAdapter.setCommentList(this.commentList);
                    commentAdapter.setCurrentUserId(currentUserId);
                    commentAdapter.setAllowDelete(isCurrentSource());
                    commentAdapter.notifyDataSetChanged();
                }
            } else {
                commentTipIcon.setBackgroundResource(R.drawable.online_play_down_no);
                showStatusText(AppUtils.getStringRes(R.string.no_comment));
            }
        } else {
            // Chorus tab
            if (this.chorusList != null) {
                if (chorusList.size() <= 0 || commentAdapter == null) {
                    showStatusText(AppUtils.getStringRes(R.string.online_no_other_chorus));
                } else {
                    commentAdapter.setChorusList(this.chorusList);
                    commentAdapter.notifyDataSetChanged();
                }
            } else {
                showStatusText(AppUtils.getStringRes(R.string.get_other_chorus_fail));
            }
        }
    }

    private void decreaseSongIndex() {
        if (currentSong != null) {
            currentSong.setPageIndex(currentSong.getPageIndex() - 1);
            isChorusSong = false;
        }
    }

    /**
     * The cover resource index falls in [0, coverResIds.length). For example, 731 % 4 = 3.
     * coverResIds must not be empty, or the modulo throws.
     */
    private void playNextInList(ArrayList<ExportSongInfo> songs) {
        int random = ((int) (Math.random() * 1000)) % coverResIds.length;
        if (songs != null && songs.size() > 0) {
            if (isLocalFileExists()) {
                currentIndex++;
                if (currentIndex >= songs.size()) {
                    currentIndex = 0;
                }
                try {
                    String url = songs.get(currentIndex).getArtistName();
                    loadCoverImage(DataCacheUtil.Companion.toCachePath(url, false), random);
                } catch (Exception e) {
                }

                // With a one-song list, every call after the first returns here, before the
                // prefetch and the cover flip.
                if (hasPlayedOnce && songs.size() == 1) {
                    return;
                }
                hasPlayedOnce = true;
            } else if (currentIndex == -1) {
                loadCoverImage(null, random);
            } else {
                String url = songs.get(currentIndex).getArtistName();
                loadCoverImage(DataCacheUtil.Companion.toCachePath(url, false), random);
            }
            prefetchNextSong(songs);
        } else {
            loadCoverImage(null, random);
        }

        // The fade-out is set only from the second call on, because isPetEnabled turns true after
        // the first flip. The first cover therefore appears without an exit animation.
        if (isPetEnabled) {
            coverFlipper.setOutAnimation(this, R.anim.anim_alpha_exit);
        }
        coverFlipper.showNext();
        coverFlipper.postInvalidate();
        isPetEnabled = true;
    }

    /**
     * The percent is multiplied in double, so percent times cachedDuration cannot overflow int on
     * long tracks. For example, 37 percent of 200000 ms gives 74000 ms, which is sent to both the
     * player and the lyric view.
     */
    private void seekByPercent(int percent) {
        double progress = percent * 1.0 * cachedDuration / 100;
        int position = (int) progress;
        PlayerManager.getInstance().seekTo(position);
        playerController.updateLrcProgress(position);
    }

    private void saveSongListCache(ArrayList<ExportSongInfo> songs, String songName) {
        if (songs == null || songs.size() < 0) {
            return;
        }
        // Entries are stored as name&url&owner&selected, joined by "|"
        String songText = "";
        String songStr = "";
        for (int i = 0; i < songs.size(); i++) {
            // A selected entry stores albumId or originalOwner in its third field. An unselected
            // entry stores its file path there.
            if (songs.get(i).isSelected() && songs.get(i).getFileName() != null) {
                if (originalOwner != null && originalOwner.trim().length() > 0 && currentSong != null) {
                    if (songs.get(i).getFileName().equals(songId)) {
                        songStr = albumId;
                    } else if (songs.get(i).getFileName().equals(currentSong.getThumbnail())) {
                        songStr = originalOwner;
                    }
                } else {
                    songStr = albumId;
                }
            } else {
                songStr = songs.get(i).getFilePath();
            }

            if (i == 0) {
                songText += songs.get(i).getSongName() + "&" + songs.get(i).getArtistName() + "&" + songStr + "&" + songs.get(i).isSelected();
            } else {
                songText += "|" + songs.get(i).getSongName() + "&" + songs.get(i).getArtistName() + "&" + songStr + "&" + songs.get(i).isSelected();
            }
        }

        // If the list is empty, or neither of the first two entries is selected, the entry is
        // saved as type 0 under albumId, with originalOwner appended when it is set. For example,
        // "A" plus "B" gives the key "AB". Otherwise it is saved as type 1 under the numeric song
        // key.
        if (songs.size() == 0 || (!songs.get(0).isSelected() && (songs.size() <= 1 || !songs.get(1).isSelected()))) {
            if (originalOwner != null && originalOwner.trim().length() > 0) {
                RecordDatabase.getInstance().updateRecordType(AppUtils.toNumericKey(songId), 0);
                RecordDatabase.getInstance().saveAlbumInfo(new KeyValueItem(albumId + originalOwner, songText, songName, 0));
            } else {
                RecordDatabase.getInstance().updateRecordType(AppUtils.toNumericKey(songId), 0);
                RecordDatabase.getInstance().saveAlbumInfo(new KeyValueItem(albumId, songText, songName, 0));
            }
        } else {
            RecordDatabase.getInstance().updateRecordType(AppUtils.toNumericKey(songId), 1);
            RecordDatabase.getInstance().saveAlbumInfo(new KeyValueItem(AppUtils.toNumericKey(songId), songText, songName, 1));
        }
    }

    /**
     * Progress values outside 0..100 show the generic text. Both callbacks move to the UI thread
     * before touching dialogs.
     */
    private void downloadSong(String url) {
        showLoadingDialogWithMessage(null, "开始下载...");
        downloader = new SongExporter(new SongExporter.ExportListener() {

            @Override
            public void onProgress(final int percent) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (percent >= 0 && percent <= 100) {
                            updateLoadingMessage("下载中..." + percent + "%");
                        } else {
                            updateLoadingMessage("正在下载中...");
                        }
                    }
                });
            }

            @Override
            public void onComplete(final String filePath) {
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    showTextDialog(null);
                    ContentValues values = new ContentValues();
                    values.put("title", AppUtils.getStringRes(R.string.app_name));
                    values.put("mime_type", "audio/*");
                    values.put("_data", filePath);
                    // MediaStore's date_added is in seconds, hence the division by 1000.
                    values.put("date_added", System.currentTimeMillis() / 1000);
                    // Inserting the row and sending the scan broadcast make the finished file
                    // visible to media apps.
                    Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                });
            }
        });

        // The request runs on its own thread, and progress reaches the UI only through the
        // listener.
        new Thread(() -> dispatchRequest(url)).start();
    }

    /**
     * This returns null on any failure, and the exception is only printed.
     */
    private String fetchSongUrl(OnlinePlayerActivity activity) {
        String url = null;
        try {
            url = getCommentManager().exportRecord(songId, AccountDbManager.getInstance().getCurrentUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private void openSongDetail() {
        // A null caption means the song detail has not loaded yet.
        if (currentSong == null || currentSong.getCaption() == null) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_loading));
            return;
        }
        submitSongRequest();
    }

    /**
     * Only the first entry with id "-1" receives newId, so each send is expected to leave at most
     * one such entry.
     */
    private void replacePlaceholderId(String newId) {
        if (barrageList != null && barrageList.size() > 0) {
            for (int i = 0; i < barrageList.size(); i++) {
                if ("-1".equals(barrageList.get(i).id)) {
                    barrageList.get(i).id = newId;
                    return;
                }
            }
        }
    }

    private void loadLyricsFor(ShareDetail song) {
        if (lrcService == null) {
            lrcService = new BarrageApi();
        }
        clearPendingList();

        String userId = song.getUserId();
        ItemPage lrcPage = null;
        try {
            // An exception leaves lrcPage null, and barrageList is then not replaced.
            lrcPage = lrcService.getRecordBarrageList(userId, currentUserId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // barrageList is replaced only when a page came back with a total of 0.
        if (lrcPage != null && lrcPage.total == 0) {
            barrageList = lrcPage.items;
        }
    }

    /**
     * The URL is ignored if the activity is finishing or destroyed.
     */
    private static void downloadIfAlive(OnlinePlayerActivity activity, String url) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.downloadSong(url);
    }

    /**
     * The delayed barrage messages are removed first, so they cannot fire after the panels change.
     */
    private void cancelPendingTasks() {
        uiHandler.removeMessages(MSG_BARRAGE_SHOW);
        uiHandler.removeMessages(MSG_BARRAGE_PROMPT);
        if (autoPlayEnabled2) {
            showSlideAnimation();
        } else {
            showControlPanels();
        }
    }

    private void updateIfPending() {
        if (isCollected) {
            updateActionButtons();
        }
    }

    private void toggleSingleLoop() {
        if (popupHelper == null) {
            popupHelper = new SingleCirclePopup(this);
        }

        // A stored 1 means loop on. Any other value counts as off and is switched on.
        if (PrefsHelper.getIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0) == 1) {
            PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
            singleLoopIcon.setImageResource(R.drawable.online_player_single_off);
            popupHelper.setText("关闭单曲循环");
        } else {
            PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 1);
            singleLoopIcon.setImageResource(R.drawable.online_player_single_on);
            popupHelper.setText("开启单曲循环");
        }

        popupHelper.show(singleLoopIcon);
    }

    /**
     * Version 1 is a single-singer song, so the chorus header is hidden. Otherwise the " | "
     * separator sits on the comment count in one tab and on the chorus chip in the other, so the
     * joined text always reads "looks | people". The two text colors swap between the views to
     * mark the selected tab.
     */
    private void updateTabViews() {
        if (currentSong == null) {
            return;
        }
        if (currentSong.getVersion() == 1) {
            chorusChipView.setVisibility(View.GONE);
            commentTitleLine.setVisibility(View.VISIBLE);
            // The "num" placeholder in each format string is replaced with the count.
            commentCountText.setText(singleCountFormat.replace("num", "" + currentSong.getLikes()));
            chorusView.setVisibility(View.GONE);
            chorusIcon2.setVisibility(View.GONE);
            chorusIcon.setVisibility(View.GONE);
        } else {
            chorusChipView.setVisibility(View.VISIBLE);
            commentTitleLine.setVisibility(View.GONE);

            if (requestSeq == 1) {
                commentCountText.setText(lookCountFormat.replace("num", "" + currentSong.getLikes()) + " | ");
                chorusChipView.setText(peopleCountFormat.replace("num", "" + currentSong.getSortOrder()));
                commentCountText.setTextColor(-13421773);
                chorusChipView.setTextColor(-6710887);
                chorusView.setVisibility(View.VISIBLE);
                chorusIcon2.setVisibility(View.GONE);
                chorusIcon.setVisibility(View.VISIBLE);
            } else {
                commentCountText.setText(lookCountFormat.replace("num", "" + currentSong.getLikes()));
                chorusChipView.setText(" | " + peopleCountFormat.replace("num", "" + currentSong.getSortOrder()));
                commentCountText.setTextColor(-6710887);
                chorusChipView.setTextColor(-13421773);
                chorusView.setVisibility(View.VISIBLE);
                chorusIcon2.setVisibility(View.VISIBLE);
                chorusIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The arguments map onto differently named setters: author to category, userId to imageUrl,
     * content to label, and score to rank.
     */
    private RankedItem createComment(String author, String userId, String content, int score) {
        RankedItem comment = new RankedItem();
        comment.setCategory(author);
        comment.setImageUrl(userId);
        comment.setLabel(content);
        comment.setRank(score);
        return comment;
    }

    /**
     * Only type 0 goes through sendComment and its daily limit.
     */
    private void handleSongAction(int actionType) {
        if (actionType == 0) {
            sendComment(actionType);
        } else {
            performAction(actionType);
        }
    }

    /**
     * While the seek bar is being dragged (isLoadingList), the time label follows the bar, not the
     * player. For example, a cachedDuration of 240000 with progress 50 of max 100 gives 120000 ms,
     * shown as 120 seconds.
     */
    private void updateProgressText() {
        if (isLoadingList) {
            AppLog.logKlog("updateCurrTime  isSeekBar  " + isLoadingList);
            int progress = (cachedDuration * progressBar.getProgress()) / (progressBar.getMax());
            currentTimeView.setText(TimeUtils.formatMmSs(progress / 1000));
            currentTimeView.postInvalidate();
        } else {
            updateProgressBar();
        }
    }

    private void openDownloadActivity() {
        SongItem2 info = new SongItem2();
        // caption becomes the song id, content the singer, and songName the album.
        info.setSongId(currentSong.getCaption());
        info.setSinger(currentSong.getContent());
        info.setAlbum(currentSong.getSongName());

        KSongDownloadActivity.launcher.update(3, info, this);
    }

    private void openCommentPanel() {
        if (currentSong == null) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_complete_no_comment));
            return;
        }
        pendingAction = 2;

        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (userId == null || userId.length() <= 0) {
            showLoginRequiredDialog();
        } else {
            showShareEditDialog();
        }
    }

    /**
     * The bar holds a percent of the player's duration. For example, 45000 of 180000 ms gives 25.
     * It stays at 0 while cachedDuration is 0.
     */
    private void updateProgressBar() {
        int currentPosition = PlayerManager.getInstance().getCurrentPosition();
        int totalDuration = PlayerManager.getInstance().getDuration();

        currentTimeView.setText(TimeUtils.formatMmSs(currentPosition / 1000));
        durationView.setText(TimeUtils.formatMmSs(totalDuration / 1000));

        int progress = 0;
        if (cachedDuration != 0) {
            progress = (int) (1.0f * currentPosition / totalDuration * 100);
        }
        progressBar.setProgress(progress);
    }

    /**
     * This returns exactly seven empty strings, so indices 0 to 6 are valid.
     */
    private ArrayList<String> createEmptyStringList() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        return list;
    }

    /**
     * This has the same guard as onBackgroundMessage. The activity reaches this static method only
     * through the parameter.
     */
    private static void onTaskMessage(OnlinePlayerActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.postMessageToUi(message);
    }

    private void openSongRank() {
        // No new screen opens when SongRankActivity is already on top, so duplicates do not stack.
        if (currentSong == null || ActivityStackManager.getInstance().getTopActivity().getClass() == SongRankActivity.class) {
            return;
        }
        SongItem2 task = SongDownloadManager.getInstance().getTaskById(selectedSegment);
        // A download task that already exists is reused. Otherwise a new item is built from the
        // current song.
        if (task == null) {
            task = new SongItem2();
            task.setSongId(selectedSegment);
            task.setSinger(currentSong.getContent());
            task.setAlbum(currentSong.getSongName());
            task.setStatus(currentSong.getShareCount());
        }
        SongRankActivity.start(this, selectedSegment, task, currentSong.getContent());
    }

}
