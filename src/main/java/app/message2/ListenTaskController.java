/*
 * Binds a tapped star icon and its Lyrics item to playback through the PlayerManager singleton,
 * and reports clicks, long clicks and titles to weakly held listeners. On the main path,
 * onStarClicked may refuse with a toast; otherwise bindTask makes the pair current and finishTask
 * plays the song. A background thread pushes the current offset to the icon on the main thread,
 * and a second thread polls the user's vote for an IndexListener. setViews should run before
 * clicks, and setVoteInterval before startVoteTimer, since both only read stored values.
 */
package app.message2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import api.WelfareApi;

import app.karaoke.playlist.PlaybackController;
import app.model3.Lyrics;
import app.model5.SongRequest;
import app.overlay.PlayerManager;
import app.room.callback.IndexListener;
import app.room.callback.StarIconListener;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.StarIconImageView;

import java.lang.ref.WeakReference;

public class ListenTaskController {
    private static int updateIntervalMs = 100;

    private Handler timeHandler = null;
    private Handler voteHandler = null;
    /**
     * Listeners are held weakly so this controller does not keep them alive; each use re-reads the
     * referent and checks it for null.
     */
    private WeakReference<StarIconListener> questView = null;
    private WeakReference<PlaybackController> detailView = null;
    private WeakReference<IndexListener> voteListener = null;
    /**
     * The pair currently being played: bindTask replaces it, clearTask empties it, and timeTick
     * reads it from another thread.
     */
    private Lyrics currentTask = null;
    private StarIconImageView currentIcon = null;
    private WelfareApi apiClient = null;
    private int voteIntervalMinutes = 0;
    private boolean listenedFlag = false;

    /**
     * Runs on the updateVoteThread looper, and a result of -1 is not forwarded. Later delays come
     * from MessageManager's page count in minutes rather than voteIntervalMinutes, so a count of 2
     * gives 120000 ms.
     */
    private Runnable voteTick = new Runnable() {
        @Override
        public void run() {
            int position = -1;
            if (apiClient == null) {
                apiClient = new WelfareApi();
            }
            position = apiClient.getUserVote();
            if (position != -1 && voteListener != null) {
                IndexListener listener = voteListener.get();
                if (listener != null) {
                    listener.onPositionChanged(position);
                }
            }
            if (voteHandler != null) {
                voteHandler.postDelayed(voteTick, MessageManager.getInstance().getPageCount() * 60 * 1000);
            }
        }
    };

    /**
     * Creates the timer thread once and reuses it; removing the pending tick first keeps only one
     * refresh loop alive.
     */
    private void startTimeUpdate() {
        if (timeHandler == null) {
            HandlerThread handlerThread = new HandlerThread("updateTimeThread");
            handlerThread.start();
            timeHandler = new Handler(handlerThread.getLooper());
        } else {
            timeHandler.removeCallbacks(this.timeTick);
        }
        timeHandler.postDelayed(timeTick, updateIntervalMs);
    }

    private Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            // Copies the fields locally so the posted main-thread update uses the same pair even
            // if clearTask or bindTask changes them meanwhile.
            final StarIconImageView icon = currentIcon;
            final Lyrics task = currentTask;
            if (icon != null && task != null){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        icon.setProgress(task.getOffset());
                    }
                });
                // Type 3 ends the loop; a null icon or task also ends it, since nothing is
                // reposted.
                if (task.getType() == 3){
                    return;
                }
                timeHandler.postDelayed(timeTick, updateIntervalMs);
            }
        }
    };

    /**
     * Binds the playback view, if it is still alive, before starting playback, then reports the
     * current icon and task to the long-click listener.
     */
    private void finishTask(Lyrics item) {
        if (this.detailView != null) {
            PlaybackController view = this.detailView.get();
            if (view != null) {
                PlayerManager.getInstance().bindPlaybackView(view);
            }
        }
        PlayerManager.getInstance().playSongDirect(item.toMediaItem(true));
        if (questView != null) {
            StarIconListener v = questView.get();
            if (v != null){
                v.onStarLongClick(currentIcon, currentTask);
            }
        }
    }

    /**
     * Before switching, a previous pair in state or type 3 is reset to 2 with its progress
     * restored. A new item with offset 20000 or more is marked 3 and gets no timer; offset 5000
     * instead sets state 2 and progress 5000 and starts the refresh loop.
     */
    private void bindTask(StarIconImageView icon, Lyrics item) {
        if (currentIcon != null && currentTask != null){
            if (currentIcon.getState() == 3 || currentTask.getType() == 3){
                currentIcon.setState(2);
                currentIcon.setProgress(currentTask.getOffset());
                currentTask.setType(2);
            }
        }
        currentIcon = icon;
        currentTask = item;
        if (currentTask.getOffset() >= 20000){
            currentIcon.setState(3);
            currentTask.setType(3);
        }else{
            currentIcon.setState(2);
            currentIcon.setProgress(currentTask.getOffset());
            currentTask.setType(2);

            startTimeUpdate();
        }
    }

    public void startVoteTimer(IndexListener listener) {
        voteListener = new WeakReference<>(listener);
        if (voteHandler == null) {
            HandlerThread handlerThread = new HandlerThread("updateVoteThread");
            handlerThread.start();
            voteHandler = new Handler(handlerThread.getLooper());
        } else {
            voteHandler.removeCallbacks(voteTick);
        }
        // voteIntervalMinutes defaults to 0, so without setVoteInterval the first poll runs at
        // once.
        voteHandler.postDelayed(voteTick, voteIntervalMinutes * 60 * 1000);
    }

    public void refreshItem(StarIconImageView icon, Lyrics task) {
        if (questView != null) {
            StarIconListener v = questView.get();
            if (v != null){
                v.onStarClick(icon, task);
            }
        }
    }

    public void saveTaskName(String taskName) {
        PlayerManager.getInstance().retrySong(taskName);
    }

    public void clearTask() {
        currentIcon = null;
        currentTask = null;
    }

    public void stopVoteTimer() {
        if (voteHandler != null) {
            voteHandler.removeCallbacks(voteTick);
            // Quitting the looper ends the thread; a later startVoteTimer creates a new one.
            voteHandler.getLooper().quit();
            voteHandler = null;
        }
    }

    public void onStarClicked(StarIconImageView icon, Lyrics task) {
        // A second tap on the same icon while it is in state 2 is refused unless setListened(true)
        // was called.
        if (currentIcon != null && currentIcon == icon){
            if (currentIcon.getState() == 2 && listenedFlag != true) {
                // An operation that requires listening to more than 20 seconds of task
                ToastDialogHelper.showWarningToast(
                        AppUtils.getStringRes(R.string.need_listen_20_second));
                return;
            }
        }
        // The flag is reset on each accepted tap, so it must be set again before the next repeat
        // tap.
        listenedFlag = false;
        bindTask(icon, task);
        finishTask(task);
    }

    public void setViews(StarIconListener view, PlaybackController detail) {
        questView = new WeakReference<StarIconListener>(view);
        detailView = new WeakReference<PlaybackController>(detail);
    }

    public void markState(StarIconImageView icon, Lyrics item) {
        icon.setState(4);
        item.setType(4);
        icon.refresh();
    }

    public void showTitle(String taskName) {
        if (questView != null) {
            StarIconListener v = questView.get();
            if (v != null){
                v.onSelect(taskName);
            }
        }
    }

    public SongRequest getInfo() {
        return PlayerManager.getInstance().getCurrentSong();
    }

    public void resumeTasks() {
        PlayerManager.getInstance().resumeOrStart();
    }

    public void pauseTasks() {
        PlayerManager.getInstance().onStop();
    }

    public void setTaskState(int offset) {
        PlayerManager.getInstance().seekTo(offset);
    }

    public void setVoteInterval(int count) {
        voteIntervalMinutes = count;
    }

    public void removeTask(PlaybackController view) {
        PlayerManager.getInstance().bindPlaybackView(view);
    }

    public void setListened(boolean listened) {
        listenedFlag = listened;
    }

    public void finishCurrent() {
        finishTask(currentTask);
    }
}
