/*
 * Plays back a finished karaoke take and runs a "magic edit" mode that re-records part of it,
 * keeping one play screen, its lyric view and a RecorderListener in step with whichever player is
 * active. Normal playback uses a KPlayer opened from wavPath and, when present, mp3Path. Magic
 * editing uses either a KRecPlayer or a second KPlayer fed alongside the VoiceRecorder singleton,
 * chosen by useRecPlayer, and starts 3000 ms before the main player's position. A polling Runnable
 * on a private HandlerThread reads the active position, smooths it in 20 ms steps and pushes it to
 * the view, the lyric manager and the listener. Player, slider and dialog callbacks store
 * accompaniment, vocal, reverb, key and offset values in static AppUtils fields and apply them to
 * every player that exists. The expected order is the constructor, then setPaths or
 * setPathsWithCopy, setNotePaths and loadLyrics, then startPlayer, with clear, stopPlayer or
 * destroy releasing the players.
 */
package app.karaoke.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.LrcViewManager;
import com.app.hero.ui.player.PlayUISurfaceView;
import com.welrafen.kplayer.KPlayer;
import com.welrafen.kplayer.KPlayerObs;
import com.welrafen.krecplayer.KRecPlayer;
import com.welrafen.krecplayer.KRecRlayerObs;
import com.welrafen.vocalpitch.NoteInfo;
import com.welrafen.vocalpitch.VocalPitch;

import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.DecibelPoint;
import app.emoji.bean.NoteRecord;
import app.emoji.bean.SizeInfo;

import app.dialog2.MagicDialogListener;

import app.error.OutOfMemoryException;
import app.download2.LocalSongLoader;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;

import audio.volume.AudioVolumeController;

import app.pitch.MagicVolumeDialog;
import app.pitch.OnTickListener;
import app.pitch.VolumeAdjustDialog;

import java.io.IOException;
import java.util.ArrayList;

public class PlayerController implements
        KPlayerObs,
        SliderCallback,
        PcmListener,
        KRecRlayerObs {

    /**
     * Bound to the HandlerThread started by the constructor; progressTask and hideTask run on it,
     * and destroy quits its looper and sets it to null.
     */
    private Handler workHandler;
    /**
     * False only after setMagicEditState(1); any other state sets it. It decides which player
     * progressTask, play, pausePlayback and the slider callbacks act on.
     */
    private boolean magicEditing;
    /**
     * Lets progressTask reschedule itself, and tells the slider callbacks whether they must call
     * drawFrame themselves because no loop is drawing.
     */
    private boolean isThreadRunning;
    /**
     * Song type from the constructor. Value 0 turns on the note, pitch and segment features, and
     * loadLyrics branches on 0 to 6.
     */
    private int sourceType;
    private String notesPathPitch;
    /**
     * In magic edit, true selects the KRecPlayer path and false selects the KPlayer plus
     * VoiceRecorder path.
     */
    private boolean useRecPlayer;
    private ToolbarListener playListener;
    private String notesPath;
    private Context context;
    /**
     * Audio file both magic-edit players open. setPaths clears it, setPathsWithCopy sets it, and
     * clear deletes the file it names.
     */
    private String mp3CopyPath;
    public LrcViewManager lyricView;
    private final boolean active = true;
    private boolean isKaraoke;
    private String wavPath;
    private Activity activity;
    private String notesPathMagic;
    private VolumeAdjustDialog magicAdjustDialog;
    private VoiceRecorder magicEditor;
    private MagicVolumeDialog adjustPanel;
    private String notesPathAlt;
    /**
     * Word texts, index-aligned with noteTimes and notePitches by loadNotes.
     */
    private String[] lyrics;
    private int mode;
    /**
     * Per-word times, flattened from each lyric line's wordTimes; notePitches holds the matching
     * wordDurations.
     */
    private long[] noteTimes;
    private PlayUISurfaceView playView;
    private KRecPlayer recPlayer;
    private KPlayer magicPlayer;
    private RecorderListener playerCallback;
    private long[] notePitches;
    /**
     * Offset step count; each step is 20 ms when passed to KPlayer.openReverb, KPlayer.offset and
     * getMagicStartTime.
     */
    private int recAdjust = AppUtils.stateL;
    private boolean isPaused;
    private String mp3Path;
    private KPlayer kPlayer;
    /**
     * Milliseconds between progressTask runs.
     */
    private long frameDelay = 10;
    /**
     * Set true by onOpened and by KRecPlayer status 1; it gates pitch display and PCM analysis,
     * and isMagicEditing returns it.
     */
    private boolean pitchTrackingOn;
    private boolean destroyed;
    private boolean restartPending;
    private boolean reopenNeeded;
    private VocalPitch vocalPitch;
    /**
     * Position in ms where the current magic-edit player started, read back from that player after
     * it opens.
     */
    private long magicStartTime;
    /**
     * Main KPlayer duration in ms. progressTask ends magic editing once the magic player reaches
     * it.
     */
    private long totalDuration;
    private boolean headsetMode;
    private LyricTextParser pitchParser;
    /**
     * Built once by buildNoteList and then returned as is on every later call.
     */
    private ArrayList<NoteInfo> noteInfoList;
    private boolean magicStarted;
    private boolean erBackSupported;
    private boolean erBackEnabled;
    /**
     * Static flag; when set, startPlayer pauses right after opening.
     */
    public static boolean isLoadingBreak = false;
    private boolean playerFinished;
    /**
     * Segment tables from loadSegments; each count below is how many entries the lookups scan.
     */
    private NoteRecord[] pitchSegments;
    private NoteRecord[] toneSegments;
    private SizeInfo[] recordSegments;
    private DecibelPoint[] decibelSegments;
    private int pitchSegmentCount;
    private int toneSegmentCount;
    private int recordSegmentCount;
    private int decibelSegmentCount;
    /**
     * Index of the tone segment last reported by findToneSegment; -1 means none yet, so the first
     * segment reached is reported.
     */
    private int lastToneIndex = -1;
    /**
     * Set to 1 before a restart reopen so onOpened seeks to pendingSeek or magicStartTime.
     */
    private int seekPending;
    /**
     * Set to 1 when seekTo arrives before kPlayer exists; play then keeps the UI paused and
     * onOpened seeks and pauses.
     */
    private int startPending;
    private int pendingSeek;
    /**
     * Set by skipMagicEdit on the KRecPlayer path and handed to magicEditListener once that player
     * reports status 2.
     */
    private int pendingSkipTo;
    private boolean skipAccompPending;
    /**
     * Last position shown by progressTask; 0 means no reading yet.
     */
    private long lastPosition = 0;
    /**
     * Extra ms added while a magic-edit player keeps reporting the same position.
     */
    private int offsetCounter = 0;
    /**
     * Previous raw KPlayer position, used to detect a backward jump.
     */
    private int lastRawPos = 0;

    /**
     * Cache path that the magic-edit recording is written to; both magic-edit paths use it.
     */
    public static final String KEY_MAGIC_EDIT_PIECE =
            CacheKeys.FileStorage.pathResolver.resolveBasePath("magic_edit_piece");
    public static final String KEY_MAGIC_PIECE_EDITED =
            CacheKeys.FileStorage.pathResolver.resolveBasePath("magic_piece_edited");
    /**
     * Cache path given to KRecPlayer.open as its er-back output; openMagicRecorder deletes it
     * before each open.
     */
    public static final String KEY_ER_BACK_MAGIC_EDIT_PIECE =
            CacheKeys.FileStorage.pathResolver.resolveBasePath("er_back_magic_edit_piece");

    /**
     * Called from stopPlayer; noteInfoList keeps any list already built from these arrays.
     */
    private void clearNoteArrays() {
        noteTimes = null;
        notePitches = null;
    }

    /**
     * Handed to VoiceRecorder in startMagicEdit and told onTick(0, margin) after skips.
     */
    public OnTickListener magicEditListener;

    /**
     * Pairs noteTimes[k] with notePitches[k], cast to a byte, for VocalPitch.init. For example,
     * times {1000, 1500} and pitches {60, 62} give two NoteInfo entries. With either array missing
     * or empty it adds one (0, 0) entry, so the list is never empty. The loop runs over
     * noteTimes.length; loadNotes gives both arrays the same length.
     */
    private ArrayList<NoteInfo> buildNoteList() {
        if (noteInfoList != null) return noteInfoList;
        noteInfoList = new ArrayList<>();
        if (noteTimes != null && notePitches != null
                && noteTimes.length > 0 && notePitches.length > 0) {
            for (int k = 0; k < noteTimes.length; k++) {
                noteInfoList.add(new NoteInfo(noteTimes[k], (byte) notePitches[k]));
            }
        } else {
            noteInfoList.add(new NoteInfo(0, (byte) 0));
        }
        return noteInfoList;
    }

    /**
     * Scans decibelSegments in order, taking start times as ascending. It returns the value of the
     * segment whose start is at or before time and whose next start is after it; the last segment
     * covers all later times, and a time before the first start gives 0. For example, starts 0,
     * 1000, 2000 with values 5, 7, 9 give 7 at 1500 and 9 at 2500.
     */
    private int lookupDecibel(int time) {
        int decibel = 0;
        for (int idx = 0; idx < decibelSegmentCount; idx++) {
            if (time < decibelSegments[idx].getTime()) {
                break;
            }
            if (idx == decibelSegmentCount - 1) {
                 decibel = decibelSegments[idx].getValue();
                 break;
            }
            if (time >= decibelSegments[idx].getTime()
                    && time < decibelSegments[idx + 1].getTime()) {
                decibel = decibelSegments[idx].getValue();
                break;
            }
        }
        return decibel;
    }

    /**
     * Same scan as lookupDecibel over recordSegments, but SizeInfo width holds the start time and
     * height the tone. For example, widths 0 and 800 with heights 3 and 4 give 3 at 500 and 4 at
     * 900.
     */
    private short lookupRecordTone(int time) {
        short tone = 0;
        for (int idx = 0; idx < recordSegmentCount; idx++) {
            if (time < recordSegments[idx].getWidth()) {
                break;
            }
            if (idx == recordSegmentCount - 1) {
                tone = recordSegments[idx].getHeight();
                break;
            }
            if (time >= recordSegments[idx].getWidth()
                    && time < recordSegments[idx + 1].getWidth()) {
                tone = recordSegments[idx].getHeight();
                break;
            }
        }
        return tone;
    }

    /**
     * Current music-stream volume as a fraction of its maximum; for example, 9 of 15 gives 0.6.
     * KRecPlayer receives it as its system volume.
     */
    private float getSystemVolumeRatio() {
        AudioManager am = (AudioManager) HeroApplication.getInstance()
                .getSystemService(Context.AUDIO_SERVICE);
        int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        return curVol * 1.0f / maxVol;
    }

    /**
     * Same scan as lookupDecibel over pitchSegments; returns the value of the segment covering
     * time, or 0 before the first start.
     */
    private int lookupPitchSegment(int time) {
        int pitchDur = 0;
        for (int idx = 0; idx < pitchSegmentCount; idx++) {
            if (time < pitchSegments[idx].getTime()) {
                break;
            }
            if (idx == pitchSegmentCount - 1) {
                pitchDur = pitchSegments[idx].getValue();
                break;
            }
            if (time >= pitchSegments[idx].getTime()
                    && time < pitchSegments[idx + 1].getTime()) {
                pitchDur = pitchSegments[idx].getValue();
                break;
            }
        }
        return pitchDur;
    }

    // Returns the tone value only when a new segment is entered, otherwise -1
    private int findToneSegment(int time) {
        // lastToneIndex makes this report each segment once. With starts 0 and 1000, time 500
        // returns segment 0's value, 600 returns -1, 1200 returns segment 1's value and later
        // times return -1. Moving back into segment 0 reports it again because lastToneIndex no
        // longer matches.
        int pitchValue = -1;
        for (int idx = 0; idx < toneSegmentCount; idx++) {
            if (time < toneSegments[idx].getTime()) {
                break;
            }
            if (idx != toneSegmentCount - 1) {
                if (time >= toneSegments[idx].getTime()
                        && time < toneSegments[idx + 1].getTime()
                        && lastToneIndex != idx) {
                    pitchValue = toneSegments[idx].getValue();
                    lastToneIndex = idx;
                    break;
                }
            } else if (lastToneIndex != toneSegmentCount - 1) {
                pitchValue = toneSegments[idx].getValue();
                lastToneIndex = idx;
                break;
            }
        }
        return pitchValue;
    }

    /**
     * Opens magicPlayer 3000 ms before the main player's position, clamped at 0; for example,
     * kPlayer at 45000 opens at 42000, and at 2000 it opens at 0. It then applies the stored mix
     * values and shares the start time with the view and with VocalPitch. Open failures propagate
     * to openPlayerWithFallback.
     */
    private void openMagicPlayer() throws IllegalArgumentException,
            IllegalStateException, IOException {
        long tempStartTime = 0;
        if (kPlayer != null) {
            long curPos = kPlayer.getCurPos();
            tempStartTime = curPos - 3000;
        }
        magicPlayer.openFrom(mp3CopyPath, tempStartTime > 0 ? tempStartTime : 0);

        magicPlayer.setAccompanyVolume(AppUtils.scaleSmall);
        magicPlayer.setVolume(AppUtils.scaleLarge);
        magicPlayer.setReverbGain(AppUtils.scaleStep);
        magicPlayer.setKey(AppUtils.stateK);
        // The start position is read back from the player rather than taken from tempStartTime, so
        // the view and VocalPitch use the position the player actually opened at.
        magicStartTime = magicPlayer.getStartTime();
        playView.setMagicEditStartTime(magicStartTime);
        AppLog.getInstance().logDebug(
                "init magicPlayer acc:" + AppUtils.scaleSmall + ",rec:"
                        + AppUtils.scaleLarge + ",magic:" + AppUtils.scaleStep
                        + ",isHeadSet:" + AppUtils.recordingMode
                        + ",tempStartTime:" + tempStartTime + " , 最大人声:"
                        + AppUtils.zoomFactor);

        // Only sourceType 0 sets up note matching; startMagicEdit creates vocalPitch for that type
        // before this runs.
        if (sourceType == 0) {
            vocalPitch.init(buildNoteList(), magicStartTime);
        }
        // magicStarted decides in showAdjust whether the magic adjust dialog or the plain panel
        // opens; on this path it is set only when AudioVolumeController is enabled.
        if (AudioVolumeController.factory.getInstance().isEnabled()) {
            magicStarted = true;
        }
    }

    /**
     * Creates the KRecPlayer once and reuses it across calls, then opens it 3000 ms before the
     * main position. That position is given in seconds, so kPlayer at 45000 gives 42.0, and a
     * result at or below 0 gives 0.
     */
    private void openMagicRecorder() {
        if (recPlayer == null) {
            recPlayer = new KRecPlayer();
            recPlayer.setListener(this);
            magicStarted = true;
            recPlayer.setOnErBack(erBackSupported);
            AppLog.logKlog("初始化耳返魔力编辑 smSupport" + erBackSupported);
        }

        DataCacheUtil.INSTANCE.deleteFile(KEY_ER_BACK_MAGIC_EDIT_PIECE);
        float curPos = 0;
        if (kPlayer != null) {
            // The subtraction happens in ms; the value is converted to seconds only when positive
            // and is passed as 0 otherwise.
            curPos = kPlayer.getCurPos() - 3000;

            if (curPos > 0) {
                curPos = curPos * 1f / 1000;
            }

        }

        // 设置系统音量倍率
        recPlayer.setSysVolume(getSystemVolumeRatio());

        AppLog.getInstance().logDebug(
                "mp3Path " + mp3CopyPath + " \r\n wavPath" + wavPath);
        // The er-back and recording piece paths are the fixed cache keys, so each magic edit
        // overwrites the previous piece.
        recPlayer.open(mp3CopyPath, KEY_ER_BACK_MAGIC_EDIT_PIECE, KEY_MAGIC_EDIT_PIECE, curPos > 0 ? curPos : 0);
        recPlayer.setAccompVolume(AppUtils.scaleSmall);
        recPlayer.setRecordVolume(AppUtils.scaleLarge);
        recPlayer.setReverbGain(AppUtils.scaleStep);
        recPlayer.setKey(AppUtils.stateK);
        // KRecPlayer reports seconds, so the start is scaled back to ms; 42.0 becomes 42000.
        magicStartTime = (long) (recPlayer.getPostion() * 1000);
        playView.setMagicEditStartTime(magicStartTime);

        if (sourceType == 0 && vocalPitch != null) {
            vocalPitch.init(buildNoteList(),
                    magicStartTime);
        }

        AppLog.getInstance().logDebug("magicEditStartTime " + magicStartTime);
    }

    /**
     * Only mode 5 gets the plain adjust panel. It is created once, and each call re-sets this
     * controller as its listener and whether the headset-only control shows.
     */
    private void initAdjustPanel() {
        if (mode == 5) {
            if (adjustPanel == null) {

                adjustPanel = new MagicVolumeDialog(activity);
            }
            adjustPanel.setListener(this);
            adjustPanel.setRenshenVisible(headsetMode);
        }
    }

    /**
     * Opens the main KPlayer with the stored mix. When recAdjust differs from
     * AppUtils.lastPositionD the wav and mp3 are opened with a recAdjust × 20 ms offset; for
     * example, 3 gives 60 ms. Otherwise every branch opens with offset 0 when mp3Path is set, and
     * the wav alone when it is not. Open exceptions propagate to the caller.
     */
    private void openKPlayer() throws Exception {
        playerFinished = false;
        if (kPlayer == null) {
            kPlayer = new KPlayer(this);
        }
        // Reloads the offset from AppUtils each open, so changes made through onStop carry over to
        // reopened players.
        recAdjust = AppUtils.stateL;
        AppLog.logKlog("ytb--->>> initPlayer--tempCurrAdjust:" + recAdjust);

        if (recAdjust != AppUtils.lastPositionD) {
            kPlayer.openReverb(wavPath, mp3Path,
                    recAdjust * 20L);
        } else {
            if (AppUtils.recordingMode) {
                if (mp3Path != null) {
                    kPlayer.openReverb(wavPath, mp3Path, 0);
                } else {
                    kPlayer.open(wavPath);
                }
            } else {
                if (reopenNeeded) {
                    if (mp3Path != null) {
                        kPlayer.openReverb(wavPath, mp3Path, 0);
                    } else {
                        kPlayer.open(wavPath);
                    }
                } else if (wavPath.contains("_mp3")) {
                    if (mp3Path != null) {
                        kPlayer.openReverb(wavPath, mp3Path, 0);
                    } else {
                        kPlayer.open(wavPath);
                    }
                } else {
                    if (mp3Path != null) {
                        kPlayer.openReverb(wavPath, mp3Path, 0);
                    } else {
                        kPlayer.open(wavPath);
                    }

                }
                // reopenNeeded is cleared only in the non-recordingMode branch; the recordingMode
                // branch leaves it as it was.
                reopenNeeded = false;
            }
        }

        kPlayer.setAccompanyVolume(AppUtils.scaleSmall);
        float vol = AppUtils.scaleLarge;
        // The main player's vocal gain is multiplied by 2.05 while AudioVolumeController is
        // enabled; for example, 0.5 becomes 1.025. onDrag applies the same factor.
        if (AudioVolumeController.factory.getInstance().isEnabled()) {
            vol = vol * 2.05f;
        }
        kPlayer.setVolume(vol);
        kPlayer.setReverbGain(AppUtils.scaleStep);
        kPlayer.setKey(AppUtils.stateK);
        AppLog.getInstance().logDebug(
                "*******************init kplayer acc:" + AppUtils.scaleSmall
                        + ",rec:" + AppUtils.scaleLarge + ",magic:"
                        + AppUtils.scaleStep + ",isHeadSet:"
                        + AppUtils.recordingMode + " , 最大人声:"
                        + AppUtils.zoomFactor);
    }

    /**
     * Returns early only for an empty path; a null path still goes on to the open. On failure, a
     * path lacking ".mp3" is renamed on disk to add it and the open is retried once; a second
     * failure is only printed. For example, "/x/piece" becomes "/x/piece.mp3", and mp3CopyPath
     * follows it so clear deletes the renamed file.
     */
    private void openPlayerWithFallback() {
        if (mp3CopyPath != null && mp3CopyPath.length() <= 0) {
            return;
        }
        try {
            openMagicPlayer();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (mp3CopyPath != null && !mp3CopyPath.endsWith(".mp3")) {
                    DataCacheUtil.INSTANCE.moveFile(mp3CopyPath, mp3CopyPath + ".mp3");
                    mp3CopyPath = mp3CopyPath + ".mp3";
                    openMagicPlayer();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same retry as openPlayerWithFallback for the main player: an empty wavPath skips the open,
     * and a failure renames the file to end in ".wav" and tries once more, printing any second
     * failure.
     */
    private void openKPlayerWithFallback() {
        if (wavPath != null && wavPath.length() <= 0) {
            return;
        }
        try {
            openKPlayer();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (wavPath != null && !wavPath.endsWith(".wav")) {
                    DataCacheUtil.INSTANCE.moveFile(wavPath, wavPath + ".wav");
                    wavPath = wavPath + ".wav";
                    openKPlayer();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the four segment files named by setNotePaths, only for sourceType 0, and records each
     * array's length for the lookups. The last pitch segment's value goes to the view as the final
     * pitch.
     */
    private void loadSegments() {
        if (sourceType != 0) {
            return;
        }
        pitchSegments = SongFileUtils.readNoteRecords(notesPath, false);
        toneSegments = SongFileUtils.readNoteRecords(notesPathAlt, true);
        recordSegments = SongFileUtils.readTimedShortValues(notesPathMagic);
        decibelSegments = SongFileUtils.readTimedValues(notesPathPitch);
        if (pitchSegments != null) {
            pitchSegmentCount = pitchSegments.length;
            if (playView != null && pitchSegments.length > 0) {
                playView.setLastPitchValue(pitchSegments[pitchSegments.length - 1].getValue());
            }
        }
        if (toneSegments != null) {
            toneSegmentCount = toneSegments.length;
        }
        if (recordSegments != null) {
            recordSegmentCount = recordSegments.length;
        }
        if (decibelSegments != null) {
            decibelSegmentCount = decibelSegments.length;
        }
    }

    /**
     * Called from progressTask with the smoothed main position. Tone, decibel and pitch values are
     * pushed every tick, while the tone segment value goes to the listener and view only when
     * findToneSegment reports a newly entered segment.
     */
    private void updatePitchDisplay(int time) {
        if (pitchTrackingOn && sourceType == 0) {
            short tone = lookupRecordTone(time);
            int decibel = lookupDecibel(time);
            int toneValue = findToneSegment(time);
            int pitchValue = lookupPitchSegment(time);
            if (toneValue >= 0) {
                playerCallback.onTimeTick(toneValue);
                playView.setBottomLeftValue(toneValue);
            }
            playView.setRecordTone(tone);
            playView.setDecibel(decibel);
            playView.setBottomRightValue(pitchValue);
        }
    }

    /**
     * Sets up the view for the given mode and song type and starts the worker thread, leaving the
     * view in play state 1. subModeParam 5 marks karaoke, which makes startPlayer pause at once
     * and onOpened skip the skip hint.
     */
    public PlayerController(PlayUISurfaceView view, int mode,
                            int typeOfSong, boolean withLrc, boolean accetpRec,
                            int subModeParam, int recModeParam, boolean isHeadset,
                            Activity activity) throws OutOfMemoryException {
        PlayerController.this.mode = mode;
        this.sourceType = typeOfSong;
        this.activity = activity;
        headsetMode = isHeadset;
        this.playView = view;
        this.isKaraoke = subModeParam == 5;
        view.initPlayUI(mode, typeOfSong, withLrc, accetpRec, subModeParam,
                recModeParam, "");
        showPlayView(mode);
        initAdjustPanel();
        startWorkThread();
        setPlayState(1);
    }

    /**
     * Each call starts a new HandlerThread; only the constructor calls it, and destroy quits it.
     */
    private void startWorkThread() {
        HandlerThread thread = new HandlerThread("myThread");
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    private void showPlayView(int mode) {
        playView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the magic adjust dialog once and refreshes its values on each show. Slider positions
     * 0 to 100 become gains of 0.0 to 1.0; for example, 75 becomes 0.75. The key slider is offset
     * by 5, so position 7 becomes key 2. Changes apply only while recPlayer exists and are stored
     * in AppUtils for later opens.
     */
    private void showAdjustDialog() {
        if (magicAdjustDialog == null) {
            magicAdjustDialog = new VolumeAdjustDialog(
                    (PlayActivity) activity, new MagicDialogListener() {

                @Override
                public void onTrackingStop() {
                }

                @Override
                public void onSeekChanged(int position, int type) {
                    if (recPlayer != null) {
                        if (type == 1) {
                            float acc = (float) (position * 1.0 / 100);
                            recPlayer.setAccompVolume(acc);
                            AppUtils.scaleSmall = acc;
                        } else if (type == 2) {
                            float rec = (float) (position * 1.0 / 100);
                            recPlayer.setRecordVolume(rec);
                            if (AudioVolumeController.factory
                                    .getInstance().isEnabled()) {
                                AudioVolumeController.factory.setVolume(rec);
                            }
                            AppUtils.scaleLarge = rec;
                        } else if (type == 3) {
                            float reverb = (float) (position * 1.0 / 100);
                            recPlayer.setReverbGain(reverb);
                            AppUtils.scaleStep = reverb;
                        } else if (type == 4) {
                            int key = position - 5;
                            recPlayer.setKey(key);
                            AppUtils.stateK = key;

                        }
                        // Any slider change marks the edit as modified in the view; when the
                        // progress loop is stopped, one frame is drawn here so the change shows.
                        playView.setRightBtnState(2);
                        playView.setMagicEditOperation(true);
                        if (!isThreadRunning && playView != null) {
                            playView.drawFrame();
                        }
                    }
                }

                @Override
                public void onErSetChanged(int isHandSet) {

                    // The choice is saved under a preference key and mirrored to
                    // AudioVolumeController and to recPlayer's er-back switch.
                    if (isHandSet == 1) {
                        headsetMode = true;
                        PrefsHelper.putIntPref("KURO_OK_ERPHONE_SET1", 1);
                    } else {
                        headsetMode = false;
                        PrefsHelper.putIntPref("KURO_OK_ERPHONE_SET1", 0);
                    }
                    if (AudioVolumeController.factory
                            .getInstance().isEnabled()) {
                        boolean ka = (isHandSet == 1) ? true
                                : false;
                        AudioVolumeController.factory
                                .getInstance().setKaraoke(ka);
                        if (isHandSet == 1) {
                            AudioVolumeController.factory
                                    .setVolume(AppUtils.scaleLarge);
                        }
                    }
                    if (recPlayer != null) {
                        recPlayer.setOnErBack(headsetMode);
                        AppLog.logKlog("   动态改变dialog==                  isHandSet"
                                + headsetMode);
                    }
                }

                @Override
                public void onHuaweiSwitched(final int state) {
                    if (playListener != null) {
                        playListener.onBack();
                    }
                    final IosAlertDialog dialog = new IosAlertDialog(
                            activity, new DialogResultListener() {
                        @Override
                        public void onResult(int btnNo) {
                            if (btnNo == 1) {
                                if (magicAdjustDialog != null) {
                                    magicAdjustDialog.dispose();
                                    magicAdjustDialog = null;
                                }
                                if (state == 1) {
                                    AudioVolumeController.factory
                                            .getInstance().enable();
                                } else {
                                    AudioVolumeController.factory
                                            .getInstance().reset();
                                }
                                if (playListener != null) {
                                    playListener.onNext();
                                }
                            } else {

                                if (magicAdjustDialog != null) {
                                    magicAdjustDialog
                                            .updateHuaweiState();
                                }
                                if (playListener != null) {
                                    playListener.onCancelAction();
                                }
                            }
                        }
                    });
                    dialog.setTitle(AppUtils
                            .getStringRes(R.string.dia_warm_prompt));
                    if (state == 1) {
                        // 开启
                        dialog.setMessage("开启华为专享模式，将重新开始演唱");
                    } else if (state == 0) {
                        // 关闭
                        dialog.setMessage("关闭华为专享模式，将会重新开始演唱");
                    }
                    dialog.setButtons("确定", "取消");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        }

        // 魔力耳机设置标志
        magicAdjustDialog.setHeadsetPlugged(erBackEnabled);
        // With recPlayer open the dialog shows that player's live values; otherwise it shows the
        // stored AppUtils values.
        if (recPlayer != null) {
            float acc = recPlayer.getAccompVolume();
            float rec = recPlayer.getRecordVolume();
            float reverb = recPlayer.getReverbGain();
            int key = recPlayer.getKey();
            AppLog.getInstance().logDebug(
                    "adjustDialog 伴奏：" + acc + "，人声：" + rec + "，美音："
                            + reverb + "，音调：" + key + ",人声移动"
                            + AppUtils.stateL);

            magicAdjustDialog.setVolumes(acc, rec, reverb, key);

        } else {
            magicAdjustDialog.setVolumes(AppUtils.scaleSmall,
                    AppUtils.scaleLarge, AppUtils.scaleStep,
                    AppUtils.stateK);
        }
        magicAdjustDialog.show();
    }

    /**
     * The flag is set before posting so the first progressTask run does not return at once;
     * nothing is posted before the constructor has created workHandler.
     */
    private void startProgressLoop() {
        if (workHandler != null && progressTask != null) {
            isThreadRunning = true;
            workHandler.post(progressTask);
            if (playView != null) {
                playView.setIsThreadRunning(isThreadRunning);
            }
        }
    }

    /**
     * The flag is cleared first so a run already in progress skips its repost; then any queued run
     * is removed.
     */
    private void stopProgressLoop() {
        isThreadRunning = false;
        if (workHandler != null && progressTask != null) {
            workHandler.removeCallbacks(progressTask);
        }
        if (playView != null) {
            playView.setIsThreadRunning(isThreadRunning);
        }
    }

    /**
     * Polls the active player's position, smooths it, and pushes it to the listener, the view and
     * the lyric manager, then reposts itself after frameDelay while isThreadRunning holds. An
     * exception is printed and skips the repost, which ends the loop.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isThreadRunning) return;
                int curPos = 0;
                if (magicEditing) {
                    if (useRecPlayer) {
                        if (recPlayer != null) {
                            curPos = (int) (recPlayer.getPostion() * 1000);
                            // Reaching the main duration ends magic editing through onFinished and
                            // returns without reposting, although isThreadRunning stays true.
                            if (curPos >= totalDuration) {
                                playerCallback.onFinished();
                                return;
                            }
                        }
                    } else {
                        if (magicPlayer != null) {
                            curPos = (int) magicPlayer.getCurPos();
                            if (curPos >= totalDuration) {
                                playerCallback.onFinished();
                                return;
                            }
                        }
                    }

                    // A repeated reading advances the shown time 20 ms per tick; for example, last
                    // 5000 read 5000 twice gives 5020, then 5040.
                    if (lastPosition != 0 && lastPosition == curPos) {
                        offsetCounter += 20;
                        curPos += offsetCounter;
                    } else {
                        // A new reading 1 to 20 ms behind the last shown time is lifted to it, so
                        // the display never steps back by that much; for example, shown 5040 and
                        // read 5030 gives offeTime -10 and shows 5040. Larger gaps are taken as
                        // they are.
                        long offeTime;
                        if ((offeTime = curPos
                                - (lastPosition + offsetCounter)) < 0
                                && offeTime >= -20) {
                            curPos -= offeTime;
                            AppLog.getInstance().logDebug(
                                    " 补帧差值offeTime: " + offeTime);
                        }
                        offsetCounter = 0;
                        lastPosition = curPos;
                    }

                } else {
                    // The main player's readings are smoothed the other way: the estimate advances
                    // 20 ms per tick and snaps to the raw value when that is more than 20 ms
                    // ahead.
                    if (kPlayer != null) {
                        int tempCurPos = (int) kPlayer.getCurPos();

                        // A raw position lower than the last raw one means a backward seek, so
                        // both trackers resync to it.
                        if (lastRawPos - tempCurPos > 0) {
                            lastRawPos = tempCurPos;
                            lastPosition = tempCurPos;
                        } else {
                            lastRawPos = tempCurPos;

                            if (lastPosition == 0) {
                                lastPosition = tempCurPos;
                            } else {
                                // For example, shown 1000 and raw 1010 give an estimate of 1020
                                // and diff -10, so 1020 is shown. Raw 1060 gives diff 40, so 1060
                                // is shown.
                                lastPosition += 20;
                                long diff = tempCurPos - lastPosition;
                                if (diff > 20) {
                                    lastPosition = tempCurPos;
                                } else {
                                    // When raw lags more than 20 ms behind, the estimate is held
                                    // where it was; for example, shown 1040 and raw 1000 give
                                    // 1060, then back to 1040.
                                    if (diff < -20) {
                                        lastPosition -= 20;
                                    }
                                    tempCurPos = (int) lastPosition;
                                }
                            }
                        }
                        curPos = tempCurPos;
                        updatePitchDisplay(curPos);
                    }
                }

                // 统一处理各种播放模式下的进度回调
                playerCallback.onPitchShift(curPos);
                // Time and lyric scrolling update only for positive positions, while the seek bar
                // and frame update on every tick.
                if (curPos > 0) {
                    playView.setCurrentTime(curPos);

                    LrcViewManager lrcManager = lyricView;
                    if (lrcManager != null) {
                        lrcManager.postScrollMulLrc(curPos);
                    }
                }
                playView.setSeekProgress(curPos);
                playView.drawFrame();
                // 继续轮询
                if (isThreadRunning) {
                    workHandler.postDelayed(progressTask, frameDelay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Redraws every 50 ms until the surface reports ready, and stops once destroy has run.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            if (destroyed)
                return;
            playView.drawFrame();
            if (!playView.isSurfaceReady()) {
                workHandler.postDelayed(hideTask, 50);
            }
        }
    };

    public void showVolumeBar() throws OutOfMemoryException {
        playView.showVolumeBar();
    }

    public void setSongInfo(String note) {
        playView.setSongInfo(note);
    }

    public void setVolMax(int volMax) {
        playView.setVolMax(volMax);
    }

    public void setVolProgress(int volProgress) {
        playView.setVolProgress(volProgress);
    }

    public boolean isInMagicEdit() {
        return magicEditing;
    }

    public void setRecTimelen(CacheRecInfo param) {
        // Only mode 5 shows a recording length; it is taken from the param's channels field.
        if (mode == 5 && param != null) {
            playView.setRecTimelen(param.channels);
        }
    }

    public void setAlbumPic(Bitmap bitmap) {
        playView.setAlbumPic(bitmap);
    }

    public void setPlayUIBtnAndTitleListener(PlaybackCallback listener) {
        playView.setPlayUIBtnAndTitleListener(listener);
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void hideVolumeBar() {
        playView.hideVolumeBar();
        // When the progress loop is stopped, one frame is drawn here so the hidden bar disappears.
        if (!isThreadRunning) {
            if (playView != null) playView.drawFrame();
        }
    }

    public boolean isVolumeShown() {
        return playView.isVolumeShown();
    }

    /**
     * False when no adjust panel exists, that is, outside mode 5.
     */
    public boolean isAdjustChanged() {
        if (adjustPanel != null)
            return adjustPanel.isChanged();
        return false;
    }

    /**
     * With kPlayer open, it seeks at once. A backward seek moves the lyrics after 500 ms on the
     * view's queue, and a forward seek moves them at once; during a pending restart the target is
     * also kept for onOpened. Without kPlayer the first call queues the target and calls play,
     * which opens the player, and later calls only replace the target.
     */
    public void seekTo(int nCurPos) {
        if (kPlayer != null) {
            if (restartPending) {
                pendingSeek = nCurPos;
            }
            long curPos =  getPlayerPosition();
            kPlayer.seek(nCurPos);
            if(nCurPos < curPos){
                playView.postDelayed(() -> seekView(nCurPos),500);
            }else{
                playView.setLrcTime(nCurPos);
            }
        } else {
            if (startPending == 0) {
                startPending = 1;
                pendingSeek = nCurPos;
                play();
            }else{
                pendingSeek = nCurPos;
            }
        }
    }

    private void seekView(int nCurPos){
        playView.setLrcTime(nCurPos);
    }

    public void setReopenNeeded(boolean b) {
        reopenNeeded = b;
    }

    /**
     * Only karaoke songs with a parsed lyric report a count; otherwise 0.
     */
    public long getLyricCount() {
        if (isKaraoke) {
            if (pitchParser != null) {
                return pitchParser.getCount();
            }
        }
        return 0;
    }

    /**
     * Clears reopenNeeded so the next openKPlayer takes its default branch.
     */
    public void setButtonPlayState(int status) throws OutOfMemoryException {
        reopenNeeded = false;
        playView.setButtonPlayState(status);
        playView.drawFrame();
    }

    public void setLrcTime(int value) {

        if (playView != null)
            playView.setLrcTime(value);
        LrcViewManager lrcManager = lyricView;
        if (lrcManager != null)
            lrcManager.postScrollMulLrc(value);

    }

    /**
     * Does nothing without kPlayer; otherwise it seeks to 0 and zeroes lyric time, progress and
     * current time.
     */
    public void seekToStart() {
        if (kPlayer != null) {
            kPlayer.seek(0);
            if (playView != null) {
                playView.setLrcTime(0);
                playView.setSeekProgress(0);
                playView.setCurrentTime(0);
            }
            LrcViewManager lrcManager = lyricView;
            if (lrcManager == null) {
                return;
            }
            lrcManager.postScrollMulLrc(0);
        }
    }

    public long getDuration() {
        if (kPlayer != null)
            return kPlayer.getDuration();
        return 0;
    }

    public void resetTone() {
        if (playView != null)
            playView.resetTone();
    }

    public void clearAdjustChanged() {
        if (adjustPanel != null)
            adjustPanel.clearChanged();
    }

    public void showRecordViewPos(int pitchValue) {
        playView.renderOnThread(pitchValue, false);
    }

    public String getWavPath() {
        return wavPath;
    }

    public String getMp3Path() {
        return mp3Path;
    }

    /**
     * Drops the magic-edit copy path, which only setPathsWithCopy supplies.
     */
    public void setPaths(String wavPath, String mp3Path) {
        this.wavPath = wavPath;
        this.mp3Path = mp3Path;
        this.mp3CopyPath = null;
        AppLog.getInstance().logDebug(
                "设置  mp3Path " + this.mp3Path + " \r\nmp3CopyPath "
                        + this.mp3CopyPath + " \r\n wavPath" + this.wavPath);
    }

    public void setPathsWithCopy(String wavPath, String mp3Path, String mp3CopyPath) {
        this.wavPath = wavPath;
        this.mp3Path = mp3Path;
        this.mp3CopyPath = mp3CopyPath;
        AppLog.getInstance().logDebug(
                "设置  mp3Path " + this.mp3Path + " \r\nmp3CopyPath "
                        + this.mp3CopyPath + " \r\n wavPath" + this.wavPath);
    }

    public void setRecorderListener(RecorderListener listener) {
        this.playerCallback = listener;
    }

    public void setUseRecPlayer(boolean useRecPlayer) {
        this.useRecPlayer = useRecPlayer;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMagicEditListener(OnTickListener listener) {
        this.magicEditListener = listener;
    }

    /**
     * Resets lastToneIndex so the first tone segment is reported again. The paths are read by
     * loadSegments when startPlayer runs.
     */
    public void setNotePaths(String trackPathLrc, String trackPathTone, String trackPathRec,
                   String trackPathDecibel) {
        lastToneIndex = -1;
        this.notesPath = trackPathLrc;
        this.notesPathAlt = trackPathTone;
        this.notesPathMagic = trackPathRec;
        this.notesPathPitch = trackPathDecibel;

    }

    /**
     * With fileType 3 the lyric text comes from LocalSongLoader at extLyricPath. Otherwise
     * extNoteslrcPath is read directly: types 0 and 6 go through loadNotes, type 1 is read as
     * GB2312, and types 2, 3 and 5 as UTF-8. Type 3 hands the view raw text instead of a parser.
     * The lyric manager is updated for types 2, 3 and 5, and through loadNotes for 0 and 6, but
     * not for type 1.
     */
    public void loadLyrics(String extNoteslrcPath, int fileType, String extLyricPath) {
        if (fileType == 3) {

            // Parse failures are caught here, so the view still receives the parser, possibly
            // empty.
            if (sourceType == 2
                    || sourceType == 5) {
                pitchParser = new LyricTextParser();
                try {
                    pitchParser.load(
                            LocalSongLoader.getInstance().loadLyricText(
                                    extLyricPath), sourceType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                playView.setLrcData(pitchParser, null, null, null,
                        null, false);

                LrcViewManager lrcManager = lyricView;
                if (lrcManager != null) {
                    lrcManager.postUpdateLrc(pitchParser, null);
                }
            } else if (sourceType == 3) {
                // The lyric text is loaded twice, once for the view and once for the lyric
                // manager.
                playView
                        .setLrcData(
                                null,
                                LocalSongLoader.getInstance()
                                        .loadLyricText(extLyricPath),
                                null, null, null, false);
                LrcViewManager lrcManager = lyricView;
                if (lrcManager != null) {
                    lrcManager.postUpdateLrc(
                            null,
                            LocalSongLoader.getInstance().loadLyricText(
                                    extLyricPath));
                }
            } else {
                if (sourceType == 1) {
                    pitchParser = new LyricTextParser();

                    try {

                        pitchParser.load(
                                LocalSongLoader.getInstance().loadLyricText(
                                        extLyricPath), sourceType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playView.setLrcData(pitchParser, null, null, null,
                            null, false);
                } else {
                    // Types without lyric support clear the view's lyric data.
                    playView.setLrcData(null, null, null, null, null,
                            false);
                }
            }
        } else {
            try {
                // In this branch any read or parse exception skips the remaining steps of that
                // type.
                if (sourceType == 0 || sourceType == 6) {
                    loadNotes(extNoteslrcPath);
                } else if (sourceType == 3) {
                    playView
                            .setLrcData(
                                    null,
                                    DataCacheUtil.INSTANCE.readLrcText(extNoteslrcPath, "UTF-8"),
                                    null, null, null, false);
                    LrcViewManager lrcManager = lyricView;
                    if (lrcManager != null) {
                        lrcManager.postUpdateLrc(
                                null,
                                DataCacheUtil.INSTANCE.readLrcText(extNoteslrcPath, "UTF-8"));
                    }
                } else if (sourceType == 1) {
                    pitchParser = new LyricTextParser();

                    pitchParser.load(
                            DataCacheUtil.INSTANCE.readLrcText(extNoteslrcPath, "GB2312"),
                            sourceType);
                    playView.setLrcData(pitchParser, null, null, null,
                            null, false);
                } else if (sourceType == 2 || sourceType == 5) {
                    pitchParser = new LyricTextParser();
                    pitchParser.load(
                            DataCacheUtil.INSTANCE.readLrcText(extNoteslrcPath, "UTF-8"),
                            sourceType);
                    playView.setLrcData(pitchParser, null, null, null,
                            null, false);
                    LrcViewManager lrcManager = lyricView;
                    if (lrcManager != null) {
                        lrcManager.postUpdateLrc(pitchParser, null);
                    }
                } else {
                    playView.setLrcData(null, null, null, null, null,
                            false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty path returns at once, while a null path still goes on to the reads. The text is
     * tried as GB2312, then GB18030, then UTF-8, until one read gives non-empty text; if none
     * does, nothing changes.
     */
    private void loadNotes(String extNoteslrcPath) throws Exception {
        if (extNoteslrcPath != null && extNoteslrcPath.length() <= 0) {
            return;
        }

        String strLrc = DataCacheUtil.INSTANCE.readLrcText(extNoteslrcPath, "GB2312");

        if (strLrc == null || strLrc.isEmpty()) {
            strLrc = DataCacheUtil.INSTANCE.readLrcText(extNoteslrcPath, "GB18030");
        }

        if (strLrc == null || strLrc.isEmpty()) {
            strLrc = DataCacheUtil.INSTANCE.readLrcText(extNoteslrcPath, "UTF-8");
        }

        if (strLrc == null || strLrc.isEmpty())
            return;

        pitchParser = new LyricTextParser();
        pitchParser.load(strLrc, 0);

        LyricSentence[] lines = pitchParser.getLines();

        // Totals the words across lines so each array is allocated once; for example, lines of 3
        // and 2 words give 5 entries.
        int totalNotes = 0;

        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].wordDurations != null) {
                    totalNotes += lines[i].wordDurations.length;
                }
            }
        }
        noteTimes = new long[totalNotes];
        notePitches = new long[totalNotes];
        lyrics = new String[totalNotes];
        // Each line's word data is copied at the running offset, so the second line in that
        // example starts at index 3.
        if (lines != null) {
            int offset = 0;
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].wordDurations != null) {
                    System.arraycopy(lines[i].wordDurations, 0, notePitches, offset, lines[i].wordDurations.length);
                    System.arraycopy(lines[i].wordTimes, 0, noteTimes, offset, lines[i].wordTimes.length);
                    System.arraycopy(lines[i].words, 0, lyrics, offset, lines[i].words.length);
                    offset += lines[i].wordDurations.length;
                }

            }

        }

        if (noteTimes != null && notePitches != null) {
            // The view receives the context before the note data, for use with it.
            if (context != null && playView != null) {
                playView.setContext(context);
            }
            playView.setLrcData(pitchParser, null,
                    noteTimes, notePitches, lyrics, false);
        }
        LrcViewManager lrcManager = lyricView;
        if (lrcManager != null) {
            lrcManager.postUpdateLrc(pitchParser, null);
        }
    }

    /**
     * Optionally shifts the start back by the offset applied to the main player; for example,
     * start 42000 with recAdjust 3 gives 41940. The result is clamped at 0.
     */
    public long getMagicStartTime(boolean getSuitPosition) {
        long magic = magicStartTime;

        if (getSuitPosition && recAdjust != AppUtils.lastPositionD) {
            magic -= (recAdjust * 20);
        }

        if (magic < 0)
            magic = 0;

        return magic;
    }

    public void syncAdjustPanelValues() {
        if (adjustPanel != null)
            adjustPanel.setValues(AppUtils.scaleSmall,
                    AppUtils.scaleLarge, AppUtils.scaleStep, AppUtils.stateK,
                    AppUtils.stateL);
    }

    public void seekMagicPosition(long curTime) {
        playView.setCurrentTime(curTime);
    }

    /**
     * Checks magicPlayer first, in ms, then recPlayer, in seconds scaled to ms; with neither open
     * it returns 0.
     */
    public long getPlayPosition() {
        if (magicPlayer != null) {
            return magicPlayer.getCurPos();
        }
        if (recPlayer != null) {
            return (long) (recPlayer.getPostion() * 1000);
        }
        return 0L;
    }

    /**
     * Position of the main player only; 0 when it is not open.
     */
    public long getPlayerPosition(){
        if (kPlayer != null) {
            return kPlayer.getCurPos();
        }
        return 0L;
    }

    /**
     * destroyed stops hideTask. stopPlayer runs before the looper quits, and workHandler is null
     * afterwards.
     */
    public void destroy() {
        destroyed = true;
        stopPlayer();
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    /**
     * Records whether the loop ran at pauseDrawing, so resumeDrawing restores it.
     */
    private boolean wasThreadRunning;

    public void pauseDrawing() {
        wasThreadRunning = isThreadRunning;
        stopProgressLoop();
    }

    /**
     * A loop that was running restarts; otherwise hideTask keeps drawing until the surface is
     * ready.
     */
    public void resumeDrawing() {
        playView.enableDrawing();
        if (wasThreadRunning) {
            startProgressLoop();
        } else {
            workHandler.post(hideTask);
        }
    }

    public void setPlaying(boolean play) {
        // Only the paused flag and the view's playing flag change; no player is touched.
        isPaused = !play;
        PlayUISurfaceView v = playView;
        if (v != null)
            v.setIsPlaying(play);
    }

    public void setMagicEditSeekBarListener(SeekListener l) {
        playView.setMagicEditSeekBarListener(l);
    }

    public void setMagicEditVisible(boolean bl) {
        playView.setMagicEditVisible(bl);
    }

    public void setRightBtnState(int state) {
        if (playView != null) {
            playView.setRightBtnState(state);
            playView.drawFrame();
        }
    }

    public void setSupportMagicEdit(boolean isSameType) {
        if (playView != null)
            playView.setIsSupportMagicEdit(isSameType);
    }

    public void setRestartPending(boolean isOpen) {
        this.restartPending = isOpen;
    }

    public void showSkipReady(long remainMs) {
        playView.showSkipReady(remainMs);
    }

    public void refreshMagicEdit() {
        playView.refreshMagicEdit();
    }

    /**
     * State 1 leaves magic editing and any other value enters it; entering also enables the key
     * slider on the adjust panel.
     */
    public void setMagicEditState(int editState) {
        if (editState == 1) {
            magicEditing = false;
        } else {
            magicEditing = true;
            if (adjustPanel != null) {
                adjustPanel.setKeyEnabled(true);
            }
        }
        playView.setMagicEditState(editState);
    }

    /**
     * During magic editing, state 2 becomes 3, the same choice onOpened makes.
     */
    public void setPlayState(int state) {
        if (magicEditing && state == 2) {
            state = 3;
        }
        if (playView != null) {
            playView.setPlayState(state);
        }
    }

    public void setMagicEditOperation(boolean bl) {
        if (playView != null)
            playView.setMagicEditOperation(bl);
    }

    /**
     * A KRecPlayer failure ends playback the same way as finishing.
     */
    @Override
    public void onKRecPlayerFailed(int failCode) {
        playerFinished = true;
        stopProgressLoop();
        playerCallback.onPlaybackEnded();
    }

    @Override
    public void onKRecPlayerFinished() {
        playerFinished = true;
        stopProgressLoop();
        playerCallback.onPlaybackEnded();
    }

    /**
     * Status 1 marks playback as running and takes its duration from the main kPlayer, not from
     * the KRecPlayer. Outside magic editing the duration also goes to the listener. Status 2 with
     * a pending skip delivers it.
     */
    @Override
    public void onKRecPlayerStatusChanged(int s) {
        AppLog.logKlog("--->>> 播放器状态: " + s);
        if (s == 1) {
            pitchTrackingOn = true;
            isPaused = false;
            if (magicEditing) {
                playView.setPlayState(3);
            } else {
                playView.setPlayState(2);
            }
            playView.setIsPlaying(pitchTrackingOn);
            if (kPlayer != null) {
                totalDuration = kPlayer.getDuration();
                int seekPos = 0;
                // Duration goes to the view in whole seconds; for example, 183456 ms becomes 183.
                playView.setTotalTime(((int) totalDuration / 1000), seekPos);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playView.tryShowSkip(0);
                        }
                    });
                }
            }
            if (playerCallback != null && !magicEditing) {
                // 同步歌曲总时长到上层UI层
                playerCallback.onSpeedChange((int) totalDuration);
            }
        }
        if (pendingSkipTo != 0 && skipAccompPending
                && s == 2) {
            OnTickListener listener = magicEditListener;
            // The pending skip is cleared only once a listener receives it; without one, it waits
            // for the next status 2.
            if (listener != null) {
                listener.onTick(0, pendingSkipTo);
                skipAccompPending = false;
                AppLog.logKlog("--->>> 跳过伴奏回调" + skipAccompPending);
                pendingSkipTo = 0;
            }
        }
    }

    @Override
    public void onKRecPlayerPitchBufOut(short[] shorts) {
        // KRecPlayer PCM goes through the same pitch analysis as VoiceRecorder output.
        onPcmData(shorts);
    }

    /**
     * Both KPlayers report here. In magic editing only play state 3 is set. Otherwise it reads the
     * duration, runs any queued restart seek or early seek, and sends the duration to the view,
     * the listener and the skip hint.
     */
    @Override
    public void onOpened() {
        pitchTrackingOn = true;
        isPaused = false;
        if (magicEditing) {
            playView.setPlayState(3);
        } else {
            playView.setPlayState(2);
            if (kPlayer != null) {
                totalDuration = kPlayer.getDuration();
                int seekPos = 0;
                // After a restart the queued seek wins; without one the player goes to
                // magicStartTime. If magicStartTime is 0, seekPending stays set.
                if (seekPending == 1 && magicStartTime != 0) {
                    seekPending = 0;
                    if (pendingSeek != 0) {
                        seekPos = pendingSeek;
                        kPlayer.seek(pendingSeek);
                        startPending = 0;
                        pendingSeek = 0;
                    } else {
                        seekPos = (int) magicStartTime;
                        kPlayer.seek(magicStartTime);
                    }
                }
                // A seek queued before the player existed is applied, and playback is then paused
                // on the UI thread, so the open lands paused at the target.
                if (startPending == 1 && pendingSeek != 0) {
                    kPlayer.seek(pendingSeek);
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pausePlayback();
                                if (playView != null) {
                                    playView.drawFrame();
                                }
                            }
                        });
                    }
                }
                playView.setTotalTime(((int) totalDuration / 1000), seekPos);
                // Karaoke songs skip the recording length and skip hint; for others both are set
                // on the UI thread at the position just sought.
                if (activity != null && !isKaraoke) {
                    final int showPos = seekPos;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mode == 5) {
                                playView.setRecTimelen((int) totalDuration / 1000);
                            }
                            playView.tryShowSkip(showPos);
                        }
                    });
                }
            }
            if (playerCallback != null) {
                playerCallback.onSpeedChange((int) totalDuration);
            }
        }
        // After an early seek, the playing flag is left as set and both queue fields are cleared
        // for the next seekTo.
        if (startPending == 0) {
            playView.setIsPlaying(pitchTrackingOn);
        } else {
            startPending = 0;
            pendingSeek = 0;
        }
    }

    /**
     * isMagicEditing reports pitchTrackingOn, so running playback is paused first. Magic-edit
     * state is set before any player opens, so onOpened, play and pausePlayback already route to
     * the magic players. The rec path retries with a ".mp3" rename like openPlayerWithFallback.
     * The other path prepares VoiceRecorder on the fixed piece file before opening magicPlayer.
     * Both paths reset smoothing and restart the progress loop.
     */
    public void startMagicEdit(boolean erBackSupported) {
        AppLog.getInstance().logDebug("**************startMagicEdit");
        if (isMagicEditing()) {
            setPlayState(1);
            pausePlayback();
        }
        if (vocalPitch == null && sourceType == 0) {
            vocalPitch = new VocalPitch();
        }
        this.erBackSupported = erBackSupported;
        offsetCounter = 0;
        lastPosition = 0;

        setMagicEditState(2);
        if (useRecPlayer) {
            try {
                openMagicRecorder();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (mp3CopyPath != null && !mp3CopyPath.endsWith(".mp3")) {

                        DataCacheUtil.INSTANCE.moveFile(mp3CopyPath, mp3CopyPath + ".mp3");
                        mp3CopyPath = mp3CopyPath + ".mp3";
                        openMagicRecorder();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            magicEditor = VoiceRecorder.getInstance();
            magicEditor.listener = magicEditListener;
            // This controller receives the recorder's PCM through onPcmData.
            magicEditor.setSink(this);
            if (magicPlayer == null) {
                magicPlayer = new KPlayer(this);
            }

            // The previous piece is deleted before the recorder is pointed at the same path.
            DataCacheUtil.INSTANCE.deleteFile(KEY_MAGIC_EDIT_PIECE);
            magicEditor.setFilePath(KEY_MAGIC_EDIT_PIECE);
            magicEditor.prepare();
            magicEditor.reset();
            openPlayerWithFallback();

            magicEditor.stopAndSave();
        }

        isThreadRunning = true;
        resetTone();
        startProgressLoop();
    }

    public void setToolbarListener(ToolbarListener listener) {
        playListener = listener;
    }

    public void showAdjust() {
        // The magic adjust dialog is used once a magic-edit player has marked magicStarted;
        // otherwise the mode 5 panel opens with synced values.
        if (magicStarted) {
            showAdjustDialog();
        } else if (adjustPanel != null) {
            syncAdjustPanelValues();
            adjustPanel.show();
        }
    }

    /**
     * Segments load before the player opens so the first ticks can look them up. Karaoke songs, or
     * an active isLoadingBreak, are paused right after opening.
     */
    public void startPlayer() {
        loadSegments();
        openKPlayerWithFallback();
        startProgressLoop();
        AppLog.logKlog("ytb--->>> startPlayer isLoadingBreak:" + isLoadingBreak);
        if (isLoadingBreak || isKaraoke) {
            pausePlayback();
        }
    }

    public void stopMagicEdit() {
        AppLog.getInstance().logDebug("**************stopMagicEdit");
        // Pausing runs while magicEditing is still set, so the magic player is the one paused.
        pausePlayback();
        stopProgressLoop();
        boolean useHoldKey = AudioVolumeController.factory.getInstance()
                .isEnabled();
        offsetCounter = 0;
        lastPosition = 0;
        // The rec path always clears magicStarted, while the KPlayer path clears it only when
        // AudioVolumeController is enabled, the same case in which openMagicPlayer set it.
        if (useRecPlayer) {
            if (recPlayer != null) {
                recPlayer.setListener(null);
                recPlayer.close();
                recPlayer.release();
                recPlayer = null;
                magicStarted = false;
            }
            AppLog.getInstance().logDebug("**************stopMagicEdit if  销毁录音机");
        } else {
            if (magicPlayer != null) {
                magicPlayer.setListener(null);
                magicPlayer.close();
                magicPlayer.release();
                magicPlayer = null;
                if (useHoldKey) {
                    magicStarted = false;
                }
            }
            if (magicEditor != null) {
                magicEditor.stop();
                magicEditor.close();
            }
            AppLog.getInstance().logDebug(
                    "**************stopMagicEdit else  销毁录音机");
        }
        if (magicAdjustDialog != null) {
            magicAdjustDialog.dispose();
            magicAdjustDialog = null;
        }
        if (vocalPitch != null) {
            vocalPitch.release();
            vocalPitch = null;
        }
        setPlayState(1);
        setMagicEditState(3);
        if (adjustPanel != null) {
            adjustPanel.setKeyEnabled(false);
        }
        // Adds back the 3000 ms lead taken when editing opened; for example, a start of 42000
        // returns the display to 45000.
        seekMagicPosition(playView.getMagicEditStartTime() + 3000);
        resetTone();
        playView.releaseSkipAcc();
        playView.drawFrame();
    }

    /**
     * The seek lands 3000 ms before the target, the same lead used when magic editing opens.
     * Example: totalTime 63000 seeks to 60000 and the lyric time becomes 60000.
     */
    public void skipTo(long totalTime, int margin) {
        totalTime -= 3000;
        if (kPlayer != null) {
            kPlayer.seek(totalTime);
            playView.setLrcTime((int) totalTime);
        }
        // The listener is told even when no main player is open.
        OnTickListener onTickListener = magicEditListener;
        if (onTickListener != null)
            onTickListener.onTick(0, margin);

    }

    /**
     * Targets 3000 ms before skipTime, matching the lead used when editing opens; for example,
     * 60000 seeks to 57000. KRecPlayer seeks and reports the margin once it signals status 2. In
     * memory, magicPlayer seeks directly; otherwise VoiceRecorder.startSkipPadding receives the
     * current position, the target and the margin.
     */
    public void skipMagicEdit(long skipTime, int margin,
                   boolean inMemory) {
        AppLog.logKlog("--->>> 跳过。。。。。。。。。。。。。。。。。");
        long seekTime = skipTime - 3000;
        if (useRecPlayer) {
            if (recPlayer != null) {
                recPlayer.seek(seekTime);
                skipAccompPending = true;
                pendingSkipTo = margin;
                playView.setLrcTime((int) seekTime);
            }
        } else {
            if (inMemory) {
                magicPlayer.seek(seekTime);
                playView.setLrcTime((int) seekTime);
            } else {
                if (magicEditor != null && magicPlayer != null) {
                    long currentPos = magicPlayer.getCurPos();
                    magicEditor.startSkipPadding(currentPos, skipTime,
                            margin);
                }
            }
        }
    }

    /**
     * Returns pitchTrackingOn, not magicEditing; isInMagicEdit returns the latter.
     */
    public boolean isMagicEditing() {
        return pitchTrackingOn;
    }

    public boolean isPanelVisible() {
        if (playView != null) {
            return playView.isPanelVisible();
        }
        return false;
    }

    /**
     * Resumes whichever player the mode selects and restarts the progress loop. While an early
     * seek is queued, the UI is not switched to playing, because onOpened will pause.
     */
    public void play() {
        if (startPending == 0) {
            isPaused = false;
            setPlayState(2);
            playView.setIsPlaying(true);
        }

        if (magicEditing) {
            if (useRecPlayer) {
                if (recPlayer != null) {
                    recPlayer.play();
                }
            } else {
                if (magicPlayer != null) {
                    magicPlayer.play();
                }
                // VoiceRecorder is aligned to magicPlayer's position after each resume.
                if (magicEditor != null && magicPlayer != null) {
                    magicEditor.syncToPosition((int) magicPlayer.getCurPos());
                }
            }
        } else {
            // A pending restart drops and reopens kPlayer with seekPending set, so onOpened moves
            // it to the queued seek or the magic start. A failed reopen leaves the controller
            // paused; other open failures are swallowed. Either way kPlayer stays as openKPlayer
            // left it.
            if (restartPending) {
                restartPending = false;
                if (kPlayer != null) {
                    kPlayer.setListener(null);
                    kPlayer.close();
                    kPlayer.release();
                    kPlayer = null;
                }
                AppLog.getInstance().logDebug("reStartPlayer tryMagicEditedRec 销毁播放器");
                try {
                    seekPending = 1;
                    openKPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                    seekPending = 0;
                    stopProgressLoop();
                    isPaused = true;
                    setPlayState(1);
                    playView.setIsPlaying(false);
                    return;
                }
                if (playView != null) {
                    playView.setLrcTime((int) magicStartTime);
                }

                AppLog.getInstance().logDebug("wavPath1: " + wavPath + " mp3Path1: " + mp3Path);

            } else {
                // With no player yet, opening starts playback through onOpened; open failures here
                // are ignored.
                if (kPlayer == null) {
                    try {
                        openKPlayer();
                    } catch (Exception e) {

                    }
                } else {
                    kPlayer.play();

                }
            }
        }

        startProgressLoop();
    }

    public void pausePlayback() {
        // The magic path stops VoiceRecorder along with magicPlayer, and also on its own when
        // AppUtils.isBelowMarshmallow() is true.
        if (magicEditing) {
            if (useRecPlayer) {
                if (recPlayer != null) {
                    recPlayer.pause();
                }
            } else {
                if (magicPlayer != null) {
                    magicPlayer.pause();
                    if (magicEditor != null) {
                        magicEditor.stop();
                    }
                }
                if (AppUtils.isBelowMarshmallow()) {
                    if (magicEditor != null) {
                        magicEditor.stop();
                    }
                }
            }

        } else {
            if (kPlayer != null) {
                kPlayer.pause();
            }
        }
        // The paused UI state is applied in every mode.
        stopProgressLoop();
        isPaused = true;
        setPlayState(1);
        playView.setIsPlaying(false);
    }

    /**
     * Stops the loop before releasing every player, the recorder and VocalPitch, then deletes the
     * magic-edit copy file. The next play opens a new player.
     */
    public void clear() {
        AppLog.getInstance().logDebug(
                "******************recordPlayer clear");
        stopProgressLoop();
        noteTimes = null;
        notePitches = null;
        if (pitchParser != null) {
            pitchParser.clear();
            pitchParser = null;
        }
        if (kPlayer != null) {
            kPlayer.setListener(null);
            kPlayer.close();
            kPlayer.release();
            kPlayer = null;
        }
        if (magicEditor != null) {
            magicEditor.clear();
            magicEditor = null;
        }
        if (magicPlayer != null) {
            magicPlayer.setListener(null);
            magicPlayer.close();
            magicPlayer.release();
            magicPlayer = null;
        }
        if (recPlayer != null) {
            recPlayer.setListener(null);
            recPlayer.close();
            recPlayer.release();
            recPlayer = null;
        }

        if (vocalPitch != null) {
            vocalPitch.release();
            vocalPitch = null;
        }

        if (mp3CopyPath != null) {
            DataCacheUtil.INSTANCE.deleteFile(mp3CopyPath);
        }

        AppLog.getInstance().logDebug("clear 销毁播放器");
        AppUtils.runGc();
    }

    public void stopPlayer() {
        AppLog.getInstance().logDebug("*************stop rec player");
        // The pitch marker is reset to 0 before teardown.
        showRecordViewPos(0);
        stopProgressLoop();
        // Modes 5, 4 and 2 always release all players. Other modes release them only while
        // pitchTrackingOn is set, and also clear it and the note arrays.
        if (mode == 5
                || mode == 4
                || mode == 2) {
            isPaused = true;
            if (kPlayer != null) {
                kPlayer.setListener(null);
                kPlayer.close();
                kPlayer.release();
                kPlayer = null;
            }
            if (magicPlayer != null) {
                magicPlayer.setListener(null);
                magicPlayer.close();
                magicPlayer.release();
                magicPlayer = null;
            }
            if (recPlayer != null) {
                recPlayer.setListener(null);
                recPlayer.close();
                recPlayer.release();
                recPlayer = null;
            }

            AppLog.getInstance().logDebug("stopPlayer if 销毁播放器");
            setPlayState(4);

            if (playView != null) {
                playView.setIsPlaying(false);
            }

        } else {
            if (pitchTrackingOn) {

                isPaused = true;
                pitchTrackingOn = false;
                if (kPlayer != null) {
                    kPlayer.setListener(null);
                    kPlayer.close();
                    kPlayer.release();
                    kPlayer = null;
                }
                if (magicPlayer != null) {
                    magicPlayer.setListener(null);
                    magicPlayer.close();
                    magicPlayer.release();
                    magicPlayer = null;
                }
                if (recPlayer != null) {
                    recPlayer.setListener(null);
                    recPlayer.close();
                    recPlayer.release();
                    recPlayer = null;
                }


                AppLog.getInstance().logDebug("stopPlayer else 销毁播放器");
                setPlayState(4);
                playView.setIsPlaying(pitchTrackingOn);

                clearNoteArrays();
            }
        }
    }

    /**
     * VocalPitch returns 3 bytes (tone, per, decibel) or 4 with a time tick. Other lengths, null
     * or no vocalPitch leave all values at 0. Bytes are signed, so tone keeps the sign of buff[0].
     */
    @Override
    public void onPcmData(short[] data) {
        if (pitchTrackingOn && sourceType == 0) {
            byte per = 0;
            short tone = 0;
            byte localTimeTick = 0;
            byte decibel = 0;
            if (vocalPitch != null) {
                byte[] buff = vocalPitch.getDataOfBuf(data);
                if (buff != null) {
                    if (buff.length == 3) {
                        localTimeTick = 0;
                        tone = (short) (buff[0]);
                        per = buff[1];
                        decibel = buff[2];
                    } else if (buff.length == 4) {
                        tone = (short) (buff[0]);
                        per = buff[1];
                        decibel = buff[2];
                        localTimeTick = buff[3];

                    }

                }
            }
            // The per value and time tick reach the view and listener only when positive, while
            // tone and decibel are pushed every call, even as 0.
            if (per > 0) {
                playView.setBottomRightValue(per);
                playerCallback.onLevel(per, tone);
            }
            if (localTimeTick > 0) {
                playerCallback.onTimeTick(localTimeTick);
                playView.setBottomLeftValue(localTimeTick);
            }

            playView.setRecordTone(tone);
            playView.setDecibel(decibel);

        }
    }

    /**
     * A play error ends playback the same way as finishing.
     */
    @Override
    public void onPlayError(int offset) {
        AppLog.getInstance().logDebug(
                "*******************onPlayError:" + offset);
        playerFinished = true;
        stopProgressLoop();
        playerCallback.onPlaybackEnded();
    }

    /**
     * Applies the change in offset steps to the open main player, 20 ms each; for example, moving
     * from 3 to 5 calls offset(40). The new value is stored even when nothing is open.
     */
    @Override
    public void onStop(int key) {
        AppLog.getInstance().logDebug("*********************onAdjustRec:" + key);
        if (kPlayer != null) {
            if (wavPath != null && mp3Path != null) {
                kPlayer.offset((key - recAdjust) * 20);
            }
        }
        recAdjust = key;
        AppUtils.stateL = key;
        playView.setRightBtnState(2);
        playView.setMagicEditOperation(true);
        if (!isThreadRunning) {
            if (playView != null)
                playView.drawFrame();
        }
    }

    @Override
    public void onPlayFinished() {
        AppLog.getInstance().logDebug("***onPlayFinished");
        playerFinished = true;
        stopProgressLoop();
        playerCallback.onPlaybackEnded();

    }

    @Override
    public void onPlayBuffer(short[] tmp, int sampleRate) {
    }

    /**
     * Slider 0 to 100 becomes a gain of 0.0 to 1.0; for example, 80 becomes 0.8. It is stored,
     * applied to the magic player while editing, and applied to the main player whenever one is
     * open.
     */
    @Override
    public void onScroll(float acc) {
        acc = (float) (acc * 1.0 / 100);
        AppLog.getInstance().logDebug(
                "*********************onAccVolChange:" + acc);
        AppUtils.scaleSmall = acc;
        if (magicEditing) {
            if (useRecPlayer) {
                if (recPlayer != null) {
                    recPlayer.setAccompVolume(acc);
                }
            } else {
                if (magicPlayer != null) {
                    magicPlayer.setAccompanyVolume(acc);
                }
            }
        }
        if (kPlayer != null) {
            kPlayer.setAccompanyVolume(acc);
        }
        playView.setRightBtnState(2);
        playView.setMagicEditOperation(true);
        if (!isThreadRunning) {
            if (playView != null) playView.drawFrame();
        }

    }

    /**
     * Reverb slider handled like onScroll: scaled to 0.0 to 1.0, stored in AppUtils, then applied
     * to the magic and main players that exist.
     */
    @Override
    public void onFling(float reverb) {
        reverb = (float) (reverb * 1.0 / 100);
        AppUtils.scaleStep = reverb; // 保存美音

        AppLog.getInstance().logDebug(
                "*********************onMagicVolChange:" + reverb);
        if (magicEditing) {
            if (useRecPlayer) {
                if (recPlayer != null) {
                    recPlayer.setReverbGain(reverb);
                }
            } else {
                if (magicPlayer != null) {
                    magicPlayer.setReverbGain(reverb);
                }
            }
        }
        if (kPlayer != null) {
            kPlayer.setReverbGain(reverb);
        }
        playView.setRightBtnState(2);
        playView.setMagicEditOperation(true);
        if (!isThreadRunning) {
            if (playView != null) playView.drawFrame();
        }

    }

    /**
     * The magic players get the raw gain, while the main player gets it multiplied by 2.05 when
     * AudioVolumeController is enabled; for example, 0.4 becomes 0.82.
     */
    @Override
    public void onDrag(float rec) {
        rec = (float) (rec * 1.0 / 100);
        AppUtils.scaleLarge = rec;//保存人声
        AppLog.getInstance().logDebug(
                "*********************onRecVolChange:" + rec);
        if (magicEditing) {
            if (useRecPlayer) {
                if (recPlayer != null) {
                    recPlayer.setRecordVolume(rec);
                }
            } else {
                if (magicPlayer != null) {
                    magicPlayer.setVolume(rec);
                }
            }
        }
        if (kPlayer != null) {
            float vol = rec;
            if (AudioVolumeController.factory.getInstance().isEnabled()) {
                vol = vol * 2.05f;
            }
            kPlayer.setVolume(vol);
        }
        playView.setRightBtnState(2);
        playView.setMagicEditOperation(true);
        if (!isThreadRunning) {
            if (playView != null) playView.drawFrame();
        }

    }

    @Override
    public void onStart(int key) {
        // Slider positions are offset by 5, so position 3 gives key -2.
        key = key - 5;
        AppUtils.stateK = key;
        AppLog.getInstance().logDebug(
                "*********************onToneVolChange:" + key);
        if (magicEditing) {
            if (useRecPlayer) {
                if (recPlayer != null) {
                    recPlayer.setKey(key);
                }
            } else {
                if (magicPlayer != null) {
                    magicPlayer.setKey(key);
                }
            }
        }
        if (kPlayer != null) {
            kPlayer.setKey(key);
        }
        playView.setRightBtnState(2);
        playView.setMagicEditOperation(true);
        if (!isThreadRunning) {
            if (playView != null) playView.drawFrame();
        }

    }

    /**
     * The er-back switch on recPlayer ends up as hearReturnOpen AND erBackSupported; for example,
     * open but unsupported gives false. The dialog's headset flag follows hearReturnOpen alone.
     */
    public void setErBackEnabled(boolean hearReturnOpen) {
        this.erBackEnabled = hearReturnOpen;
        if (magicAdjustDialog != null) {
            magicAdjustDialog.setHeadsetPlugged(hearReturnOpen);
        }
        if (recPlayer != null) {
            if (!hearReturnOpen && erBackSupported) {
                recPlayer.setOnErBack(false);
            } else {
                recPlayer.setOnErBack(erBackSupported);
            }
        }
    }

    public void setCustomSeekBarListener(VolumeListener l) {
        playView.setCustomSeekBarListener(l);
    }
}
