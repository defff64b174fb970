/*
 * Drives one song on the play screen. It picks an audio backend: KPlayer when
 * AppUtils.isAudioVersionOk() holds, otherwise KRecPlayer. It turns lyric files into per-word
 * times and note values and keeps a PlayUISurfaceView and a RecorderListener in step with the
 * playing position. A HandlerThread-backed work handler runs progressTask every pollIntervalMs to
 * read the position, fire the start and end events and redraw, and it posts message 0 to the
 * main-looper uiHandler for time, lyric scroll and target tone. In karaoke song types (3, 6, 7),
 * PCM buffers reach onPcmData, are scored by VocalPitch and collected into lists that stopPlayback
 * writes out. startPlayback needs songPath and an event listener set first.
 */
package app.karaoke.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;

import com.app.hero.ui.LrcViewManager;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.player.PlayUISurfaceView;
import com.welrafen.kaudio.KAudio;
import com.welrafen.kplayer.KPlayer;
import com.welrafen.kplayer.KPlayerObs;
import com.welrafen.krecplayer.KRecPlayer;
import com.welrafen.krecplayer.KRecRlayerObs;
import com.welrafen.vocalpitch.NoteInfo;
import com.welrafen.vocalpitch.VocalPitch;

import app.emoji.bean.DecibelPoint;
import app.emoji.bean.NoteRecord;
import app.emoji.bean.SizeInfo;
import app.download2.LocalSongLoader;
import app.download2.SongInfoDb;
import app.pitch.OnTickListener;
import app.lead.GalnoTecManager;
import app.error.OutOfMemoryException;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.SongFileUtils;
import audio.volume.AudioVolumeController;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 歌曲播放控制：管理伴奏/录音播放器、音高检测及歌词界面的刷新
 */
public class SongPlayer implements PcmListener, KPlayerObs, KRecRlayerObs {
    /**
     * Parsed lyric lines, set by setLrcPath or loadWordLrc; progressTask reads its lines for lyric
     * types 1, 2 and 5 to decide when to clear and when the song has ended.
     */
    private LyricTextParser lrcParser = null;

    /**
     * When true, startPlayback sets play state 1 and pauses right after the polling loop starts.
     */
    public static boolean autoResume =false;

    /**
     * Every drawing call goes through this view, and most methods use it without a null check, so
     * the constructor must receive a non-null view.
     */
    private PlayUISurfaceView surfaceView = null;
    /**
     * VoiceRecorder singleton, created only for karaoke types when AppUtils.isAudioVersionOk()
     * holds; it feeds PCM back through onPcmData because setSink(this) is called.
     */
    private VoiceRecorder singEngine = null;
    /**
     * Created only for lyric type 0 in karaoke types; onPcmData returns early while it is null.
     */
    private VocalPitch vocalPitch = null;
    /**
     * Parallel to lineTimes and notePitches: index i of all three describes the same lyric word,
     * as filled by loadWordLrc.
     */
    private String[] lyricWords; //单词数组
    public LrcViewManager lyricsDisplay = null;


    /**
     * Set true only by onOpened or by KRecPlayer status 1; it gates onPcmData and the uiHandler
     * message, and stopPlayback tears down only while it is true.
     */
    private boolean playing = false;
    /**
     * Result of the last findLineIndex call, -1 when no word interval matched.
     */
    private int lineIndex;
    /**
     * Last matched line index, kept across -1 results so a gap between words does not reset it;
     * starts at 0.
     */
    private int prevLineIndex ;
    private boolean needsRefresh = true;


    private String songId;

    /**
     * Overwritten by the constructor; 3, 6 and 7 count as karaoke in isKaraokeMode, while 1 and 8
     * use KPlayer alone, and 8 takes its target tone from toneSegments.
     */
    private int songType = 3;
    /**
     * Lyric types 0 and 6 are word-timed and go through loadWordLrc outside song type 3; types 1,
     * 2 and 5 go through LyricTextParser; type 3 is shown as plain text.
     */
    private int lyricType = 0;
    /**
     * Start time of each word, compared directly with playback positions in milliseconds.
     */
    private long[] lineTimes; //时间戳数组
    /**
     * Per-word value copied from each line's wordDurations; findLineIndex only accepts entries
     * equal to 0x80, and getNotePitch and buildNoteInfos read it as a pitch.
     */
    private long[] notePitches; //音符（歌词）数组
    /**
     * Loaded by loadToneSegments; getToneAt treats width as the segment start time and height as
     * its tone.
     */
    private SizeInfo[] toneSegments;

    private String songPath = null; //音乐文件路径
    /**
     * Set from the first argument of setRecordPath and passed as the third argument of
     * KRecPlayer.open.
     */
    private String sourcePath = null;
    private String pitchPath = null; //声音音调路径
    private String recordPitchPath = null;
    private String noteLogPath = null;
    private String scoreLogPath = null;
    /**
     * Set from the second argument of setRecordPath and passed as the second argument of
     * KRecPlayer.open.
     */
    private String recordPath = null;

    /**
     * When true and a KRecPlayer exists, record and system volume calls go to that player instead
     * of the AppUtils globals.
     */
    private boolean recordMode = false; //录唱模式

    /**
     * Called from the polling loop and from the player callbacks without null checks, so it must
     * be set before startPlayback.
     */
    private RecorderListener eventListener = null; //事件监听器

    /**
     * KPlayer and KRecPlayer objects are read by progressTask and closed by stopPlayback while
     * holding this object's monitor, so a poll never reads a player that is mid-close.
     */
    private KPlayer kPlayer = null;
    private KRecPlayer recPlayer;

    /**
     * These four lists exist only after setPitchPaths received four non-null paths; onPcmData
     * appends to them in karaoke types and stopPlayback writes them to disk.
     */
    private ArrayList<NoteRecord> pitchPoints = null;
    private ArrayList<NoteRecord> recordPitchPoints = null;
    private ArrayList<SizeInfo> toneSegmentList = null;
    private ArrayList<DecibelPoint> decibelPoints = null;

    private final boolean enabled = true;
    private final int mode = 0;
    private final boolean bottomOn;
    /**
     * Set by releaseHandlers so that a viewRefreshTask still queued does nothing.
     */
    private boolean released = false;


    /**
     * Built once by buildNoteInfos; later lyric loads do not change it.
     */
    private ArrayList<NoteInfo> noteInfos = null;
    /**
     * Set only by release; startPlayback checks it between its steps and gives up once it is true.
     */
    private boolean stopped = false;
    /**
     * One-shot flag: onCleared fires once when the first word start is reached, for the lyric
     * types handled in the final branch of progressTask.
     */
    private boolean started = false;
    /**
     * One-shot flag, so onReady fires at most once per object.
     */
    private boolean ended = false;
    /**
     * Becomes true once singEngine.writeAlignedPadding succeeds; until then progressTask retries
     * it on every poll after 1000 ms.
     */
    private boolean scoreSynced;

    public OnTickListener tickListener = null;

    private boolean vocalRecording;
    /**
     * KRecPlayer callbacks use it as a one-shot guard; the KPlayer callbacks set it without
     * checking it.
     */
    private boolean playbackError = false;

    /**
     * Handler on the HandlerThread from initWorkThread; releaseHandlers quits its looper and sets
     * it to null.
     */
    private Handler workHandler = null;
    /**
     * Length of toneSegments; getToneAt scans only this many entries.
     */
    private int toneCount = 0;
    /**
     * Read by progressTask on the work thread and written by startUpdating and stopUpdating; the
     * task stops reposting once it reads false.
     */
    private boolean isThreadRunning = false;
    /**
     * Saved by suspendUpdates so resumeUpdates knows whether to restart the polling loop.
     */
    private boolean shouldRestartThread = false;
    private Context appContext;
    /**
     * Armed by seekRecord; onKRecPlayerStatusChanged delivers it once through tickListener and
     * then clears both fields.
     */
    private int pendingScoreType = 0;
    private boolean seekPending = false;
    /**
     * Zero means the duration is not known yet; getSongDuration keeps the first non-zero value it
     * finds.
     */
    private long durationCache = 0L;
    /**
     * Set by openSongFile when opening the song fails; startPlayback checks it right after the
     * open.
     */
    private boolean openFailed = false;

    /**
     * Delay in milliseconds between polls of progressTask.
     */
    private long pollIntervalMs = 10L;

    /**
     * Draws one frame; while the surface is not ready it reposts itself on the work thread every
     * 50 ms, until the surface becomes ready or released is set.
     */
    private Runnable viewRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (released) return;
            surfaceView.drawFrame();
            if (!surfaceView.isSurfaceReady()) {
                //View 没准备好
                workHandler.postDelayed(viewRefreshTask, 50);
            }
        }
    };
    private boolean paused;

    /**
     * Tries the file's duration from KAudio first, then KPlayer's duration in milliseconds, then
     * KRecPlayer's duration in seconds times 1000. For example, a KRecPlayer duration of 215.4 s
     * is cached as 215400.
     */
    private long getSongDuration() {
        if (durationCache == 0L) {
            durationCache = KAudio.getAudioDuration(songPath);
        }
        if (durationCache == 0L) {
            if (kPlayer != null) {
                durationCache = kPlayer.getDuration();
            } else if (recPlayer != null) {
                durationCache = (long) (recPlayer.getDuration() * 1000);
            }
        }
        return durationCache;
    }
    /**
     * 取消所有Handler和Runnable的调用
     * */
    public void releaseHandlers() {
        // Set first, so a viewRefreshTask that is already queued returns instead of drawing.
        released = true;
        //移除所有Handler消息
        if (uiHandler != null) {
            // A null token removes every pending callback and message on this handler.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            // Quitting the looper ends the HandlerThread from initWorkThread. After this, calls
            // that post to workHandler, such as startUpdating and resumeUpdates, have no handler
            // to post to, so this belongs at the very end of the object's life.
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    /**
     * Clears the recorder's state and drops the word time and note arrays; stopPlayback calls it
     * after the pitch logs are written.
     */
    private void releaseLyricData() {
        if (singEngine != null) {
            singEngine.clear();
        }
        if (lineTimes != null) {
            lineTimes = null;
        }
        if (notePitches != null) {
            notePitches = null;
        }
    }

    /**
     * Scans linearly for the word interval containing pos, with both ends inclusive. The last word
     * matches any pos at or after its start, whatever its value. Any other word matches only when
     * its note value is 0x80. Example: times {1000,2000,3000} with values {0x80,5,0x80} give 0 for
     * 1500, -1 for 2500 and 2 for 3500. When pos is below the last start, the first comparison is
     * false and the && stops before index i+1 is read.
     */
    private int findLineIndex(long pos) {
        if (lineTimes == null) return -1;
        for (int i = 0; i < lineTimes.length; i++) {
            if (i == lineTimes.length - 1 && pos >= lineTimes[i]) {
                return i;
            }
            if (pos >= lineTimes[i] && pos <= lineTimes[i + 1]) {
                if (notePitches[i] == 0x80) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the cached list when present. Without lyric data it returns a single NoteInfo(0, 0),
     * so VocalPitch.init always gets a non-empty list. The byte cast keeps only the low 8 bits of
     * each value, so 0x80 becomes -128.
     */
    private ArrayList<NoteInfo> buildNoteInfos() {
        if (noteInfos != null) return noteInfos;
        noteInfos = new ArrayList<>();
        if (lineTimes == null || notePitches == null || lineTimes.length <= 0 || notePitches.length <= 0) {
            noteInfos.add(new NoteInfo(0, (byte) 0));
            return noteInfos;
        }
        for (int i = 0; i < lineTimes.length; i++) {
            noteInfos.add(new NoteInfo(lineTimes[i], (byte) notePitches[i]));
        }
        return noteInfos;
    }

    /**
     * Karaoke types get a KPlayer with the VoiceRecorder sink on the newer audio path, or else a
     * KRecPlayer that reports to this object. Types 1 and 8 get a KPlayer only. Any other song
     * type gets no backend here.
     */
    private void initAudioComponents() {
        if (isKaraokeMode()) { //伴唱模式
            if (AppUtils.isAudioVersionOk()) {
                if (kPlayer == null) {
                    kPlayer = new KPlayer(this);
                }
                singEngine = VoiceRecorder.getInstance();
                singEngine.setSink(this);
            } else {
                recPlayer = new KRecPlayer();
                recPlayer.setListener(this);
            }

            // Pitch scoring is set up only for word-timed lyrics, lyric type 0.
            if (lyricType == 0 && isKaraokeMode()) { //打分歌词
                vocalPitch = new VocalPitch();
            }

        } else if (songType == 1 || songType == 8) {
            if (kPlayer == null) {
                kPlayer = new KPlayer(this);
            }
        }
        surfaceView.setVisibility(View.VISIBLE);
    }

    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Reposts itself on the work thread every pollIntervalMs for as long as
                // isThreadRunning is true.
                if (!isThreadRunning) return;

                int musicTime = 0;

                // Holds the monitor while reading the position so stopPlayback cannot close the
                // player in between; the flag is checked again because stopUpdating may have run
                // while this task was waiting for the lock.
                synchronized (SongPlayer.this) {
                    if (!isThreadRunning) return;
                    // Types 1 and 8 always have a KPlayer from initAudioComponents, so it is read
                    // without a null check.
                    if (songType == 8 || songType == 1) {
                        musicTime = (int) kPlayer.getCurPos();
                    } else {
                        if (!AppUtils.isAudioVersionOk() || kPlayer == null) {
                            if (recPlayer != null) {
                                // KRecPlayer reports its position in seconds, so it is scaled to
                                // milliseconds.
                                musicTime = (int) (recPlayer.getPostion() * 1000);
                            }
                        } else {
                            musicTime = (int) kPlayer.getCurPos();
                        }
                    }
                }

                // 播放位置未更新时每次补20ms
                if (lastMusicTime != 0 && lastMusicTime == musicTime) {
                    // Example: if two polls both read 5000, the first repeat gives 5020 and the
                    // next 5040, until a new reading resets timeDrift.
                    timeDrift += 20;
                    musicTime = musicTime + timeDrift;
                } else {
                    // On Android releases below 5.1 (LOLLIPOP_MR1), a fresh reading up to 20 ms
                    // behind the last extrapolated time is pulled forward to that time, so the
                    // display does not step back. Example: last 5000 plus drift 40 expects 5040; a
                    // reading of 5030 gives an offset of -10, and the time stays 5040.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                        long offeTime = musicTime - (lastMusicTime + timeDrift);
                        if (offeTime < 0 && offeTime >= -20) {
                            musicTime = (int) (musicTime - offeTime);
                            AppLog.getInstance().logDebug(" 补帧差值offeTime musicTime: " + offeTime);
                        }
                    }
                    timeDrift = 0;
                    // The adjusted time is stored, so the next comparison is made against what was
                    // shown.
                    lastMusicTime = musicTime;
                }
                // Scoring alignment waits until playback passes 1000 ms and is retried on every
                // poll until singEngine reports success.
                if (AppUtils.isAudioVersionOk() && isKaraokeMode() && !scoreSynced && musicTime > 1000) {
                    scoreSynced = singEngine.writeAlignedPadding(musicTime);
                }

                if (lyricType == 3 || lyricType == 4) {
                    // For lyric types 3 and 4, onCleared fires on every poll, not once.
                    eventListener.onCleared();
                } else if (lyricType == 2 || lyricType == 5 || lyricType == 1) {
                    LyricSentence[] lines = lrcParser != null ? lrcParser.getLines() : null;
                    if (lrcParser != null && lines != null && lines.length > 0) {
                        // Unlike the word-timed branch, this fires onCleared on every poll after
                        // the first line starts; onReady fires once when the position reaches the
                        // last line's start plus its duration.
                        if (musicTime > lines[0].startTime) {
                            eventListener.onCleared();
                        }

                        if (!ended && musicTime >= (lines[lines.length - 1].startTime + lines[lines.length - 1].duration)){
                            AppLog.getInstance().logDebug("isEndKsongTime = true;");
                            ended = true;
                            eventListener.onReady();
                        }
                    }
                } else {
                    // && binds tighter than ||, so this reads: (words exist, not started, position
                    // at or past the first word) or (no word array, not started, position past
                    // 1000 ms). A non-null but empty word array satisfies neither side.
                    if (lineTimes != null && lineTimes.length > 0 && !started && musicTime >= lineTimes[0] || lineTimes == null && !started && musicTime > 1000) {
                        started = true;
                        eventListener.onCleared();
                    }

                    if (lineTimes != null && lineTimes.length > 0 && !ended) {
                        if (musicTime >= lineTimes[lineTimes.length - 1]) {
                            AppLog.getInstance().logDebug("isEndKsongTime = true;");
                            ended = true;
                            eventListener.onReady();
                        }
                    }
                }

                surfaceView.setSeekProgress(musicTime);
                if (playing) {
                    // Position, lyric and tone updates for the UI run on the main thread through
                    // uiHandler message 0, and only while playing.
                    uiHandler.sendEmptyMessage(0);
                }
                surfaceView.drawFrame();
                // Reposting happens only at the end of the body; an exception earlier in the body
                // goes to the catch, so the loop stops until startUpdating runs again.
                if (isThreadRunning) {
                    workHandler.postDelayed(progressTask, pollIntervalMs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private long lastMusicTime = 0;

    private int timeDrift = 0;

    /**
     * Expects segments in ascending start order and returns the tone of the last segment that
     * starts at or before currentTime, or 0 before the first segment or when none are loaded.
     * Example: starts {0,1000,2500} with tones {3,7,5} give 7 for 1200 and 5 for 3000.
     */
    private short getToneAt(int currentTime) {

        if (toneSegments == null) return 0;

        for (int i = 0; i < toneCount; ++i) {
            if (currentTime < toneSegments[i].getWidth()) break;
            if (i == toneCount - 1) {
                return toneSegments[i].getHeight();
            }

            if (currentTime >= toneSegments[i].getWidth() && currentTime < toneSegments[i + 1].getWidth()) {
                return toneSegments[i].getHeight();
            }
        }
        return 0;
    }

    /**
     * A -1 result keeps the previous line, so short gaps do not count as line changes. The
     * bottom-left value is reset to 100 once per change, and only when the remembered index is
     * above 0.
     */
    private void updateLineIndex(int currentTime) {
        lineIndex = findLineIndex(currentTime);

        if (lineIndex != -1) {
            if (prevLineIndex != lineIndex) {
                prevLineIndex = lineIndex;
                needsRefresh = true;
            }
        }

        if (prevLineIndex > 0) {
            if (needsRefresh) {
                needsRefresh = false;
                surfaceView.setBottomLeftValue(100);
            }
        }
    }

    /**
     * Same interval scan as findLineIndex but without the 0x80 filter; returns the word's value as
     * a short, or -1 outside all words or without lyrics.
     */
    private short getNotePitch(long currentTime) {
        if (lineTimes == null) return -1;

        for (int i = 0; i < lineTimes.length; i++) {
            if (i == lineTimes.length - 1 && currentTime >= lineTimes[i]) {
                return (short) notePitches[i];
            }
            if (currentTime >= lineTimes[i] && currentTime <= lineTimes[i + 1]) {
                return (short) notePitches[i];
            }
        }
        return -1;
    }

    /**
     * Uses float division of the music stream's current volume by its maximum; for example, 9 of
     * 15 gives 0.6.
     */
    private float getSystemVolumeRatio() {
        AudioManager audioManager = (AudioManager) appContext.getSystemService(appContext.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return 1.0f * currentVolume / maxVolume;

    }

    /**
     * Posts the task at once; each run reposts itself, so calling this while the loop already runs
     * queues a second chain of the same task.
     */
    private void startUpdating() {
        isThreadRunning = true;
        workHandler.post(progressTask);
        if (surfaceView != null) {
            surfaceView.setIsThreadRunning(isThreadRunning);
        }
    }

    /**
     * The flag is cleared before the callbacks are removed, so a run already in progress sees
     * false and does not repost.
     */
    private void stopUpdating() {
        isThreadRunning = false;
        if (workHandler != null) {
            workHandler.removeCallbacks(progressTask);
        }
        if (surfaceView != null) {
            surfaceView.setIsThreadRunning(isThreadRunning);
        }
    }


    /**
     * Opens the chosen backend and applies the global AppUtils settings for accompaniment volume,
     * vocal volume, reverb and key. Song types 1 and 8 stop there. Other types also push the
     * record volume to AudioVolumeController and pass both players to GalnoTecManager. Any failure
     * from open propagates to openSongFile.
     */
    private void initPlayer() throws IllegalArgumentException, IllegalStateException, IOException {
        AppLog.getInstance().logDebug("init Player");

        if (songType == 1 || songType == 8) {
            kPlayer.open(songPath);
            kPlayer.setAccompanyVolume(AppUtils.scaleSmall);//伴奏音量
            kPlayer.setVolume(AppUtils.scaleLarge);//人声音量
            kPlayer.setReverbGain(AppUtils.scaleStep);//混响
            kPlayer.setKey(AppUtils.stateK);//音调
            AppLog.getInstance().logDebug("kplayer 伴奏：" + AppUtils.scaleSmall + "，人声：" + AppUtils.scaleLarge + "，美音：" + AppUtils.scaleStep + "，音调：" + AppUtils.stateK + ",人声移动" + AppUtils.stateL + " , 最大人声:" + AppUtils.zoomFactor);
        } else {
            if (AppUtils.isAudioVersionOk()) {
                kPlayer.open(songPath);
                kPlayer.setAccompanyVolume(AppUtils.scaleSmall);
                kPlayer.setVolume(AppUtils.scaleLarge);
                kPlayer.setReverbGain(AppUtils.scaleStep);
                kPlayer.setKey(AppUtils.stateK);
            } else {
                // The system volume ratio is given to KRecPlayer before it opens.
                recPlayer.setSysVolume(getSystemVolumeRatio());
                AppLog.getInstance().logDebug("mp3Path " + songPath + " recordPath " + recordPath);
                recPlayer.open(songPath, recordPath, sourcePath);
                recPlayer.setAccompVolume(AppUtils.scaleSmall);
                recPlayer.setRecordVolume(AppUtils.scaleLarge);
                recPlayer.setReverbGain(AppUtils.scaleStep);
                recPlayer.setKey(AppUtils.stateK);
                // Enables the error callback when in record mode, then turns it off again when
                // vocals are not being recorded.
                setErrorCallbackEnabled(recordMode);
                if (recPlayer != null) {
                    if (!vocalRecording) {
                        setErrorCallbackEnabled(false);
                    }
                }
            }

            AudioVolumeController.factory.setVolume(getRecordVolume());
            GalnoTecManager.INSTANCE.initPlayer(songId, recPlayer, kPlayer);
        }
    }

    private void initWorkThread() {
        // Display priority keeps the polling loop responsive for the surface redraws it drives.
        HandlerThread musicThread = new HandlerThread("myThread", Process.THREAD_PRIORITY_DISPLAY);
        musicThread.start();
        workHandler = new Handler(musicThread.getLooper());
    }

    /**
     * 打开歌曲文件，失败时尝试补上.mp3后缀再打开
     * */
    private void openSongFile() {
        // A null or non-empty path goes ahead; an empty path skips opening entirely and leaves
        // openFailed false.
        if (this.songPath == null || this.songPath.length() > 0) {
            try {
                this.initPlayer();
            } catch (Exception e) {
                e.printStackTrace();
                // Set before the retry, so the open stays failed when the path already ends in
                // .mp3 and no retry is made.
                openFailed = true;

                try {
                    // The file is renamed on disk before the retry, and songPath keeps the .mp3
                    // name afterwards. If the second attempt fails too, it is logged and the open
                    // is marked as failed.
                    if (this.songPath != null && !this.songPath.endsWith(".mp3")) {
                        DataCacheUtil.INSTANCE.moveFile(this.songPath, this.songPath + ".mp3");
                        this.songPath = this.songPath + ".mp3";
                        this.initPlayer();
                        openFailed = false;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

        }
    }

    /**
     * Nothing happens when the file does not exist. Otherwise it tries GB2312, then GB18030, then
     * UTF-8, until one yields non-empty text. The words of every line are then flattened into
     * lineTimes, notePitches and lyricWords.
     */
    private void loadWordLrc(String lrcPath) throws Exception {
        AppLog.logKlog("ytb--->>> loadWordLrc path:" + lrcPath);
        if (lrcPath == null || lrcPath.length() > 0) {
            if (DataCacheUtil.INSTANCE.fileExists(lrcPath)) {
                String content = DataCacheUtil.INSTANCE.readLrcText(lrcPath, "GB2312");
                if (content == null || content.isEmpty()) {
                    content = DataCacheUtil.INSTANCE.readLrcText(lrcPath, "GB18030");
                }
                if (content == null || content.isEmpty()) {
                    content = DataCacheUtil.INSTANCE.readLrcText(lrcPath, "UTF-8");
                }
                if (content != null && !content.isEmpty()) {
                    this.lrcParser = new LyricTextParser();
                    this.lrcParser.load(content, 0);
                    LyricSentence[] lines = this.lrcParser.getLines();
                    int count = 0;
                    int i;
                    if (lines != null) {
                        // Lines without wordDurations are skipped both when counting and when
                        // copying, so the arrays hold only timed words.
                        for (i = 0; i < lines.length; ++i) {
                            if (lines[i].wordDurations != null) {
                                count += lines[i].wordDurations.length;
                            }
                        }
                    }
                    this.lineTimes = new long[count];
                    this.notePitches = new long[count];
                    this.lyricWords = new String[count];
                    //进行时间和音高的赋值
                    i = 0;
                    if (lines != null) {
                        for (int j = 0; j < lines.length; j++) {
                            if (lines[j].wordDurations != null) {
                                // Each line is copied at the running offset: lines of 3 and 2
                                // words fill indexes 0 to 2 and then 3 to 4. This expects each
                                // line's wordTimes and words to be as long as its wordDurations.
                                System.arraycopy(lines[j].wordDurations, 0, notePitches, i, lines[j].wordDurations.length);
                                System.arraycopy(lines[j].wordTimes, 0, lineTimes, i, lines[j].wordTimes.length);
                                System.arraycopy(lines[j].words, 0, lyricWords, i, lines[j].words.length);
                                i += lines[j].wordDurations.length;
                            }
                        }
                    }

                    if (this.lineTimes != null && this.notePitches != null) {
                        AppLog.logKlog("ytb--->>> loadWordLrc 2");
                        // The last argument is true for song types that are not karaoke.
                        this.surfaceView.setLrcData(this.lrcParser, null, this.lineTimes, this.notePitches, this.lyricWords, !this.isKaraokeMode());
                    }

                    if (this.lyricsDisplay != null) {
                        this.lyricsDisplay.postUpdateLrc(this.lrcParser, null);
                    }

                    if (this.lrcParser != null) {
                        AppLog.logKlog("ytb--->>> loadWordLrc lrcParser start:" + this.lrcParser.getStartTime());
                    } else {
                        AppLog.logKlog("ytb--->>> loadWordLrc lrcParser is null.");
                    }

                } else {
                    AppLog.logKlog("ytb--->>> loadWordLrc lrc is null");
                    // Clears the view's lyric data when none of the three encodings gave any text.
                    this.surfaceView.setLrcData(null, null, null, null, null, !this.isKaraokeMode());
                }
            }
        }
    }

    public void setMagicEditSupported(boolean isEnabled) {
        if (surfaceView != null) {
            surfaceView.setIsSupportMagicEdit(isEnabled);
        }
    }

    /**
     * 设置升半音降半音等
     * */
    public void setKey(int key) {
        if (kPlayer != null) {
            kPlayer.setKey(key);
        }

        if (recPlayer != null) {
            recPlayer.setKey(key);
        }

        if (!isThreadRunning && surfaceView != null) {
            surfaceView.drawFrame();
        }

    }

    /**
     * The songType parameter, not the field, chooses the source. For 3, text comes from
     * lrcFilePath0 through LocalSongLoader, and lyric type 0 ends in the branch that clears the
     * view. Otherwise text comes from lrcPath, and lyric types 0 and 6 go to loadWordLrc. Read and
     * parse errors are printed and swallowed.
     */
    public void setLrcPath(String lrcPath, int songType, String lrcFilePath0) {
        AppLog.logKlog("ytb--->>> setLrcPath lrcType:" + this.lyricType + ",songType:" + songType + ",lrcPath:" + lrcPath);
        AppLog.logKlog("manger            " + this.lyricsDisplay);

        if (songType == 3) {
            try {
                String lrcText;
                if (this.lyricType == 3) {
                    lrcText = LocalSongLoader.getInstance().loadLyricText(lrcFilePath0);
                    this.surfaceView.setLrcData(null, lrcText, null, null, null, !this.isKaraokeMode());
                    if (this.lyricsDisplay != null) {
                        this.lyricsDisplay.postUpdateLrc(null, LocalSongLoader.getInstance().loadLyricText(lrcFilePath0));
                    }
                } else if (this.lyricType != 2 && this.lyricType != 5) {
                    if (this.lyricType == 1) {
                        this.lrcParser = new LyricTextParser();
                        lrcText = LocalSongLoader.getInstance().loadLyricText(lrcFilePath0);
                        this.lrcParser.load(lrcText, this.lyricType);
                        this.surfaceView.setLrcData(this.lrcParser, null, null, null, null, !this.isKaraokeMode());
                    } else {
                        this.surfaceView.setLrcData(null, null, null, null, null, !this.isKaraokeMode());
                    }
                } else {
                    this.lrcParser = new LyricTextParser();
                    lrcText = LocalSongLoader.getInstance().loadLyricText(lrcFilePath0);
                    this.lrcParser.load(lrcText, this.lyricType);
                    this.surfaceView.setLrcData(this.lrcParser, null, null, null, null, !this.isKaraokeMode());
                    if (this.lyricsDisplay != null) {
                        this.lyricsDisplay.postUpdateLrc(this.lrcParser, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String lrcText;
                AppLog.logKlog("ytb--->>> setLrcPath type:" + this.lyricType);
                if (this.lyricType != 0 && this.lyricType != 6) {
                    if (this.lyricType == 3) {
                        this.surfaceView.setLrcData(null, DataCacheUtil.INSTANCE.readLrcText(lrcPath, "UTF-8"), null, null, null, !this.isKaraokeMode());
                        if (this.lyricsDisplay != null) {
                            this.lyricsDisplay.postUpdateLrc(null, DataCacheUtil.INSTANCE.readLrcText(lrcPath, "UTF-8"));
                        }
                    } else if (this.lyricType != 2 && this.lyricType != 5) {
                        if (this.lyricType == 1) {
                            this.lrcParser = new LyricTextParser();
                            // Outside song type 3, lyric type 1 is read as GB2312 while types 2, 3
                            // and 5 are read as UTF-8.
                            lrcText = DataCacheUtil.INSTANCE.readLrcText(lrcPath, "GB2312");
                            this.lrcParser.load(lrcText, this.lyricType);
                            this.surfaceView.setLrcData(this.lrcParser, null, null, null, null, !this.isKaraokeMode());
                        } else {
                            this.surfaceView.setLrcData(null, null, null, null, null, !this.isKaraokeMode());
                        }
                    } else {
                        this.lrcParser = new LyricTextParser();
                        lrcText = DataCacheUtil.INSTANCE.readLrcText(lrcPath, "UTF-8");
                        this.lrcParser.load(lrcText, this.lyricType);
                        this.surfaceView.setLrcData(this.lrcParser, null, null, null, null, !this.isKaraokeMode());
                        if (this.lyricsDisplay != null) {
                            this.lyricsDisplay.postUpdateLrc(this.lrcParser, null);
                        }
                    }
                } else {
                    this.loadWordLrc(lrcPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the record mode; while the AudioVolumeController instance is enabled, KRecPlayer's
     * callback is forced off whatever is requested. The karaoke flag of the controller is
     * refreshed from AppUtils.isErPhoneSet() on every call.
     */
    public void setErrorCallbackEnabled(boolean enable) {
        recordMode = enable;
        if (recPlayer != null) {
            if (AudioVolumeController.factory.getInstance().isEnabled()) {

                recPlayer.setOnErBack(false);
            } else {
                recPlayer.setOnErBack(enable);
            }
        }
        AudioVolumeController.factory.getInstance().setKaraoke(
                AppUtils.isErPhoneSet()
        );
    }

    public void setPlayState(int state) {
        if (surfaceView != null) {
            surfaceView.setPlayState(state);
        }
    }

    public void release() {
        // Set first, so a startPlayback that has not yet passed its checks returns early.
        stopped = true;
        GalnoTecManager.INSTANCE.reset();
        stopUpdating();
        if (singEngine != null) {
            singEngine.clear();
            singEngine = null;
        }
        lineTimes = null;
        notePitches = null;
        vocalPitch = null;

        if (lrcParser != null) {
            lrcParser.clear();
            lrcParser = null;
        }
        if (kPlayer != null) {
            // Listeners are detached before close so no callback reaches this object while the
            // players shut down. The work thread keeps running; releaseHandlers ends it.
            kPlayer.setListener(null);
            kPlayer.close();
            kPlayer.release();
            kPlayer = null;
        }

        if (recPlayer != null) {
            recPlayer.setListener(null);
            recPlayer.close();
            recPlayer.release();
            recPlayer = null;
        }
    }

    public void setPitchPaths(String pitchPath, String recordPitchPath, String noteLogPath, String scoreLogPath) {
        this.pitchPath = pitchPath;
        this.recordPitchPath = recordPitchPath;
        this.noteLogPath = noteLogPath;
        this.scoreLogPath = scoreLogPath;

        // Unless all four paths are given, the lists stay null.
        if (pitchPath != null && recordPitchPath != null && noteLogPath != null && scoreLogPath != null) {
            pitchPoints = new ArrayList<>();
            recordPitchPoints = new ArrayList<>();
            toneSegmentList = new ArrayList<>();
            decibelPoints = new ArrayList<>();
        }

    }

    /**
     * Releases the view's resources, then redraws only when the polling loop is not already doing
     * so.
     */
    public void refreshDisplay() {
        surfaceView.release();
        if (!isThreadRunning && surfaceView != null) {
            surfaceView.drawFrame();
        }
    }

    public void setScoreCallback(OnTickListener listener) {
        this.tickListener = listener;
        // On the newer audio path, the recorder reports scores through this listener; on the
        // KRecPlayer path it is used by onKRecPlayerStatusChanged, seekWithOffset and seekTo.
        if (AppUtils.isAudioVersionOk() && singEngine != null) {
            singEngine.listener = tickListener;
        }
    }

    public void redrawView() {
        if (surfaceView != null) {
            surfaceView.drawFrame();
        }
    }

    /**
     * In record mode with a KRecPlayer, the volume goes straight to that player and returns.
     * Otherwise only AppUtils.scaleLarge changes, which initPlayer applies the next time a player
     * opens. The AudioVolumeController copy is updated first whenever that controller is enabled.
     */
    public void setRecordVolume(float volume) {
        if (AudioVolumeController.factory.getInstance().isEnabled()) {
            AudioVolumeController.factory.setVolume(volume);
        }
        if (recordMode && recPlayer != null) {
            recPlayer.setRecordVolume(volume);
            return;
        }
        AppUtils.scaleLarge = volume;
    }

    /**
     * Prefers KRecPlayer's value and falls back to 1.0 when no player exists.
     */
    public float getAccompVolume() {
        if (recPlayer != null) {
            return recPlayer.getAccompVolume();
        }
        if (kPlayer != null) {
            return kPlayer.getAccompanyVolume();
        }
        return 1.0f;
    }

    public void setReverbGain(float reverbGain) {
        if (recPlayer != null) {
            recPlayer.setReverbGain(reverbGain);
        }

        if (kPlayer != null) {
            kPlayer.setReverbGain(reverbGain);
        }
    }

    /**
     * Returns milliseconds; KRecPlayer's seconds are scaled by 1000.
     */
    public long getCurrentPosition() {
        if (kPlayer != null) {
            return kPlayer.getCurPos();
        }
        if (recPlayer != null) {
            return (long) (recPlayer.getPostion() * 1000);
        }
        return 0;
    }

    public void setRightBtnState(int state) {
        if (surfaceView != null) {
            surfaceView.setRightBtnState(state);
            surfaceView.drawFrame();
        }
    }

    /**
     * Only reaches the player in record mode with a KRecPlayer.
     */
    public void setSysVolume(float volume) {
        if (recordMode && recPlayer != null) {
            recPlayer.setSysVolume(volume);
        }
    }

    /**
     * When the file gives no data, toneSegments becomes null and getToneAt returns 0, while
     * toneCount keeps its old value.
     */
    public void loadToneSegments(String filePath) {
        toneSegments = SongFileUtils.readTimedShortValues(filePath);
        if (toneSegments != null) {
            toneCount = toneSegments.length;
        }
    }

    public int getKey() {
        if (recPlayer != null) {
            return recPlayer.getKey();
        }
        if (kPlayer != null) {
            return kPlayer.getKey();
        }
        return 0;
    }

    public long getFirstLineTime() {
        return (lineTimes != null && lineTimes.length > 0) ? lineTimes[0] : 0;
    }

    /**
     * Note which argument fills which field: recordPath0 goes to sourcePath and the second
     * argument to recordPath. On the newer audio path, the recorder gets recordPath0 only in
     * karaoke types outside record mode. Otherwise the directory for recordPath0 is created.
     */
    public void setRecordPath(String recordPath0, String sourcePath) {
        this.sourcePath = recordPath0;
        this.recordPath = sourcePath;

        if (AppUtils.isAudioVersionOk()) {
            if (!recordMode && isKaraokeMode()) {
                singEngine.setFilePath(recordPath0);
            }
        } else {
            DataCacheUtil.INSTANCE.createFileDir(recordPath0);
        }
    }

    /**
     * Mirrors setRecordVolume: the player's value in record mode with a KRecPlayer, the global
     * otherwise.
     */
    public float getRecordVolume() {
        if (recordMode && recPlayer != null) {
            return recPlayer.getRecordVolume();
        }
        return AppUtils.scaleLarge;
    }

    /**
     * 将最后一个音高记录的时间同步到界面，没有记录时清除
     * */
    public void syncRecordEndTime() {
        // pitchPoints holds only samples with a non-negative score, so the end time is the last
        // scored sample.
        if (pitchPoints != null && pitchPoints.size() > 0) {
            NoteRecord last = pitchPoints.get(pitchPoints.size() - 1);
            if (last != null && surfaceView != null) {
                surfaceView.setRecordEndTime(last.getTime());
            }
        } else if (surfaceView != null) {
            surfaceView.setRecordEndTime(-1);
            surfaceView.clearRecordEndTime();
        }
    }

    @Override
    public void onKRecPlayerFailed(int errCode) {
        //刷新事件状态切换
        if (!playbackError) {
            playbackError = true;
            // The polling loop stops before the listener is told, so no further progress events
            // follow the end event.
            stopUpdating();
            eventListener.onPlaybackEnded();
        }
    }

    /**
     * playbackError acts as a one-shot guard, so the failure and finish callbacks together call
     * onPlaybackEnded at most once. This path posts to the top activity's UI thread, while the failure
     * path calls directly.
     */
    @Override
    public void onKRecPlayerFinished() {
        if (!playbackError) {
            playbackError = true;
            stopUpdating();
            ActivityStackManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    eventListener.onPlaybackEnded();
                }
            });
        }
    }

    @Override
    public void onKRecPlayerPitchBufOut(short[] pitchBuf) {
        // KRecPlayer's pitch buffers go through the same scoring path as the recorder's PCM.
        onPcmData(pitchBuf);
    }


    @Override
    public void onKRecPlayerStatusChanged(int state) {
        AppLog.logKlog("播放器状态 ==   " + state);
        // State 1 marks the start of playback. The duration is truncated to whole seconds for the
        // view and the song database, then multiplied back for the listener, so 215.7 s becomes
        // 215 and 215000.
        if (state == 1) { //歌曲开始播放
            int durationSec = (int) recPlayer.getDuration();
            playing = true;
            surfaceView.setIsPlaying(playing);
            surfaceView.setTotalTime(durationSec, 0);// 显示总时间为音乐的总时间
            eventListener.onSpeedChange(durationSec * 1000); //需要获取歌曲的总时长
            if (SongInfoDb.getInstance().songExists(songId)) { //查询数据库中
                SongInfoDb.getInstance().updateSongScore(songId, durationSec);
            } else { //不在数据库中,插入数据库
                SongInfoDb.getInstance().insertSongInfo(songId, 1, true, durationSec);
            }
        }

        // After seekRecord, the first state-2 report delivers one onTick(0, pendingScoreType), and
        // only when a tick listener is set; without one, the pending seek stays armed.
        if (pendingScoreType != 0 && seekPending) {
            if (state == 2 && tickListener != null) {
                tickListener.onTick(0, pendingScoreType);
                seekPending = false;
                pendingScoreType = 0;
            }
        }
    }

    @Override
    public void onPlayBuffer(short[] buffer, int size) {

    }

    @Override
    public void onOpened() {
        // Ignored once stopPlayback has released the KPlayer.
        if (kPlayer == null) return;
        playing = true;
        surfaceView.setIsPlaying(playing);
        long durationMs = getSongDuration();
        // The cast applies before the division, so 215400 ms gives 215 s, while the listener still
        // gets the full millisecond value.
        int durationSec = (int) durationMs / 1000;
        surfaceView.setTotalTime(durationSec, 0);
        eventListener.onSpeedChange((int) durationMs);
        if (SongInfoDb.getInstance().songExists(songId)) {
            SongInfoDb.getInstance().updateSongScore(songId, durationSec);
        } else {
            SongInfoDb.getInstance().insertSongInfo(songId, 1, true, durationSec);
        }
    }

    @Override
    public void onPlayError(int playErrCod) {
        // Unlike the KRecPlayer callbacks, there is no guard here, so each error or finish call
        // notifies the listener again.
        playbackError = true;
        stopUpdating();
        eventListener.onPlaybackEnded();
    }

    @Override
    public void onPlayFinished() {
        playbackError = true;
        stopUpdating();
        eventListener.onPlaybackEnded();
    }

    /**
     * Pauses whichever players exist, stops the recorder on the newer audio path and stops
     * polling; the view then shows the paused state.
     */
    public void pausePlayback() {
        if (recPlayer != null) {
            recPlayer.pause();
        }
        if (kPlayer != null) {
            kPlayer.pause();
        }
        if (AppUtils.isAudioVersionOk() && singEngine != null) {
            singEngine.stop();
        }
        stopUpdating();
        paused = true;
        surfaceView.setIsPlaying(false);
    }

    public void resumePlayback() {
        if (kPlayer != null) {
            kPlayer.play();

        }
        if (AppUtils.isAudioVersionOk()) {
            if (singEngine != null && kPlayer != null) {
                // The recorder is realigned to the player's position so the recorded voice stays
                // in step after the pause.
                singEngine.syncToPosition((int)kPlayer.getCurPos());
            }
        } else if (recPlayer != null) {
            recPlayer.play();
        }
        paused = false;
        surfaceView.setIsPlaying(true);
        startUpdating();
    }

    /**
     * Seeks only one backend, KPlayer first, then rewinds the view's time bar and the lyric scroll
     * to zero.
     */
    public void rewindToStart() {
        if (kPlayer != null) {
            kPlayer.seek(0);
        } else if (recPlayer != null) {
            recPlayer.seek(0);
        }

        if (surfaceView == null) return;

        surfaceView.setLrcTime(0);

        surfaceView.setSeekProgress(0);
        surfaceView.resetTimeBar();
        surfaceView.setCurrentTime(0);
        surfaceView.drawFrame();

        if (lyricsDisplay == null) return;

        lyricsDisplay.postScrollMulLrc(0);
    }

    /**
     * Only song types 1 and 8 move the actual player; for other types only the view's lyric time
     * and progress move. Both blocks run when both players exist.
     */
    public void seekPosition(int pos) {
        if (kPlayer != null) {
            if (songType == 1 || songType == 8) {
                kPlayer.seek(pos);
            }
            surfaceView.setLrcTime(pos);
            surfaceView.setSeekProgress(pos);
            surfaceView.drawFrame();
        }

        if (recPlayer != null) {

            if (songType == 1 || songType == 8) {
                recPlayer.seek(pos);
            }
            surfaceView.setLrcTime(pos);
            surfaceView.setSeekProgress(pos);
            surfaceView.drawFrame();
        }
    }

    /**
     * Runs on the main thread and handles only message 0 from progressTask. A position of 0 is
     * skipped. Target tones are shown only for non-karaoke songs with lyric type 0 after the first
     * word has started: from toneSegments for song type 8, from the word values otherwise.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    int currentTime;
                    try {
                        if (recPlayer != null) {
                            currentTime = (int) (recPlayer.getPostion() * 1000);
                        } else {
                            currentTime = (kPlayer != null) ? (int) kPlayer.getCurPos() : 0;
                        }

                        if (currentTime > 0) {
                            eventListener.onPitchShift(currentTime);
                            surfaceView.setCurrentTime(currentTime);
                            if (lyricsDisplay != null) {
                                lyricsDisplay.postScrollMulLrc(currentTime);
                            }

                            if (!isKaraokeMode() && started && lyricType == 0) {
                                if (songType == 8) {
                                    surfaceView.setRecordTone(getToneAt(currentTime));
                                } else {
                                    surfaceView.setBottomRightValue(100);
                                    updateLineIndex(currentTime);
                                    surfaceView.setRecordTone(getNotePitch(currentTime));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    public void seekWithOffset(long pos, int pendingScoreType, boolean isKaraoke) {

        // Playback resumes 3000 ms before the requested position; for example, 45000 seeks to
        // 42000.
        long seekPos = pos - 3000;
        if (isKaraoke) {
            if (kPlayer != null) {
                kPlayer.seek(seekPos);
                surfaceView.setLrcTime((int) seekPos);
                surfaceView.setSeekProgress((int) seekPos);
                surfaceView.drawFrame();
            }

            // On the newer audio path without a recorder, the score callback is answered at once
            // with a zero score.
            if (AppUtils.isAudioVersionOk() && singEngine == null) {
                if (tickListener != null) {
                    tickListener.onTick(0, pendingScoreType);
                }
            }
        } else {
            // This branch does not move the player; it only tells the recorder to pad from the
            // current position up to pos, the requested time, not seekPos.
            if (!AppUtils.isAudioVersionOk() || singEngine == null) {
                return;
            }
            if (kPlayer != null) {
                long fromTime = kPlayer.getCurPos();
                singEngine.startSkipPadding(fromTime, pos, pendingScoreType);
            }
        }
    }

    /**
     * KRecPlayer variant of the 3000 ms back-off. It arms seekPending, so the score type is
     * reported on the next state-2 status callback instead of at once.
     */
    public void seekRecord(long pos, int pendingScoreType) {
        pos -= 3000;
        if (recPlayer != null) {
            seekPending = true;
            this.pendingScoreType = pendingScoreType;
            recPlayer.seek(pos);
            surfaceView.setLrcTime((int) pos);
            surfaceView.setSeekProgress((int) pos);
            surfaceView.drawFrame();
        }
    }

    public void setAccompVolume(float volume) {
        if (kPlayer != null) {
            kPlayer.setAccompanyVolume(volume);
        }

        if (recPlayer != null) {
            recPlayer.setAccompVolume(volume);
        }

        if (!isThreadRunning && surfaceView != null) {
            surfaceView.drawFrame();
        }
    }

    /**
     * Same as setAccompVolume but never redraws the view.
     */
    public void setAccompVolumeSilently(float volume) {
        if (recPlayer != null) {
            recPlayer.setAccompVolume(volume);
        }

        if (kPlayer != null) {
            kPlayer.setAccompanyVolume(volume);
        }
    }

    /**
     * When vocals are not recorded, the callback is turned off. With a supported
     * AudioVolumeController, the controller is bound if needed and the callback stays off.
     * Otherwise the callback follows recordMode.
     */
    public void setVocalRecording(boolean vocalRecording) {
        this.vocalRecording = vocalRecording;
        if (recPlayer != null) {
            if (!vocalRecording) {
                recPlayer.setOnErBack(false);
            } else if (AudioVolumeController.factory.getInstance().isSupported()) {
                if (!AudioVolumeController.factory.getInstance().isEnabled()) {
                    AudioVolumeController.factory.getInstance().bind();
                }
                recPlayer.setOnErBack(false);
            } else {
                recPlayer.setOnErBack(recordMode);
            }
        }
    }

    private boolean isKaraokeMode() {
        return songType == 3 || songType == 6 || songType == 7;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public void setPlayUiListener(PlaybackCallback listener) {
        surfaceView.setPlayUIBtnAndTitleListener(listener);
    }

    public void setEventListener(RecorderListener listener) {
        this.eventListener = listener;
    }

    public void resetView() {
        surfaceView.releaseSkipAcc();
    }

    public void showLineProgress(int endPitchTime) throws OutOfMemoryException {
        // The skip bar runs from the first word's start time to endPitchTime.
        surfaceView.refreshSkip(endPitchTime, getFirstLineTime());
    }

    public String getCurrentTimeText() {
        return surfaceView.getCurrTimeStr();
    }

    public void setSongTitle(String name) {
        surfaceView.setSongInfo(name);
    }

    public void setVolumeMax(int totalDuration) {
        surfaceView.setVolMax(totalDuration);
    }

    public void setVolumeProgress(int currentTime) {
        surfaceView.setVolProgress(currentTime);
    }

    public void setTotalDuration(long totalTime) {
        surfaceView.showSkipReady(totalTime);
    }

    public void showCountdown() throws OutOfMemoryException {
        surfaceView.showVolumeBar();
    }

    public int getDurationMs() {
        // The long duration is narrowed to int milliseconds.
        return (int) getSongDuration();
    }

    public String getTotalTimeText() {
        return surfaceView.getTotalTimeStr();
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isViewBusy() {
        return surfaceView.isVolumeShown();
    }

    @Override
    public void onPcmData(short[] pcmData) {
        // Scoring runs only while playing, for lyric type 0, in karaoke types, with a VocalPitch
        // present.
        if (!playing || lyricType != 0 || vocalPitch == null || !isKaraokeMode()) return;
        int currentTime = 0;
        if (recPlayer != null) {
            currentTime = (int) (recPlayer.getPostion() * 1000);
        } else if (kPlayer != null) {
            currentTime = (int) kPlayer.getCurPos();
        }
        // Defaults of -1 mean no value; they stay when VocalPitch returns null or a buffer that is
        // neither 3 nor 4 bytes long.
        byte level = -1;
        short pitchValue = -1;
        byte noteScore = -1;
        byte decibel = 0;

        byte[] data = vocalPitch.getDataOfBuf(pcmData);
        if (data != null) {
            if (data.length == 3) {
                pitchValue = data[0];
                noteScore = data[1];
                decibel = data[2];
            } else if (data.length == 4) {
                pitchValue = data[0];
                noteScore = data[1];
                decibel = data[2];
                level = data[3];
            }
        }

        if (isKaraokeMode()) {
            if (noteScore >= 0) {
                // Needs the lists from setPitchPaths; every sample adds a tone and a decibel
                // point, but only samples with a score add a pitch point.
                pitchPoints.add(new NoteRecord(currentTime, noteScore));
                toneSegmentList.add(new SizeInfo(currentTime, pitchValue));
            } else {
                toneSegmentList.add(new SizeInfo(currentTime, pitchValue));
            }
            decibelPoints.add(new DecibelPoint(currentTime, decibel));
        }

        if (noteScore >= 0) {
            surfaceView.setBottomRightValue(noteScore);
            eventListener.onLevel(noteScore, pitchValue);
            surfaceView.setRecordTone(pitchValue);
            surfaceView.setDecibel(decibel);
        } else {
            surfaceView.setRecordTone(pitchValue);
            surfaceView.setDecibel(decibel);
        }

        if (isKaraokeMode()) {
            // The fourth byte, when present and non-negative, is recorded in recordPitchPoints and
            // reported to the listener.
            if (level >= 0) {
                eventListener.onTimeTick(level);
                surfaceView.setBottomLeftValue(level);
                recordPitchPoints.add(new NoteRecord(currentTime, level));
            }
        } else {
            surfaceView.setBottomLeftValue(100);
        }
    }

    /**
     * Returns 0 when nothing has been scored yet.
     */
    public int getLastPitchTime() {
        if (pitchPoints != null && pitchPoints.size() > 0) {
            NoteRecord last = pitchPoints.get(pitchPoints.size() - 1);
            if (last != null) {
                return last.getTime();
            }
        }
        return 0;
    }

    public void startPlayback(boolean isRecording, boolean vocalRecording) {
        try {
            // Karaoke types first set up VocalPitch with the note list and prepare the recorder
            // when not in record mode. stopped is checked between the steps so a release() that
            // already ran cancels the start.
            if (isKaraokeMode()) {
                if (stopped) {
                    return;
                }
                recordMode = isRecording;
                this.vocalRecording = vocalRecording;
                if (lyricType == 0 && isKaraokeMode() && vocalPitch != null) {
                    vocalPitch.init(buildNoteInfos(), 0);
                }


                if (stopped) {
                    return;
                }
                if (AppUtils.isAudioVersionOk() && !isRecording) {
                    singEngine.prepare();
                }
            }
            if (stopped) return;
            openFailed = false;
            // When the open fails, the listener hears the end of playback and no polling starts.
            openSongFile();
            if (openFailed) {
                playbackError = true;
                eventListener.onPlaybackEnded();
                return;
            }
            if (AppUtils.isAudioVersionOk() && !isRecording) {
                if (isKaraokeMode()){
                    // The recorder is reset and the alignment flag cleared, so progressTask aligns
                    // the score again after 1000 ms.
                    singEngine.reset();
                    scoreSynced = false;
                }
            }
            startUpdating();
            if (autoResume) {
                setPlayState(1);
                pausePlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlayback() {
        AppLog.getInstance().logDebug("*************stop player");
        // Polling stops first, so no poll runs while the players are being closed below.
        stopUpdating();
        // A second call finds playing false and does nothing.
        if (playing) {
            playing = false;
            synchronized (this) {
                if (kPlayer != null) {
                    kPlayer.setListener(null);
                    kPlayer.close();
                    kPlayer.release();
                    kPlayer = null;
                }
                if (recPlayer != null) {
                    recPlayer.setListener(null);
                    recPlayer.close();
                    recPlayer.release();
                    recPlayer = null;
                }
            }

            if (AppUtils.isAudioVersionOk() && singEngine != null) {
                singEngine.stopAndSave();
                singEngine.close();
            }
            if (vocalPitch != null) {
                vocalPitch.release();
            }
            surfaceView.setIsPlaying(playing);
            // Song type 3 writes the pitch, record-pitch and decibel logs; types 6 and 7 write
            // only the decibel log. Every karaoke type writes the tone log and then drops the
            // lyric arrays.
            if (isKaraokeMode()) {
                if (songType != 6 && songType != 7) {
                    SongFileUtils.writeNoteRecords(this.pitchPath, this.pitchPoints, false);
                    SongFileUtils.writeNoteRecords(this.recordPitchPath, this.recordPitchPoints, true);
                    SongFileUtils.writeTimedValues(this.scoreLogPath, this.decibelPoints);
                } else if (isKaraokeMode()) {
                    SongFileUtils.writeTimedValues(this.scoreLogPath, this.decibelPoints);
                }

                SongFileUtils.writeTimedShortValues(this.noteLogPath, this.toneSegmentList);
                this.releaseLyricData();
            }
        }
    }

    public void seekTo(long pos) {
        if (AppUtils.isAudioVersionOk()) {
            // On the newer audio path, the recorder pads from the current position to the target
            // before the player seeks; the view is moved in every case, even without a player.
            if (kPlayer != null && singEngine != null) {
                long fromTime = kPlayer.getCurPos();
                singEngine.startSkipPadding(fromTime, pos, this.pendingScoreType);
                kPlayer.seek(pos);
            }
        } else {
            if (recPlayer != null) {
                recPlayer.seek(pos);
            }
            if (tickListener != null) {
                // On the KRecPlayer path, the seek is followed by a zero tick with score type 0.
                tickListener.onTick(0, 0);
            }
        }
        surfaceView.setLrcTime((int) pos);
        surfaceView.setSeekProgress((int) pos);
        surfaceView.drawFrame();
    }

    public void updateProgress(int time) {
        surfaceView.renderOnThread(time, false);
    }

    public void setAlbumCover(Bitmap bitmap) {
        surfaceView.setAlbumPic(bitmap);
    }

    public void suspendUpdates() {
        // Remembers whether the loop was running so resumeUpdates can restart it.
        shouldRestartThread = isThreadRunning;
        stopUpdating();
    }

    public void resumeUpdates() {
        surfaceView.enableDrawing();
        // When the loop was not running, a single redraw is posted instead; it keeps retrying
        // until the surface is ready.
        if (shouldRestartThread) {
            startUpdating();
        } else {
            workHandler.post(viewRefreshTask);
        }
    }

    public void setButtonPlayState(int state) throws OutOfMemoryException {
        surfaceView.setButtonPlayState(state);
    }

    public void setSeekBarListener(VolumeListener listener) {
        surfaceView.setCustomSeekBarListener(listener);
    }

    /**
     * The view must be stored before initAudioComponents, which makes it visible. The work thread
     * is started last, so nothing is posted before the handler exists. The award and perfect
     * scores only go to the view.
     */
    public SongPlayer(PlayUISurfaceView view,int iSongType, int iLrcType, boolean iBottomOn, String iSongId, int iAwardScore, int iPerfectScore, Context context) throws OutOfMemoryException {
        stopped = false;
        started = false;
        ended = false;
        bottomOn = iBottomOn;
        songId = iSongId;
        lyricType = iLrcType;

        surfaceView = view;
        this.songType = iSongType;
        view.initPlayUI(iSongType, iLrcType, iBottomOn, AppUtils.isPureSong(iSongId), iAwardScore, iPerfectScore, iSongId);
        this.appContext = context;
        initAudioComponents();
        initWorkThread();
        AppLog.getInstance().logDebug("surfaceview w:"+view.getWidth()+",playUISurfaceView h:"+view.getHeight());

    }
}
