/*
 * Loads and plays a lead-song track for the current song through the OkeLive SDK, behind a
 * singleton. startSing decides whether the song qualifies, and toggleGalnoTec flips the user's
 * choice. On the first enable, requestLeadSong either decrypts an already cached file or fetches a
 * download URL on a worker thread. It then downloads through DownloadTask, and when the nested
 * DownloadCallback sees the download finish it decrypts the file in place and then into a temp
 * copy. startLeadPlayback hands that copy to the SDK. leadOn, leadingState and currentSongId are
 * shared between the main thread and these workers. Any failure clears both flags, deletes the
 * cached files and reports through the app.gift3.DownloadCallback set with setCallback, always via
 * mainHandler.
 */
package app.gift3

import android.os.Handler
import android.os.Looper
import app.download2.AccountDbManager
import app.error.NetworkException
import app.net.ApiEndpoint
import app.net.DownloadTask
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.AppLog
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.util2.FileCrypter
import com.welrafen.okelive.OkeLive
import org.json.JSONObject

class LeadSongManager {

    /**
     * The user's requested state. It flips on every toggle, even when the song does not qualify,
     * and picks the label in getLeadStateText.
     */
    private var leadOn = false
    /**
     * Stored as a fraction: setLeadVolume(50) stores 0.5, and getVolumeProgress turns it back into
     * 50.
     */
    private var leadVolume = 0f
    /**
     * Set only by startSing. All SDK switching is gated on it.
     */
    private var singEnable = false
    /**
     * UI callback (onStart, onProgress, onSuccess, onError, onCancel). It is not the NotifyManager
     * singleton.
     */
    private var notifyManager: app.gift3.DownloadCallback? = null
    private var sdk: OkeLive? = null
    private var currentSongId = ""
    /**
     * Becomes true once loading has started for the current song, so repeated toggles do not start
     * a second fetch. It is cleared by startSing, cancelDownload and every failure path.
     */
    private var leadingState = false
    /**
     * At most one download is kept. downloadFile pauses the previous one before replacing it.
     */
    private var songDownloadTask: DownloadTask? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var progressCallback: ((Float, String?) -> Unit)? = null

    companion object Util {
        /**
         * Does nothing for a null or empty id. Only the decrypted temp copy is deleted.
         */
        fun deleteLeadTemp(songId: String?) {
            if (songId.isNullOrEmpty()) return
            DataCacheUtil.deleteFile(getTempPath(songId))
        }

        /**
         * Turns the cached encrypted file into the temp copy. Every caller wraps it in try/catch
         * and treats an exception as a load failure.
         */
        fun decryptLeadFile(songId: String) {
            val encPath = getSongPath(songId)
            val tempPath = getTempPath(songId)
            FileCrypter.decryptFile(encPath, tempPath)
        }

        val instance: LeadSongManager = Holder.INSTANCE

        /**
         * For a cache path "P" this gives "P_lead_temp", the same suffix that deleteLeadFiles
         * removes.
         */
        fun getTempPath(songId: String) = "${getSongPath(songId)}_lead_temp"

        @Throws(NetworkException::class)
        fun requestLeadInfo(songId: String): String? {
            if (!NetworkClient.isNetworkAvailable()) {
                throw NetworkException()
            }

            return NetworkClient().run {
                val baseUrl = UrlConfig.resolveApiUrl(ApiEndpoint.KTV_ROOM_LEAD_SONG_INFO)
                val userId = AccountDbManager.getInstance().loginUserIdOrDefault
                val params = "userId=$userId&songId=$songId&recordId=0"

                AppLog.logKlog("doLoadLeadInfo() url:$baseUrl?$params")

                try {
                    sendGet2("$baseUrl?$params")
                } catch (e: Exception) {
                    null
                }
            }
        }

        fun getSongPath(songId: String) = CacheKeys.FileStorage.pathResolver.resolveCachePath(songId)

        /**
         * Removes the encrypted file and both temp variants, so the next request starts again from
         * a fresh download.
         */
        fun deleteLeadFiles(path: String) {
            DataCacheUtil.deleteFile(path)
            DataCacheUtil.deleteFile("${path}_temp")
            DataCacheUtil.deleteFile("${path}_lead_temp")
        }
    }

    object Holder {
        val INSTANCE = LeadSongManager()
    }

    /**
     * Clears pending main-thread posts and detaches the SDK and callback. After this, toggles and
     * notifications do nothing until setSdk and setCallback are called again.
     */
    fun release() {
        mainHandler.removeCallbacksAndMessages(null)
        songDownloadTask?.pause()
        songDownloadTask = null
        sdk = null
        notifyManager = null
    }

    /**
     * The fraction is kept even when no SDK is set, and the log reads the value back from the SDK.
     */
    fun setLeadVolume(percent: Int) {
        leadVolume = percent * 0.01f
        sdk?.setLeadSongVolume(leadVolume)
        AppLog.logKlog("setLeadVolume res:${sdk?.leadSongVolume}")
    }

    /**
     * Clears every flag so nothing carries over from the previous song. A song qualifies only with
     * an SDK, a non-empty id, songType 0 and an lrcType other than 0, 1 and 6: songType 0 with
     * lrcType 2 qualifies, lrcType 1 does not.
     */
    fun startSing(songType: Int, lrcType: Int, songId: String?) {
        leadingState = false
        leadOn = false
        singEnable = false

        if (sdk == null || songId.isNullOrEmpty()) {
            this.currentSongId = ""
        } else {
            this.currentSongId = songId
            singEnable = songType == 0 &&
                    lrcType != 0 &&
                    lrcType != 1 &&
                    lrcType != 6
        }

        AppLog.logKlog("startSing song:$songId, st:$songType, lt:$lrcType, _galnoTecEnable:$singEnable")
    }

    /**
     * Always clears both flags. The download is paused only when its file path is this song's
     * cache path, so cancelling another song leaves it running.
     */
    fun cancelDownload(songId: String) {
        leadingState = false
        leadOn = false

        val expectedPath = Util.getSongPath(songId)
        if (songDownloadTask?.getFilePath() == expectedPath) {
            songDownloadTask?.pause()
            songDownloadTask = null
        }
    }

    /**
     * Returns true only when the SDK was switched at once. The first enable starts an asynchronous
     * load and returns false, and its outcome arrives later through the callback.
     */
    fun toggleGalnoTec(): Boolean {
        leadOn = !leadOn
        AppLog.logKlog("SingManger  isLead      ${leadOn}")

        var changed = false

        if (singEnable && sdk != null) {
            if (leadingState) {
                sdk!!.setUseLeadSong(leadOn)
                AppLog.logKlog("changeGalnoTecState else.")
                changed = true
            } else {
                AppLog.logKlog("changeGalnoTecState first.")
                changed = false
                requestLeadSong()
            }
        }

        AppLog.logKlog("changeGalnoTecState res:$changed, sdk.use:${sdk?.useLeadSong}, _leadOn:${this.leadOn}")
        return changed
    }

    /**
     * Elvis binds tighter than &&, so a null SDK yields false.
     */
    fun isLeadSongActive() = singEnable && sdk?.useLeadSong ?: false

    fun isLeadEnabled() = singEnable

    fun getVolumeProgress() = (leadVolume * 100).toInt()

    fun getCallback() = notifyManager

    fun getLeadStateText() = if (leadOn) "关导唱" else "开导唱"

    fun setSdk(sdk: OkeLive?) { this.sdk = sdk }

    fun setCallback(cb: app.gift3.DownloadCallback?) { this.notifyManager = cb }

    /**
     * Mode 3 is passed to the SDK unchanged. Playback is switched on regardless of leadOn, and the
     * SDK's current volume becomes the stored fraction.
     */
    private fun startLeadPlayback(path: String) {
        AppLog.logKlog("startLead() path:$path ")
        sdk?.setLeadSongFilePath(path, 3)
        sdk?.setUseLeadSong(true)
        leadVolume = sdk?.leadSongVolume ?: leadVolume
        notifyManager?.onSuccess()
    }

    /**
     * Reuses an existing decrypted copy. Otherwise it signals onStart and decrypts on a worker
     * thread.
     */
    private fun loadLeadSong() {
        val tempPath = Util.getTempPath(currentSongId)

        if (DataCacheUtil.fileExists(tempPath)) {
            startLeadPlayback(tempPath)
        } else {
            notifyManager?.onStart()
            Thread { decryptLeadSong(tempPath) }.start()
        }
    }

    /**
     * Runs on a worker thread. On failure it deletes the encrypted file as well, so the next
     * attempt downloads it again.
     */
    private fun decryptLeadSong(tempPath: String) {
        try {
            AppLog.logKlog("开始解密导唱文件")
            Util.decryptLeadFile(currentSongId)
            AppLog.logKlog("开启导唱")
            mainHandler.post { playLeadAfterDownload(tempPath) }
        } catch (e: Exception) {
            leadOn = false
            leadingState = false
            Util.deleteLeadFiles(Util.getSongPath(currentSongId))
            mainHandler.post { notifyLeadFailed() }
        }
    }

    private fun playLeadAfterDownload(path: String) {
        startLeadPlayback(path)
    }

    private fun notifyLeadFailed() {
        notifyManager?.onError("开启导唱失败！请稍后再试...")
    }

    /**
     * Creates the cache directory before a download is fetched into it.
     */
    private fun requestLeadSong() {
        if (!leadingState) {
            leadingState = true
            val path = Util.getSongPath(currentSongId)

            if (!DataCacheUtil.fileExists(path)) {
                DataCacheUtil.createFileDir(path)
                fetchLeadInfoAsync()
            } else {
                loadLeadSong()
            }
        }
    }

    private fun fetchLeadInfoAsync() {
        val thread = Thread { fetchLeadInfo() }
        thread.start()
    }

    /**
     * Runs on a worker thread. The response must have "o" equal to 0 and a URL in "a", while "f"
     * is an optional size that defaults to 0. A null reply, a NetworkException or bad JSON all end
     * in onLeadInfoFailed.
     */
    private fun fetchLeadInfo() {
        try {
            val res = Util.requestLeadInfo(currentSongId) ?: return onLeadInfoFailed()
            AppLog.logKlog("loadLeadInfo res:$res")
            val json = JSONObject(res)

            if (!json.isNull("o") && json.getInt("o") == 0 && !json.isNull("a")) {
                val url = json.getString("a")
                val fileSize = if (!json.isNull("f")) json.getLong("f") else 0L
                val path = Util.getSongPath(currentSongId)

                // The file may have appeared since requestLeadSong checked, and in that case it is
                // loaded instead of downloaded again.
                if (DataCacheUtil.fileExists(path)) {
                    AppLog.logKlog("loadLeadInfo() file exist path:$path ")
                    mainHandler.post { retryLeadLoad() }
                } else {
                    downloadFile(url, path, fileSize)
                }
            } else {
                onLeadInfoFailed()
            }
        } catch (e: Exception) {
            onLeadInfoFailed()
        }
    }

    /**
     * Flags are written on the worker thread, while the UI error is posted to the main thread.
     */
    private fun onLeadInfoFailed() {
        leadOn = false
        leadingState = false
        mainHandler.post { notifyLeadFailed() }
    }

    private fun retryLeadLoad() {
        loadLeadSong()
    }

    private fun downloadFile(url: String, path: String, len: Long) {
        AppLog.logKlog("downloadFile() url:$url, path:$path, t:$len")
        songDownloadTask?.pause()
        songDownloadTask = null

        val callback = DownloadCallback(path, this)
        progressCallback = callback

        val task = DownloadTask(url, path, len, callback)
        songDownloadTask = task
        task.resume()
    }

    /**
     * Receives (progress, error) from DownloadTask and checks them in order. A non-null error
     * wins. A negative progress means the download stopped, which triggers cleanup and onCancel.
     * Any other value is posted to the main thread as progress. As a nested class it writes the
     * manager's private fields directly.
     */
    class DownloadCallback(
        private val path: String,
        private val manager: LeadSongManager
    ) : Function2<Float, String?, Unit> {

        override fun invoke(p1: Float, p2: String?) {
            AppLog.logKlog("downloadFile() callback path:$path,  p:$p1, err:$p2")

            when {
                p2 != null -> {
                    Util.deleteLeadFiles(path)
                    manager.leadOn = false
                    manager.leadingState = false
                    manager.mainHandler.post { reportError(p2) }
                }
                p1 < 0f -> {
                    Util.deleteLeadFiles(path)
                    manager.leadOn = false
                    manager.leadingState = false
                    manager.mainHandler.post { notifyDownloadStopped() }
                }
                else -> {
                    manager.mainHandler.post { reportProgress(p1) }
                }
            }
        }

        private fun reportError(err: String) {
            AppLog.logKlog("downloadFile() path:$path err:$err")
            manager.getCallback()?.onError(err)
        }

        private fun notifyDownloadStopped() {
            manager.getCallback()?.onCancel()
        }

        /**
         * Runs on the main thread. Progress is truncated, so 99.7 reports 99, and 100 or more
         * starts finishing. The song id is read here, before the worker starts, and the file is
         * decrypted in place and then into the temp copy.
         */
        private fun reportProgress(f: Float) {
            val p = f.toInt()
            AppLog.logKlog("downloadFile() path:$path p:$p")

            if (p >= 100) {
                manager.mainHandler.post { notifyDecrypting() }
                val songId = manager.currentSongId
                Thread {
                    try {
                        AppLog.logKlog("开始加密导唱文件")
                        FileCrypter.decryptFileInPlace(path)
                        AppLog.logKlog("开始解密导唱文件")
                        Util.decryptLeadFile(songId)
                        AppLog.logKlog("开启导唱")
                        manager.mainHandler.post { startLeadSongFromTemp() }
                    } catch (e: Exception) {
                        manager.leadOn = false
                        manager.leadingState = false
                        Util.deleteLeadFiles(path)
                        manager.mainHandler.post { manager.notifyLeadFailed() }
                    }
                }.start()
            } else {
                manager.getCallback()?.onProgress(p)
            }
        }

        private fun notifyDecrypting() {
            manager.getCallback()?.onStart()
        }

        /**
         * Reads currentSongId again when the post runs.
         */
        private fun startLeadSongFromTemp() {
            manager.startLeadPlayback(Util.getTempPath(manager.currentSongId))
        }
    }
}
