/*
 * Downloads the song file for one MediaItem into the cache and reports through DownloadListener.
 * prepare picks the URL: the item's lyrics field if non-empty, otherwise, for type -1 only, one
 * fetched from the server and stored back into lyrics; with no URL the listener gets onIdle.
 * downloadSong writes to the cache path plus tmp, and the inner listener turns state changes into
 * progress and renames the temp file when the song-removed callback arrives. prepare must run
 * first, since dataItem is lateinit.
 */
package app.gift3

import app.download.FileDownloader
import app.model2.MediaItem
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.download2.AccountDbManager
import app.util2.DataCacheUtil
import app.util2.DeviceInfo
import app.util2.JsonUtil
import app.util2.SongFileUtils
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject

class SongDownloader {
    /**
     * Read by every callback; accessing it before prepare throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataItem: MediaItem

    var downloader: FileDownloader? = null

    var listener: DownloadListener? = null


    fun prepare(item: MediaItem) {
        dataItem = item

        // Here lyrics holds the download URL and width the expected size passed as fSize.
        val lryics = dataItem.lyrics ?: ""
        if (lryics.length > 0) {
            // A null path means no download and no listener call.
            item.path?.let { downloadSong(it, lryics, dataItem.width) }
        } else {
            // 首先获取下载链接地址
            if (dataItem.type == -1) {
                // The request runs on the calling thread.
                val url = fetchDownloadUrl()
                if (url != null) {
                    // 设置下载地址信息
                    dataItem.lyrics = url
                    // A freshly fetched URL starts with size 100; onDownloadFailed may later raise
                    // width.
                    dataItem.path?.let { downloadSong(it, url, 100) }
                } else {
                    listener?.onIdle(dataItem)
                }
            } else {
                listener?.onIdle(dataItem)
            }
        }
    }

    // 获取首次下载地址
    fun fetchDownloadUrl(): String? {
        val url = UrlConfig.resolveUrl(ApiEndpoint.GET_REC_MP3) +
                "?" + "platform=" + DeviceInfo.getPlatformType() +
                "&channel_id=" + DeviceInfo.getChannelId() +
                "&client_version=" + DeviceInfo.getAppVersionName() +
                "&user_id=" + AccountDbManager.getInstance().getCurrentUserId() +
                "&id=" + dataItem.lyricsUrl

        val api = NetworkClient()
        try {
            var dataStr = api.sendGetForBytes(url)
            if (KCryptor.isEncrypted(dataStr)) {
                dataStr = KCryptor.decrypt(dataStr)!!
            }
            val respData = dataStr.toString(Charsets.UTF_8)

            val jsonObj = JSONObject(respData)
            // Returns field a when o is 0; a non-zero o or any exception gives null.
            if (JsonUtil.getJsonInt(jsonObj, "o") == 0) {
                return JsonUtil.getJsonString(jsonObj, "a")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun downloadSong(songId: String, url: String, fSize: Int) {
        // A FileDownloader is built only when none exists; an existing one just receives the new
        // startDownload call.
        if (downloader == null) {
            val dlListener = object : app.download2.DownloadListener {
                override fun onDownloadStart(
                    songId: String,
                    fileSize: Int
                ) {
                    return
                }

                override fun onDownloadFailed(
                    songId: String,
                    fileSize: Int
                ) {
                    // A failure does not notify the listener; it only raises width to a larger
                    // reported size, e.g. width 100 and fileSize 2048 give 2048, lowering later
                    // progress fractions.
                    if (songId == dataItem.path) {
                        if (fileSize > dataItem.width) {
                            dataItem.width = fileSize
                        }
                    }
                }

                override fun onDownloadComplete(
                    songId: String,
                    fileSize: Int
                ) {
                    return
                }

                override fun onDownloadCancel(songId: String) {
                    // Dropping the downloader makes the next downloadSong build a new one.
                    listener?.onIdle(dataItem)
                    downloader = null
                }

                override fun onSongUpdated(songId: String, state: Int) {
                    return
                }

                override fun onSongStateChanged(songId: String, state: Int) {
                    if (songId == dataItem.path) {
                        if (dataItem.width > 0) {
                            // Example: state 512 with width 2048 reports 0.25; a width of 0 or
                            // less reports 0 instead of dividing.
                            val progress = state.toFloat() / dataItem.width
                            listener?.onProgress(dataItem, progress)
                        } else {
                            listener?.onProgress(dataItem, 0f)
                        }
                    }
                }

                override fun onSongRemoved(songId: String) {
                    if (songId == dataItem.path) {
                        val tmpPath = DataCacheUtil.getBgFilePath(songId) + "tmp"
                        val filePath = DataCacheUtil.getBgFilePath(songId)

                        // The temp file is renamed to the final path, and its existence afterwards
                        // decides onComplete or onIdle.
                        SongFileUtils.renameFile(tmpPath, filePath)
                        if (DataCacheUtil.fileExists(filePath)) {
                            listener?.onComplete(dataItem)
                        } else {
                            listener?.onIdle(dataItem)
                        }
                    } else {
                        // Removal of another id still reports this item idle.
                        listener?.onIdle(dataItem)
                    }
                    downloader = null
                }

                override fun onDownloadProgress(songId: String, fileSize: Int) {
                    return
                }
            }

            downloader = FileDownloader(dlListener)
        }

        try {
            val tmpPath = DataCacheUtil.getBgFilePath(songId) + "tmp"

            downloader?.startDownload(songId, url, tmpPath, fSize)
        } catch (e: Exception) {
            // Any exception while starting reports idle and drops the downloader.
            e.printStackTrace()
            listener?.onIdle(dataItem)
            downloader = null
        }
    }

    fun cancel() {
        if (downloader != null) {
            downloader?.deleteIfUnfinished()
        }
        downloader = null
        // Clearing listener means callbacks arriving after cancel reach no one.
        listener = null
    }

    fun getSongId(): String {
        return dataItem.path ?: ""
    }
}
