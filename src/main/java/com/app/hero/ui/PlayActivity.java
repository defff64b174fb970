package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.player.PlayUISurfaceView;
import com.welrafen.kaudio.KAudio;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.download2.RecordStore;
import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.TrackRecord;
import app.karaoke.award.AwardManager;
import app.karaoke.award.ScoreResultDialog;
import app.karaoke.player.PlaybackCallback;
import app.karaoke.player.PlayerController;
import app.karaoke.player.RecorderListener;
import app.karaoke.player.SongPlayer;
import app.ui.dialog.LoadingProgressDialog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.ToastDialogHelper;

/**
 * The play screen of a song: opened with the song, the user's earlier work of it (or null) and the
 * play mode chosen by the caller. Without a work the song is sung: its accompaniment plays under
 * its lyrics while the voice is recorded, and finishing keeps the take as a new work, checks its
 * award and shows its score, closing once that is dismissed. With a work, the work is played back.
 */
public class PlayActivity extends SwipeBackActivity implements RecorderListener, PlaybackCallback {

    public static final String EXTRA_SONG = "play#song";
    public static final String EXTRA_WORK = "play#work";
    public static final String EXTRA_MODE = "play#mode";

    /** Set when a work changed, so the work lists reload it; the lists clear it after reloading. */
    public static boolean recordChanged = false;

    private TrackRecord song;
    private CacheRecInfo work;
    private int playMode;
    /** The rank the play is entered in; -1 while it is entered in none. */
    private int rankState = -1;

    private PlayUISurfaceView playView;
    private SongPlayer songPlayer;
    private PlayerController playerController;
    /** File key of the take being recorded. */
    private String recordName;
    private int songDuration;
    private boolean finished;
    /** The take's overall score so far, as the song player hands it on: the take's score. */
    private int takeScore;
    private ScoreResultDialog scoreDialog;

    public static void start(Activity activity, TrackRecord song, CacheRecInfo work, int mode) {
        Intent intent = new Intent(activity, PlayActivity.class);
        intent.putExtra(EXTRA_SONG, song);
        intent.putExtra(EXTRA_WORK, work);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.song = (TrackRecord) intent.getSerializableExtra(EXTRA_SONG);
        this.work = (CacheRecInfo) intent.getSerializableExtra(EXTRA_WORK);
        this.playMode = intent.getIntExtra(EXTRA_MODE, 0);
        if (song == null) {
            finish();
            return;
        }
        setContentView(R.layout.play_activity_layout);
        playView = findViewById(R.id.play_surface_view);
        try {
            if (work == null) {
                startSinging();
            } else {
                startWorkPlayback();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /** The song's id is its title, its lyric type its state (as the song lists hand them on). */
    private void startSinging() throws Exception {
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        String songId = song.getTitle();
        int lrcType = song.getState();
        songPlayer = new SongPlayer(playView, playMode, lrcType, false, songId, 0, 0, this);
        songPlayer.lyricsDisplay = new LrcViewManager((RelativeLayout) findViewById(R.id.play_lrc_layout), lrcType);
        songPlayer.setEventListener(this);
        songPlayer.setPlayUiListener(this);
        songPlayer.setSongTitle(song.getPath());
        songPlayer.setSongPath(AppUtils.fixMp3Path(resolver.resolveCachePath(songId)));
        recordName = songId + "_" + System.currentTimeMillis();
        takeScore = 0;
        String take = resolver.resolveBasePath(recordName);
        songPlayer.setRecordPath(take, null);
        songPlayer.setPitchPaths(take + "_temptotalscore", take + "_tempwordscore", take + "_temptone", take + "_tempdecibel");
        songPlayer.setLrcPath(resolver.resolveLrcPath(songId), song.getRating(), null);
        songPlayer.startPlayback(false, false);
    }

    private void startWorkPlayback() throws Exception {
        CacheKeys.PathResolver resolver = CacheKeys.FileStorage.pathResolver;
        playerController = new PlayerController(playView, playMode, work.getFileSize(), true, false,
                work.getDuration(), 0, KAudio.isHeadSetOn(), this);
        playerController.setRecorderListener(this);
        playerController.setPlayUIBtnAndTitleListener(this);
        playerController.setSongInfo(work.getAlbumId());
        playerController.setPaths(AppUtils.fixWavPath(resolver.resolveBasePath(work.getFileKey())),
                AppUtils.fixMp3Path(resolver.resolveCachePath(work.getSongId())));
        playerController.setRecTimelen(work);
        playerController.loadLyrics(resolver.resolveLrcPath(work.getSongId()), song.getRating(), null);
        playerController.startPlayer();
    }

    /**
     * Stops the take and keeps it as a work of the song, newest first in the works lists, and
     * shows its score dialog, whose exit closes the screen; the award check's answer, when one
     * comes, adds its rewards.
     */
    private void finishSinging() {
        if (finished || songPlayer == null) {
            return;
        }
        finished = true;
        int sungMs = (int) songPlayer.getCurrentPosition();
        songPlayer.stopPlayback();
        CacheRecInfo rec = new CacheRecInfo();
        rec.setSongId(song.getTitle());
        rec.setAlbumId(song.getPath());
        rec.setTitle(song.getAlbum());
        rec.setFileKey(recordName);
        rec.setDuration(playMode);
        rec.setFileSize(song.getState());
        rec.setAlbum(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        rec.codecId = songDuration / 1000;
        rec.channels = sungMs / 1000;
        rec.setBitrate(takeScore);
        RecordStore.getInstance().saveRecord(rec);
        recordChanged = true;
        if (scoreDialog == null) {
            scoreDialog = new ScoreResultDialog(this);
            scoreDialog.setListener(this::finish);
        }
        scoreDialog.showResult(rec);
        scoreDialog.showRewards(this, rec, false, null, null);
        AwardManager.getInstance().setListener(result -> {
            // An answer after the screen closed, or after "sing again" started a new take, shows nothing.
            if (isFinishing() || !rec.getFileKey().equals(recordName)) {
                return;
            }
            AwardManager award = AwardManager.getInstance();
            scoreDialog.setRewardText(rec.extraInfo);
            scoreDialog.showRewards(this, rec, award.hasTexts(), award.getTitleText(), award.getSubtitleText());
        }).checkSongAward(rec, song);
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getRankState() {
        return rankState;
    }

    public void showLoadingDialog(LoadingProgressDialog.CancelCallback callback) {
        ToastDialogHelper.showLoadingDialog(this, callback);
    }

    public void dismissLoadingDialog() {
        ToastDialogHelper.dismissProgressDialog();
    }

    /** "Sing again": the song starts over; a take still being sung is dropped. */
    @Override
    public void onMute() {
        if (songPlayer == null) {
            return;
        }
        finished = false;
        songPlayer.stopPlayback();
        songPlayer.release();
        songPlayer.releaseHandlers();
        try {
            startSinging();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (songPlayer != null) {
            songPlayer.stopPlayback();
            songPlayer.release();
            songPlayer.releaseHandlers();
        }
        if (playerController != null) {
            playerController.destroy();
        }
        super.onDestroy();
    }

    // The accompaniment has ended (or failed): the take is kept.
    @Override
    public void onPlaybackEnded() {
        runOnUiThread(this::finishSinging);
    }

    // The save button.
    @Override
    public void onComplete() {
        finishSinging();
    }

    // The exit and back buttons leave without keeping the take.
    @Override
    public void onRecordStop() {
        finish();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onPrepared() {
        if (songPlayer != null && !songPlayer.isPaused()) {
            songPlayer.pausePlayback();
        } else if (songPlayer != null) {
            songPlayer.resumePlayback();
        }
    }

    @Override
    public void onSpeedChange(int durationMs) {
        songDuration = durationMs;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onTimeTick(int timeMs) {
    }

    // The take's overall score so far (and the sung tone).
    @Override
    public void onLevel(int channel, short level) {
        takeScore = channel;
    }

    @Override
    public void onPitchShift(int shift) {
    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onPause2() {
    }

    @Override
    public void onResume2() {
    }

    @Override
    public void onStartPlayback() {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onProgress(long positionMs, int durationMs) {
    }

    @Override
    public void onBuffer() {
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekEnd() {
    }

    @Override
    public void onUnmute() {
        onPrepared();
    }

    @Override
    public void onVolumeChange() {
    }

    @Override
    public void onReset() {
    }
}
