/*
 * Queues background-music downloads, limits how many songs there can be, skips files already
 * cached, and turns each downloader's progress, completion and idle callbacks into maps broadcast
 * as HostSingDownloadBgmNotification on the main thread. enqueue hands work to a new thread.
 * addToQueue either answers at once through onIdle or onComplete, or registers a SongDownloader
 * that reports back through the DownloadListener methods. Each of those callbacks first removes
 * the item's task from taskList. taskList is the only shared state, and every read or write of it
 * happens inside synchronized(taskList).
 */
package app.gift3

import app.live2.LiveRoomManager
import app.model2.MediaItem
import app.util2.AppLog
import app.util2.DataCacheUtil
import app.util2.ToastDialogHelper
import api.NotifyManager
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.HeroApplication

class DownloadManager : DownloadListener{

    companion object Util{}

    /**
     * Pending downloaders. Each access synchronizes on this list, because addToQueue runs on a
     * thread started by enqueue while the other methods can be called from elsewhere.
     */
    private val taskList = java.util.ArrayList<SongDownloader>()

    /**
     * Treated as a failure: the item's task is dropped, its flags are reset, and an "error" map
     * carrying the path (empty if null) is posted to the main thread.
     */
    override fun onIdle(mediaItem: MediaItem) {
        removeFromQueue(mediaItem)
        mediaItem.speed = 0.0f
        mediaItem.muted = false
        val path: String = mediaItem.path ?: ""
        val callbackData = mapOf(
            "key" to "error",
            "data" to path
        )
        HeroApplication.postToMainThread(Runnable { notifyErrorMessage(callbackData) })
    }

    /**
     * Also reached straight from addToQueue for cached files. speed 1.0 marks the item finished.
     * The song is added to the host's background list and the list is restored before listeners
     * learn of the change.
     */
    override fun onComplete(mediaItem: MediaItem) {
        removeFromQueue(mediaItem)
        mediaItem.speed = 1.0f
        mediaItem.muted = false
        val path = mediaItem.path ?: ""
        val callbackData = mapOf(
            "key" to "finish",
            "data" to path
        )

        LiveRoomManager.getInstance().getHostBgMusicManager().addBgMusic(mediaItem)
        LiveRoomManager.getInstance().getHostBgMusicManager().restoreFromStore()
        HeroApplication.postToMainThread(Runnable { notifyBgmChanged(callbackData) })
    }

    /**
     * While downloading, speed holds the raw progress and muted is true. The progress is sent as
     * text, so 0.0f becomes "0.0".
     */
    override fun onProgress(mediaItem: MediaItem, progress: Float) {
        mediaItem.speed = progress
        mediaItem.muted = true

        val path = mediaItem.path ?: ""
        val callbackData = mapOf(
            "key" to "progress",
            "data" to path,
            "progress" to progress.toString()
        )

        HeroApplication.postToMainThread(Runnable { notifyProgressMessage(callbackData) })
    }

    /**
     * Returns immediately. The limit check, cache lookup and downloader start all run on a new
     * thread.
     */
    fun enqueue(mediaItem: MediaItem) {
        Thread{
            addToQueue(mediaItem)
        }.start()
    }

    /**
     * The limit counts songs already in the host list plus pending tasks: 18 songs and 2 pending
     * make 20, so the item is refused with a warning dialog and an error notification. listener
     * and prepare are set after the lock is released, so the download starts without holding
     * taskList.
     */
    private fun addToQueue(mediaItem: MediaItem) {
        val v = SongDownloader()
        synchronized(taskList) {
        if (LiveRoomManager.getInstance().getHostBgMusicManager().size() + taskList.size >= 20) {
            HeroApplication.postToMainThread(Runnable { notifyMaxReached() })
            onIdle(mediaItem)
            return
        }

        val path = mediaItem.path.toString()
        val cachePath = DataCacheUtil.getBgFilePath(path)

        if (DataCacheUtil.fileExists(cachePath)) {
            onComplete(mediaItem)
            return
        }

        onProgress(mediaItem, 0.0f)
        taskList.add(v)
        }
        v.listener = this
        v.prepare(mediaItem)
    }

    /**
     * Cancels and forgets every pending task in one locked step. It sends no notifications and
     * leaves the items' speed and muted untouched.
     */
    fun cancelAll() {
        synchronized(taskList) {
            for (task in taskList) {
                task.cancel()
            }
            taskList.clear()
        }
    }

    private fun notifyMaxReached() {
        ToastDialogHelper.showWarningDialog(
            ActivityStackManager.getInstance().getTopActivity(),
            "最多添加20首背景音乐唷～"
        )
    }

    private fun notifyBgmChanged(dic: Map<String, String>) {
        AppLog.logKlog("通知，背景播放列表发生变化。。。。。。。。。。。")
        NotifyManager.getInstance().notifyKey("HostSingDownloadBgmNotification",dic)
        NotifyManager.getInstance().notifyKey("HostSingChangeBgMusicNotification", null)
    }

    private fun notifyErrorMessage(dic: Map<String, String>) {
        NotifyManager.getInstance().notifyKey("HostSingDownloadBgmNotification",dic)
    }

    private fun notifyProgressMessage(dic: Map<String, String>) {
        NotifyManager.getInstance().notifyKey("HostSingDownloadBgmNotification",dic)
    }

    /**
     * Matches on the downloader's dataItem.path, not on getSongId as removeFromQueue does.
     */
    fun isQueued(mediaItem: MediaItem): Boolean {
        synchronized(taskList) {
            for (t in taskList) {
                if (t.dataItem.path == mediaItem.path) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Scans from the end and cancels only the first task whose getSongId equals the path, which is
     * the most recently added match. The item's flags are reset even when no task matches.
     */
    fun removeFromQueue(mediaItem: MediaItem) {
        mediaItem.speed = 0.0f
        mediaItem.muted = false

        val path = mediaItem.path ?: ""

        synchronized(taskList) {
            for (i in taskList.size - 1 downTo 0) {
                val task = taskList[i]
                if (task.getSongId() == path) {
                    task.cancel()
                    taskList.removeAt(i)
                    break
                }
            }
        }
    }
}
