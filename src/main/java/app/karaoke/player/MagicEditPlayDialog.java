/*
 * Shows a non-cancelable dialog that previews the accompaniment and vocal tracks from a start
 * offset with a KPlayer, with play/pause, a seek bar and confirm/cancel buttons. Player callbacks
 * only post message codes to uiHandler on the main looper, where views and state change. A
 * HandlerThread reposts progressTask every 100 ms to request progress refreshes while playing.
 * playState drives the play button and what a tap does, and finishing releases the player so a
 * later tap reopens it. Confirm and cancel tear down player and worker thread before dismissing
 * and telling the listener.
 */
package app.karaoke.player;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.welrafen.kplayer.KPlayer;
import com.welrafen.kplayer.KPlayerObs;

import app.report.SongLogManager;

import audio.volume.AudioVolumeController;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;

public class MagicEditPlayDialog extends Dialog implements View.OnClickListener, KPlayerObs, SeekBar.OnSeekBarChangeListener {
    /**
     * Playback states kept in playState; idle lasts until the player reports it opened, and a tap
     * while idle does nothing.
     */
    private final int stateIdle = 0;
    private final int statePaused = 1;
    private final int statePlaying = 2;
    private final int stateFinished = 3;
    /**
     * Message codes posted to uiHandler so player callbacks are handled on the main thread.
     */
    private final int msgOpened = 1;
    private final int msgProgress = 2;
    private final int msgLoadFailed = 3;
    private final int msgFinished = 4;
    private final boolean loop = false;

    private int playState = stateIdle;
    /**
     * Elapsed and total seconds relative to startTime; the seek bar shows their ratio as a
     * percentage.
     */
    private int currentSeconds = 0;
    private int totalSeconds = 0;
    /**
     * Playback offset in milliseconds: player positions are shifted by it and seeks add it back.
     */
    private long startTime = 0;
    private String accompanyPath = null;
    private String vocalPath = null;

    private ImageView playStateView = null;
    private TextView currTimeView = null;
    private TextView durationView = null;
    private SeekBar seekBar = null;
    /**
     * Handler on the worker thread that runs progressTask; null until the first timer start and
     * again after closeSession.
     */
    private Handler workHandler = null;

    private KPlayer player = null;

    private Activity activity = null;
    private MagicEditListener listener = null;

    public MagicEditPlayDialog(Activity activity, MagicEditListener listener) {
        super(activity, R.style.myDialogTheme);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Opens the player at once; the views are touched only later, when the opened message arrives.
     */
    public void prepare(final long startTime, final String accompanyPath, final String vocalPath) {
        AppLog.getInstance().logDebug("*************startTime:" + startTime);
        this.startTime = startTime;
        this.accompanyPath = accompanyPath;
        this.vocalPath = vocalPath;
        startPlayer();
    }

    private void startPlayer() {
        if (player == null) {
            player = new KPlayer(this);
        }
        // The state moves to playing only in onPlayerOpened, after KPlayer calls onOpened.
        player.openReverbFrom(this.accompanyPath, this.vocalPath, startTime, true, 0);
        player.setAccompanyVolume(AppUtils.scaleSmall);
        float scale = AppUtils.scaleLarge;
        // Vocal gain is multiplied by 2.05 when the volume controller is enabled, so a stored 1.0
        // becomes 2.05.
        if (AudioVolumeController.factory.getInstance().isEnabled()) {
            scale *= 2.05f;
        }
        player.setVolume(scale);
        player.setReverbGain(AppUtils.scaleStep);
        player.setKey(AppUtils.stateK);
        AppLog.getInstance().logDebug("*******************edit init kplayer acc:" + AppUtils.scaleSmall
                + ",rec:" + AppUtils.scaleLarge
                + ",magic:" + AppUtils.scaleStep
                + ",isHeadSet:" + AppUtils.recordingMode
                + " , 最大人声:" + AppUtils.zoomFactor);
    }

    /**
     * Timer callbacks are removed before the player is released and the worker looper quit, so no
     * queued tick survives the teardown.
     */
    private void closeSession() {
        stopProgressTimer();
        releasePlayer();
        if (workHandler != null) {
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    @Override
    public void dismiss() {
        // Re-applies the song log's current mode before the window closes.
        SongLogManager.INSTANCE.setMode(SongLogManager.INSTANCE.getMode());
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playStateBtn) {
            togglePlayState();
        } else if (v.getId() == R.id.okbtn) {
            // The session closes before the listener is told, so its callback runs with the player
            // already released.
            closeSession();
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (v.getId() == R.id.cancelbtn) {
            closeSession();
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * After a finish the player is rebuilt and reopened from startTime, and onPlayerOpened
     * switches the state back to playing.
     */
    private void togglePlayState() {
        if (playState == statePlaying) {
            playState = statePaused;
            pausePlayback();
        } else if (playState == statePaused) {
            playState = statePlaying;
            resumePlayback();
        } else if (playState == stateFinished) {
            startPlayer();
        }
    }

    // call when onOpened of kplayer
    private void onPlayerOpened() {
        // The state must be playing before refreshTimeViews, since only then does it read the
        // duration and zero the elapsed time that the listener then receives.
        playState = statePlaying;
        updatePlayButton();
        refreshTimeViews();
        startProgressTimer();
        if (listener != null) {
            listener.onDurationReady(totalSeconds);
        }
    }

    /***
     *  拖动进度条加载
     * @param progrss
     */
    private void seekToProgress(int progrss) {
        // Progress is a percentage of the player's duration in milliseconds: 50 on a 180000 ms
        // track gives 90 s, so seekTo targets startTime + 90000.
        if (playState == statePlaying) {
            if (player == null) {
                return;
            }
            double scale = 1.0d * progrss * player.getDuration() / 1000d / 100d;
            int progressTime = (int) scale;
            //startTime+progressTime  代表第几秒数
            AppLog.getInstance().logDebug("duration1:" + totalSeconds + "," + startTime + "," + progressTime);
            seekTo(progressTime);
        }
    }

    private void pausePlayback() {
        // progressTask also ends its own chain once it sees the paused state.
        playState = statePaused;
        if (player != null) {
            player.pause();
        }
        updatePlayButton();
        stopProgressTimer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.close();
            player.release();
            player = null;
        }
    }

    private void resetProgress() {
        int progress = 0;
        // currentSeconds is zeroed first, so the computed progress is always 0.
        currentSeconds = 0;
        currTimeView.setText(TimeUtils.formatMmSs(0));

        if (totalSeconds != 0) {
            progress = (int) (currentSeconds / (float) totalSeconds * 100);
        } else {
            progress = 0;
        }
        seekBar.setProgress(progress);
    }

    private void resumePlayback() {
        playState = statePlaying;
        if (player != null) {
            player.play();
        }
        updatePlayButton();

        startProgressTimer();
    }

    /**
     * ts is seconds after startTime, converted to milliseconds for the player.
     */
    private void seekTo(int ts) {
        if (player != null) {
            player.seek(startTime + ts * 1000);
            AppLog.getInstance().logDebug("curPos:" + player.getCurPos());
        }
    }

    private void showLoadError() {
        ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.load_song_info_fail));
    }

    //每隔100ms获取播放进度
    private void startProgressTimer() {
        // The worker thread is created on demand and kept for later start calls until the session closes.
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("myThread");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        // Each call adds a chain of 100 ms ticks; pause and finish remove the pending one before
        // any later start.
        workHandler.post(progressTask);
    }

    private void onSongFinished() {
        // The listener gets the elapsed seconds before resetProgress zeros them, so this call must
        // stay first.
        if (listener != null) {
            listener.onPlaybackStopped(totalSeconds, currentSeconds);
        }
        playState = stateFinished;
        updatePlayButton();
        resetProgress();
        stopProgressTimer();
        // Releasing nulls player, so a later toggle goes through startPlayer to build a new one.
        releasePlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.magic_edit_play__dialog);

        TextView okbtn = (TextView) findViewById(R.id.okbtn);
        TextView cancelbtn = (TextView) findViewById(R.id.cancelbtn);

        playStateView = (ImageView) findViewById(R.id.playStateBtn);
        currTimeView = (TextView) findViewById(R.id.currTimeView);
        durationView = (TextView) findViewById(R.id.durationTimeView);
        seekBar = (SeekBar) findViewById(R.id.seekBar);

        okbtn.setOnClickListener(this);
        cancelbtn.setOnClickListener(this);
        playStateView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        player = new KPlayer(this);
        // With the back key consumed in onKeyDown, only confirm or cancel can close the dialog.
        this.setCancelable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void stopProgressTimer() {
        if (workHandler != null) {
            workHandler.removeCallbacks(progressTask);
        }
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        int progress = 0;
        // Elapsed seconds are the player position minus startTime: 95000 ms with startTime 5000
        // gives 90, and against 200 total seconds the bar shows 45.
        currentSeconds = (int) ((player.getCurPos() - startTime) / 1000);
        currTimeView.setText(TimeUtils.formatMmSs(currentSeconds));
        durationView.setText(TimeUtils.formatMmSs(totalSeconds));

        if (totalSeconds != 0) {
            progress = (int) (currentSeconds / (float) totalSeconds * 100);
        } else {
            progress = 0;
        }
        seekBar.setProgress(progress);
    }

    private void refreshTimeViews() {
        int progress = 0;
        // Only while playing is the total read from the player in whole seconds and the elapsed
        // count reset; otherwise the stored values are redrawn.
        if (playState == statePlaying) {
            currentSeconds = 0;
            totalSeconds = (int) (player.getDuration() / 1000);
        }

        currTimeView.setText(TimeUtils.formatMmSs(currentSeconds));
        durationView.setText(TimeUtils.formatMmSs(totalSeconds));

        if (totalSeconds != 0) {
            progress = (int) (currentSeconds / (float) totalSeconds * 100);
        } else {
            progress = 0;
        }

        seekBar.setProgress(progress);
    }

    private void updatePlayButton() {
        if (playState == statePlaying) {
            playStateView.setBackgroundResource(R.drawable.lead_pause);
        } else {
            playStateView.setBackgroundResource(R.drawable.lead_play);
        }
    }

    /**
     * Runs on the worker thread; each run asks uiHandler for a progress refresh and reposts itself
     * after 100 ms, except when paused or finished, which ends the chain.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (playState == statePaused || playState == stateFinished) {
                    return;
                }
                uiHandler.sendEmptyMessage(msgProgress);
                workHandler.postDelayed(progressTask, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Runs on the main looper so views change on the UI thread; messages arriving after the dialog
     * is hidden are dropped.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isShowing()) {
                return;
            }
            switch (msg.what) {
                case msgOpened:
                    onPlayerOpened();
                    break;
                case msgProgress:
                    updateProgress();
                    break;
                case msgLoadFailed:
                    showLoadError();
                    break;
                case msgFinished:
                    onSongFinished();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onOpened() {
        uiHandler.sendEmptyMessage(msgOpened);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPlayBuffer(short[] buffer, int bufferLen) {

    }

    /**
     * Errors end the session exactly like a normal finish.
     */
    @Override
    public void onPlayError(int error) {
        uiHandler.sendEmptyMessage(msgFinished);
    }

    @Override
    public void onPlayFinished() {
        uiHandler.sendEmptyMessage(msgFinished);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeking happens only when the thumb is released; onProgressChanged ignores changes, so the
     * timer's setProgress calls never cause a seek.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        AppLog.getInstance().logDebug("手动拖进度条");
        seekToProgress(seekBar.getProgress());
    }
}
