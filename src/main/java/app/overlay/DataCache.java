/*
 * Keeps a process-wide queue of songs to download for offline use, and downloads one at a time.
 * Each SongRequest is held in an in-memory list and mirrored into CatchStore: its offset holds the
 * state code, plays holds the percent done and remark holds the download URL. Starting a task
 * posts to the main thread, which schedules downloadRunnable on a background HandlerThread; that
 * runnable resolves the URL, through SocialApi when remark is empty, and hands it to
 * FileDownloader. The downloader reports back through the DownloadListener methods, which update
 * progress and state and, on onSongRemoved, finish the task and start the next waiting one. Every
 * state or progress change is saved first and then sent as a Message to mainHandler, which
 * forwards it to the SongSelectListener or shows a toast.
 */
package app.overlay;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.emoji.bean.RawResponse;
import app.download.FileDownloader;
import app.download2.CatchStore;
import app.download2.DownloadListener;
import app.error.NetworkException;
import app.karaoke.playlist.SongSelectListener;
import app.model5.SongRequest;
import app.pay.PayOrderManager;
import app.util2.DataCacheUtil;
import app.util2.FileCrypter;
import app.util2.ToastDialogHelper;
import app.util2.AppUtils;

import api.SocialApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线作品数据缓存类
 */
public class DataCache implements DownloadListener {
    /**
     * Limit on list entries, unfinished and finished together, checked by enqueueTask when
     * PayOrderManager.isInProgress() is false; otherwise the limit is 80.
     */
    private final int MAX_CACHE_COUNT = 30;
    private final int MAX_CACHE_COUNT_VIP = 80;
    /**
     * State codes kept in SongRequest offset and in CatchStore, and sent as arg1 of message 2;
     * getTaskState reports STATE_WAITING for any name it cannot find.
     */
    private final int STATE_WAITING = 1;
    private final int STATE_PAUSED = 2;
    private final int STATE_DOWNLOADING = 3;
    private final int STATE_FINISHED = 4;
    private final int STATE_FAILED = 5;
    private final int STATE_CANCELLED = 6;
    /**
     * Created on the first getInstance call.
     */
    private static DataCache instance = null;
    /**
     * Set when the posted start runnable runs; cleared by pauseTask, stopTask and onSongRemoved.
     * It decides whether startOrQueueTask, startNextTask and enqueueTask start a task or leave it
     * waiting.
     */
    private boolean running = false;
    /**
     * File size the downloader passes to onDownloadFailed for the current task. It is reset to 0
     * on each start, and onSongStateChanged ignores progress while it is 0 or less.
     */
    private int totalSize = 0;
    /**
     * Last percent sent for the current task. It is seeded from the saved plays value, so a
     * resumed task does not re-send the percent it already had.
     */
    private int lastProgress = 0;
    /**
     * Name of the task that was current before startTask replaced it; the posted runnable checks
     * it again on the main thread.
     */
    private String lastUrl = null;
    /**
     * Task being downloaded; downloadRunnable reads its name and remark, and stopTask clears it.
     */
    private SongRequest currentTask = null;
    /**
     * Created on the first run of downloadRunnable with this object as its listener, then reused
     * for every later task.
     */
    private FileDownloader downloader = null;
    /** 工作线程Handler */
    private Handler workerHandler = null;
    /** 主线程消息Handler */
    private Handler mainHandler = null;
    /**
     * Receives progress through onSongRemoved and state through onSongChanged on the main thread;
     * may be null, in which case those messages are dropped.
     */
    private SongSelectListener callback = null;
    /**
     * Unfinished entries come first, then finished ones, as loadTasks adds them; every lookup is a
     * linear scan that matches names with equals.
     */
    private ArrayList<SongRequest> taskList = null;

    /**
     * Only getInstance calls this, so the list is loaded from CatchStore once per process.
     */
    private DataCache() {
        loadTasks();
    }

    /**
     * 检查任务是否已在列表中
     */
    private boolean hasTask(String task) {
        boolean state = false;

        // A null or blank name, or an empty list, gives false without scanning.
        if (task != null && task.trim().length() > 0 && taskList != null && taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                SongRequest record = taskList.get(i);
                if (record.getName().equals(task)) {
                    state = true;
                    break;
                }
            }
        }

        return state;
    }

    /**
     * 从存储器加载任务列表
     */
    private void loadTasks() {
        if (taskList == null) {
            taskList = new ArrayList<SongRequest>();
        } else {
            taskList.clear();
        }

        // 从数据库加载未完成的缓存列表
        ArrayList<SongRequest> unfinishedCatches = CatchStore.getInstance().getUnfinishedCatches();
        // Unfinished records go in first, so findWaitingTask meets them before any finished
        // record.
        if (unfinishedCatches != null && unfinishedCatches.size() > 0) {
            taskList.addAll(unfinishedCatches);
        }

        // 从数据库加载已完成的缓存列表
        ArrayList<SongRequest> finishedCatches = CatchStore.getInstance().getCatchList();
        if (finishedCatches != null && finishedCatches.size() > 0) {
            taskList.addAll(finishedCatches);
        }
    }

    /**
     * 下载网络错误消息
     */
    private void notifyNetError(String message) {
        // Message 5 makes the main handler show the net_error warning toast.
        Message status = Message.obtain();
        status.what = 5;
        status.obj = message;
        getMainHandler().sendMessage(status);
    }

    /**
     * 任务暂停
     */
    private void pauseTask(String task) {
        // Acts only when the name matches the current task. The pending runnable is removed and
        // the downloader cancelled, but currentTask is kept so the same task can be started again.
        if (currentTask != null && currentTask.getName().equals(task)) {
            running = false;
            cancelScheduled();
            if (downloader != null) {
                downloader.cancel();
            }
        }
    }

    /**
     * 任务启动等待
     */
    private void startTask(SongRequest task) {
        // 当前不可缓存时不启动任务
        if (!DataCacheUtil.INSTANCE.checkStorageAvailable()) {
            return;
        }

        // findTask and findWaitingTask return null when nothing matches, and then nothing starts.
        if (task == null) {
            return;
        }

        // Keeps the previous task name and pauses it here, before currentTask is replaced, if it
        // is still downloading.
        if (currentTask != null) {
            lastUrl = currentTask.getName();
            if (running && getTaskState(lastUrl) == STATE_DOWNLOADING) {
                cancelTask(lastUrl);
            }
        } else {
            lastUrl = null;
        }

        // Replaced before the post runs, so the runnable below works on the new task while lastUrl
        // still names the old one.
        currentTask = task;
        getMainHandler().post(new Runnable() {
            public void run() {
                // 停止上一个任务
                if (running && getTaskState(lastUrl) == STATE_DOWNLOADING) {
                    cancelTask(lastUrl);
                }

                // The task is saved as downloading before running is set, so calls to
                // startOrQueueTask made after this point queue their tasks.
                notifyStatus(currentTask.getName(), STATE_DOWNLOADING);
                running = true;
                totalSize = 0;
                // For example, a task saved at 40 starts with lastProgress 40, so a first progress
                // event that also computes 40 is not sent again.
                lastProgress = currentTask.getPlays();

                // 开始任务
                scheduleDownload();
            }
        });
    }

    /**
     * 下载操作
     */
    private void scheduleDownload() {
        // The worker thread is made on the first call and its looper is kept for every later
        // download.
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("catch_thread");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        } else {
            // Drops a copy that has not run yet, so at most one download runnable is queued at a
            // time.
            workerHandler.removeCallbacks(downloadRunnable);
        }
        workerHandler.post(downloadRunnable);
    }

    /**
     * 取消已投递的下载任务
     */
    private void cancelScheduled() {
        if (workerHandler != null) {
            workerHandler.removeCallbacks(downloadRunnable);
        }
    }

    /**
     * 下载任务线程
     */
    private Runnable downloadRunnable = new Runnable() {
        public void run() {
            // stopTask may clear currentTask between the post and this run.
            if (currentTask == null) {
                return;
            }

            if (downloader == null) {
                downloader = new FileDownloader(DataCache.this);
            }

            try {
                // The local file path comes from the task name, and its directory is created
                // before any download starts.
                String filePath = DataCacheUtil.INSTANCE.getSongWorksPath(currentTask.getName());
                DataCacheUtil.INSTANCE.createFileDir(filePath);
                String url = currentTask.getRemark();
                String errMsg = null;
                // An empty remark means no URL is known yet, so one is requested from SocialApi on
                // this worker thread.
                if (url == null || url.trim().length() <= 0) {
                    // 请求下载地址
                    RawResponse httpResult = SocialApi.getInstance().getRecMp3(currentTask.getName());
                    if (httpResult != null) {
                        // 0 表示请求成功
                        if (httpResult.code == 0) {
                            // A code of 0 means success, and the URL is read from requestId; any
                            // other code keeps the server message for the failure toast.
                            url = httpResult.requestId;
                        } else {
                            errMsg = httpResult.message;
                        }
                    }
                    // 下载地址
                    if (url != null && url.trim().length() > 0) {
                        // The URL is stored on the task, the list entry and CatchStore, so a later
                        // restart skips the request.
                        currentTask.setRemark(url);
                        setTaskPath(currentTask.getName(), url);
                        CatchStore.getInstance().updateMp3Url(currentTask.getName(), url);
                    }
                }

                if (url != null && url.trim().length() > 0) {
                    // 开始下载
                    downloader.startDownload(currentTask.getName(), url, filePath, 0);
                } else {
                    // 停止任务
                    cancelTask(currentTask.getName());
                    // Message 4 carries the server message or null; the main handler shows
                    // cache_fail text when it is null or blank.
                    Message message = Message.obtain();
                    message.what = 4;
                    message.obj = errMsg;
                    getMainHandler().sendMessage(message);
                }
            } catch (NetworkException ex) {
                ex.printStackTrace();
                // currentTask is checked again because stopTask can clear it while this runs.
                if (currentTask != null) {
                    cancelTask(currentTask.getName());
                }
                notifyNetError(ex.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
                if (currentTask != null) {
                    cancelTask(currentTask.getName());
                }
                notifyNetError(ex.getMessage());
            }
        }
    };

    /**
     * 保存下载进度
     *
     * @param songId 歌曲ID
     * @param progress 歌曲下载进度
     */
    private void saveProgress(String songId, int progress) {
        // CatchStore is written only at multiples of 10, while the list entry is always updated;
        // for example 37 changes memory only, and 40 changes both.
        if (progress % 10 == 0) {
            CatchStore.getInstance().updateProgress(songId, progress);
        }
        setTaskProgress(songId, progress);
    }

    /**
     * 保存下载状态
     *
     * @param songId 歌曲ID
     * @param state 状态
     */
    private void saveStatus(String songId, int state) {
        // The store is written before the list entry, and notifyStatus sends its message only
        // after both.
        CatchStore.getInstance().setCatchState(songId, state);
        setTaskStatus(songId, state);
    }

    /**
     * 下载进度消息
     */
    private void notifyProgress(String songId, int progress) {
        // A null or blank id is ignored, and nothing is saved or sent.
        if (songId == null || songId.trim().length() <= 0) {
            return;
        }

        saveProgress(songId, progress);
        // Message 1 carries the song id in obj and the percent in arg1, and the main handler
        // passes them to callback.onSongRemoved.
        Message status = getMainHandler().obtainMessage();
        status.what = 1;
        status.obj = songId;
        status.arg1 = progress;
        getMainHandler().sendMessage(status);
    }

    /**
     * 设置任务进度
     */
    private void setTaskProgress(String task, int progress) {
        if (task != null && task.trim().length() > 0 && taskList != null && taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).getName().equals(task)) {
                    // Progress is kept in the plays field.
                    taskList.get(i).setPlays(progress);
                    break;
                }
            }
        }
    }

    /**
     * 下载状态消息
     */
    private void notifyStatus(String songId, int state) {
        if (songId == null || songId.trim().length() <= 0) {
            return;
        }

        // Message 2 carries the state in arg1, and the main handler passes it to
        // callback.onSongChanged.
        saveStatus(songId, state);
        Message status = getMainHandler().obtainMessage();
        status.what = 2;
        status.obj = songId;
        status.arg1 = state;
        getMainHandler().sendMessage(status);
    }

    /**
     * 设置下载状态
     */
    private void setTaskStatus(String task, int state) {
        if (task != null && task.trim().length() > 0 && taskList != null && taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).getName().equals(task)) {
                    // Each state change also writes the current plays value to CatchStore, so
                    // progress values that saveProgress skipped, such as 37, still reach the
                    // store.
                    taskList.get(i).setOffset(state);
                    CatchStore.getInstance().updateProgress(task, taskList.get(i).getPlays());
                    break;
                }
            }
        }
    }

    /**
     * 设置地址
     */
    private void setTaskPath(String task, String path) {
        // Only the first entry with that name is changed.
        if (taskList != null && taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).getName().equals(task)) {
                    taskList.get(i).setRemark(path);
                    break;
                }
            }
        }
    }

    /**
     * 添加任务
     */
    private void addTask(SongRequest task) {
        if (task == null) {
            return;
        }

        // A task whose name is already in the list is not added a second time.
        if (!hasTask(task.getName())) {
            if (taskList == null) {
                taskList = new ArrayList<SongRequest>();
            } else {
                taskList.add(task);
            }
        }
    }

    /**
     * 任务停止（删除当前任务）
     */
    private void stopTask(String task) {
        // Unlike pauseTask, this deletes the partial file through deleteIfUnfinished and clears
        // currentTask; no status message is sent.
        if (currentTask != null && currentTask.getName().equals(task)) {
            running = false;
            cancelScheduled();
            if (downloader != null) {
                downloader.deleteIfUnfinished();
            }
            currentTask = null;
        }
    }

    /**
     * 删除任务
     */
    private void removeTask(String task) {
        if (task != null && task.trim().length() > 0 && taskList != null && taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).getName().equals(task)) {
                    // Only the first match is removed, and the loop stops at once, so the index
                    // shift caused by remove never matters.
                    taskList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 获取下一个缓存任务
     */
    private SongRequest findWaitingTask() {
        if (taskList != null && taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                // Returns the first waiting entry in list order, so unfinished records loaded from
                // the store are tried before tasks added later.
                if (taskList.get(i).getOffset() == STATE_WAITING) {
                    return taskList.get(i);
                }
            }
        }

        return null;
    }

    /**
     * 获取当前消息处理器
     */
    private Handler getMainHandler() {
        // Made once on the main looper. Codes 1 and 2 go to the callback; 3 to 6 show the start,
        // failure, network and limit toasts.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: // 进度反馈
                            if (callback != null) {
                                callback.onSongRemoved(msg.obj.toString(), msg.arg1);
                            }
                            break;
                        case 2: // 状态反馈
                            if (callback != null) {
                                callback.onSongChanged(msg.obj.toString(), msg.arg1);
                            }
                            break;
                        case 3: // 开始反馈
                            ToastDialogHelper.showShortToast(HeroApplication.getInstance().getResources().getString(R.string.online_start_cache));
                            break;
                        case 4: // 失败反馈
                            // For message 4, obj may hold the server message or be null; null or
                            // blank falls back to cache_fail.
                            String message = (String) msg.obj;
                            if (message == null || message.trim().length() == 0) {
                                message = HeroApplication.getInstance().getResources().getString(R.string.cache_fail);
                            }
                            ToastDialogHelper.showFailToast(message);
                            break;
                        case 5: // 网络错误消息
                            ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.net_error));
                            break;
                        case 6: // 数量已经达到最大
                            ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.already_cache_top));
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        return mainHandler;
    }

    /**
     * The first call builds the instance, which loads the task list from CatchStore.
     */
    public static DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    /**
     * 查找任务
     */
    private SongRequest findTask(String task) {
        if (task != null && task.trim().length() > 0 && taskList != null && taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                // Finished entries are skipped, so startTaskById cannot restart a song that is
                // already cached.
                if (taskList.get(i).getName().equals(task) && taskList.get(i).getOffset() != STATE_FINISHED) {
                    return taskList.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Pauses the task only if it is current, but always saves PAUSED and sends message 2;
     * downloadRunnable also uses this when a download cannot start.
     */
    public void cancelTask(String task) {
        pauseTask(task);
        notifyStatus(task, STATE_PAUSED);
    }

    /**
     * Unlike cancelTask, the paused state is saved without sending message 2 to the callback.
     */
    public void pauseCurrentTask() {
        if (running && currentTask != null) {
            pauseTask(currentTask.getName());
            saveStatus(currentTask.getName(), STATE_PAUSED);
        }
    }

    public void startTaskById(String task) {
        startTask(findTask(task));
    }

    /**
     * While a download runs, the task is only marked WAITING, and startNextTask picks it up later;
     * otherwise it starts now.
     */
    public void startOrQueueTask(String task) {
        if (running) {
            notifyStatus(task, STATE_WAITING);
        } else {
            startTaskById(task);
        }
    }

    public void startNextTask() {
        if (!running) {
            startTask(findWaitingTask());
        }
    }

    /**
     * 将下载中的状态重置为暂停
     */
    public void resetTasks() {
        // Only CatchStore rows are changed; list entries already loaded keep their old offset.
        CatchStore.getInstance().updateCatchState(STATE_DOWNLOADING, STATE_PAUSED);
    }

    public void setCallback(SongSelectListener callback) {
        this.callback = callback;
    }

    @Override
    public void onDownloadProgress(String songId, int progress) {

    }

    @Override
    public void onDownloadFailed(String songId, int fileSize) {
        // Records the size only for the current task; onSongStateChanged divides by this value.
        if (currentTask != null && currentTask.getName().equals(songId)) {
            totalSize = fileSize;
        }
    }

    @Override
    public void onDownloadComplete(String songId, int fileSize) {

    }

    @Override
    public void onDownloadStart(String songId, int fileSize) {

    }

    @Override
    public void onDownloadCancel(String songId) {
        // Marks the task paused, then sends message 4 with no obj, so the cache_fail toast is
        // shown.
        cancelTask(songId);
        getMainHandler().sendEmptyMessage(4);
    }

    @Override
    public void onSongStateChanged(String songId, int progress) {
        if (totalSize <= 0 || currentTask == null) {
            return;
        }

        if (currentTask.getName().equals(songId) && currentTask.getOffset() != STATE_FINISHED) {
            // Multiplying by 1.0 first does the sum in double, so large byte counts cannot
            // overflow; for example 512000 of 2048000 gives 25. The cap of 99 keeps 100 from
            // showing before onSongRemoved marks the task finished.
            int progressValue = (int) (progress * 1.0 * 100.0 / totalSize);
            if (progressValue > 99) {
                progressValue = 99;
            }
            if (progressValue == lastProgress) {
                return;
            }

            lastProgress = progressValue;
            notifyProgress(songId, progressValue);
        }
    }

    @Override
    public void onSongRemoved(String songId) {
        // running is cleared first so the startNextTask call at the end can start the next waiting
        // task.
        running = false;

        // 获取歌曲缓存
        if (currentTask != null) {
            // The record is read before it is deleted, then stored again with the finished state.
            SongRequest catchTask = CatchStore.getInstance().getCatchRecord(currentTask.getName());

            // 移除数据库中的进行中歌曲
            CatchStore.getInstance().deleteCatchRecord(currentTask.getName());

            // 完成缓存
            if (catchTask != null) {
                catchTask.setOffset(STATE_FINISHED);
            }
            CatchStore.getInstance().addCatchRecord(catchTask);
            // Updates the list entry's offset and tells the callback the song is finished.
            notifyStatus(currentTask.getName(), STATE_FINISHED);


            // 解密歌曲
            String songPath = DataCacheUtil.INSTANCE.getSongWorksPath(currentTask.getName());
            // The file on disk is decrypted in place once the download is done.
            FileCrypter.decryptFileInPlace(songPath);
        }

        // 继续下载
        startNextTask();
    }

    @Override
    public void onSongUpdated(String songId, int progress) {

    }

    /**
     * A null name is ignored. The download is stopped and its partial file deleted first, then the
     * record, list entry and cached file are removed.
     */
    public void deleteTask(String task) {
        if (task == null) {
            return;
        }

        // 停止任务
        stopTask(task);
        // 从本地数据库中删除
        CatchStore.getInstance().deleteCatchRecord(task);
        // 从等待队列中删除
        removeTask(task);
        // 删除原始文件
        DataCacheUtil.INSTANCE.removeSongCache(task);
    }

    /**
     * 获取任务状态
     */
    public int getTaskState(String task) {
        // WAITING is returned when the name is null, blank or not found.
        int state = STATE_WAITING;

        if (task != null && task.trim().length() > 0) {
            // The name is converted with AppUtils.toNumericId before matching. An unknown or
            // blank task is reported as waiting.
            String scoreId = AppUtils.toNumericId(task);
            if (taskList != null) {
                for (int i = 0; i < taskList.size(); i++) {
                    if (taskList.get(i).getName().equals(scoreId)) {
                        state = taskList.get(i).getOffset();
                        break;
                    }
                }
            }
        }

        return state;
    }

    /**
     * Always two entries, unfinished then finished, read fresh from CatchStore, with null instead
     * of an empty list.
     */
    public List<List<SongRequest>> getTaskLists() {
        List<List<SongRequest>> taskList = new ArrayList<List<SongRequest>>();

        // 未完成缓存
        ArrayList<SongRequest> catches1 = CatchStore.getInstance().getUnfinishedCatches();
        if (catches1 != null && catches1.size() > 0) {
            taskList.add(catches1);
        } else {
            taskList.add(null);
        }

        // 已完成缓存
        ArrayList<SongRequest> catches2 = CatchStore.getInstance().getCatchList();
        if (catches2 != null && catches2.size() > 0) {
            taskList.add(catches2);
        } else {
            taskList.add(null);
        }

        return taskList;
    }

    /**
     * 根据缓存名称获取缓存数据
     */
    public List<List<SongRequest>> getFilteredTaskLists(String songName) {
        // A null name gives null instead of two lists; search results are added as CatchStore
        // returns them.
        if (songName == null) {
            return null;
        }

        List<List<SongRequest>> taskList = new ArrayList<List<SongRequest>>();
        taskList.add(CatchStore.getInstance().searchUnfinishedCatches(songName));
        taskList.add(CatchStore.getInstance().searchCatchList(songName));
        return taskList;
    }

    /**
     * 加入缓存列表
     */
    public void enqueueTask(SongRequest task) {
        if (task == null) {
            return;
        }

        // VIP用户数量判断
        if (taskList != null) {
            // Finished entries count toward the limit. For example, with 30 entries and no order
            // in progress, message 6 is sent and the task is not added.
            if (PayOrderManager.isInProgress()) {
                if (taskList.size() >= MAX_CACHE_COUNT_VIP) {
                    getMainHandler().sendEmptyMessage(6);
                    return;
                }
            } else if (taskList.size() >= MAX_CACHE_COUNT) {
                getMainHandler().sendEmptyMessage(6);
                return;
            }
        }

        // 更新本地数据
        CatchStore.getInstance().addCatchRecord(task);
        // 加入等待队列
        addTask(task);

        // When idle the task starts now; otherwise it stays in the list and the store for later.
        if (!running) {
            startTask(task);
        }

        // The start toast is shown whether the task started now or was only queued.
        getMainHandler().sendEmptyMessage(3);
    }
}
