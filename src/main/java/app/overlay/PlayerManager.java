/*
 * Keeps one process-wide music player that holds the playlist, the current song and its position,
 * and drives a MediaPlayerWrapper through loading, starting, pausing and stopping. Requests pick a
 * song, then play a decrypted local file, a stored URL, or a URL fetched on a worker thread.
 * Player callbacks and a progress ticker post numbered messages to a main-looper handler, which
 * updates the bound views, the notification and the floating control, and moves on when a song
 * ends. The shared integer playState decides which branch each entry point takes, and a
 * phone-state listener pauses playback during calls.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import api.AccountApi;
import api.PlayerApi;
import api.SocialApi;

import app.chat.AudioPlayer;
import app.download2.AccountDbManager;
import app.download2.CatchStore;
import app.emoji.bean.RawResponse;
import app.karaoke.playlist.PlaybackController;
import app.karaoke.playlist.SongSelectListener;
import app.live2.LiveRoomManager;
import app.model5.SongRequest;
import app.report.OptionType;
import app.report.PlayProgressReport;
import app.report.ReportManager;
import app.report.SongLogManager;
import app.report.SongSingPlayLogItem;
import app.room.callback.PhoneCallListener;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.FileCrypter;
import app.util2.PrefsHelper;
import app.util2.CacheKeys;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.onlineplay.OnlinePlayerInfoNotifyReceiver;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayerManager implements PlayerCallback, PlayerStateListener {

    public static String STATE_CHANGED_ACTION = "PLAYER_STATE_CHANGED_NOTIFICATION";
    /**
     * Last call state seen by CallStateListener; MSG_START_PLAY pauses again while it is not idle,
     * so a song that becomes ready during a call stays paused.
     */
    private static int callState = 0;
    /**
     * Set only when a ring or off-hook paused audio that was playing; the return to idle restarts
     * playback only while it is true.
     */
    private static boolean interruptedByCall = false;
    private static volatile PlayerManager instance = null;
    /**
     * Once the history holds this many entries, recordLatestPlay empties it before adding, so the
     * 200th stored entry is followed by a history of one song.
     */
    private final int MAX_CACHE_COUNT = 200;
    /**
     * Message codes for handler; each matches one case in handleMessage.
     */
    private final int MSG_NEW_SONG = 1;
    private final int MSG_START_PLAY = 2;
    private final int MSG_COMPLETE = 3;
    private final int MSG_STOP = 4;
    private final int MSG_RESET = 5;
    private final int MSG_ERROR = 6;
    private final int MSG_PROGRESS = 7;
    /**
     * Bound to the main looper, so view and notification updates sent from player callbacks, the
     * URL thread and the ticker thread all run on the UI thread.
     */
    Handler handler;
    /**
     * Cleared by pauseSong, resetPlayback and onStop.
     */
    public String pendingPlaylistId;
    public String pendingSongKey;
    /**
     * Wall-clock time, formatted, at which the current song was chosen; startPlayback measures
     * playTimeSeconds from it, and reportPlayLog sends nothing while it is null.
     */
    private String songStartTime;
    private final String defaultErrorMessage = AppUtils.getStringRes(R.string.load_song_fail);
    /**
     * When false, MSG_START_PLAY pauses right after playback starts.
     */
    private boolean autoPlayEnabled = true;
    /**
     * True while the floating control is wanted; onActivityResume asks for it again as long as
     * this holds, and releaseFocusPending clears it.
     */
    private boolean needsResume = false;
    /**
     * While true, requestAudioFocus records the wish in needsResume but shows nothing.
     */
    private boolean suspended = false;
    private PlayerApi playerApi;
    /**
     * playState values used here: 0 reset or failed, 1 paused, 2 playing, 4 data source loading, 5
     * new song announced to the views; playIndex points into playlist.
     */
    private int playTimeSeconds, playIndex = 0, currentPosition = 0, lastPosition = 0, duration = 0, playState = 0;
    /**
     * Last URL handed to the player; callbacks compare it with the player's data source so events
     * from an older source are ignored.
     */
    private String currentUrl = null;
    private SongRequest currentSong = null;
    private MediaPlayerWrapper player = null;
    private Handler progressHandler = null;
    /**
     * Weak references, so a bound view can be collected without being unbound first.
     */
    private WeakReference<PlaybackController> viewRef = null;
    private WeakReference<SongSelectListener> playlistViewRef = null;
    private AccountApi playlistStore = null;
    /**
     * Floating control whose play or stop look follows playback; built in the constructor with
     * this manager as its callback.
     */
    private FloatingControl audioFocus = null;
    /**
     * Entries are unique by name through addSongs and addToPlaylist; backupPlaylist is consulted
     * only to decide whether a type 6 play log is sent.
     */
    private ArrayList<SongRequest> playlist = null;
    private ArrayList<SongRequest> backupPlaylist = null;
    /**
     * Cleared by destroy; the call listener then stops pausing or resuming.
     */
    private boolean running = false;
    private CallStateListener callListener = null;
    private TelephonyManager telephonyManager = null;
    private WeakReference<PhoneCallListener> infoListenerRef = null;
    private OnlinePlayerInfoNotifyReceiver notifyReceiver = null;
    /**
     * Runs on the background ticker thread every 50 ms while playing, copying the player position
     * into currentPosition and posting MSG_PROGRESS for the view.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            try {
                // In states 0, 1 and 3 the loop returns without rescheduling, so a pause or reset
                // ends it even if its callback is not removed.
                if (playState == 1 || playState == 3 || playState == 0) {
                    return;
                }
                if (player != null) {
                    currentPosition = player.getCurrentPosition();
                    handler.sendEmptyMessage(MSG_PROGRESS);
                }
                // Reschedules itself; an exception ends the loop because this line is then
                // skipped.
                progressHandler.postDelayed(progressTicker, 50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Moves the bound view to the position last read by the ticker.
                    case MSG_PROGRESS:
                        PlaybackController view = null;
                        if (viewRef != null) {
                            view = viewRef.get();
                        }
                        if (view != null) {
                            view.seekTo(currentPosition);
                        }
                        break;
                    // Builds the notification for the new song, resets the view and highlights the
                    // song in the playlist view, then marks state 5; the receiver is registered on
                    // first use.
                    case MSG_NEW_SONG:
                        if (notifyReceiver == null)
                            notifyReceiver = OnlinePlayerInfoNotifyReceiver.register();
                        notifyReceiver.buildNotification(currentSong);
                        PlaybackController view11 = null;
                        if (viewRef != null) {
                            view11 = viewRef.get();
                        }
                        if (view11 != null) {
                            view11.setMuted(false);
                            view11.playItem(currentSong);
                            view11.restart();
                        }
                        SongSelectListener playlistView2 = null;
                        if (playlistViewRef != null) {
                            playlistView2 = playlistViewRef.get();
                        }
                        if (playlistView2 != null) {
                            playlistView2.onItemSelected(currentSong);
                        }
                        playState = 5;
                        if (notifyReceiver == null)
                            notifyReceiver = OnlinePlayerInfoNotifyReceiver.register();
                        notifyReceiver.refreshUi();
                        break;
                    // Shows the started look, then checks the call state, the auto-play flag and
                    // whether the song is enabled; any failing check pauses at once and leaves
                    // state 1.
                    case MSG_START_PLAY:
                        if (audioFocus != null) {
                            audioFocus.showPlayState();
                        }
                        PlaybackController view2 = null;
                        if (viewRef != null) {
                            view2 = viewRef.get();
                        }
                        if (view2 != null) {
                            view2.play();
                            view2.setMuted(true);
                            view2.seekTo(currentPosition);
                            view2.setVolume(duration);
                            view2.next();
                        }
                        playState = 2;
                        if (notifyReceiver == null)
                            notifyReceiver = OnlinePlayerInfoNotifyReceiver.register();
                        notifyReceiver.refreshUi();
                        // For example, after markSongAsPaused disables the current song, its next
                        // start is paused here immediately.
                        if (callState != TelephonyManager.CALL_STATE_IDLE || !autoPlayEnabled || (currentSong != null && !currentSong.isEnabled())) {
                            PlayerManager.getInstance().pauseSong();
                            playState = 1;
                            if (notifyReceiver == null)
                                notifyReceiver = OnlinePlayerInfoNotifyReceiver.register();
                            notifyReceiver.refreshUi();
                        }
                        break;
                    case MSG_RESET:
                        PlaybackController view1 = null;
                        if (viewRef != null) {
                            view1 = viewRef.get();
                        }
                        if (view1 != null) {
                            view1.setMuted(false);
                            view1.seekTo(currentPosition);
                            view1.setVolume(duration);
                        }
                        break;
                    // Writes a PLAYEND record when the song played past zero, stops the view, then
                    // decides what plays next.
                    case MSG_COMPLETE:
                        if (currentSong != null && currentPosition > 0) {
                            SongLogManager manager = SongLogManager.INSTANCE;
                            SongSingPlayLogItem item = manager.obtainCurrentItem();
                            item.setRecordId(currentSong.getName());
                            // Sort index 1 maps to song type 0 and any other value to 2;
                            // MSG_ERROR, savePlayState and startPlayUrl use the same mapping.
                            if (currentSong.getSortIndex() == 1) {
                                item.setSongType(0);
                            } else {
                                item.setSongType(2);
                            }
                            item.setOptionType(OptionType.PLAYEND);
                            // Milliseconds to seconds: a duration of 215000 is logged as 215.0.
                            item.setSongTime(duration * 0.001);
                            item.setSingTime(currentPosition * 0.001);
                            manager.flushCurrentItem();
                        }
                        PlaybackController view3 = null;
                        if (viewRef != null) {
                            view3 = viewRef.get();
                        }
                        if (view3 != null) {
                            view3.setMuted(false);
                            view3.stop();
                            view3.seekTo(currentPosition);
                            view3.setVolume(duration);
                        }
                        // A song marked as loaded never advances to another song when it ends.
                        if (currentSong != null && currentSong.isLoaded()) {
                            return;
                        }
                        // With both list loop and single-song loop off, the last entry ends
                        // playback; for example index 4 of a five-song list stops here.
                        if (PrefsHelper.getIntPref("KURO_OK_CIRCLE_PLAY", 0) == 0
                                && playlist != null && playIndex == playlist.size() - 1
                                && PrefsHelper.getIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0) == 0) {
                            return;
                        }
                        // Single-song loop replays the same index; otherwise nextIndex moves on
                        // and wraps from the last entry to 0.
                        if (PrefsHelper.getIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0) == 1) {
                            playCurrentIndex();
                        } else {
                            playNextSong();
                        }
                        break;
                    case MSG_STOP:
                        if (audioFocus != null) {
                            audioFocus.showStopState();
                        }
                        PlaybackController view5 = null;
                        if (viewRef != null) {
                            view5 = viewRef.get();
                        }
                        if (view5 != null) {
                            view5.setMuted(false);
                        }
                        break;
                    // Failure record uses -1 as the sing time instead of a position.
                    case MSG_ERROR:
                        // begin log sing stop
                        if (currentSong != null) {
                            SongLogManager manager = SongLogManager.INSTANCE;
                            SongSingPlayLogItem item = manager.obtainCurrentItem();
                            item.setRecordId(currentSong.getName());
                            if (currentSong.getSortIndex() == 1) {
                                item.setSongType(0);
                            } else {
                                item.setSongType(2);
                            }
                            item.setOptionType(OptionType.PLAYEND);
                            item.setSongTime(duration * 0.001);
                            item.setSingTime(-1.0);
                            manager.flushCurrentItem();
                        }
                        // end
                        if (audioFocus != null) {
                            audioFocus.showStopState();
                        }
                        // The toast, and the skip to the next song inside handleLoadFailure,
                        // happen only while the app is in the foreground.
                        if (AppUtils.isAppForeground(HeroApplication.getInstance())) {
                            handleLoadFailure(msg);
                            AppLog.logKlog("musicList load music fails");
                        }
                        // Stops here when the player is gone or the error belongs to a source that
                        // is no longer current, leaving the view untouched.
                        if (player == null || currentUrl == null || !currentUrl.equals(player.getDataSource()))
                            return;
                        PlaybackController view4 = null;
                        if (viewRef != null) {
                            view4 = viewRef.get();
                        }
                        if (view4 != null) {
                            view4.play();
                            view4.setMuted(false);
                            view4.pause();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Creates the floating control and registers the call-state listener; a failure to register is
     * caught so the manager is still built.
     */
    private PlayerManager() {
        running = true;
        audioFocus = new FloatingControl(this);
        if (callListener == null) {
            callListener = new CallStateListener();
            telephonyManager = (TelephonyManager) HeroApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                telephonyManager.listen(callListener, CallStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PlaybackSession.init();
    }

    /**
     * Synchronized, so the first caller creates the single manager and with it the call listener.
     */
    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * Lazily created API object used by the progress upload threads.
     */
    private PlayerApi getProgressCache() {
        if (playerApi == null) {
            playerApi = new PlayerApi();
        }
        return playerApi;
    }

    /**
     * Advances with wrap-around: in a list of 3, index 2 becomes 0. A null or empty list resets
     * the index to 0 and returns null, so callers do nothing.
     */
    private SongRequest nextIndex() {

        if (playlist != null && playlist.size() > 0) {
            playIndex++;
            if (playIndex < 0) {
                playIndex = playlist.size() - 1;
            }
            if (playIndex >= playlist.size()) {
                playIndex = 0;
            }
            return playlist.get(playIndex);
        } else {
            playIndex = 0;
            return null;
        }

    }

    /**
     * Steps back with wrap-around: in a list of 3, index 0 becomes 2; a null or empty list returns
     * null.
     */
    private SongRequest previousIndex() {
        if (playlist != null && playlist.size() > 0) {
            playIndex--;
            if (playIndex < 0) {
                playIndex = playlist.size() - 1;
            }
            if (playIndex >= playlist.size()) {
                playIndex = 0;
            }
            return playlist.get(playIndex);
        } else {
            playIndex = 0;
            return null;
        }
    }

    /**
     * Builds a pipe-separated record of status, 1, end time, user, song id, 0,
     * "duration-position", seconds and app version, and hands it to ReportManager; any exception
     * is printed and the record dropped.
     */
    private void reportPlayLog(int type, String userId) {

        if (currentSong != null && songStartTime != null && playTimeSeconds >= 0) {
            try {
                String status = type + "";
                String enTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                String songId = currentSong.getName();
                // For example duration 215000 and position 60000 give "215000-60000".
                String songPercentage = duration + "-" + currentPosition;

                String clientVersion = DeviceInfo.getAppVersionName();
                // URL-encoding turns a '|' inside a field into %7C, so no field can split the
                // record.
                userId = URLEncoder.encode(userId, "UTF-8");
                songId = URLEncoder.encode(songId, "UTF-8");
                songPercentage = URLEncoder.encode(songPercentage, "UTF-8");
                enTime = URLEncoder.encode(enTime, "UTF-8");
                clientVersion = URLEncoder.encode(clientVersion, "UTF-8");
                String usedTime = playTimeSeconds + "";
                final String params = status + "|1|" + enTime + "|" + userId + "|" + songId + "|0" + "|" + songPercentage + "|" + usedTime + "|" + clientVersion;

                ReportManager.getInstance().uploadRecordAsync(params, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses without posting MSG_STOP or clearing pendingPlaylistId, which is what the call
     * listener needs; it sets state 1 even when nothing was playing, and stops the ticker.
     */
    private void pauseInternal() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        playState = 1;
        if (notifyReceiver == null)
            notifyReceiver = OnlinePlayerInfoNotifyReceiver.register();
        notifyReceiver.refreshUi();
        stopProgressTicker();
    }

    /**
     * 打开在线播放界面
     *
     * @param activity
     * @param song
     * @param isPendingRx0
     */
    public void launchOnlinePlayer(Activity activity, SongRequest song, boolean isPendingRx0) {
        // A null song opens nothing; only the song's name reaches the activity.
        if (song == null) {
            return;
        }
        OnlinePlayerActivity.start(activity, song.getName(), isPendingRx0);
    }

    /**
     * Matches by name only; entries whose name is null are skipped.
     */
    private boolean containsSong(SongRequest song) {
        if (song == null) {
            return false;
        }

        if (playlist != null) {
            for (int i = 0; i < playlist.size(); i++) {
                if (playlist.get(i).getName() == null) {
                    continue;
                }
                if (playlist.get(i).getName().equals(song.getName())) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 播放列表中指定索引的歌曲 并弹出播放界面
     */
    public void playSongListAt(Activity activity, List<SongRequest> songList, int songIndex) {
        // Replaces the playlist and opens the player screen at songIndex; an index out of range is
        // caught and nothing opens. The cast requires an ArrayList argument.
        if (songList == null || songList.size() <= 0) {
            return;
        }
        clearPlaylist();
        // addSongs drops names already present, so the index refers to the shortened list: [a, b,
        // a, c] becomes [a, b, c], and index 3 then opens nothing.
        addSongs((ArrayList<SongRequest>) songList);
        if (playlist == null || playlist.size() <= 0) {
            return;
        }
        SongRequest selectedSong = null;
        try {
            selectedSong = playlist.get(songIndex);
        } catch (Exception e) {
        }
        if (selectedSong == null) {
            return;
        }
        launchOnlinePlayer(activity, selectedSong, false);
    }

    /**
     * 播放列表第一首歌 并弹出播放界面
     */
    public void playSongList(Activity activity, List<SongRequest> songList) {
        // Replaces the playlist and opens the player screen on its first entry.
        if (songList == null || songList.size() <= 0) {
            return;
        }
        clearPlaylist();
        addSongs((ArrayList<SongRequest>) songList);
        if (playlist == null || playlist.size() <= 0) {
            return;
        }
        launchOnlinePlayer(activity, playlist.get(0), false);
    }

    /**
     * 播放列表第一首歌
     */
    public void playSongListWithFlag(Activity activity, List<SongRequest> songList, boolean isPendingRx0) {
        // Replaces the playlist; with the flag set it opens the player screen on the first entry,
        // otherwise it plays that entry directly without a screen.
        if (songList == null || songList.size() <= 0) {
            return;
        }
        clearPlaylist();
        addSongs((ArrayList<SongRequest>) songList);
        if (playlist == null || playlist.size() <= 0) {
            return;
        }
        SongRequest song = playlist.get(0);
        if (isPendingRx0) {
            launchOnlinePlayer(activity, song, false);
            return;
        }
        if (song != null) {
            playSongDirect(song);
        }

    }

    /**
     * 播放列表指定的索引
     *
     * @param activity
     * @param songList
     * @param songIndex
     */
    public void playSongListInline(Activity activity, List<SongRequest> songList, int songIndex) {
        // Like playSongListAt, but starts the chosen entry directly instead of opening the player
        // screen.
        if (songList == null || songList.size() <= 0) {
            return;
        }
        clearPlaylist();
        addSongs((ArrayList<SongRequest>) songList);
        if (playlist == null || playlist.size() <= 0) {
            return;
        }
        SongRequest selectedSong = null;
        try {
            selectedSong = playlist.get(songIndex);
        } catch (Exception e) {
        }
        if (selectedSong == null) {
            return;
        }
        playSongDirect(selectedSong);
    }

    /**
     * A null or empty argument keeps the previous backup contents.
     */
    public void setBackupPlaylist(List<SongRequest> songs) {
        if (songs == null || songs.size() <= 0) {
            return;
        }
        if (backupPlaylist == null) {
            backupPlaylist = new ArrayList<SongRequest>();
        }
        backupPlaylist.clear();
        backupPlaylist.addAll(songs);
    }

    /**
     * Stops call handling, releases the player after saving its state, releases the session and
     * removes the notification; the instance itself stays.
     */
    public void destroy() {
        running = false;
        releasePlayer();
        PlaybackSession.release();
        OnlinePlayerInfoNotifyReceiver.cancelNotification();
    }

    public int getPlaylistSize() {
        if (playlist == null) {
            return 0;
        }
        return playlist.size();
    }

    /**
     * Needs the current song and both values; if either is null nothing changes.
     */
    public void updateSongInfo(String avatar, String nick) {
        if (currentSong == null) {
            return;
        }
        if (nick == null) {
            return;
        }

        if (avatar == null) {
            return;
        }
        currentSong.setCoverUrl(avatar);
        currentSong.setLabel(nick);
        if (notifyReceiver == null)
            notifyReceiver = OnlinePlayerInfoNotifyReceiver.register();
        if (notifyReceiver != null)
            notifyReceiver.loadAvatarOnUiThread(nick);
    }

    /**
     * State is saved before release so the reports and logs still see the current position and
     * duration.
     */
    private void releasePlayer() {
        if (player != null) {
            savePlayState();
            player.release();
            player = null;
        }
    }

    /**
     * Clearing needsResume keeps onActivityResume from bringing the control back.
     */
    private void releaseFocusPending() {
        releaseAudioFocus();
        needsResume = false;
    }

    public void releaseAudioFocus() {
        if (audioFocus != null) {
            audioFocus.release();
        }
    }

    /**
     * Fetches the song URL on a new thread: code 0 puts it in requestId, any other code keeps the
     * server message for the failure toast.
     */
    private void resolveSongUrl(final String songId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String realUrl = null;
                String message = null;
                RawResponse value = null;
                // Without a network there is no URL, and the failure below is posted.
                try {
                    value = SocialApi.getInstance().getRecMp3(songId);
                } catch (NetworkException e) {
                    e.printStackTrace();
                }
                if (value != null) {
                    if (value.code == 0) {
                        realUrl = value.requestId;
                    } else {
                        message = value.message;
                    }
                }
                // A non-blank URL is stored on the song while it is still current, in the playlist
                // entry and in the store, so replaying the song can skip the lookup.
                SongRequest current = currentSong;
                // Blank URLs are treated like no URL.
                if (realUrl != null && realUrl.trim().length() > 0) {
                    if (current != null && songId.equals(current.getName())) {
                        current.setRemark(realUrl);
                    }
                    final String resolvedUrl = realUrl;
                    // The playlist is updated on the main thread, where the other playlist changes
                    // happen.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateSongUrl(songId, resolvedUrl);
                        }
                    });
                    CatchStore.getInstance().updateLatestMp3Url(songId, realUrl);
                }
                // Playback starts only if the song is still current and not loading, paused or
                // playing, so a load, pause or start made meanwhile is not overridden.
                if (current != null && current.getName().equals(songId) && playState != 4 && playState != 1 && playState != 2) {
                    if (realUrl != null && !realUrl.trim().isEmpty()) {
                        // A downloaded song is decrypted to the temporary play path and that file
                        // is played instead of the URL.
                        if (isLocalSong(currentSong.getName())) {
                            String downloadPath = CacheKeys.getPlayTempPath();
                            FileCrypter.decryptFile(DataCacheUtil.INSTANCE.getSongWorksPath(currentSong.getName()), downloadPath);
                            startPlayUrl(downloadPath);
                        } else {
                            startPlayUrl(currentSong.getRemark());
                        }
                    } else {
                        // No error is posted while the app is exiting.
                        if (ActivityStackManager.getInstance().getExitFlag()) {
                            return;
                        }
                        Message msg = Message.obtain();
                        msg.what = MSG_ERROR;
                        msg.obj = message;
                        handler.sendMessage(msg);

                    }
                }
            }
        }).start();
    }

    public void enableAutoPlay() {
        autoPlayEnabled = true;
    }

    /**
     * The listener gets every call-state change, even after destroy.
     */
    public void bindInfoListener(PhoneCallListener home) {
        infoListenerRef = new WeakReference<PhoneCallListener>(home);
    }

    public void disableAutoPlay() {
        autoPlayEnabled = false;
    }

    /**
     * Also makes the listener the DataCache callback.
     */
    public void bindPlaylistView(SongSelectListener listener) {
        playlistViewRef = new WeakReference<SongSelectListener>(listener);
        DataCache.getInstance().setCallback(listener);
    }

    /**
     * Binding the playback view unbinds the playlist view and the DataCache callback.
     */
    public void bindPlaybackView(PlaybackController view) {
        viewRef = new WeakReference<PlaybackController>(view);
        playlistViewRef = null;
        DataCache.getInstance().setCallback(null);
    }

    /**
     * Only the first entry with that name gets the URL.
     */
    private void updateSongUrl(String songId, String realUrl) {
        if (playlist != null) {
            for (int i = 0; i < playlist.size(); i++) {
                if (playlist.get(i).getName().equals(songId)) {
                    playlist.get(i).setRemark(realUrl);
                    break;
                }
            }
        }
    }

    /**
     * 切换到其他歌曲时保存当前播放状态
     *
     * @param songId
     */
    public void switchSong(String songId) {
        // The id is converted with toNumericId before the blank check and the comparison. The
        // current state is saved only when switching to a different song.
        songId = AppUtils.toNumericId(songId);
        if (songId == null || songId.trim().length() <= 0) {
            return;
        }
        if (currentSong == null) {
            return;
        }
        if (!songId.equals(currentSong.getName())) {
            savePlayState();
        }
    }

    /**
     * 播放下一首
     */
    public void playNextSong() {
        // Choosing next by hand turns single-song loop off before playing.
        SongRequest next = nextIndex();
        if (next == null) {
            return;
        }
        PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
        playSongRequest(next);
    }

    /**
     * 音乐推荐
     */
    public ArrayList<SongRequest> getSongsPage(int startIndex, int count) throws NetworkException, DataFetchException {
        // Exceptions from the remote list call pass to the caller.
        return SocialApi.getInstance().getRandomListenList(startIndex, count);
    }

    /**
     * 播放上一首
     */
    public void playPreviousSong() {
        // Unlike playNextSong, the single-song loop setting is left as it is.
        SongRequest pre = previousIndex();
        if (pre == null) {
            return;
        }
        playSongRequest(pre);
    }

    /**
     * 清空收藏数据
     */
    public void clearFavorites() {
        DataCache.getInstance().startNextTask();
    }

    /**
     * 暂停播放
     */
    public void pauseSong() {
        // MSG_STOP then updates the floating control and the view.
        pendingPlaylistId = null;
        pauseInternal();
        handler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * 停止播放
     */
    public void resetPlayback() {
        // Releasing the player saves state first, so reports are sent and state ends at 0.
        pendingPlaylistId = null;
        releasePlayer();
    }

    /**
     * Closes the player screen, drops the floating control, releases the player and removes the
     * notification.
     */
    @Override
    public void onStop() {
        pendingPlaylistId = null;
        ActivityStackManager.getInstance().finishActivityByClass(OnlinePlayerActivity.class);
        releaseFocusPending();
        releasePlayer();
        OnlinePlayerInfoNotifyReceiver.cancelNotification();

    }

    @Override
    public void onError() {
        AppLog.logChunked("onlineplayer", "onError");
        // State 0 also stops the ticker loop at its next run.
        playState = 0;
        if (notifyReceiver == null)
            notifyReceiver = OnlinePlayerInfoNotifyReceiver.register();
        notifyReceiver.refreshUi();
        handler.sendEmptyMessage(MSG_ERROR);
    }

    @Override
    public void onComplete() {
        AppLog.logChunked("onlineplayer", "onCompletion");
        // Completion of a source that is no longer current is ignored.
        if (player != null && currentUrl != null && currentUrl.equals(player.getDataSource())) {
            handler.sendEmptyMessage(MSG_COMPLETE);
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * 播放
     */
    public void resumePlayback() {
        // MSG_START_PLAY re-checks calls, auto-play and the enabled flag, so a resume can end
        // paused again.
        startPlayback();
        handler.sendEmptyMessage(MSG_START_PLAY);
    }

    @Override
    public void onNextSong() {
        AppLog.logKlog("PlayerManger   nextSong");
        playNextSong();
    }

    /**
     * The blank check comes before toNumericId, and the converted id must equal the current song's
     * name; a disabled song pauses at its next start.
     */
    public void markSongAsPaused(String id) {
        if (id == null || id.trim().length() <= 0) {
            return;
        }
        if (currentSong == null) {
            return;
        }
        id = AppUtils.toNumericId(id);
        if (id.equals(currentSong.getName())) {
            currentSong.setEnabled(false);
        }
    }

    @Override
    public void onPrepared() {
        AppLog.logChunked("onlineplayer", "onPrepared");
        // Only the current source starts once prepared, so a late callback from an earlier URL
        // does nothing.
        if (player != null && currentUrl != null && currentUrl.equals(player.getDataSource())) {
            startPlayback();
        }
    }

    /**
     * 重新播放当前索引的歌曲
     */
    public void playCurrentIndex() {
        // An index past the end resets to 0 without playing anything.
        if (playlist != null && playlist.size() > 0 && playIndex <= playlist.size() - 1) {
            SongRequest current = playlist.get(playIndex);
            if (current == null) {
                return;
            }
            playSongRequest(current);
        } else {
            playIndex = 0;
        }
    }

    @Override
    public void onRefresh() {
        if (currentSong != null) {
            // Reopens the player screen over the top activity, passing the favorite flag as the
            // third argument.
            Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
            launchOnlinePlayer(topActivity, currentSong, currentSong.isFavorite());

        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * 播放指定歌曲
     */
    private void playSongRequest(SongRequest song) {
        // Plays a song reusing the existing player: the outgoing song's progress and play logs are
        // reported, counters are zeroed and the player stopped before the new song is set and its
        // source chosen.
        if (song == null) {
            return;
        }
        if (player == null) {
            createPlayer();
        } else {
            if (currentSong != null) {
                reportPlayProgress(currentSong.getName(), currentPosition, duration, currentSong.getArtistName(), currentSong.getSortIndex());
                // Play logs are sent only when the outgoing song got past state 0.
                if (playState != 0) {
                    String token = AccountDbManager.getInstance().getCurrentUserId();
                    // Type 5 is sent when the user id differs from the song's getCoverPath value,
                    // type 6 when the song is in the backup list; both may be sent.
                    if (!TextUtils.equals(token, currentSong.getCoverPath())) {
                        reportPlayLog(5, token);
                    }
                    if (containsInBackup(currentSong.getName())) {
                        reportPlayLog(6, token);
                    }
                    songStartTime = null;
                    playTimeSeconds = 0;
                }
            }
            currentPosition = 0;
            lastPosition = 0;
            duration = 0;
            playState = 0;
            if (notifyReceiver == null) {
                notifyReceiver = OnlinePlayerInfoNotifyReceiver.register();
            }
            notifyReceiver.refreshUi();
            player.stop();
        }
        songStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The current song is set before MSG_NEW_SONG is posted, so the handler announces the new
        // song.
        currentSong = song;

        playIndex = indexOfSong(song.getName());
        handler.sendEmptyMessage(MSG_NEW_SONG);
        song.setFavorite(CatchStore.getInstance().hasCloudRecord(song.getName()));
        // A loaded song drops the floating control; any other shows it and is added to the play
        // history.
        if (song.isLoaded()) {
            releaseFocusPending();
        } else {
            requestAudioFocus(HeroApplication.getInstance().getActivityStack().getTopActivity());
            recordLatestPlay(song);
        }
        // Source order: a downloaded local file, then a stored non-blank URL, then a lookup on a
        // worker thread.
        if (isLocalSong(currentSong.getName())) {
            String downloadPath = CacheKeys.getPlayTempPath();
            FileCrypter.decryptFile(DataCacheUtil.INSTANCE.getSongWorksPath(currentSong.getName()), downloadPath);
            startPlayUrl(downloadPath);
        } else if (currentSong.getRemark() != null && currentSong.getRemark().trim().length() > 0) {
            startPlayUrl(currentSong.getRemark());
        } else {
            resolveSongUrl(currentSong.getName());
        }
    }

    /**
     * Unlike playSongRequest, it always builds a fresh player, releasing the old one through
     * savePlayState, and always looks up the URL even when one is stored.
     */
    private void switchSongTo(SongRequest song) {
        if (song == null) {
            return;
        }
        if (player == null) {
            createPlayer();
        } else {
            releasePlayer();
            createPlayer();
        }
        songStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        currentSong = song;
        playIndex = indexOfSong(song.getName());
        handler.sendEmptyMessage(MSG_NEW_SONG);
        song.setFavorite(CatchStore.getInstance().hasCloudRecord(song.getName()));
        if (song.isLoaded()) {
            releaseFocusPending();
        } else {
            requestAudioFocus(HeroApplication.getInstance().getActivityStack().getTopActivity());
            recordLatestPlay(song);
        }
        resolveSongUrl(currentSong.getName());
    }

    public void playSongDirect(SongRequest song) {
        if (song == null) {
            return;
        }
        // Live-room playback is paused before any song here starts.
        LiveRoomManager.getInstance().pausePlayback();
        // The same song in state 5, 4, 1 or 2 is not restarted; only the view is refreshed:
        // playing posts MSG_START_PLAY, paused posts MSG_STOP, and loading or new posts nothing.
        if (playState == 5 || playState == 4 || playState == 1 || playState == 2) {
            if (currentSong != null && currentSong.getName() != null && currentSong.getName().equals(song.getName())) {
                if (playState == 2) {
                    handler.sendEmptyMessage(MSG_START_PLAY);
                } else if (playState == 1) {
                    handler.sendEmptyMessage(MSG_STOP);
                }

                return;
            }
        }

        // Adding before switching lets indexOfSong find the song's position.
        if (!song.isLoaded()) {
            addToPlaylist(song);
        }

        switchSongTo(song);
    }

    private void createPlayer() {
        if (player == null) {
            // The wrapper reports its events back to this manager.
            player = new MediaPlayerWrapper(this);
        }
    }

    /**
     * Stops the player, sends the play logs and a PLAYEND record, reports progress, then zeroes
     * position and duration, stops the ticker, posts MSG_RESET and sets state 0; without a player
     * only the progress report and the reset run.
     */
    private void savePlayState() {
        lastPosition = currentPosition;
        if (player != null) {
            player.stop();

            if (currentSong != null && songStartTime != null) {
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                String token = AccountDbManager.getInstance().getCurrentUserId();
                if (!TextUtils.equals(token, currentSong.getCoverPath())) {
                    reportPlayLog(5, token);
                }

                if (containsInBackup(currentSong.getName())) {
                    reportPlayLog(6, token);
                }
                songStartTime = null;
                playTimeSeconds = 0;
            }
            // A song that never got past position 0 leaves no PLAYEND record.
            if (currentSong != null && currentPosition > 0) {
                SongLogManager manager = SongLogManager.INSTANCE;
                SongSingPlayLogItem item = manager.obtainCurrentItem();
                item.setRecordId(currentSong.getName());
                if (currentSong.getSortIndex() == 1) {
                    item.setSongType(0);
                } else {
                    item.setSongType(2);
                }
                item.setOptionType(OptionType.PLAYEND);
                item.setSongTime(duration * 0.001);
                item.setSingTime(currentPosition * 0.001);
                manager.flushCurrentItem();
            }
        }
        if (currentSong != null) {
            reportPlayProgress(currentSong.getName(), currentPosition, duration, currentSong.getArtistName(), currentSong.getSortIndex());
        }
        currentPosition = 0;
        lastPosition = 0;
        duration = 0;
        stopProgressTicker();
        handler.sendEmptyMessage(MSG_RESET);
        playState = 0;
        if (notifyReceiver == null)
            notifyReceiver = OnlinePlayerInfoNotifyReceiver.register();
        notifyReceiver.refreshUi();
    }

    /**
     * With more than one song in the list it skips to the next with the auto-next message;
     * otherwise it shows the server message, or the default one when that is blank.
     */
    private void handleLoadFailure(Message msg) {
        String message = (String) msg.obj;
        if (getInstance().getPlaylistSize() > 1) {
            if (message == null || message.trim().length() == 0) {
                message = AppUtils.getStringRes(R.string.load_song_fail_auto_next);
            }
            getInstance().onNextSong();
        } else {
            if (message == null || message.trim().length() == 0) {
                message = defaultErrorMessage;
            }
        }
        ToastDialogHelper.showWarningToast(message);
    }

    private void requestAudioFocus(Activity activity) {
        // needsResume is set first, so a request blocked by suspension or a player page is retried
        // on the next resume.
        needsResume = true;
        if (suspended) {
            return;
        }

        // On the player pages, which show their own controls, the floating control is released
        // instead of shown.
        if (ActivityStackManager.getInstance().isOnPlayerRelatedPage()) {
            releaseAudioFocus();
            return;
        }
        if (audioFocus != null) {
            audioFocus.attachActivity(activity);
            audioFocus.show();
        }
    }

    public void onActivityResume(Activity activity) {
        // Only resumes that follow a still-pending request show the control.
        if (needsResume) {
            requestAudioFocus(activity);
        }
    }

    private void startPlayback() {
        if (player != null) {
            // Sets audio routing before starting, then reads position and duration right after
            // start.
            AudioPlayer.routeAudio(HeroApplication.getInstance(), true);
            // Skipped when resuming from pause, so playTimeSeconds holds the span between
            // selecting the song and its first start, as TimeUtils.secondsBetween computes it.
            if (playState != 1) {
                String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                playTimeSeconds = TimeUtils.secondsBetween(songStartTime, endTime);
            }
            player.start();
            currentPosition = player.getCurrentPosition();
            duration = player.getDuration();
            playState = 2;
            if (notifyReceiver == null)
                notifyReceiver = OnlinePlayerInfoNotifyReceiver.register();
            notifyReceiver.refreshUi();
            handler.sendEmptyMessage(MSG_START_PLAY);
            startProgressTicker();
        }
    }

    /**
     * Writes a PLAYSTART record, stores the URL before setDataSource so callbacks can be matched
     * to it, and sets state 4; an exception posts MSG_ERROR.
     */
    private void startPlayUrl(String songUrl) {
        AppLog.logKlog("loadOnlinePlayerDatasources play url:" + songUrl);
        if (currentSong != null) {
            SongLogManager manager = SongLogManager.INSTANCE;
            SongSingPlayLogItem item = manager.obtainCurrentItem();
            item.setRecordId(currentSong.getName());
            if (currentSong.getSortIndex() == 1) {
                item.setSongType(0);
            } else {
                item.setSongType(2);
            }
            item.setOptionType(OptionType.PLAYSTART);
            item.setSongTime(0.0D);
            manager.flushCurrentItem();
        }

        try {
            currentUrl = songUrl;
            if (player != null) {
                playState = 4;
                if (notifyReceiver == null)
                    notifyReceiver = OnlinePlayerInfoNotifyReceiver.register();
                notifyReceiver.refreshUi();
                player.setDataSource(songUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_ERROR);
        }
    }

    /**
     * The ticker thread is created once and reused; removing the pending tick before posting keeps
     * a single loop running.
     */
    private void startProgressTicker() {
        if (progressHandler == null) {
            HandlerThread thread = new HandlerThread("player_thread");
            thread.start();
            progressHandler = new Handler(thread.getLooper());
        } else {
            progressHandler.removeCallbacks(progressTicker);
        }
        progressHandler.post(progressTicker);
        if (audioFocus != null) {
            audioFocus.showPlayState();
        }
    }

    /**
     * Matches by name; a blank id returns false.
     */
    private boolean containsInBackup(String songId) {
        if (songId == null || songId.trim().length() <= 0) {
            return false;
        }
        if (backupPlaylist != null) {
            for (int i = 0; i < backupPlaylist.size(); i++) {
                if (backupPlaylist.get(i).getName().equals(songId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A missing or blank id gives 0, the same as the first entry.
     */
    private int indexOfSong(String songId) {
        int index = 0;
        if (songId == null || songId.trim().length() <= 0) {
            return index;
        }
        if (playlist != null) {
            for (int i = 0; i < playlist.size(); i++) {
                if (playlist.get(i).getName().equals(songId)) {
                    return i;
                }
            }
        }
        return index;
    }

    private void stopProgressTicker() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressTicker);
        }
        if (audioFocus != null) {
            audioFocus.showStopState();
        }
    }

    /**
     * Reads the DataCache task state for the id; isLocalSong treats state 4 plus an existing file
     * as a local copy.
     */
    public int getState(String songId) {
        return DataCache.getInstance().getTaskState(songId);
    }

    /**
     * playIndex is left unchanged.
     */
    public void clearPlaylist() {
        if (playlist != null && playlist.size() > 0) {
            playlist.clear();
        }
    }

    /**
     * Nulls and names already listed are skipped, so duplicates inside the argument are added
     * once; the list is created only when a non-null song arrives.
     */
    public void addSongs(ArrayList<SongRequest> songs) {
        if (songs == null || songs.size() <= 0) {
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            final SongRequest song = songs.get(i);
            if (song == null) {
                continue;
            }

            if (playlist == null) {
                playlist = new ArrayList<SongRequest>();
            }
            if (containsSong(song)) {
                continue;
            }
            playlist.add(song);
        }
    }

    public void addToPlaylist(SongRequest song) {
        if (song != null) {
            if (playlist == null) {
                playlist = new ArrayList<SongRequest>();
            }
            if (containsSong(song)) {
                return;
            }
            playlist.add(song);
        }
    }

    public void recordHistory(SongRequest song) {
        DataCache.getInstance().enqueueTask(song);
    }

    /**
     * Removes the first entry with that id; playIndex is not adjusted, so with playIndex 3 and
     * entry 1 removed, index 3 now holds the song that was at 4.
     */
    public void removeSong(String id) {
        if (id == null || id.trim().length() < 0) {
            return;
        }
        if (playlist == null) {
            return;
        }
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).getName().equals(id)) {
                playlist.remove(i);
                break;
            }
        }
    }

    public void removeFromFavorites(String id) {
        DataCache.getInstance().deleteTask(id);
    }

    public void markFavorite(String id) {
        DataCache.getInstance().startOrQueueTask(id);
    }

    public int getPlayState() {
        return playState;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getDuration() {
        return duration;
    }

    public String getCurrentSongId() {
        if (currentSong != null) {
            return currentSong.getName();
        }
        return null;
    }

    public void addToFavoriteList(String id) {
        DataCache.getInstance().cancelTask(id);
    }

    public List<List<SongRequest>> getFavoriteLists() {
        return DataCache.getInstance().getTaskLists();
    }

    public List<List<SongRequest>> getFavoriteListsOf(String userId) {
        return DataCache.getInstance().getFilteredTaskLists(userId);
    }

    /**
     * Returns the live list, so callers' changes alter the playlist.
     */
    public List<SongRequest> getPlaylist() {
        return playlist;
    }

    public SongRequest getCurrentSong() {
        return currentSong;
    }

    public boolean isCurrentFavorite() {
        if (currentSong != null) {
            return currentSong.isFavorite();
        }
        return false;
    }

    public List<SongRequest> getHistory() {
        return CatchStore.getInstance().getLatestPlayList();
    }

    public List<SongRequest> getHistoryOf(String userId) {
        if (userId == null) {
            return null;
        }
        return CatchStore.getInstance().searchLatestPlayList(userId);
    }

    /**
     * Applies only when the id matches the current song after toNumericId. A score of "-1" on a
     * priority-1 song forces sort index 4 instead of the given one.
     */
    public void updateSongResult(String cmsId, String score, int sortIndex) {
        if (currentSong == null) {
            return;
        }
        if (cmsId == null || cmsId.trim().isEmpty() || score == null || score.trim().isEmpty()) {
            return;
        }
        cmsId = AppUtils.toNumericId(cmsId);
        String id = AppUtils.toNumericId(currentSong.getName());
        if (!cmsId.equals(id)) {
            return;
        }
        currentSong.setAlbum(score);
        if (currentSong.getPriority() == 1 && "-1".equals(score.trim())) {
            currentSong.setSortIndex(4);
        } else {
            currentSong.setSortIndex(sortIndex);
        }
    }

    public void clearCache() {
        CatchStore.getInstance().clearLatestPlay();
    }

    public void removeLatestPlay(String songId) {
        if (songId == null || songId.trim().length() <= 0) {
            return;
        }
        CatchStore.getInstance().deleteLatestPlay(songId);
    }

    /**
     * 根据播放状态重新播放、继续播放或暂停
     */
    public void resumeOrStart() {
        clearTransientState();
        // State 0 or 3 reloads the current song through switchSongTo (nothing if there is none), 1
        // resumes, 2 pauses, and 4 or 5 do nothing.
        switch(playState) {
            case 0:
                switchSongTo(currentSong);
                break;
            case 1:
                resumePlayback();
                break;
            case 2:
                pauseSong();
                break;
            case 3:
                switchSongTo(currentSong);
                break;
        }
    }

    /**
     * needsResume is set for any id; a matching loaded current song becomes unloaded and goes back
     * into the playlist and history.
     */
    public void retrySong(String cmsId) {
        needsResume = true;
        if (currentSong != null && currentSong.getName().equals(cmsId)) {
            if (currentSong.isLoaded()) {
                currentSong.setLoaded(false);
                addToPlaylist(currentSong);
                recordLatestPlay(currentSong);
            }
        }
    }

    public void recordLatestPlay(SongRequest song) {
        if (song == null) {
            return;
        }
        if (CatchStore.getInstance().countLatestPlay() >= MAX_CACHE_COUNT) {
            CatchStore.getInstance().clearLatestPlay();
        }

        CatchStore.getInstance().addLatestPlay(song);
    }

    public boolean isAudioFocusHeld() {
        if (audioFocus != null) {
            return audioFocus.isShowing();
        }
        return false;
    }

    private void clearTransientState() {
    }

    /**
     * Sends the whole-percent position on a new thread; zero position or duration sends nothing.
     */
    private void reportPlayProgress(final String songId, final int currentPos, final int totalDur, final String singerName, final int sortIndex) {
        if (songId == null || songId.trim().length() <= 0) {
            return;
        }
        if (currentPos == 0 || totalDur == 0) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Integer percent: 60000 * 100 / 215000 gives 27, and any result of 0 sends
                    // nothing; the product stays in int range up to 21474836 ms.
                    int percentage = currentPos * 100 / totalDur;
                    if (percentage <= 0) {
                        return;
                    }
                    PlayProgressReport tp = new PlayProgressReport(AppUtils.toNumericId(songId), percentage, singerName, sortIndex);
                    String token = AccountDbManager.getInstance().getCurrentUserId();
                    // A missing user id is sent as "0".
                    if (token == null || token.length() <= 0) {
                        token = "0";
                    }

                    getProgressCache().uploadPlayerLog(tp, token);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public boolean isLocalSong(String songId) {
        // The id is converted with toNumericId before the path and state lookups.
        songId = AppUtils.toNumericId(songId);
        DataCacheUtil cacheFile = DataCacheUtil.INSTANCE;
        String songPath = cacheFile.getSongWorksPath(songId);
        return getState(songId) == 4 && cacheFile.fileExists(songPath);
    }

    public void seekTo(int pos) {
        // Seeks only while playing; a paused player ignores the request.
        if (player != null && player.isPlaying()) {
            player.seekTo(pos);
        }
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        // Suspending also removes the floating control at once.
        if (suspended) {
            releaseAudioFocus();
        }
    }

    /**
     * Forwards each change to the bound listener, then, while the manager runs, pauses on ring or
     * off-hook and resumes on idle.
     */
    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (infoListenerRef != null) {
                PhoneCallListener ui = infoListenerRef.get();
                if (ui != null) {
                    ui.onCallStateChanged(state, incomingNumber);
                }
            }
            if (!running) {
                return;
            }
            AppLog.getInstance().logDebug("************call new ");
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    AppLog.getInstance().logDebug("************call idle 1");
                    // Only a change into idle acts, so repeated idle events do nothing.
                    if (callState != TelephonyManager.CALL_STATE_IDLE) {
                        AppLog.getInstance().logDebug("************call idle 2");
                        callState = TelephonyManager.CALL_STATE_IDLE;
                        if (interruptedByCall) {
                            PlayerManager.getInstance().startPlayback();
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    AppLog.getInstance().logDebug("************call hook");
                    // Active playback is paused and marked interrupted; starting a call from idle
                    // while not playing clears the mark, while ring followed by off-hook keeps it,
                    // so answering a call that interrupted playback still resumes after hang-up.
                    if (PlayerManager.getInstance().isPlaying()) {
                        interruptedByCall = true;
                        PlayerManager.getInstance().pauseInternal();
                    } else if (callState == TelephonyManager.CALL_STATE_IDLE) {
                        interruptedByCall = false;
                    }
                    callState = TelephonyManager.CALL_STATE_OFFHOOK;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    AppLog.getInstance().logDebug("************call ring");
                    // A ring pauses active playback and marks it; a ring while not playing clears
                    // the mark.
                    if (PlayerManager.getInstance().isPlaying()) {
                        interruptedByCall = true;
                        PlayerManager.getInstance().pauseInternal();
                    } else {
                        interruptedByCall = false;
                    }
                    callState = TelephonyManager.CALL_STATE_RINGING;
                    break;
            }
        }

    }
}
