/*
 * Rotates album images in a view flipper, shows an auction panel for a given user, and keeps an
 * embedded YouTube player in step with the room's playback position. A background handler thread
 * ticks every eight seconds and flips the album on the UI thread, and each flip queues a download
 * of the following image on a second handler thread. The playlist is shared by the UI, loader and
 * download threads; code copies or reads it only while holding listLock. initViews must run before
 * the album and YouTube methods, because they use the views it looks up, and release stops both
 * threads, the timeout timer and the listeners.
 */
package app.live2;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.AppConfig;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.youtube.YouTubePlayerView;

import app.error.DataFetchException;
import app.error.NetworkException;
import app.export.model.ExportSongInfo;
import app.download2.AccountDbManager;
import app.download2.RecordDatabase;
import app.gift2.RoomDetail;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo;
import app.gift3.SingStateListener;
import app.image.ImageLoader;
import app.net.NetworkClient;
import app.report.ReportManager;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.ImageUtils;
import app.util2.ToastDialogHelper;
import api.NotifyManager;
import api.PlayerApi;
import api.RoomApi;
import hideAddAccountButton.YouTubePlayerListener;
import hideAddAccountButton.CuedVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class LivePlayerPanel implements View.OnTouchListener, View.OnClickListener, YouTubePlayerListener, SingStateListener {
    /**
     * Delay between album flips; albumRunnable reposts itself with this delay after each tick.
     */
    private final int albumIntervalMs = 8000;
    /**
     * Together with autoPlay and the activity's isAnimating flag, this decides whether a tick
     * flips. When any check fails the runnable does not repost, so rotation stays stopped until
     * startAlbumThread posts it again.
     */
    private boolean albumEnabled = true;
    /**
     * Cleared by release and set by startAlbumThread; both runnables check it first, so work still
     * queued after release returns without touching views.
     */
    private boolean albumRunning = true;
    /**
     * Stays false until the first flip, so the first image appears without the fade animations;
     * resetState clears it again.
     */
    private boolean animationReady = false;
    /**
     * Playlist index of the image now shown; -1 means none yet, which getNextIndex maps to
     * position 0.
     */
    private int currentIndex = -1;
    public boolean autoPlay = true;
    /**
     * Set for the whole run of downloadNextSong so that prefetchNextSong does not queue a second
     * download while one is in progress.
     */
    private boolean songLoading = false;
    /**
     * With a one-entry playlist, once its image has been shown, showNextAlbum returns before
     * flipping so the same picture is not faded in again.
     */
    private boolean playedOnce = false;
    /**
     * Fallback backgrounds; showNextAlbum picks an index modulo this array's length, so
     * setDefaultAlbumImage always gets a valid index.
     */
    private final int[] backgroundResIds = {
            R.drawable.online_player_bg1,
            R.drawable.online_player_bg2,
            R.drawable.online_player_bg3,
            R.drawable.online_player_bg4,
            R.drawable.online_player_bg5,
    };

    /**
     * Created lazily by startAlbumThread on its own looper thread; reset to null by release after
     * its looper is quit.
     */
    private Handler albumHandler = null;
    /**
     * Created lazily by prefetchNextSong; all image downloads run on this one thread, one after
     * another in post order.
     */
    private Handler songHandler = null;
    private ArrayList<ExportSongInfo> playlist = new ArrayList<>();
    private LiveMainActivity liveActivity = null;
    private IosAlertDialog buyDialog = null;
    private View albumLayoutView = null;
    private View auctionLayoutView = null;
    private MyViewFlipper albumFlipper = null;
    private ImageView albumImage1 = null;
    private ImageView albumImage2 = null;
    private YouTubePlayerView youtubePlayer = null;
    private ImageView youtubeNotSupportView = null;
    private TextView youtubeWaitingTextView = null;
    private ProgressBar youtubeLoadingView = null;
    private Timer resumeTimer = null;
    /**
     * Guards playlist. Because it is reentrant, isNextSongCached can call getNextIndex, which
     * locks again, while already holding it.
     */
    private ReentrantLock listLock = new ReentrantLock();
    private PlayerApi songFetcher = null;
    private NetworkClient songPlayer = null;
    private RoomApi auctionReporter = null;
    private double lastTime = 0;
    /**
     * Runs on the album handler thread. The flip itself must touch views, so it is sent to the UI
     * thread, and the next tick is scheduled only when the gating checks passed. An exception
     * before the repost is printed and ends the cycle.
     */
    private Runnable albumRunnable = new Runnable() {
        public void run() {
            try {
                if (!albumRunning) {
                    return;
                }
                if (albumEnabled && autoPlay && !liveActivity.isAnimating) {
                    liveActivity.runOnUiThread(this::showNextOnUi);
                    albumHandler.postDelayed(albumRunnable, albumIntervalMs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showNextOnUi() {
            showNextAlbum();
        }
    };
    /**
     * Posted onto songHandler by prefetchNextSong.
     */
    private Runnable songRunnable = () -> downloadNextSong();
    /**
     * Counts onCurrentTime calls since the last cue; onSingChanged resets it and every 300th call
     * writes a sync log line.
     */
    long tickCount = 0;


    public LivePlayerPanel(LiveMainActivity activity) {
        liveActivity = activity;
    }

    // region 专辑

    // 预取下一首：以游标为基准
    private void prefetchNextSong() {
        // 1. 读播放列表
        listLock.lock();
        // Works on a copy taken under the lock, so the checks below neither hold the lock nor see
        // a concurrent clear.
        ArrayList<ExportSongInfo> list = new ArrayList<>(playlist);
        listLock.unlock();

        if (list.size() <= 0) return;
        // songLoading is cleared in downloadNextSong's finally block, so a skipped prefetch can
        // happen on a later flip.
        if (songLoading) return;

        // 2. 计算下一首：如果 currentIndex 有效使用 currentIndex+1，否则从0开始
        int nextIndex = getNextIndex();

        // 3. 读出下一首信息
        ExportSongInfo nextSong = (nextIndex < list.size()) ? list.get(nextIndex) : null;

        // 4. 若已经有文件就不下
        String path = DataCacheUtil.INSTANCE.getAlbumPathByUrl(nextSong.getArtistName(), false);
        // Each entry's getArtistName value is used as the image URL throughout this class; an
        // existing cache file for it means nothing is queued.
        if (new File(path).exists()) return;

        // 5. 异步下载
        if (songHandler == null) {
            // First call creates a dedicated looper thread; later calls reuse it.
            HandlerThread mThread = new HandlerThread("mThread");
            mThread.start();
            songHandler = new Handler(mThread.getLooper());
        }
        // downloadNextSong computes the next index again when it runs, so it downloads whatever
        // entry is next at that time, which can differ from the one checked here.
        songHandler.post(songRunnable);
    }


    private void loadSongListAsync() {
        // Each call starts a new plain thread, because reloadPlaylist blocks on a network request.
        new Thread(this::reloadPlaylist).start();
    }

    private PlayerApi getSongFetcher() {
        if (songFetcher == null) {
            songFetcher = new PlayerApi();
        }

        return songFetcher;
    }

    /**
     * Runs on the main thread, posted by onYoutubeLoaded. The duration comes back in milliseconds
     * and is scaled to seconds, for example 215000 becomes 215.0. Only backup songs (isBackUpsSong
     * == 1) start playing here; others are paused. The third argument is the singing flag passed
     * on by onSingChanged, and when notifications are enabled and it is false, onStop calls play
     * again if the player is visible.
     */
    private void playYoutubeSong(SongInfo2 songInfo, double startTime, boolean isBackupSong) {
        youtubeLoadingView.setVisibility(View.GONE);

        LiveRoomManager.getInstance().cachedDuration = youtubePlayer.getDuration() * 0.001f;
        AppLog.logChunked("youtube", "songInfo.isBackUpsSong:", songInfo.isBackUpsSong);
        if (songInfo.isBackUpsSong == 1) {
            youtubePlayer.play();
        } else {
            youtubePlayer.pauseVideo();
        }

        AppLog.logChunked("youtube", "从", startTime, "开始播放");
        if (AppUtils.notifyEnabled && !isBackupSong) {
            onStop();
        }
    }

    /**
     * Cue callback for the MV branch of onSingChanged. It pauses and then calls onStop, which
     * plays again when the player is visible, so a visible player ends up playing once the spinner
     * is hidden.
     */
    private void onYoutubePrepared() {
        youtubeLoadingView.setVisibility(View.GONE);
        float cachedDuration = youtubePlayer.getDuration() * 0.001f;
        LiveRoomManager.getInstance().cachedDuration = cachedDuration;
        youtubePlayer.pauseVideo();
        onStop();
    }


    private int getNextIndex() {
        listLock.lock();
        // Wraps around. With three entries, -1 gives 0, 0 gives 1, 1 gives 2 and 2 gives 0. With
        // an empty list, size - 1 is -1 and every index is at least that, so 0 is returned and
        // callers must still check it against the size.
        int nextIndex = (currentIndex == -1 || currentIndex >= playlist.size() - 1) ? 0 : currentIndex + 1;
        listLock.unlock();
        return nextIndex;
    }

    private boolean isNextSongCached() {
        listLock.lock();

        // Nested lock inside getNextIndex is taken by the same thread, so it succeeds with the
        // reentrant lock.
        int nextIndex = getNextIndex();
        ExportSongInfo nextSong = (nextIndex < playlist.size()) ? playlist.get(nextIndex) : null;

        listLock.unlock();
        if (nextSong != null) {
            String path = DataCacheUtil.INSTANCE.getAlbumPathByUrl(nextSong.getArtistName(), false);
            return new File(path).exists();
        }

        return false;
    }

    /**
     * Called on a background thread. A null result from loadSongList still clears the list,
     * leaving the album on default backgrounds until a later reload.
     */
    private void reloadPlaylist() {
        ArrayList<ExportSongInfo> result = loadSongList();
        listLock.lock();
        playlist.clear();
        if (result != null) {
            playlist.addAll(result);
        }
        listLock.unlock();
        prefetchNextSong();
    }

    /**
     * Runs on the songHandler thread.
     */
    private void downloadNextSong() {
        try {
            if (!albumRunning) {
                return;
            }

            songLoading = true;
            if (songPlayer == null) {
                songPlayer = new NetworkClient();
            }

            // 1. 读播放列表
            int nextIndex = getNextIndex();
            ExportSongInfo nextSong = null;

            listLock.lock();
            if (nextIndex < playlist.size()) {
                nextSong = playlist.get(nextIndex);
            }
            listLock.unlock();

            if (nextSong != null) {
                String albumPath = DataCacheUtil.INSTANCE.getAlbumPathByUrl(nextSong.getArtistName(), false);
                // Downloads from the entry's URL into the same cache path that prefetchNextSong
                // and showNextAlbum check.
                songPlayer.saveUrlToFile(albumPath, nextSong.getArtistName());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when the download throws, so a later flip can queue a retry.
            songLoading = false;
        }
    }

    /**
     * Shows either the auction panel or the album flipper, never both; the null checks let it run
     * before initViews.
     */
    private void showAuctionView(boolean show) {
        if (show) {
            if (auctionLayoutView != null) {
                auctionLayoutView.setVisibility(View.VISIBLE);
            }

            if (albumFlipper != null) {
                albumFlipper.setVisibility(View.GONE);
            }

        } else {
            if (albumFlipper != null) {
                albumFlipper.setVisibility(View.VISIBLE);
            }

            if (auctionLayoutView != null) {
                auctionLayoutView.setVisibility(View.GONE);
            }
        }
    }

    // 读取正在演唱用户的一些专辑图片
    private ArrayList<ExportSongInfo> loadSongList() {
        // Returns null when no song is playing or when the request throws; otherwise the singer's
        // record images are fetched by user id and saved before being returned.
        final SongList roomSong = LiveRoomManager.getInstance().getPlayingSong();
        if (roomSong == null) {
            return null;
        }
        ArrayList<ExportSongInfo> result = null;

        try {
            String userId = roomSong.getUserId();
            result = getSongFetcher().getRecordImages(userId, null);
            saveSongList(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // 保存正在播放的一些专辑图片
    private void saveSongList(ArrayList<ExportSongInfo> list) {
        // Stores the list in the record database under the current singer's user id, as one string
        // with entries joined by "|" and fields joined by "&".
        if (list == null) {
            return;
        }

        if (list.size() < 0) {
            return;
        }

        String albumString = "";
        // Two entries give, for example, "a&url1&path1&true|b&url2&path2&false": song name, image
        // URL, file path, selected flag.
        for (int i = 0; i < list.size(); i++) {
            String filePath = list.get(i).getFilePath();
            if (i == 0) {
                albumString += list.get(i).getSongName() + "&" + list.get(i).getArtistName() + "&" + filePath + "&" + list.get(i).isSelected();
            } else {
                albumString += "|" + list.get(i).getSongName() + "&" + list.get(i).getArtistName() + "&" + filePath + "&" + list.get(i).isSelected();
            }
        }

        // The playing song is read again here; if it has gone since the fetch, nothing is saved.
        SongList mRoomSong = LiveRoomManager.getInstance().getPlayingSong();
        if (mRoomSong != null) {
            String userId = mRoomSong.getUserId();
            RecordDatabase.getInstance().saveAlbumUrl(userId, albumString);
        }
    }

    /**
     * A blank path, or a file that cannot be loaded into a drawable, falls back to the background
     * at index.
     */
    private void setAlbumImage(String filePath, int index) {
        boolean filePathIsEmpty = filePath == null || filePath.trim().length() <= 0;
        if (filePathIsEmpty) {
            setDefaultAlbumImage(index);
            return;
        }

        // Drawables are cached by file path; on a miss the file is decoded to fit a square of
        // AppConfig.defaultSize and the result is put into the cache.
        Drawable drawable = BitmapCache.getInstance().getDrawable(filePath);
        if (drawable == null) {
            int defaultSize = AppConfig.defaultSize;
            drawable = ImageUtils.loadDrawableByArea(filePath, defaultSize, defaultSize);
            BitmapCache.getInstance().putDrawable(filePath, drawable);
        }

        if (drawable != null) {
            setAlbumDrawable(drawable);
        } else {
            setDefaultAlbumImage(index);
        }

    }

    private void setAlbumDrawable(Drawable drawable) {
        // Null images, before initViews or after release, make this a no-op.
        if ((albumImage1 == null) || (albumImage2 == null)) {
            return;
        }

        // Writes into whichever image is hidden, so the following showNext fades in the new
        // picture rather than changing the visible one.
        if (albumFlipper.getCurrentView() == albumImage1) {
            albumImage2.setImageDrawable(drawable);
        } else {
            albumImage1.setImageDrawable(drawable);
        }
    }

    private void setDefaultAlbumImage(int index) {
        if ((albumImage1 == null) || (albumImage2 == null)) {
            return;
        }

        // Same hidden-image rule as setAlbumDrawable.
        if (albumFlipper.getCurrentView() == albumImage1) {
            // 1.显示专辑2 切换到专辑2
            albumImage2.setImageResource(backgroundResIds[index]);
        } else {
            albumImage1.setImageResource(backgroundResIds[index]);
        }

    }

    public boolean isAlbumView(View v) {
        return v == albumLayoutView;
    }

    /**
     * Touches on the album layout, which initViews registers, are handed to the activity, and its
     * result decides whether the event is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return liveActivity.onTouch(v, event);
    }

    // endregion

    // region Youtube视频播放回调
    @Override
    public void onError(int err) {
        // Player callbacks may arrive off the main thread, so the view work is posted to it.
        HeroApplication.postToMainThread(() -> onYoutubeError(err));
    }

    /**
     * Hides and stops the player. The singer, whose user id matches the logged-in id, gets a
     * failure report, stopSing and a toast. Listeners are muted, get updatePlayEngineState(true)
     * and see the not-supported image instead.
     */
    private void onYoutubeError(int err) {
        youtubeLoadingView.setVisibility(View.GONE);
        youtubePlayer.setVisibility(View.GONE);
        youtubePlayer.stopVideo();

        // 是否是自己在演唱
        SongList song = LiveRoomManager.getInstance().getPlayingSong();
        boolean isMe = song != null && song.getUserId().equals(AccountDbManager.getInstance().getLoginUserIdOrDefault());

        if (isMe) {
            // Report reason mapping: err 100, 101 or 150 gives reason 3 with the not-found
            // message; err 2 or 5 gives reason 5 with the generic message; any other value gives
            // reason 1.
            int reason = 1;

            String message = "YouTube视频加载失败";
            if (err == 100 || err == 101 || err == 150) {
                message = "YouTube视频不存在或已损坏";
                reason = 3;
            } else if (err == 5 || err == 2) {
                reason = 5;
            }

            // 上报
            SongInfo2 song2 = LiveRoomManager.getInstance().getCurrentRoomSong();
            if (song2 != null) {
                ReportManager.getInstance().reportYoutubeFailAsync(song2.videoIdStr, song2.getSongId(), LiveRoomManager.getInstance().getCurrentSingerId(), reason, message);
            }
            LiveRoomManager.getInstance().stopSing();
            ToastDialogHelper.showFailToast(message);
        } else {
            LiveRoomManager.getInstance().setMute(true);
            LiveRoomManager.getInstance().updatePlayEngineState(true);
            youtubeNotSupportView.setVisibility(View.VISIBLE);
        }
    }

    private void onYoutubeLoaded(SongInfo2 songInfo, double startTime, boolean singing, CuedVideoPlayer player) {
        // Cue callback for the audio-only branch; song, start time and singing flag are captured
        // when the cue is made and handed to playYoutubeSong on the main thread.
        HeroApplication.postToMainThread(() -> playYoutubeSong(songInfo, startTime, singing));
    }

    private void onYoutubeLoad(CuedVideoPlayer player) {
        // Cue callback for the MV branch; the actual work runs on the main thread in
        // onYoutubePrepared.
        HeroApplication.postToMainThread(this::onYoutubePrepared);
    }

    // endregion

    // region 竞拍
    private void onAuctionFailed() {
        // Runs on the UI thread; closes the loading dialog and shows a warning.
        liveActivity.hideLoadingDialog();
        ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.auction_fail));
    }

    private void showBuyDialog() {
        // No dialog is shown unless a song with user info is playing.
        SongList song = LiveRoomManager.getInstance().getPlayingSong();
        if (song == null || song.getUserInfo() == null) {
            return;
        }

        // Dialog is built once and reused; only its message is refreshed, with the current price
        // and user name, on each call.
        if (this.buyDialog == null) {
            this.buyDialog = new IosAlertDialog(liveActivity, this::onBuyChoice);
            this.buyDialog.setTitle(AppUtils.getStringRes(R.string.auction_live_buy));
            this.buyDialog.enableBothButtons();
        }
        String message = String.format(AppUtils.getStringRes(R.string.auction_live_buy_str), song.getUserInfo().getActorPrice(), song.getUserInfo().getUserName());
        this.buyDialog.setMessage(message);
        this.buyDialog.show();
    }

    private void onBuyChoice(int choice) {
        final int AlertDialogOK = 1;
        // Only choice 1 submits; any other choice closes the dialog without a request.
        if (choice == AlertDialogOK) {
            reportLiveInfoAsync();
        }
    }

    private void reportLiveInfoAsync() {
        // Submission is a blocking network call, so it runs on a new thread.
        new Thread(this::reportLiveInfo).start();
    }

    /**
     * Runs on a background thread; every outcome is sent back to the UI thread, where either
     * onAuctionFailed or refreshLive hides the loading dialog.
     */
    private void reportLiveInfo() {
        SongList song = LiveRoomManager.getInstance().getPlayingSong();
        if (song == null || song.getUserInfo() == null) {
            liveActivity.runOnUiThread(this::onAuctionFailed);
            return;
        }

        try {
            if (auctionReporter == null) {
                auctionReporter = new RoomApi();
            }

            // The submit reads errorText, sourceKey and retryCount from the activity's room info.
            RoomDetail roomInfo = liveActivity.roomInfo;
            String myUserId = AccountDbManager.getInstance().getCurrentUserId();
            auctionReporter.submitAuction(song.getUserId(), myUserId, roomInfo.errorText, song.getUserInfo().getUserId(), song.getUserInfo().getUserName(), song.getUserInfo().getActorPrice(), roomInfo.sourceKey, roomInfo.retryCount);
        } catch (NetworkException e) {
            e.printStackTrace();
            liveActivity.runOnUiThread(this::onAuctionFailed);
            return;
        } catch (DataFetchException e) {
            e.printStackTrace();
            liveActivity.runOnUiThread(this::onAuctionFailed);
            return;
        }

        // Runs after a successful submit. The error paths hide the loading dialog in onAuctionFailed.
        liveActivity.runOnUiThread(this::refreshLive);
    }

    private void refreshLive() {
        liveActivity.hideLoadingDialog();
    }

    public void bindAuction(UserInfo user) {
        // Views are looked up on every call; the head and sale buttons route to onClick.
        final ImageView headView = liveActivity.findViewById(R.id.auctionHeadView);
        TextView nameView = liveActivity.findViewById(R.id.auctionNameView);
        ImageView levelView = liveActivity.findViewById(R.id.auctionLevView);
        TextView priceView = liveActivity.findViewById(R.id.auctionPriceView);
        TextView masterView = liveActivity.findViewById(R.id.auctionMasterView);

        headView.setOnClickListener(this);
        final View saleView = liveActivity.findViewById(R.id.btn_sale);
        saleView.setOnClickListener(this);

        String headUrl = user.getUserIcon();
        String headPath = DataCacheUtil.INSTANCE.getAppImagePath(user.getUserIcon());
        int defaultResId = R.drawable.user_default_icon;
        // Head image comes from its URL with a local cache path, showing the default icon while
        // loading or on failure.
        ImageLoader.loadWithPlaceholder(headView, headUrl, headPath, defaultResId);

        nameView.setText(user.getUserName());
        String levelIconPath = DataCacheUtil.INSTANCE.getGiftIconPath(user.getLevelImg());
        // Level icon is read from a local file; when none can be loaded, the view is cleared so an
        // earlier user's icon does not remain.
        Drawable levelIcon = ImageUtils.loadDrawableFile(levelIconPath);
        if (levelIcon != null) {
            levelView.setImageDrawable(levelIcon);
        } else {
            levelView.setImageDrawable(null);
        }

        priceView.setText(user.getUserWorth() + "");
        masterView.setText(user.getMasterName());

    }
    // endregion

    // region 对外接口
    public void resetAlbum() {
        // Returns to the album view with the first two backgrounds and flips once, so the second
        // background becomes the visible image.
        if (albumFlipper != null) {
            albumFlipper.setVisibility(View.VISIBLE);
        }

        if (auctionLayoutView != null) {
            auctionLayoutView.setVisibility(View.GONE);
        }

        if (albumImage1 != null) {
            albumImage1.setImageResource(R.drawable.online_player_bg1);
        }

        if (albumImage2 != null) {
            albumImage2.setImageResource(R.drawable.online_player_bg2);
        }

        if (albumFlipper != null) {
            albumFlipper.showNext();
            albumFlipper.postInvalidate();
        }

    }

    /**
     * Must run before any album, auction or YouTube method that uses these views. availableHeight
     * sizes the album images, the player and the overlays.
     */
    public void initViews(int availableHeight) {
        albumLayoutView = liveActivity.findViewById(R.id.albumLayout);
        albumFlipper = liveActivity.findViewById(R.id.albumFlipper);
        albumImage1 = liveActivity.findViewById(R.id.albumImage1);
        albumImage2 = liveActivity.findViewById(R.id.albumImage2);
        auctionLayoutView = liveActivity.findViewById(R.id.auctionLayout);

        View topView = liveActivity.findViewById(R.id.auctionRootLayout);
        topView.getLayoutParams().height = availableHeight;

        albumImage1.getLayoutParams().height = availableHeight;
        albumImage2.getLayoutParams().height = availableHeight;
        albumLayoutView.setOnTouchListener(this);

        youtubePlayer = liveActivity.findViewById(R.id.ytPlayerView);
        youtubePlayer.setVisibility(View.GONE);
        youtubePlayer.getLayoutParams().height = availableHeight;

        youtubeNotSupportView = liveActivity.findViewById(R.id.ytNotSupportView);
        youtubeNotSupportView.setVisibility(View.GONE);
        youtubeNotSupportView.getLayoutParams().height = availableHeight;


        RelativeLayout waitingLayout = liveActivity.findViewById(R.id.ytWaitingTripTxtRoot);
        waitingLayout.getLayoutParams().height = availableHeight;

        youtubeWaitingTextView = waitingLayout.findViewById(R.id.ytWaitingTripTxt);
        youtubeWaitingTextView.setVisibility(View.GONE);
        youtubeLoadingView = waitingLayout.findViewById(R.id.ytLoadingView);
        youtubeLoadingView.setVisibility(View.GONE);

        int statusBarHeight = DeviceInfo.getStatusBarHeight(liveActivity);
        // Overrides the height set above. For example, with 1200 available and a 60 status bar,
        // the auction root becomes 1140.
        topView.getLayoutParams().height = availableHeight - statusBarHeight;
        youtubePlayer.addVideoMark(30, statusBarHeight + 60);

        // 添加app进入前台或后台事件
        NotifyManager.getInstance().addListener(this, "UIApplicationWillEnterForegroundNotification", "UIApplicationWillEnterForegroundNotification");
        NotifyManager.getInstance().addListener(this, "UIApplicationDidEnterBackgroundNotification", "UIApplicationDidEnterBackgroundNotification");

        // Registers this panel as the room manager's YouTube listener; release sets it back to
        // null.
        LiveRoomManager.getInstance().setYoutubeListener(this);
    }

    public void setYoutubeMuted(boolean isMuted) {
        if (youtubePlayer != null) {
            // Stores the flag in the player's playing field, which the pause and buffering
            // branches of onStateChange read. onStateChange passes false after each playing event.
            youtubePlayer.playing = isMuted;
        }
    }

    public void clearPlaylist() {
        listLock.lock();
        if (playlist != null) {
            playlist.clear();
        }
        listLock.unlock();
    }

    /**
     * Requires initViews to have run, since the loading view is used without a check. albumRunning
     * is cleared before the handlers are drained, so a tick already running stops at its check.
     * Image fields are nulled so later album calls become no-ops.
     */
    public void release() {
        if (resumeTimer != null) {
            resumeTimer.cancel();
            resumeTimer = null;
        }

        youtubeLoadingView.setVisibility(View.GONE);
        LiveRoomManager.getInstance().setYoutubeListener(null);
        albumRunning = false;
        if (songPlayer != null) {
            songPlayer.close();
        }

        if (albumHandler != null && albumRunnable != null) {
            albumHandler.removeCallbacks(albumRunnable);
            albumHandler.removeCallbacksAndMessages(null);
            // quitSafely lets messages already due finish, then ends the looper thread; the
            // handler is nulled so startAlbumThread creates a new one.
            albumHandler.getLooper().quitSafely();
            albumHandler = null;
        }

        if (songHandler != null && songRunnable != null) {
            songHandler.removeCallbacks(songRunnable);
            songHandler.removeCallbacksAndMessages(null);
            songHandler.getLooper().quitSafely();
            songHandler = null;
        }

        listLock.lock();
        if (playlist != null) {
            playlist.clear();
        }
        listLock.unlock();

        if (auctionReporter != null) {
            auctionReporter.release();
        }

        albumImage1 = null;
        albumImage2 = null;
        NotifyManager.getInstance().removeListener("UIApplicationWillEnterForegroundNotification", this);
        NotifyManager.getInstance().removeListener("UIApplicationDidEnterBackgroundNotification", this);
    }

    public void updateAuction(UserInfo user) {
        // A user shows and fills the auction panel; null returns to the album and reloads its
        // images in the background. Either way the album ticks restart.
        if (user != null) {
            showAuctionView(true);
            bindAuction(user);
        } else {
            showAuctionView(false);
            loadSongListAsync();
        }
        startAlbumThread();
    }

    /**
     * Prepares for a new song: clears the playlist and cursor flags and hides the player and every
     * overlay. The album thread keeps running.
     */
    public void resetState() {
        albumEnabled = true;
        animationReady = false;
        listLock.lock();
        playlist.clear();
        listLock.unlock();
        currentIndex = -1;
        songLoading = false;
        playedOnce = false;
        if (youtubePlayer != null) {
            // Listener is removed before stopping, and onSingChanged adds it again when a new
            // video is cued.
            youtubePlayer.removeListener(this);
            youtubePlayer.setVisibility(View.GONE);
            youtubePlayer.stopVideo();
        }

        if (youtubeNotSupportView != null) {
            youtubeNotSupportView.setVisibility(View.GONE);
        }

        if (youtubeWaitingTextView != null) {
            youtubeWaitingTextView.setVisibility(View.GONE);
        }

        if (youtubeLoadingView != null) {
            youtubeLoadingView.setVisibility(View.GONE);
        }
    }

    public void setLastTime(double v) {
        // Ignores changes under one second. With lastTime 10.0, a value of 10.6 is dropped and
        // 11.2 is stored.
        if (Math.abs(v - lastTime) < 1.0f) {
            return;
        }

        lastTime = v;
    }

    /**
     * Starts playback only when the player is visible, hiding the waiting text first. Called after
     * cueing and when the app returns to the foreground.
     */
    @Override
    public void onStop() {
        if (youtubePlayer != null && youtubePlayer.getVisibility() == View.VISIBLE) {
            youtubeWaitingTextView.setVisibility(View.GONE);
            youtubePlayer.play();
        }
    }

    /**
     * Returns the player's ready flag, or false before initViews.
     */
    @Override
    public boolean isSingingActive() {
        if (youtubePlayer != null) {
            return youtubePlayer.ready;
        }
        return false;
    }
    // endregion

    // region 专辑图片播放器
    private void showNextAlbum() {
        // Random background index, always in range. For example 537.2 truncates to 537, and 537 %
        // 5 gives 2.
        int index = (int) (Math.random() * 1000) % backgroundResIds.length;
        listLock.lock();
        final ArrayList<ExportSongInfo> localList = new ArrayList<>(playlist);
        listLock.unlock();

        if (localList.size() > 0) {
            // The cursor advances only when the next image is already on disk; otherwise the
            // current image is shown again and the download queued below gets another chance.
            boolean cached = isNextSongCached();
            if (cached) {
                currentIndex++;
                // With three entries, currentIndex 2 becomes 3 and wraps to 0.
                if (currentIndex >= localList.size()) {
                    currentIndex = 0;
                }
                ExportSongInfo song2 = localList.get(currentIndex);
                String imageUrl = song2.getArtistName();
                String filePath = DataCacheUtil.INSTANCE.getAlbumPathByUrl(imageUrl, false);
                setAlbumImage(filePath, index);

                // 只有一张图片且已显示过时不再切换
                if (playedOnce && localList.size() == 1) {
                    return;
                }
                playedOnce = true;
            } else {
                // The list may have shrunk after a reload while currentIndex stayed the same.
                if (currentIndex >= localList.size()) {
                    currentIndex = 0;
                }
                if (currentIndex == -1) {
                    setAlbumImage(null, index);
                } else {
                    ExportSongInfo song2 = localList.get(currentIndex);
                    String imageUrl = song2.getArtistName();
                    String filePath = DataCacheUtil.INSTANCE.getAlbumPathByUrl(imageUrl, false);
                    setAlbumImage(filePath, index);
                }
            }

            // Queues the next download after every flip that had a playlist, so the following tick
            // is more likely to find its image cached.
            prefetchNextSong();
        } else {
            setAlbumImage(null, index);
        }

        // Skipped on the first flip, so the initial image appears without the fade.
        if (animationReady) {
            albumFlipper.setInAnimation(liveActivity, R.anim.anim_alpha_in);
            albumFlipper.setOutAnimation(liveActivity, R.anim.anim_alpha_exit);
        }

        albumFlipper.showNext();
        animationReady = true;
    }

    /**
     * Reuses the existing handler and removes a pending tick first, so two repost chains never run
     * at once; the new tick is posted immediately.
     */
    public void startAlbumThread() {
        albumRunning = true;

        if (albumHandler == null) {
            HandlerThread mThread = new HandlerThread("myThread");
            mThread.start();
            albumHandler = new Handler(mThread.getLooper());
        } else {
            albumHandler.removeCallbacks(albumRunnable);
        }

        albumHandler.post(albumRunnable);

        AppLog.logKlog("startAlbumThread >>>>>>>>>>>>>>>");
    }

    // endregion

    // region 播放器回调接口
    @Override
    public void onSingChanged(boolean singing) {
        // Decides how the current song plays. An MV cues the video at the room's position.
        // Audio-only YouTube (room blocked) pauses the engine until the cue callback. Otherwise
        // the player is hidden and stopped, and the engines are restored, with listeners of
        // unsupported videos muted and shown the not-supported image.
        AppLog.logChunked("youtube", "liveYoutubeEventOpenYoutube:", singing);
        RoomDetail detail = LiveRoomManager.getInstance().getRoomInfo();
        SongInfo2 song = LiveRoomManager.getInstance().getCurrentRoomSong();

        if (youtubePlayer == null) {
            AppLog.logChunked("youtube", "liveYoutubeEventOpenYoutube ytPlayerView is null");
        } else {
            if (song != null && song.hasVideo()) {
                // Youtube视频
                AppLog.logChunked("youtube", "liveYoutubeEventOpenYoutube,当前歌曲是YouTube的");

                if (detail != null && song.isMvState()) {
                    // 支持播放MV
                    tickCount = 0;
                    youtubeLoadingView.setVisibility(View.VISIBLE);
                    youtubeNotSupportView.setVisibility(View.GONE);

                    // Start time is the later of the pitch offset and the start-sing time, for
                    // example 3.2 and 5.0 give 5.0, cued at 5000 ms. Live songs (live == 1) always
                    // start at 0.
                    double startTime = LiveRoomManager.getInstance().getPitchOffset();
                    double scoreTime = LiveRoomManager.getInstance().getStartSingTime();
                    if (startTime < scoreTime) {
                        startTime = scoreTime;
                    }
                    if (song.live == 1) {
                        startTime = 0;
                    }

                    AppLog.logChunked("youtube", "从", startTime, "开始播放");

                    youtubePlayer.respectWindowVisibility = false;
                    // Removing before adding keeps one registration of this listener when the song
                    // changes repeatedly.
                    youtubePlayer.removeListener(this);
                    youtubePlayer.addListener(this);
                    youtubePlayer.setVisibility(View.VISIBLE);

                    // Rounded to whole milliseconds: 12.3456 s becomes 12346 ms.
                    int mseTime = (int) (Math.round(startTime * 1000));
                    youtubePlayer.cueVideo(song.videoIdStr, this::onYoutubeLoad, mseTime);
                } else if (detail != null && detail.blocked) {
                    // 只支持播放Youtube音
                    AppLog.logChunked("youtube", "liveYoutubeEventOpenYoutube,支持YouTube");

                    tickCount = 0;
                    youtubeLoadingView.setVisibility(View.VISIBLE);
                    youtubeNotSupportView.setVisibility(View.GONE);

                    // The singer pauses the score engine and a listener pauses the play engine
                    // while the video loads; onStateChange and onCurrentTime resume them once the
                    // video is in step.
                    if (singing) {
                        LiveRoomManager.getInstance().updateScoreEngineState(false);
                    } else {
                        LiveRoomManager.getInstance().updatePlayEngineState(false);
                    }

                    // 获取播放器当前时间
                    double startTime = LiveRoomManager.getInstance().getPitchOffset();

                    youtubePlayer.removeListener(this);
                    youtubePlayer.addListener(this);
                    youtubePlayer.setVisibility(View.VISIBLE);

                    int mseTime = (int) (Math.round(startTime * 1000));
                    final double t = startTime;
                    youtubePlayer.cueVideo(song.videoIdStr, b -> onYoutubeLoaded(song, t, singing, b), mseTime);
                } else {
                    // 不播放YouTube
                    AppLog.logChunked("youtube", "liveYoutubeEventOpenYoutube,条件判断不支持YouTube");
                    if (singing) {
                        LiveRoomManager.getInstance().updateScoreEngineState(true);
                    } else if (song.isBackUpsSong == 1) {
                        youtubeNotSupportView.setVisibility(View.GONE);
                        LiveRoomManager.getInstance().setMute(false);
                        LiveRoomManager.getInstance().updatePlayEngineState(true);
                    } else {
                        LiveRoomManager.getInstance().setMute(true);
                        LiveRoomManager.getInstance().updatePlayEngineState(true);
                        youtubeNotSupportView.setVisibility(View.VISIBLE);
                    }
                    youtubePlayer.setVisibility(View.GONE);
                    youtubePlayer.stopVideo();
                }
            } else {
                // 非Youtube
                AppLog.logChunked("youtube", "liveYoutubeEventOpenYoutube, 当前是非YouTube歌曲");
                if (singing) {
                    LiveRoomManager.getInstance().updateScoreEngineState(true);
                } else {
                    LiveRoomManager.getInstance().setMute(false);
                    LiveRoomManager.getInstance().updatePlayEngineState(true);
                    youtubeNotSupportView.setVisibility(View.GONE);
                }
                youtubePlayer.setVisibility(View.GONE);
                youtubePlayer.stopVideo();
            }
        }
    }

    /**
     * Called on every player time update. While cued is set, the engine stays paused until the
     * video time reaches the pitch offset: with offset 42.0, a video time of 41.8 leaves diff 0.2
     * and it keeps waiting, while 42.05 gives -0.05 and the engine resumes. The singer's branch
     * resumes the score engine and a listener's resumes the play engine; both scale volume from
     * the video time on every call.
     */
    @Override
    public void onCurrentTime(float sec) {
        SongList song = LiveRoomManager.getInstance().getPlayingSong();
        boolean isMe = song != null && song.getUserId().equals(AccountDbManager.getInstance().getLoginUserIdOrDefault());

        if (isMe) {
            // cued is set in onStateChange when the video lagged. Once the video time
            // reaches the player position (diff <= 0), the engine is released and the flag is
            // cleared, so this happens once per resync.
            if (youtubePlayer.cued) {
                double totalTime = LiveRoomManager.getInstance().getPitchOffset();
                double diff = totalTime - sec;
                if (diff <= 0) {
                    youtubePlayer.cued = false;
                    LiveRoomManager.getInstance().updateScoreEngineState(true);
                    AppLog.logChunked("youtube", "延迟恢复生效，YouTube播放时间:", sec);
                }
            }
            // Logs on ticks 0, 300, 600 and so on, to keep the log small.
            if (tickCount % 300 == 0) {
                double totalTime = LiveRoomManager.getInstance().getPitchOffset();
                AppLog.logChunked("youtube", "onCurrentTime t:", (totalTime - sec), " p:", totalTime, " sec:", sec);
            }
            tickCount++;
        } else {
            if (youtubePlayer.cued) {
                double totalTime = LiveRoomManager.getInstance().getPitchOffset();
                double diff = totalTime - sec;
                if (diff <= 0) {
                    youtubePlayer.cued = false;
                    LiveRoomManager.getInstance().updatePlayEngineState(true);
                    AppLog.logChunked("youtube", "延迟恢复生效，YouTube播放时间:", sec);
                }
            }
            if (tickCount % 300 == 0) {
                double totalTime = LiveRoomManager.getInstance().getPitchOffset();
                AppLog.logChunked("youtube", "onCurrentTime t:", (totalTime - sec), " p:", totalTime, " sec:", sec);
            }
            tickCount++;
        }
        LiveRoomManager.getInstance().setVolumeScale(sec);
    }

    /**
     * Sale opens the buy dialog; the head image asks the activity for play info of the playing
     * song using the room's sourceKey.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sale) {
            showBuyDialog();
        } else if (v.getId() == R.id.auctionHeadView) {
            if (liveActivity.roomInfo != null) {
                SongList song = LiveRoomManager.getInstance().getPlayingSong();
                liveActivity.requestPlayInfo(liveActivity.roomInfo.sourceKey, song);
            }
        }
    }

    /**
     * Stores the raw state in currentSongIndex, which the foreground handler compares to 1 before
     * calling play.
     */
    @Override
    public void onStateChange(int state) {
        LiveRoomManager.getInstance().currentSongIndex = state;

        AppLog.logChunked("youtube", "Youtube onStateChange:", YouTubePlayerView.stateName(state));

        SongList song = LiveRoomManager.getInstance().getPlayingSong();
        boolean isMe = (song != null) && (song.getUserId().equals(AccountDbManager.getInstance().getLoginUserIdOrDefault()));
        // Listeners watching an MV only restart playback on states -1 and 5 and skip all time
        // syncing.
        if (!isMe) {
            SongInfo2 song2 = LiveRoomManager.getInstance().getCurrentRoomSong();
            boolean hasPlayMvState = (song2 != null) && (song2.isMvState());
            if (hasPlayMvState) {
                // -1: 未开始, 5: 已缓冲
                if (state == -1 || state == 5) {
                    youtubePlayer.play();
                }
                return;
            }
        }

        // 1: 播放中, 2: 暂停, 3: 缓冲中, 0: 结束
        if (state == 1) {
            // 主动同步播放进度
            double videoTime = youtubePlayer.getCurrentTime() * 0.001f;
            double playerTime = LiveRoomManager.getInstance().getPitchOffset();
            double diff = (playerTime - videoTime); // 负值代表视频比播放器快
            AppLog.logChunked("youtube", "时间差:", diff, "(p-yt)", " yt:", videoTime, " p:", playerTime);

            if (isMe) {
                // Tolerance is 0.1 s. With the room at 30.0 and the video at 30.25, diff is -0.25
                // and the video is ahead: the singer seeks the video back and resumes at once.
                // With the video at 29.7, diff is 0.3 and it is behind: cued is set, the video
                // seeks forward, and onCurrentTime resumes the engine when it catches up.
                if (Math.abs(diff) > 0.1f) {
                    if (diff < 0f) {
                        AppLog.logChunked("youtube", "同步视频时间到", videoTime, "播放");
                        youtubePlayer.seekToSeconds((float) playerTime);
                        LiveRoomManager.getInstance().updateScoreEngineState(true);
                    } else {
                        youtubePlayer.cued = true; // 视频落后于播放器
                        youtubePlayer.seekToSeconds((float) playerTime);
                        AppLog.logChunked("youtube", "延迟恢复声音");
                    }
                } else {
                    LiveRoomManager.getInstance().updateScoreEngineState(true);
                }
            } else {
                if (Math.abs(diff) > 0.1f) {
                    if (diff < 0f) {
                        // A listener whose video is ahead moves the room player to the video time
                        // rather than seeking the video.
                        LiveRoomManager.getInstance().syncYoutubePlaytime((float) videoTime);
                        LiveRoomManager.getInstance().updatePlayEngineState(true);
                        AppLog.logChunked("youtube", "同步视频时间到", videoTime, "播放");
                    } else {
                        youtubePlayer.cued = true; // 视频落后于播放器
                        youtubePlayer.seekToSeconds((float) playerTime);
                        AppLog.logChunked("youtube", "延迟恢复声音");
                    }
                } else {
                    LiveRoomManager.getInstance().updatePlayEngineState(true);
                    AppLog.logChunked("youtube", "小于100毫秒，直接恢复播放器");
                }
            }
            setYoutubeMuted(false);
        } else if (state == 2) {
            if (isMe) {
                // Pause and buffering stop the engine only while the player's playing flag is
                // false.
                if (!youtubePlayer.playing) {
                    LiveRoomManager.getInstance().updateScoreEngineState(false);
                }
            } else {
                if (!youtubePlayer.playing) {
                    LiveRoomManager.getInstance().updatePlayEngineState(false);
                }
            }
        } else if (state == 3) {
            if (isMe) {
                if (!youtubePlayer.playing) {
                    LiveRoomManager.getInstance().updateScoreEngineState(false);
                }
            } else {
                if (!youtubePlayer.playing) {
                    LiveRoomManager.getInstance().updatePlayEngineState(false);
                }
            }
        } else if (state == 0) {
            // Video end stops singing only for the singer.
            if (isMe) {
                LiveRoomManager.getInstance().stopSing();
            }
        }
    }
    // endregion

    public void UIApplicationWillEnterForegroundNotification() {
        // Cancels the timeout scheduled when the app went to the background. Only a visible,
        // started YouTube song is handled: the singer resumes through onStop once the player is
        // ready, an MV listener calls play unless the last state was 1, and a non-MV listener
        // stops the video and resets the stream player.
        AppLog.logChunked("youtube", "UIApplicationWillEnterForegroundNotification");
        if (resumeTimer != null) {
            resumeTimer.cancel();
            resumeTimer = null;
        }

        SongInfo2 song = LiveRoomManager.getInstance().getCurrentRoomSong();
        if (song == null || !song.hasVideo() || !LiveRoomManager.getInstance().isStarted()) {
            // 不是youtube视频或未开始，直接不处理
            return;
        }

        if (youtubePlayer != null && youtubePlayer.getVisibility() == View.VISIBLE) {
            SongList mySong = LiveRoomManager.getInstance().getPlayingSong();
            boolean isMe = (mySong != null) && (mySong.getUserId().equals(AccountDbManager.getInstance().getLoginUserIdOrDefault()));
            if (isMe) {
                if (youtubePlayer.ready) {
                    onStop();
                } else {
                    AppLog.logChunked("youtube", "视频还未加载");
                }
            } else {
                if (song.isMvState()) {
                    if (LiveRoomManager.getInstance().currentSongIndex != 1) {
                        youtubePlayer.play();
                    }
                } else {
                    youtubePlayer.stopVideo();
                    LiveRoomManager.getInstance().resetStreamPlayer();
                }
            }
        }
    }

    public void UIApplicationDidEnterBackgroundNotification() {
        // Only a visible, started YouTube song is handled. The singer's engine and video are
        // paused, and a timer ends the song if the app stays away too long. Non-MV listeners pause
        // the play engine and stop the video; MV listeners are left as they are.
        AppLog.logChunked("youtube", "UIApplicationDidEnterBackgroundNotification");
        SongInfo2 song = LiveRoomManager.getInstance().getCurrentRoomSong();
        if (song == null || !song.hasVideo() || !LiveRoomManager.getInstance().isStarted()) {
            // 不是youtube视频或未开始，直接不处理
            return;
        }

        if (youtubePlayer != null && youtubePlayer.getVisibility() == View.VISIBLE) {
            // app进入后台时
            SongList mySong = LiveRoomManager.getInstance().getPlayingSong();
            boolean isMe = (mySong != null) && (mySong.getUserId().equals(AccountDbManager.getInstance().getLoginUserIdOrDefault()));
            if (isMe) {
                LiveRoomManager.getInstance().updateScoreEngineState(false);
                youtubePlayer.pauseVideo();
                AppLog.logChunked("youtube", "app进入后台时，播放器的时间:", LiveRoomManager.getInstance().getPitchOffset());
                // Timer tasks run on the timer's own thread, so the reset and dialog are posted to
                // the main thread.
                TimerTask endTask = new TimerTask() {
                    @Override
                    public void run() {
                        AppLog.logChunked("youtube", "演唱任务超时");
                        HeroApplication.postToMainThread(this::onSingTimeout);
                    }

                    private void onSingTimeout() {
                        LiveRoomManager.getInstance().resetSong();
                        ToastDialogHelper.showWarningDialog(
                                ActivityStackManager.getInstance().getTopActivity(),
                                "由于您长时间未进行演唱，系统自动结束了您的演唱");
                    }
                };

                // 按房间配置的超时秒数结束演唱
                long delay = 0;
                // Delay is the room's timeout in milliseconds, for example 90 s gives 90000 ms;
                // without room info it stays 0 and the task fires right away.
                RoomDetail info = LiveRoomManager.getInstance().getRoomInfo();
                if (info != null) {
                    delay = info.timeoutSeconds * 1000;
                }
                // Replaces any earlier timer so only one timeout is ever pending.
                if (resumeTimer != null) {
                    resumeTimer.cancel();
                    resumeTimer = null;
                }
                resumeTimer = new Timer();
                resumeTimer.schedule(endTask, delay);
                AppLog.logChunked("youtube", "启动延迟", delay, "结束演唱");
            } else {
                if (!song.isMvState()) {
                    LiveRoomManager.getInstance().updatePlayEngineState(false);
                    youtubePlayer.stopVideo();
                    AppLog.logChunked("youtube", "app进入后台时，播放器的时间:", LiveRoomManager.getInstance().getPitchOffset());
                }
            }
        }
    }

}
