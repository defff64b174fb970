/*
 * Holds three id-keyed tables of live, activity and game resource entries, parsed from a JSON
 * config that may be KCryptor-encrypted. loadResources first parses the cached config, or the
 * bundled asset if that fails. When a url is given and the stored version differs or the cache is
 * missing, it then downloads a new copy on a background thread. The download is parsed before it
 * replaces the cache or its version is stored. Parsing adds to the tables without emptying them;
 * only clear does that.
 */
package app.gift3

import app.util2.AppLog
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.util2.JsonUtil
import app.util2.PrefsHelper
import app.util2.SongFileUtils
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject
import java.util.Hashtable

class LiveResourceManager {
    /**
     * Prefs key for the cached config's version; the default -1 differs from any other fVersion,
     * so a first run downloads.
     */
    private val versionKey = "LiveResourceVersion"
    /**
     * Keeps loadResources from starting a second download while one runs; the thread clears it
     * whatever the outcome.
     */
    private var downloading: Boolean = false
    private val liveItems: Hashtable<String, ResourceItem> = Hashtable()
    private val activityItems: Hashtable<String, ResourceItem> = Hashtable()
    private val gameItems: Hashtable<String, ResourceItem> = Hashtable()

    fun clear() {
        liveItems.clear()
        activityItems.clear()
        gameItems.clear()
    }

    /**
     * Example: stored version 5 and fVersion 6 downloads, 6 with the cached file present does
     * nothing, and a null fileUrl never downloads. The local parse runs first, so the tables are
     * filled before any download finishes.
     */
    fun loadResources(fileUrl: String?, fVersion: Int) {
        val locVersion = PrefsHelper.getIntPref(versionKey, -1)

        val key = CacheKeys.liveConfig
        val locPath = key.configFilePath
        // A cached file that fails to parse is deleted, which also makes the check below download
        // a fresh copy when a url is given.
        if (!this.parseConfig(locPath, null)) {
            DataCacheUtil.deleteFile(locPath)
            AppLog.logKtv("解析失败缓存的配置文件失败，删除缓存，加载apk中的缓存文件")
            this.parseConfig(null, SongFileUtils.readAssetBytes("live_resource_tab.d"))
        }

        if (fileUrl != null && (locVersion != fVersion || !DataCacheUtil.fileExists(locPath))) {
            val tempPath = key.configFilePath + "_1"
            AppLog.logKtv("下载配置文件")
            if (!downloading) {
                downloading = true
                Thread {
                    val downloaded = DataCacheUtil.downloadTo(fileUrl, tempPath)
                    if (downloaded) {
                        AppLog.logKtv("下载完成，先去解析，如果解析没问题，再更新版本号，避免下载的文件有问题，冲掉文件")
                        // Parsing before the move keeps a broken download from replacing the cache
                        // or changing the version. A good parse also adds its entries to the
                        // tables at once.
                        if (parseConfig(tempPath, null)) {
                            AppLog.logKtv("下载完成，先去解析，解析没问题，更新版本号")
                            DataCacheUtil.moveFile(tempPath, locPath)
                            PrefsHelper.putIntPref(versionKey, fVersion)
                        }
                    }
                    downloading = false
                }.start()
            }
        }
    }

    /**
     * Returns null for ids not present in any parsed config.
     */
    fun getLiveItem(aId: Int): ResourceItem? {
        val key = aId.toString()
        return liveItems.get(key)
    }

    fun getActivityItem(aId: Int): ResourceItem? {
        val key = aId.toString()
        return activityItems.get(key)
    }

    /**
     * type is 0 for live entries and 1 for activity and game entries; extra is set only from a
     * game entry's a4.
     */
    class ResourceItem {
        var type: Int = 0
        var id: Int = 0
        var sortOrder: Int = -1
        var extra: String? = null
        var url: String? = null
    }

    /**
     * resData, when given, replaces the bytes read from filePath. Entries without a url are
     * skipped, and a repeated id replaces the earlier entry. A missing section is allowed. Any
     * exception or error returns false, but entries stored before it stay in the tables.
     */
    private fun parseConfig(filePath: String?, resData: ByteArray?): Boolean {
        var data = DataCacheUtil.readDecryptedBytes(filePath)
        if (resData != null) {
            data = resData
        }
        if (data != null) {
            if (KCryptor.isEncrypted(data)) {
                data = KCryptor.decrypt(data)
            }
            var content: String? = null
            if (data != null) {
                content = String(data)
            }
            if (content != null) {
                AppLog.logKtv("K歌房资源:$content")
                try {
                    val jsonData = JSONObject(content)
                    var fileCfg = JsonUtil.getJsonArray(jsonData, "e")
                    if (fileCfg != null) {
                        var i = 0
                        val size = fileCfg.length()
                        while (i < size) {
                            val item = fileCfg.getJSONObject(i)
                            val aid = JsonUtil.getJsonInt(item, "e1")
                            val url = JsonUtil.getJsonString(item, "e2")
                            val order = JsonUtil.getJsonInt(item, "e3")
                            if (url != null) {
                                val res = ResourceItem()
                                res.id = aid
                                res.url = url
                                res.sortOrder = order
                                res.type = 0
                                liveItems.put(aid.toString(), res)
                            }
                            ++i
                        }
                    }

                    fileCfg = JsonUtil.getJsonArray(jsonData, "a")
                    if (fileCfg != null) {
                        var i = 0
                        val size = fileCfg.length()
                        while (i < size) {
                            val item = fileCfg.getJSONObject(i)
                            val aid = JsonUtil.getJsonInt(item, "a1")
                            val url = JsonUtil.getJsonString(item, "a2")
                            val order = JsonUtil.getJsonInt(item, "a3")
                            if (url != null) {
                                val res = ResourceItem()
                                res.id = aid
                                res.url = url
                                res.sortOrder = order
                                res.type = 1
                                activityItems.put(aid.toString(), res)
                            }
                            ++i
                        }
                    }

                    // Game entries reuse the a1 to a3 keys of the activity section and add a4 as
                    // extra.
                    fileCfg = JsonUtil.getJsonArray(jsonData, "game")
                    if (fileCfg != null) {
                        var i = 0
                        val size = fileCfg.length()
                        while (i < size) {
                            val item = fileCfg.getJSONObject(i)
                            val aid = JsonUtil.getJsonInt(item, "a1")
                            val url = JsonUtil.getJsonString(item, "a2")
                            val order = JsonUtil.getJsonInt(item, "a3")
                            val room = JsonUtil.getJsonString(item, "a4")
                            if (url != null) {
                                val res = ResourceItem()
                                res.id = aid
                                res.url = url
                                res.sortOrder = order
                                res.type = 1
                                res.extra = room
                                gameItems.put(aid.toString(), res)
                            }
                            ++i
                        }
                    }

                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                } catch (e: Throwable) {
                    // errors are swallowed too; the parse then counts as failed
                }
            }
        }
        return false
    }

    companion object {
        private var current: LiveResourceManager? = null

        /**
         * Created on first access and reused afterwards.
         */
        val instance: LiveResourceManager
            get() {
                if (current == null) {
                    current = LiveResourceManager()
                }
                return current as LiveResourceManager
            }
    }
}
