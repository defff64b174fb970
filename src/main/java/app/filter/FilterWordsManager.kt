/*
 * Filters chat text against word lists held as regex alternations and keeps those lists current.
 * At first use, the lists are loaded from an encrypted, serialized parsed cache, or from a bundled
 * asset if that cache is absent. updateFilters then downloads a raw word file in the background,
 * splits it into sections, re-serializes and encrypts the result, and swaps the lists under the
 * write lock. filterSend and filterReceived read the lists under the read lock and keep small
 * per-text result caches. logSend uploads a send result once per text.
 */
package app.filter

import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.AppLog
import app.util2.DataCacheUtil
import app.util2.Md5Util
import app.util2.PrefsHelper
import com.app.hero.ui.context.HeroApplication
import com.welrafen.kcrypt.KCryptor
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Hashtable
import java.util.concurrent.locks.ReentrantReadWriteLock

class FilterWordsManager {
    // ==================== 正则转换结构体 ====================
    private val blockWords = ArrayList<String>()        // 屏蔽
    private val maskWords = ArrayList<String>()         // 打码
    private val suspiciousWords = ArrayList<String>()   // 可疑
    /**
     * This is a single character-class regex built from the file's first section. An empty string
     * turns it off in both filter methods.
     */
    private var regexFilter: String = ""                // 通配

    /**
     * The two filter methods hold the read lock while they run. List replacement in parseExcelFile
     * and loadParsedData holds the write lock, so a filter call never sees a half-replaced set of
     * lists.
     */
    private val lock = ReentrantReadWriteLock()

    companion object {
        private var currentManager: FilterWordsManager? = null

        val instance: FilterWordsManager
            // The getter is synchronized, so only one manager is created. The first caller runs
            // loadParsedData on its own thread, including the disk or asset read.
            @Synchronized get() {
                if (currentManager == null) {
                    currentManager = FilterWordsManager()
                    initData(currentManager!!)
                }
                return currentManager!!
            }

        private fun initData(manager: FilterWordsManager) {
            manager.loadParsedData()
        }

        // The key here is the same one that downloadFilterFile saves under, so a version that was
        // already downloaded is not fetched again. In that case it re-parses only the name still
        // held in the preference, which parseExcelFile sets when it starts and clears when it
        // finishes. All exceptions are swallowed.
        private fun updateFilterFile(version: String, manager: FilterWordsManager, downloadUrl: String) {
            try {
                val filterName = "FilterWords_$version"
                val existKey = "FilterWords/Excel/${Md5Util.stringMd5(filterName)}.data"
                if (DataCacheUtil.fileExistsAt(existKey)) {
                    val oldFilterName = PrefsHelper.getStringPref("FILTERWORDSPARSEREXCELNAME", "")
                    if (oldFilterName != null && oldFilterName.isNotEmpty()) {
                        manager.parseExcelFile(oldFilterName)
                    }
                } else {
                    AppLog.logKlog("filterWords start download $version - $downloadUrl")
                    manager.downloadFilterFile(downloadUrl, filterName)
                }
            } catch (e: Exception) { }
        }

        /** 上传过滤日志 */
        private fun uploadFilterLog(userId: String, text: String, result: Int, level: Int) {
            // The fields are joined with '|' in the order user, text, result and level, then
            // posted as UTF-8 bytes. The response is only logged.
            val logString = "$userId|$text|$result|$level"
            val logData = logString.toByteArray(Charsets.UTF_8)
            val logUrl = UrlConfig.resolveUrl(ApiEndpoint.Filter_Words_LogURL)
            val client = NetworkClient()
            val res = client.sendPostForString(logUrl, logData)
            AppLog.logKlog("filterWords log $res")
        }
    }

    // ==================== 公共接口 ====================

    fun updateFilters(downloadUrl: String, version: String) {
        // An empty URL or version does nothing. Otherwise the whole update runs on a new thread,
        // so the caller never blocks on the network.
        if (downloadUrl.isEmpty() || version.isEmpty()) return
        Thread { updateFilterFile(version, this, downloadUrl) }.start()
    }

    /** 返回 [过滤后文本, 结果]，结果 0: 通过, 1: 屏蔽, 2: 打码, 3: 可疑 */
    fun filterSend(string: String): Array<String> {
        lock.readLock().lock()
        try {
        // The result is pass ("0") with the text unchanged when the input is empty or when all
        // four filter sources are empty. Otherwise it stays null so the caches and filters are
        // consulted.
        var result: Array<String>? = if (string.isNotEmpty() &&
            (blockWords.size + maskWords.size + suspiciousWords.size + regexFilter.length) > 0
        ) null else arrayOf(string, "0")
        val sendKey = string + "_send"
        if (result == null) {
            result = sendCache[sendKey]
        }
        if (result == null) {
            // After logSend runs, the result sits under the "_send_log" key instead, and this
            // lookup still finds it.
            result = sendCache[string + "_send_log"]
        }
        if (result == null) {
            // A block match ends the check at once. The text is replaced by an empty string and
            // nothing else runs.
            for (filterString in blockWords) {
                val regExp = filterString.toRegex()
                if (regExp.containsMatchIn(string)) {
                    result = arrayOf("", "1")
                    break
                }
            }
            if (result == null) {
                var message = string
                for (filterString in maskWords) {
                    val regExp = filterString.toRegex()
                    message = message.replace(regExp, "***")
                }
                var level = 0
                // Suspicious words are checked only when masking changed nothing. For example,
                // with mask word "b", "abc" becomes "a***c" with level 2, and suspicious words are
                // skipped.
                if (message == string) {
                    for (filterString in suspiciousWords) {
                        val regExp = filterString.toRegex()
                        if (regExp.containsMatchIn(message)) {
                            level = 3
                            break
                        }
                    }
                } else {
                    level = 2
                }
                // The character-class filter runs after the level is decided, so it can change the
                // returned text but never the level.
                if (regexFilter.count() > 0) {
                    val regexFilterRegex = regexFilter.toRegex()
                    message = message.replace(regexFilterRegex, "***")
                }
                result = arrayOf(message, level.toString())
            }
            // When the cache holds three or more entries, one is evicted before inserting, so the
            // cache stays at about three entries.
            if (sendCache.size >= 3) {
                sendCache.remove(sendCache.keys.first())
            }
            sendCache[sendKey] = result
        }
        return result
        } finally {
            lock.readLock().unlock()
        }
    }

    fun filterReceived(string: String): String {
        lock.readLock().lock()
        try {
        // Suspicious words are not used here, so only block words, mask words and the
        // character-class filter make filtering apply.
        var result: String? = if (string.isNotEmpty() &&
            (blockWords.size + maskWords.size + regexFilter.length) > 0
        ) null else string
        val receiveKey = string + "_receive"
        if (result == null) {
            result = receiveCache[receiveKey]
        }
        if (result == null) {
            AppLog.logKlog("filterWords no cache")
            var message = string
            // Unlike filterSend, block matches here are masked with "***" rather than dropping the
            // whole text.
            for (filterString in blockWords) {
                val regExp = filterString.toRegex()
                message = message.replace(regExp, "***")
            }
            for (filterString in maskWords) {
                val regExp = filterString.toRegex()
                message = message.replace(regExp, "***")
            }
            if (regexFilter.count() > 0) {
                val regexFilterRegex = regexFilter.toRegex()
                message = message.replace(regexFilterRegex, "***")
            }
            result = message
            if (receiveCache.size >= 3) {
                receiveCache.remove(receiveCache.keys.first())
            }
            receiveCache[receiveKey] = result
        }
        return result
        } finally {
            lock.readLock().unlock()
        }
    }

    /**
     * modifyType and lv are passed straight through as the logged result and level.
     */
    fun logSend(string: String, modifyType: Int, userId: String, lv: Int) {
        val logKey = string + "_send_log"
        // A text whose result was already moved to the log key is never uploaded again while that
        // entry stays in sendCache.
        if (sendCache[logKey] != null) return
        // 已上报的结果移到日志缓存，避免重复上报
        val sendKey = string + "_send"
        val cached = sendCache[sendKey]
        if (cached != null) {
            sendCache.remove(sendKey)
            sendCache[logKey] = cached
        }
        Thread { uploadFilterLog(userId, string, modifyType, lv) }.start()
    }

    // ==================== 内部方法 ====================

    @Throws(IOException::class)
    private fun downloadFilterFile(downloadUrl: String, filterName: String) {
        // The check and the set happen together under the monitor, so two concurrent downloads
        // cannot both pass. The finally block clears the flag on every exit after this point.
        synchronized(this) {
            if (updating) return
            updating = true
        }
        try {
        // The download is written to a temporary file first. The cached word file is replaced only
        // after a complete, non-empty download.
        val tmpPath = DataCacheUtil.getInternalPath("tmpFilterWords.data")
        var isSuccess = true

        try {
            val tmpFile = File(tmpPath)
            if (tmpFile.exists()) tmpFile.delete()
            val parentDir = tmpFile.parentFile
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs()
            }

            val connection = NetworkClient.openConnection2(NetworkClient.normalizeUrl(downloadUrl), false)
            connection.inputStream.use { inputStream ->
                tmpFile.outputStream().use { outputStream ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    while (inputStream.read(buffer).also { length = it } != -1) {
                        outputStream.write(buffer, 0, length)
                    }
                    outputStream.flush()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            isSuccess = false
        }

        if (isSuccess) {
            val tmpFile = File(tmpPath)
            if (tmpFile.exists()) {
                val inputStream = tmpFile.inputStream()
                // The whole temporary file is read in one call, sized by available().
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer, 0, size)
                inputStream.close()
                // An empty download leaves the previous word file and the lists untouched.
                if (size != 0) {
                    // The Excel directory is cleared first, so only the newest version's file
                    // remains under that prefix.
                    deleteRecursive(DataCacheUtil.getInternalPath("FilterWords/Excel"))
                    val fileKey = "FilterWords/Excel/${Md5Util.stringMd5(filterName)}.data"
                    DataCacheUtil.saveBytesToCache(fileKey, buffer)
                    tmpFile.delete()
                    parseExcelFile(filterName)
                }
            }
        }
        } finally {
            updating = false
        }
    }

    private fun parseExcelFile(filterName: String) {
        // The name stays in this preference until the end of the method, so updateFilterFile can
        // re-parse it later. The early returns below leave it set.
        PrefsHelper.putStringPref("FILTERWORDSPARSEREXCELNAME", filterName)
        val result = mutableListOf<Any>()

        try {
            val fileKey = "FilterWords/Excel/${Md5Util.stringMd5(filterName)}.data"
            val data = if (DataCacheUtil.fileExistsAt(fileKey)) DataCacheUtil.readBytesAt(fileKey) else null
            if (data == null || data.isEmpty()) return
            val text = data.toString(Charsets.UTF_8)
            if (text.isEmpty()) return

            // This finds each '+' that is preceded by a non-backslash character followed by an
            // even number of backslashes, meaning the '+' is not escaped. Each match range ends on
            // the '+'. If there is no match, first() throws and the outer catch leaves the lists
            // unchanged.
            val matches = "[^\\\\](\\\\{2})*\\+".toRegex().findAll(text, 0)
            val results = matches.toList()
            val regularRange = results.first().range
            // Everything before the first separator becomes the character class. For "ab+x|y+z+w"
            // the class is "[ab]+". If the text contains '映', that character is removed from the
            // class and allowed any number of times on both sides.
            val regular = text.substring(0, regularRange.last)
            val regexString = if (regular.contains("映")) {
                "映*[${regular.replace("映", "")}]+映*"
            } else {
                "[$regular]+"
            }

            // Sections lie between consecutive separators. Once two are collected, the rest of the
            // text becomes the third. For "ab+x|y+z+w" the sections are "x|y", "z" and "w". Only
            // the first three are used, and fewer than three means no update.
            var location = regularRange.last + 1
            val array = mutableListOf<String>()
            for ((index, _) in results.withIndex()) {
                val range = results[index].range
                if (regularRange.first == range.first) continue
                val res = text.substring(location..range.last - 1)
                location = range.last + 1
                array.add(res)
                if (array.size == 2) {
                    array.add(text.substring(location))
                }
            }
            if (array.size < 3) return

            for (i in 0..2) {
                val str = array[i]
                // This uses the same unescaped-separator rule as above, applied to '|' within each
                // section.
                val regex2 = "[^\\\\](\\\\{2})*\\|".toRegex()
                val range = regex2.findAll(str, 0)
                val res = range.toList()
                val arrayList = mutableListOf<String>()
                var x = 0
                var lastLoc = 0
                // 每 169 个分隔符合并为一条正则
                for ((index, _) in res.withIndex()) {
                    x += 1
                    val range = res[index].range
                    // Every 169th unescaped '|' closes a chunk, without that separator, so each
                    // list entry is one regex of 169 alternatives. For 400 words (399 separators)
                    // this gives chunks of 169, 169 and 62 words. A section with no '|' becomes
                    // one entry.
                    if (x >= 169) {
                        val value = str.substring(lastLoc, range.last)
                        arrayList.add(value)
                        lastLoc = range.last + 1
                        x = 0
                    }
                }
                if (lastLoc < str.length) {
                    arrayList.add(str.substring(lastLoc))
                }
                result.add(arrayList)
            }
            // The parsed list is [block chunks, mask chunks, suspicious chunks, [class regex]].
            // loadParsedData reads this same layout back, and both require at least four entries.
            result.add(arrayListOf(regexString))

            val byteArrayOutputStream = ByteArrayOutputStream()
            var objectOutputStream: ObjectOutputStream? = null
            try {
                objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
                objectOutputStream.writeObject(result)
                objectOutputStream.flush()
                // The serialized list is encrypted before saving, and any earlier parsed file is
                // deleted first. A failure here is only printed, and the in-memory lists below are
                // still replaced.
                val encrypted = KCryptor.encrypt(byteArrayOutputStream.toByteArray())
                deleteRecursive(DataCacheUtil.getInternalPath("FilterWords/Parsed"))
                val parsedKey = "FilterWords/Parsed/${Md5Util.stringMd5("FilterWordsParsed")}.data"
                DataCacheUtil.saveBytesToCache(parsedKey, encrypted)
                AppLog.logKlog("filterWords parserd save ok")
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                byteArrayOutputStream.close()
                objectOutputStream?.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Fewer than four entries means parsing failed part way, and the current lists are kept.
        // The caches are cleared because their results came from the old lists.
        if (result.count() >= 4) {
            lock.writeLock().lock()
            blockWords.clear()
            blockWords.addAll(result[0] as Collection<String>)
            maskWords.clear()
            maskWords.addAll(result[1] as Collection<String>)
            suspiciousWords.clear()
            suspiciousWords.addAll(result[2] as Collection<String>)
            regexFilter = (result[3] as List<String>).first()
            sendCache.clear()
            receiveCache.clear()
            lock.writeLock().unlock()
        }

        PrefsHelper.putStringPref("FILTERWORDSPARSEREXCELNAME", "")
    }

    private fun loadParsedData() {
        var result: ArrayList<Any>? = null
        try {
            val parsedKey = "FilterWords/Parsed/${Md5Util.stringMd5("FilterWordsParsed")}.data"
            // The parsed cache written by parseExcelFile takes priority. The bundled asset is used
            // only when that cache is missing or empty.
            var init: ByteArray? = if (DataCacheUtil.fileExistsAt(parsedKey)) {
                val data = DataCacheUtil.readBytesAt(parsedKey)
                AppLog.logKlog("filterWords init DataCache")
                data
            } else null

            if (init == null || init.isEmpty()) {
                val assetManager = HeroApplication.getInstance().assets
                val inputStream = assetManager.open("filterWords/filterWords.data")
                // The asset is read in one call, sized by available().
                val data = ByteArray(inputStream.available())
                inputStream.read(data)
                inputStream.close()
                init = data
                AppLog.logKlog("filterWords init systerm data")
            } else AppLog.logKlog("filterWords init download data")

            // Data is decrypted only if KCryptor marks it as encrypted. Otherwise it is
            // deserialized as it is.
            if (KCryptor.isEncrypted(init)) {
                init = KCryptor.decrypt(init)
            }
            val byteArray = ByteArrayInputStream(init)
            ObjectInputStream(byteArray).use { objectInputStream ->
                val obj = objectInputStream.readObject()
                if (obj is ArrayList<*>) {
                    result = obj as ArrayList<Any>
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val parsed = result
        // If deserialization fails or yields fewer than four entries, the lists stay as they were,
        // which is empty on first load. Unlike parseExcelFile, the caches are not cleared here.
        if (parsed != null && parsed.count() >= 4) {
            lock.writeLock().lock()
            blockWords.clear()
            blockWords.addAll(parsed[0] as Collection<String>)
            maskWords.clear()
            maskWords.addAll(parsed[1] as Collection<String>)
            suspiciousWords.clear()
            suspiciousWords.addAll(parsed[2] as Collection<String>)
            regexFilter = (parsed[3] as List<String>).first()
            lock.writeLock().unlock()
        }
        AppLog.logKlog("filterWords init parserd ${blockWords.size} + ${maskWords.size} + ${suspiciousWords.size} + $regexFilter")
    }

    // ==================== 缓存 ====================

    private val sendCache = Hashtable<String, Array<String>>()
    private val receiveCache = Hashtable<String, String>()
    /**
     * This flag is set and tested in downloadFilterFile only.
     */
    @Volatile private var updating = false

    /**
     * A plain file is simply deleted. For a directory, only the plain files directly inside it are
     * deleted, and it returns false on the first failure. It also returns false for a missing
     * path, an empty directory, a directory with no plain files, or any exception.
     */
    fun deleteRecursive(path: String): Boolean {
        try {
            val removeDirFile = File(path)
            if (removeDirFile.exists()) {
                if (removeDirFile.isFile) {
                    return removeDirFile.delete()
                }
                val removeFilelist = removeDirFile.listFiles()
                if (removeFilelist != null && removeFilelist.isNotEmpty()) {
                    var removeFileSuccess = false
                    for (i in removeFilelist.indices) {
                        if (removeFilelist[i].isFile) {
                            removeFileSuccess = removeFilelist[i].delete()
                            if (!removeFileSuccess) return false
                        }
                    }
                    return removeFileSuccess
                }
            }
        } catch (e: Exception) { }
        return false
    }
}
