/*
 * Attaches a lead-vocal track for the current song to a KPlayer and a KRecPlayer. initPlayer sets
 * the song id, path and players. openGalnoTec then either decrypts an already-checked file to a
 * temp path and starts it, or calls loadLeadInfo, which requests info on a worker thread, compares
 * a version with SongVersionStore and downloads the file when needed. The download callback
 * decrypts the file, starts the lead on the main thread and saves the version. All state sits in
 * this singleton and is shared between worker threads and main-thread posts, and results reach the
 * caller through leadListener.
 */
package app.lead

import android.os.Handler
import android.os.Looper

import app.database.SongVersionStore
import app.gift3.DownloadCallback
import app.gift3.LeadSongManager
import app.net.DownloadTask
import app.util2.AppLog
import app.util2.DataCacheUtil
import app.util2.FileCrypter
import app.util2.JsonUtil

import com.app.hero.ui.context.HeroApplication
import com.welrafen.kplayer.KPlayer
import com.welrafen.krecplayer.KRecPlayer

import org.json.JSONObject

object GalnoTecManager {
    private var recPlayer: KRecPlayer? = null  // 录制播放器实例
    private var player: KPlayer? = null       // 普通播放器实例
    /**
     * Decides whether openGalnoTec skips the info request. It is set once a file is confirmed or
     * downloaded and decrypted, and cleared on failures and by cancelDownloadForSong and reset.
     */
    private var orgFileChecked = false        // 是否已检查过原始文件
    var leadListener: DownloadCallback? = null// 下载回调接口
    private var downloadTask: DownloadTask? = null  // 下载任务实例
    /**
     * While this is empty, openGalnoTec, setLead and setVolume do nothing.
     */
    private var currSongId = ""               // 当前歌曲ID
    private var songPath = ""                 // 歌曲文件路径
    private val mainHandler: Handler = Handler(Looper.getMainLooper())  // 主线程Handler
    /**
     * Holds a fraction, not a percent; setVolume stores volume × 0.01.
     */
    private var leadVolume = 0f               // 导唱音量
    private var useLeadSong = false           // 是否使用导唱

    /**
     * Receives a progress value and an error. A non-null error takes priority, a negative progress
     * means cancelled, and a progress of 100 or more means the download is complete.
     */
    private var progressCallback: ((Float, String?) -> Unit)? = null  // 进度回调

    /**
     * 开启导唱 - 从文件启动演唱
     */
    private fun startLead(name: String) {
        // Gives both players the same path with the same mode argument, then reports onStart. It
        // runs directly from prepareAndStart's cached branch, and otherwise through mainHandler
        // posts.
        AppLog.logKlog("startLead() path:" + name + " ")
        AppLog.logKlog("startLead() path:" + name + " ,  p:" + player + ", rp:" + recPlayer)

        // 设置普通播放器的导唱
        player?.apply {
            setLeadSongPath(name, 3)
            setUseLeadSong(true)
        }
        // 设置录音播放器的导唱
        recPlayer?.apply{
            setLeadSongPath(name, 3)
            setUseLeadSong(true)
        }
        useLeadSong = true
        leadListener?.onStart()
    }

    /**
     * 准备并启动导唱
     */
    private fun prepareAndStart(listener: ((Boolean) -> Unit)? = null) {
        // If the temp file already exists it is started at once on the calling thread. Otherwise
        // onSuccess is reported before decryption begins. A null listener is allowed, and
        // RetryOnFailure uses the false result to fall back to loadLeadInfo.
        val tempFullPath = LeadSongManager.getTempPath(currSongId)
        if(DataCacheUtil.fileExists(tempFullPath)){
            //已解密好的临时文件
            startLead(tempFullPath)
            listener?.invoke(true)
        }else{
            //解密下原始文件, 开启导唱
            leadListener?.onSuccess()
            // Decryption runs off the main thread; startLead and the listener are posted back to
            // it.
            Thread{
                try{
                    LeadSongManager.decryptLeadFile(currSongId)
                    mainHandler.post {
                        startLead(tempFullPath)
                        listener?.invoke(true)
                    }
                }catch (e: Exception){
                    // On failure, flags and files are cleared so the next open goes through
                    // loadLeadInfo and downloads again.
                    useLeadSong = false
                    orgFileChecked = false
                    LeadSongManager.deleteLeadFiles(songPath)
                    mainHandler.post {
                        leadListener?.onError("开启导唱失败！请稍后再试...")
                        listener?.invoke(false)
                    }
                }
            }.start()
        }
    }

    /**
     * 加载导唱信息 - 获取下载链接并下载文件
     */
    private fun loadLeadInfo() {
        // Each return from inside the thread posts onError. A missing response, a missing or
        // non-zero "o", or a missing "a" all end the work here.
        AppLog.logKlog("RecorderGalnoTecManager doLoadLeadInfo")
        Thread {
            DataCacheUtil.createFileDir(songPath)
            val dbMgr = SongVersionStore(HeroApplication.getInstance())
            // This version key is used only on the re-download path; the plain download path uses
            // vrt or "0" instead.
            var org = ""

            try {
                // 请求导唱信息
                val ret = LeadSongManager.requestLeadInfo(currSongId)
                if (ret == null) {
                    mainHandler.post {
                        leadListener?.onError("导唱开启失败！")
                    }
                    return@Thread
                }

                AppLog.logKlog("loadLeadInfo res:" + ret)
                val json = JSONObject(ret)
                var url: String? = null
                // Stays 0 when "f" is absent, and a value of 0 rules out the version-triggered
                // re-download.
                var t = 0L

                if (json.isNull("o") || json.getInt("o") != 0 || json.isNull("a")) {
                    mainHandler.post {
                        leadListener?.onError("导唱开启失败！")
                    }
                    return@Thread
                }

                url = json.getString("a")
                if (!json.isNull("f")) {
                    t = json.getLong("f")
                }

                val vrt = JsonUtil.getJsonString(json, "vr")
                val dbVrt = dbMgr.querySongVersion(currSongId, 0)

                // A download is needed only when "vr" is present, differs from the stored version,
                // and url and t are both usable. For example, stored "2" and "vr" "3" with t > 0
                // deletes the old files and downloads with key "3". The same case with t = 0 falls
                // through and reuses an existing file, leaving the stored version unchanged.
                var needFetch = false
                if (vrt != null) {
                    if (vrt != dbVrt) {
                        org = vrt
                        needFetch = true
                    }
                }

                // 判断是否需要重新下载
                if (needFetch && url != null && url.length > 0 && t > 0) {
                    try {
                        // 删除旧文件并下载新文件
                        LeadSongManager.deleteLeadFiles(songPath)
                        downloadFile(url, songPath, t, org)
                    } catch (e: Exception) {
                        orgFileChecked = false
                        AppLog.logKlog("doLoadLeadInfo e:$e")
                    }
                } else {
                    // 文件已存在，直接使用
                    if (DataCacheUtil.fileExists(songPath)) {
                        // The existing file is reused without checking or saving its version.
                        AppLog.logKlog("loadLeadInfo() file exist path:$songPath ")
                        try {
                            // Set on the worker thread before posting, so a later openGalnoTec
                            // skips the info request.
                            orgFileChecked = true
                            mainHandler.post {
                                prepareAndStart()
                            }
                        } catch (e: Exception) {
                            orgFileChecked = false
                            AppLog.logKlog("doLoadLeadInfo e:$e")
                        }
                    } else {
                        // 文件不存在，需要下载
                        if (url == null || url.length == 0) {
                            // An empty url gives an error here, because there is no file to fall
                            // back on.
                            mainHandler.post {
                                leadListener?.onError("导唱开启失败！")
                            }
                        } else {
                            try {
                                // If the server sent no version, "0" is saved as the version after
                                // the download.
                                downloadFile(url, songPath, t, vrt ?: "0")
                            } catch (e: Exception) {
                                orgFileChecked = false
                                AppLog.logKlog("doLoadLeadInfo e:$e")
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                // This catches JSON parsing and request exceptions from the steps above.
                orgFileChecked = false
                AppLog.logKlog("doLoadLeadInfo e:$e")
                mainHandler.post {
                    leadListener?.onError("导唱开启失败！")
                }
            }
        }.start()
    }

    /**
     * 下载导唱文件
     */
    private fun downloadFile(u: String, path: String, t: Long, addKey: String) {
        // Pauses and drops any earlier task first, so only the newest download can report through
        // the callback.
        AppLog.logKlog("downloadFile() url:" + u + ", path:" + path + ", t:" + t)
        downloadTask?.pause()
        downloadTask = null

        // The callback captures path for logging and decryption. Cancellation deletes files at the
        // songPath field instead.
        progressCallback = { p: Float, err: String? ->
            AppLog.logKlog("downloadFile() callback path:" + path + ",  p:" + p + ", err:" + err)
            if (err != null) {
                AppLog.logKlog("downloadFile() path:" + path + " err:" + err)
                mainHandler.post {
                    leadListener?.onError(err)
                }
            } else {
                if (p < 0) {
                    // 下载取消
                    mainHandler.post {
                        leadListener?.onCancel()
                    }
                    LeadSongManager.deleteLeadFiles(songPath)
                } else {
                    val pro = p.toInt()
                    AppLog.logKlog("downloadFile() path:" + path + " p:" + pro)
                    // On completion the steps run in order: post onSuccess, decrypt in place,
                    // decrypt to the temp file, post the start, then save the version. The version
                    // is therefore saved only after both decryptions finish without throwing.
                    if (pro >= 100) {
                        // 下载完成
                        mainHandler.post {
                            leadListener?.onSuccess()
                        }

                        // 原地解密下载文件
                        FileCrypter.decryptFileInPlace(path)

                        // 解密到临时文件
                        LeadSongManager.decryptLeadFile(currSongId)

                        mainHandler.post {
                            // The flag is set on the main thread together with the start, so a
                            // later openGalnoTec goes straight to prepareAndStart.
                            orgFileChecked = true
                            startLead(LeadSongManager.getTempPath(currSongId))
                        }
                        SongVersionStore(HeroApplication.getInstance()).saveSongVersion(currSongId, 0, addKey)
                    } else {
                        // 更新进度
                        mainHandler.post {
                            leadListener?.onProgress(pro)
                        }
                    }
                }
            }
        }

        // The callback was assigned just above, so the non-null assertion holds here.
        downloadTask = DownloadTask(u, path, t, progressCallback!!)
        downloadTask?.resume()
    }

    /**
     * 检查导唱是否开启
     */
    val isLeadOn: Boolean
        get() {
            // Reads each player's own flag back into the cached field. When both players exist,
            // recPlayer's value is read last and wins. With no players, the cached value is
            // returned.
            player?.apply {
                this@GalnoTecManager.useLeadSong = useLeadSong
            }
            recPlayer?.apply {
                this@GalnoTecManager.useLeadSong = useLeadSong
            }
            return useLeadSong
        }

    /**
     * 开启导唱功能
     */
    public fun openGalnoTec(listener: DownloadCallback) {
        // Without a song id the call is ignored and the listener is not stored. With a checked
        // file, RetryOnFailure makes a failed decryption fall back to downloading again.
        AppLog.logKlog("openGalnoTec() isOn:$isLeadOn, orgFileChecked:$orgFileChecked, currSongId:$currSongId")
        if (currSongId.length > 0) {
            leadListener = listener

            if (orgFileChecked) {
                prepareAndStart(RetryOnFailure)
            }else{
                // 需要重新加载
                loadLeadInfo()
            }
        }
    }

    /**
     * 重置器状态
     */
    fun reset() {
        // Removing all pending posts stops queued starts and callbacks from reaching a new
        // session, but worker threads that are already running keep going.
        AppLog.logKlog("RecorderGalnoTecManager reset")
        mainHandler.removeCallbacksAndMessages(null)
        currSongId = ""
        songPath = ""
        leadListener = null
        downloadTask?.pause()
        downloadTask = null
        player = null
        recPlayer = null
        orgFileChecked = false
        useLeadSong = false
        leadVolume = 0f
    }

    /**
     * 设置导唱开关
     */
    fun setLead(isOn: Boolean) {
        // Only switches the flag on both players; it does not load or decrypt any file.
        if (currSongId.length > 0) {
            AppLog.logKlog("setLead() isOn:" + isOn + ", orgFileChecked:" + orgFileChecked)
            useLeadSong = isOn
            player?.setUseLeadSong(isOn)
            recPlayer?.setUseLeadSong(isOn)

            player?.apply {
                AppLog.logKlog("setLead() kPlayer isOn:" + useLeadSong)
            }
            recPlayer?.apply {
                AppLog.logKlog("setLead() kRecPlayer isOn:" + useLeadSong)
            }
        }
    }

    /**
     * 设置导唱音量
     */
    fun setVolume(volume: Int) {
        // The value is treated as a percent: 50 becomes 0.5f, and it is passed on without
        // clamping.
        if (currSongId.length > 0) {
            leadVolume = 0.01f * volume
            player?.setLeadSongVolume(leadVolume)
            recPlayer?.setLeadSongVolume(leadVolume)

            player?.apply {
                AppLog.logKlog("setVolume() kPlayer isOn:" + leadSongVolume)
            }
            recPlayer?.apply {
                AppLog.logKlog("setVolume() kRecPlayer isOn:" + leadSongVolume)
            }
            AppLog.logKlog("setVolume volume:" + leadVolume + ", p:" + player + ", rp:" + recPlayer)
        }
    }

    /**
     * 取消指定歌曲的下载
     */
    fun cancelDownloadForSong(songId: String) {
        // Both flags are cleared whichever song is named. The current task is paused only when its
        // file path matches that song's path.
        useLeadSong = false
        orgFileChecked = false
        val path = LeadSongManager.getSongPath(songId)
        downloadTask?.apply {
            if (path == getFilePath()) {
                pause()
                downloadTask = null
            }
        }
    }

    /**
     * 获取当前导唱音量
     */
    val leadVolumePercent: Int
        get() {
            // When both players exist, recPlayer's volume is read last and wins.
            player?.apply {
                leadVolume = leadSongVolume
            }
            recPlayer?.apply {
                leadVolume = leadSongVolume
            }
            // Inverse of setVolume, e.g. 0.5 gives 50; the result is truncated, not rounded.
            return (100 * leadVolume).toInt()
        }

    /**
     * 检查是否需要检查原始文件
     */
    fun needsOrgFile(): Boolean {
        // Returns true until a file has been confirmed or downloaded for the current session.
        return !orgFileChecked
    }

    /**
     * 初始化播放器实例
     */
    fun initPlayer(songId: String, r: KRecPlayer?, p: KPlayer?) {
        // This does not clear orgFileChecked or useLeadSong, so those values carry over until
        // reset is called.
        currSongId = songId
        songPath = LeadSongManager.getSongPath(songId)
        recPlayer = r
        player = p
        AppLog.logKlog("initPlayer  p:" + player + ", rp:" + recPlayer + ", path:" + songPath)
    }

    /**
     * Passed to prepareAndStart from openGalnoTec. invoke forwards to onResult.
     */
    private object RetryOnFailure : (Boolean) -> Unit {
        override fun invoke(success: Boolean) {
            onResult(success)
        }

        /**
         * A false result starts loadLeadInfo again, and a true result does nothing.
         */
        fun onResult(success: Boolean) {
            if (!success) {
                loadLeadInfo()
            }
        }
    }
}
