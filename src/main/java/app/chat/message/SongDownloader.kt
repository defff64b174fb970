/*
 * Downloads a song's main file and then its optional backup file, one song at a time, and reports
 * progress to a weakly held DownloadListener. submitTask checks the network and storage
 * permission, then startTask registers the task by songId and queues it on a single-thread
 * executor. runTask repeats processTask, which picks whichever file is not yet cached and hands it
 * to a FileDownloader. That downloader calls back into this class, which matches each callback
 * against currentTask, turns reported positions into progress, and ends or retries the task. The
 * worker thread and these callbacks share tasks, currentTask, progress, mode and totalSize;
 * cancelAll empties tasks, which stops the running loop.
 */
package app.chat.message

import app.download.FileDownloader
import app.net.NetworkClient
import app.download2.DownloadListener as DownloadStateListener
import app.util2.DataCacheUtil
import app.util2.PermissionUtils
import app.util2.ToastDialogHelper
import java.lang.ref.WeakReference
import java.util.Hashtable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.locks.ReentrantLock

class SongDownloader : DownloadStateListener {
    private var player: FileDownloader? = null
    /**
     * Held weakly so this downloader does not keep the receiver alive; every notification
     * re-checks get() for null.
     */
    private var listener: WeakReference<DownloadListener?>? = null
    private var currentTask: SongTask? = null
    /**
     * Keyed by songId. An entry means the song is queued or downloading, so submitting the same id
     * again is ignored. An empty map tells processTask the work was cancelled.
     */
    private val tasks: Hashtable<String?, SongTask?>
    /**
     * Makes the look-up and insert in startTask a single step across the threads that submitTask
     * starts.
     */
    private val lock: ReentrantLock
    private val executor: ExecutorService

    private var progress: Float
    //1 表示下载主要文件，2 表示下载备用文件
    private var mode: Int = 0
    private var needsRetry = false
    /**
     * Divisor for progress; while it stays at MAX_VALUE, any position gives a ratio close to zero
     * until a real size is set.
     */
    private var totalSize = Float.Companion.MAX_VALUE

    init {
        progress = 0f
        mode = 0
        needsRetry = false
        lock = ReentrantLock()
        tasks = Hashtable<String?, SongTask?>()
        // One thread, so queued songs download one after another in submission order.
        val processorCount = 1
        executor = Executors.newFixedThreadPool(processorCount)
    }

    private fun startTask(task: SongTask) {
        this.lock.lock()
        try {
            if (this.tasks.get(task.songId) == null) {
                this.tasks.put(task.songId, task)
                executor.execute(this.createRunnable(task))
                if ((listener != null) && (listener!!.get() != null)) {
                    listener!!.get()!!.onTaskProgress(task.songId, 0f)
                }
            }
        } catch (e: RejectedExecutionException) {
            // Thrown once cancelAll has shut the executor down; removing the entry keeps
            // refreshProgress from reporting the song as queued.
            this.tasks.remove(task.songId)
        } finally {
            this.lock.unlock()
        }
    }

    /**
     * Repeats the same task while processTask asks for it: after each file it fetched, or for a
     * retry that onSongRemoved triggers.
     */
    private fun runTask(task: SongTask) {
        var repeat: Boolean = true
        while (repeat) {
            repeat = this.processTask(task)
        }
    }

    /**
     * Downloads at most one missing file per call and returns whether runTask should call again.
     * It returns true when the file now exists, so the next call can move on to the backup or
     * finish, or needsRetry when onSongRemoved fired meanwhile. Example: with the main file
     * missing, a mode 1 download runs and returns true; with the main file cached and the backup
     * missing, a mode 2 download runs and returns true; with both cached, onTaskRemoved fires.
     */
    private fun processTask(task: SongTask): Boolean {
        currentTask = task
        //是否需要重试
        this.needsRetry = false

        //如果已被取消返回
        if (tasks.size <= 0) {
            return false
        }
        try {
            val needDownloadMain = !DataCacheUtil.fileExists(task.url)
            var needDownload: String = ""
            var url: String = ""
            var downloadMode = 0
            //是否需要下载备用文件
            var needDownloadAlt = false
            if (needDownloadMain) {
                this.progress = 0f
                needDownload = task.songId
                url = task.url
                totalSize = task.fileSize
                downloadMode = 1
            } else if ((task.altSongId.length > 0) && (task.altUrl.length > 0)) {
                needDownloadAlt = !DataCacheUtil.fileExists(task.altUrl)
                if (needDownloadAlt) {
                    needDownload = task.altSongId
                    url = task.altUrl
                    totalSize = task.altFileSize
                    downloadMode = 2
                }
            }
            // Reached when both files are cached or no backup is set; this is the only place
            // onTaskRemoved is called.
            if (needDownload.length <= 0 || url.length <= 0) {
                //下载完成，通知完成
                currentTask = null
                tasks.remove(task.songId)
                if ((listener != null) && (listener!!.get() != null)) {
                    listener!!.get()!!.onTaskRemoved(task.songId)
                }
                return needsRetry
            }

            //如果已被取消返回
            if (tasks.size <= 0) {
                return false
            }
            mode = downloadMode

            //下载文件
            if (this.player == null) {
                // Made once, with this class as its callback target, and reused for every file.
                this.player = FileDownloader(this)
            }
            this.player!!.deleteIfUnfinished()
            this.player!!.startDownload(task.songId, needDownload, url, 999999999)
            if (DataCacheUtil.fileExists(url)) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception ends the task through onDownloadCancel, which removes it and calls
            // onTaskFailed.
            onDownloadCancel(task.songId)
        }
        return needsRetry
    }

    private fun createRunnable(task: SongTask): Runnable {
        return Runnable {
            kotlin.run {
                runTask(task)
            }
        }
    }

    fun submitTask(task: SongTask): Boolean {
        if (!NetworkClient.isNetworkAvailable()) {
            ToastDialogHelper.showFailToast("网络连接异常")
            return false
        }
        // A refused permission returns false without queuing the task.
        val granted: Boolean = PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.PhoneAudio, null)
        if (!granted) {
            return granted
        }
        if (task.songId.isNotEmpty() && task.url.isNotEmpty()) {
            // startTask runs on its own thread, so the caller never waits on the lock.
            Thread(Runnable {
                this.startTask(
                    task
                )
            }).start()
            return true
        }
        return false
    }

    fun cancelAll() {
        // Clearing tasks makes the running processTask return false at its next check; the
        // shut-down executor then rejects any later task.
        tasks.clear()
        executor.shutdown()
        if (player != null) {
            player!!.deleteIfUnfinished()
        }
    }

    fun refreshProgress(songId: String) {
        if (songId.isEmpty()) {
            return
        }
        // -1 means unknown and 0 means queued but not started; otherwise it takes the running
        // task's current progress.
        var downloadProgress = -1f
        if ((currentTask?.songId) == songId) {
            downloadProgress = this.progress
        } else if ((this.tasks.get(songId) != null)) {
            downloadProgress = 0f
        }
        if ((this.listener != null) && (this.listener!!.get() != null)) {
            listener!!.get()!!.onTaskProgress(songId, downloadProgress)
        }
    }

    fun setListener(listener: DownloadListener?) {
        this.listener = if (listener == null) null else WeakReference<DownloadListener?>(listener)
    }

    override fun onDownloadStart(songId: String?, fileSize: Int) {
    }

    override fun onDownloadProgress(songId: String?, fileSize: Int) {
    }

    override fun onDownloadComplete(songId: String?, fileSize: Int) {
    }

    /**
     * Only adopts a positive size reported for the current song as totalSize; it changes no other
     * state.
     */
    override fun onDownloadFailed(songId: String?, fileSize: Int) {
        if (currentTask?.songId.isNullOrEmpty()) {
            return
        }
        if (currentTask?.songId == songId) {
            if (fileSize > 0) {
                totalSize = fileSize.toFloat()
            }
        }
    }

    override fun onDownloadCancel(songId: String?) {
        if (currentTask?.songId.isNullOrEmpty()) {
            return
        }
        if (currentTask?.songId == songId) {
            currentTask = null
            this.tasks.remove(songId)
            if ((listener != null) && (listener!!.get() != null)) {
                listener!!.get()!!.onTaskFailed(songId ?: "")
            }
        }
    }

    /**
     * Turns a position into progress. With a backup set, the main file fills 0 to 0.98 and the
     * backup fills 0.98 to 1. For example, totalSize 1000 and pos 500 give 0.49 in mode 1 and 0.99
     * in mode 2. Without a backup, 500 of 1000 gives 0.5.
     */
    override fun onSongStateChanged(songId: String?, pos: Int) {
        if (currentTask?.songId.isNullOrEmpty()) {
            return
        }
        if (currentTask?.songId == songId) {
            if (currentTask?.altSongId?.isNotEmpty() == true) {
                //还有备用地址，百分之98给主要文件，另外的给备份文件
                var eachProgress = 0.0f
                if (mode == 1) {
                    eachProgress = 0.98f
                } else {
                    eachProgress = 0.02f
                }
                progress = (pos.toFloat() / totalSize) * (eachProgress)
                if (mode != 1) {
                    //备份文件先给个98%的进度
                    progress += 0.98f
                }
            } else {
                progress = pos.toFloat() / totalSize
            }
            // Progress is kept below 1 here, so 1000 of 1000 becomes 0.99; completion is reported
            // only through onTaskRemoved.
            if (progress >= 1.0f) {
                progress = 0.99f
            } else if (progress < 0) {
                progress = 0f
            }
            if ((listener != null) && (listener!!.get() != null)) {
                listener!!.get()!!.onTaskProgress(songId ?: "", progress)
            }
        }
    }

    override fun onSongUpdated(songId: String?, fileSize: Int) {
    }

    /**
     * Sets needsRetry so processTask returns true and runTask downloads the current song again.
     */
    override fun onSongRemoved(songId: String?) {
        if (currentTask?.songId.isNullOrEmpty()) {
            return
        }
        if (currentTask?.songId == songId) {
            //任务被删除，没关系，我们重新来过
            needsRetry = true
        }
    }
}
