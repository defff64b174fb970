/*
 * Resolves a header string for a named HTTP request by combining two sources. The first is a JSON
 * asset that maps request names to numeric ids. The second is a line-based config that maps
 * comma-wrapped id lists to header values; it comes from the first file in the server URL cache
 * directory, or from a bundled asset when that directory has none. getInstance builds the single
 * instance and loads both sources before returning it. checkUpdate starts a background download
 * when no cache file exists for the given version, and downloadPlist replaces the cached file and
 * reloads. getHeader and loadCache share the instance lock, so a reload never interleaves with a
 * lookup.
 */
package app.net

import app.util2.AppLog
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.util2.SongFileUtils
import org.json.JSONObject
import java.io.File
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap

class HttpHeaderManager {
    /**
     * Maps a request name to its numeric id. It is filled once from the JSON asset, and later
     * reloads keep it as it is.
     */
    private val httpIds: MutableMap<String?, Int> = ConcurrentHashMap<String?, Int>()
    /**
     * Keys are id lists wrapped in commas, such as ",3,7,", so searching for ",7," matches the
     * whole id 7 and not the 7 inside 17.
     */
    private val headerDict: ConcurrentHashMap<String?, String?> = ConcurrentHashMap<String?, String?>()
    /**
     * Holds per-name results of getHeader and is emptied on every config reload.
     */
    private val headerCache: MutableMap<String?, String?> = ConcurrentHashMap<String?, String?>()
    /**
     * Replaced by any non-empty config line that has no '|'.
     */
    private var headUrl: String = UrlConfig.resolveHost(ServerUrl.URL_HEAD_HEROOK)
    /**
     * True while a download thread runs; downloadPlist sets it back to false when it finishes,
     * whether the download succeeded or failed.
     */
    private var updating = false

    private fun startDownload(url: String, version: String) {
        // A call made while a download is running is ignored instead of starting a parallel one.
        if (this.updating) return
        this.updating = true
        Thread(Runnable { downloadPlist(url, version, this) }).start()
    }


    fun checkUpdate(version: String, downloadUrl: String) {
        val versionTag = "HttpHeader_" + version
        val cacheFile = CacheKeys.SERVER_URL_KEYS.resolveKey(versionTag)
        // The version tag is the cache file's name, so a version already downloaded is not fetched
        // again, while a new version string triggers one download.
        if (!DataCacheUtil.fileExistsAt(cacheFile)) this.startDownload(downloadUrl, versionTag)
    }

    @Synchronized
    private fun loadCache() {
        // Ids load only while the map is empty, so reloads after a download reuse them.
        if (httpIds.size == 0) {
            val strJson = SongFileUtils.readAssetText("httpUrlPlist/KuroHttpHeaderIDCache.data")
            try {
                val jobject = JSONObject(strJson)
                val keys: Iterator<String> = jobject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    httpIds.put(key, jobject.getInt(key))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // The bundled config is the fallback, and a file in the cache directory overrides it;
        // downloadPlist calls clearDirectory on that directory before moving a new file in.
        var strVersionJson: String? = SongFileUtils.readAssetText("httpUrlPlist/KuroHttpHeaderUrlCache.data")
        val serverUrlCachePath =
            CacheKeys.SERVER_URL_KEYS.resolveKey(null)
        val urlFiles: Array<File>? = DataCacheUtil.listFiles(serverUrlCachePath)
        if (urlFiles != null && urlFiles.size > 0) {
            val serverUrlConfigPath: File = urlFiles.get(0)
            strVersionJson = DataCacheUtil.readUtf8String(serverUrlConfigPath.absolutePath)
            AppLog.logKlog("读服务器url配置 " + serverUrlConfigPath.absolutePath)
        }
        if (strVersionJson != null) {
            try {
                // Both maps are emptied before parsing, so entries and cached lookups from the
                // previous config do not survive.
                this.headerCache.clear()
                this.headerDict.clear()
                strVersionJson = strVersionJson.replace("\r", "")
                val lines = strVersionJson!!.split("\n".toRegex())
                for (line in lines) {
                    // A line "hdr|3,7" maps ",3,7," to "hdr". A line with no '|' sets the head
                    // URL. Lines with an empty first or second part are skipped, and parts after
                    // the second are ignored.
                    val parts = line.split("|")
                    if (parts.size == 1) {
                        if (parts[0].length > 0) {
                            this.headUrl = parts[0]
                        }
                    } else if (parts.size >= 2 && parts[0].length > 0 && parts[1].length > 0) {
                        var key = parts[1]
                        key = ",$key,"
                        this.headerDict.put(key, parts[0])
                        AppLog.logKlog("httpHeaderDic:" + key + " = " + this.headerDict.get(key))
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }


    @Synchronized
    fun getHeader(httpName: String): String? {
        val tmpHeader = this.headerCache.get(httpName)
        // An empty cached value counts as a miss and is resolved again.
        if (tmpHeader == null || tmpHeader.length == 0) {
            val curKey = httpIds.get(httpName)
            val keys: Enumeration<String?> = headerDict.keys()
            // A ConcurrentHashMap scans its keys in no fixed order, so if an id appears in two
            // keys, either value may be returned.
            for (key in keys) {
                if (key!!.contains("," + curKey + ",", true)) {
                    val ret = this.headerDict.get(key)
                    this.headerCache.put(httpName, ret.toString())
                    return ret
                }
            }
            // A miss is not cached, so that name is searched again on every call.
            return null
        } else {
            return this.headerCache.get(httpName)
        }
    }


    companion object {
        private var instance: HttpHeaderManager? = null

        @Synchronized
        fun getInstance(): HttpHeaderManager {
            if (HttpHeaderManager.Companion.instance === null) {
                HttpHeaderManager.Companion.instance = HttpHeaderManager()
                // The cache loads inside the synchronized getter, so the first caller already
                // receives a filled instance.
                HttpHeaderManager.Companion.instance?.let { it.loadCache() }
            }
            return HttpHeaderManager.Companion.instance!!
        }


        /**
         * download header config
         * @param url remote url
         * @param cacheFileName local config file name
         * @param managerRef manager instance
         */
        private fun downloadPlist(
            url: String,
            cacheFileName: String,
            managerRef: HttpHeaderManager
        ) {
            // Downloading into a temp file first leaves the existing cache untouched when the
            // download fails.
            val plistTempFile = DataCacheUtil.resolvePath("/tmpHttpPlist.data");
            if (DataCacheUtil.downloadTo(url, plistTempFile)) {
                val cacheDir = CacheKeys.SERVER_URL_KEYS
                DataCacheUtil.clearDirectory(cacheDir.resolveKey(null), false)
                val cacheFile =
                    cacheDir.resolveKey(cacheFileName)
                DataCacheUtil.moveFile(plistTempFile, cacheFile)
                if (DataCacheUtil.fileExists(cacheFile)) {
                    AppLog.logKlog("url配置文件更新")
                    // The reload clears headerCache, so later lookups pick up the new values.
                    managerRef.loadCache()
                }
            } else {
                DataCacheUtil.deleteFile(plistTempFile)
            }
            managerRef.updating = false
        }
    }
}
