/*
 * Resolves and manages the app's on-disk cache: it picks base folders (external app storage when
 * present, else internal), joins relative names onto them, and reads, writes, expires, deletes and
 * unzips files there. Text and byte writers go through writeFile, which encrypts with KCryptor
 * unless told not to or the bytes already test as encrypted. Most readers decrypt whenever
 * KCryptor.isEncrypted matches, so a save and read pair round-trips. URL-keyed getters turn the
 * URL into a hashed file name under a fixed subfolder of the cache dir. Downloads run on a
 * four-thread pool, a shared map of in-flight URLs drops repeat requests, and callbacks are posted
 * to the main thread.
 */
package app.util2

import net.lingala.zip4j.io.ZipInputStream
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import app.net.NetworkClient
import net.lingala.zip4j.model.FileHeader
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.welrafen.kcrypt.KCryptor
import net.lingala.zip4j.unzip.UnzipUtil
import org.json.JSONObject
import net.lingala.zip4j.core.ZipFile
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.CharArrayReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs

/**
 * A single object instance, so the thread pool, main handler and in-flight URL map below are
 * shared process-wide; the five base folder paths are read from the application context once, when
 * the object is first accessed.
 */
object DataCacheUtil {

    /** This object under the names that its Java callers reach it by. */
    @JvmField
    val Companion = this
    /**
     * Each alias field refers to this same instance, so calls made through any of these names
     * share the same state.
     */
    @JvmField
    val Paths = this
    @JvmField
    val FileOps = this
    @JvmField
    val Storage = this
    @JvmField
    val Files = this
    @JvmField
    val Expiry = this

    /** 内部存储根目录 */
    private val privateRootPath: String =
        HeroApplication.getInstance().applicationContext.filesDir.path

    /** 内部缓存目录 */
    private val privateCachePath: String =
        HeroApplication.getInstance().applicationContext.cacheDir.path

    /** 外部存储根目录（可能不存在） */
    private val externalRootPath: String? =
        HeroApplication.getInstance().applicationContext.getExternalFilesDir("")?.absolutePath

    /** 外部缓存目录（可能不存在） */
    private val externalCachePath: String? =
        HeroApplication.getInstance().applicationContext.getExternalCacheDir()?.absolutePath

    /** 公共外部存储目录 */
    private val sdCardPath: String =
        Environment.getExternalStoragePublicDirectory("").absolutePath

    private var lastDownloadKey: String = ""
    private var lastDownloadValue: String = ""

    /**
     * Four worker threads, made on the first call to getExecutor; further tasks queue while all
     * four are busy.
     */
    private val executorLazy = lazy { Executors.newFixedThreadPool(4) }
    /**
     * Handler on the main looper; download callbacks are posted through it so they run on the UI
     * thread.
     */
    private val handlerLazy = lazy { Handler(Looper.getMainLooper()) }
    /**
     * URLs whose download is queued or running; the value is only a marker, and every access locks
     * on the map itself.
     */
    private val cacheMapLazy = lazy { hashMapOf<String, String>() }

    // 根目录：外部存在优先外部，否则内部
    private fun getRootDir(): String {
        // Null and empty both select the internal files dir.
        val external = externalRootPath
        return if (external.isNullOrEmpty()) privateRootPath else external
    }

    /**
     * 输出路径相关日志
     */
    fun logPaths() {
        AppLog.logKlog("private root:${privateRootPath}")
        AppLog.logKlog("private cache:${privateCachePath}")
        AppLog.logKlog("exRoot:${externalRootPath}")
        AppLog.logKlog("exCache:${externalCachePath}")
        AppLog.logKlog("root:${getRootDir()}")
        AppLog.logKlog("cache:${getCacheDir()}")
        // Environment.isExternalStorageManager exists only from API 30 (VERSION_CODES.R), so older
        // releases log the SD path alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AppLog.logKlog("sdDir:$sdCardPath, permission:${Environment.isExternalStorageManager()}")
        } else {
            AppLog.logKlog("sdDir:$sdCardPath")
        }
    }

    /**
     * 确保数据目录存在
     */
    fun ensureDataDir() {
        try {
            // mkdirs also makes missing parents; any failure, including one thrown by
            // CacheKeys.getDataDir, is swallowed.
            val dir = File(CacheKeys.getDataDir(null))
            if (!dir.exists()) dir.mkdirs()
        } catch (_: Exception) {}
    }

    /**
     * 检查存储空间可用性
     */
    fun checkStorageAvailable(): Boolean {
        // Status 1 (storage shared) and 2 (less than 10 MB free) each show their warning toast and
        // return false; 0 returns true with no UI.
        return when (getStorageStatus()) {
            1 -> {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd))
                false
            }
            2 -> {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.lack_memory))
                false
            }
            else -> true
        }
    }

    private fun getStorageStatus(): Int {
        val state = Environment.getExternalStorageState()
        // "shared" is the value of Environment.MEDIA_SHARED; that state returns 1 before any
        // free-space check.
        if (state != null && "shared" == state) return 1
        // Only a mounted state measures the external volume; any other state measures the internal
        // files dir, so status 2 can come from either.
        if (state != null && Environment.MEDIA_MOUNTED == state) {
            val dir = Environment.getExternalStorageDirectory()
            if (hasEnoughSpace(dir)) return 0
        } else {
            val dir = HeroApplication.getInstance().filesDir
            if (hasEnoughSpace(dir)) return 0
        }
        return 2
    }

    private fun getStoragePath(): String? {
        val state = Environment.getExternalStorageState()
        // Uses the same state tests as getStorageStatus but returns the chosen folder with a
        // trailing slash, so getHeroOkPath can append a name; the shared state returns null.
        if (state != null && "shared" == state) return null

        val dir = if (state != null && Environment.MEDIA_MOUNTED == state) {
            Environment.getExternalStorageDirectory()
                .also { AppLog.logKlog("DataCacheUtil test <<<--- getStoragePath 1:$it") }
        } else {
            HeroApplication.getInstance().filesDir
                .also { AppLog.logKlog("DataCacheUtil test <<<--- getStoragePath 2:$it") }
        }
        return dir?.path?.let { "$it/" }
    }

    private fun hasEnoughSpace(dir: File?): Boolean {
        if (dir == null || dir.path == null) return false
        val stat = StatFs(dir.path)
        val blockSize = stat.blockSizeLong
        // Free space in whole megabytes, rounded down: 5,000 free blocks of 4,096 bytes is
        // 20,480,000 bytes, which is 19 MB.
        val availableMB = stat.availableBlocksLong * blockSize / 1024L / 1024L
        // The 10 MB threshold is inclusive, so exactly 10 MB free counts as enough.
        return availableMB.toInt() >= 10
    }

    /**
     * 截取 URL 中的文件名
     */
    fun getFileNameFromUrl(url: String?): String {
        // trim here strips every char up to and including space, so a string of spaces or control
        // chars also yields "".
        if (url == null || url.trim { it <= ' ' }.isEmpty()) return ""
        // lastIndexOf gives -1 when there is no slash, so lastSlash becomes 0 and the check below
        // fails.
        val lastSlash = url.lastIndexOf("/") + 1
        val len = url.length
        return if (lastSlash > 0 && len > 0 && len > lastSlash) {
            url.substring(lastSlash, len)
        } else {
            ""
        }
    }

    /**
     * 截取 URL 最后一个 "/" 之后的部分
     */
    fun getUrlLastSegment(url: String?): String {
        // Same steps as getFileNameFromUrl, so both return identical results for any input.
        if (url == null || url.trim { it <= ' ' }.isEmpty()) return ""
        val lastSlash = url.lastIndexOf("/") + 1
        val len = url.length
        return if (lastSlash > 0 && len > 0 && len > lastSlash) {
            url.substring(lastSlash, len)
        } else {
            ""
        }
    }

    /**
     * 截取 URL 中父目录名与不含扩展名的文件名
     */
    fun getParentDirName(url: String?): String {
        if (url == null || url.trim { it <= ' ' }.isEmpty()) return ""
        // Returns the parent folder name, a slash and the file name without extension:
        // "x/dir/name.png" has lastSlash 5, trimmed "x/dir", parentIndex 2 and endIndex 10, giving
        // "dir/name".
        val lastSlash = url.lastIndexOf("/")
        if (lastSlash > 0) {
            val trimmed = url.substring(0, lastSlash)
            // With only one slash, as in "dir/name.png", parentIndex is 0 and the method returns
            // "".
            val parentIndex = trimmed.lastIndexOf("/") + 1
            // A dot counts as the extension start only when it lies after parentIndex; otherwise
            // the result runs to the end of url.
            val endIndex = if (url.lastIndexOf(".") > parentIndex) {
                url.lastIndexOf(".")
            } else {
                url.length
            }
            if (parentIndex > 0 && endIndex > 0 && endIndex > parentIndex) {
                return url.substring(parentIndex, endIndex)
            }
        }
        return ""
    }

    /**
     * 构建缓存目录路径（外部存储优先）
     */
    private fun getCacheDir(): String {
        // Order of choice: the external cache dir, then "caches/" under the external files dir,
        // then the internal cache dir.
        var result = externalCachePath.orEmpty()
        if (result.isEmpty()) {
            val external = externalRootPath
            result = if (external.isNullOrEmpty()) {
                privateCachePath
            } else {
                "$external/caches/"
            }
        }
        return result
    }

    /**
     * 确保指定文件路径所在目录存在
     */
    fun createFileDir(path: String?) {
        // Only the parent folder of path is created, never path itself; if path already exists
        // nothing happens, and errors are only logged.
        if (path == null) return
        try {
            val file = File(path)
            if (!file.exists()) {
                val parent = file.parentFile
                if (parent != null && !parent.exists()) {
                    parent.mkdirs()
                }
            }
        } catch (e: Exception) {
            AppLog.logKlog("createFileDir path:$path err:${e.localizedMessage}")
        }
    }

    /**
     * 获取本地资源路径
     */
    fun getLocalResPath(name: String?): String {
        // Joined onto CacheKeys.getLocalResDir with a slash, not through resolveCachePath.
        return if (name.isNullOrEmpty()) "" else "${CacheKeys.getLocalResDir()}/$name"
    }

    /**
     * 删除缓存文件（相对描述）
     */
    fun deleteCacheFile(path: String) {
        // deleteFile removes regular files only, so a folder at this path is left in place.
        val resolved = resolveCachePath(path)
        if (resolved.isNotEmpty()) {
            deleteFile(resolved)
        }
    }

    /**
     * 奖励列表版本文件路径
     */
    fun getMicroRewardVersion(): String {
        // Only the path is returned; the version file itself is not created here.
        val path = resolvePath("/reward_temp/reward_list/on_micro_reward_version")
        val dir = resolvePath("/reward_temp/reward_list")
        if (!fileExists(dir)) {
            createFileDir(dir)
        }
        return path
    }

    /**
     * 删除缓存目录或文件
     */
    fun removeCache(path: String) {
        if (path.isNotEmpty()) {
            try {
                // The path is placed under the cache dir first; a folder is handed to
                // clearDirectory, which deletes the files in its whole tree but leaves the
                // folders.
                val target = File(resolveCachePath(path))
                if (target.isFile) {
                    target.delete()
                } else {
                    clearDirectory(target.path, true)
                }
            } catch (e: Exception) {
                AppLog.logKlog("internalCache--->>> removeCache path:$path err:${e.localizedMessage}")
            }
        }
    }

    fun getRewardListVersion(): String {
        val path = resolvePath("/reward_temp/reward_list/reward_list_version")
        return if (fileExists(path)) {
            // The file may hold encrypted or plain text; readTextWithEncoding decrypts when
            // needed, and "" stands for a missing or unreadable file.
            readTextWithEncoding(path) ?: ""
        } else {
            ""
        }
    }

    /**
     * 删除目录或文件
     */
    fun deleteDir(path: String?) {
        // Null or empty paths do nothing.
        if (path.isNullOrEmpty()) return
        try {
            val target = File(path)
            if (target.isFile) {
                target.delete()
            } else {
                // clearDirectory removes files only when path lies under the cache or root dir;
                // deleteRecursively then removes the tree wherever it is.
                clearDirectory(path, true)
            }
            target.deleteRecursively()
            AppLog.logKlog("delDir:$path f:$target")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getLiveAnimPath(name: String?): String {
        // "x" maps to live_res/anim/x_.am under the cache dir; null or empty gives "".
        return if (name.isNullOrEmpty()) "" else resolvePath("/live_res/anim/${name}_.am")
    }

    /**
     * 删除目录下名称包含指定关键字的文件/目录
     */
    fun deleteMatchingFiles(path: String, keyword: String) {
        try {
            val dir = File(path)
            // Only direct children are checked, by substring of the name, so an empty keyword
            // matches every child.
            if (!dir.exists() || !dir.isDirectory) return
            dir.listFiles()?.forEach { child ->
                if (child.name.contains(keyword)) {
                    when {
                        child.isDirectory -> {
                            child.deleteRecursively()
                            AppLog.logKlog("删除目录: ${child.absolutePath}")
                        }
                        // delete() runs as the branch condition, so its result picks which log
                        // line is written.
                        child.delete() -> AppLog.logKlog("删除文件: ${child.absolutePath}")
                        else -> AppLog.logKlog("文件删除失败: ${child.absolutePath}")
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.logKlog("delDirFiles error: ${e.localizedMessage}")
            e.printStackTrace()
        }
    }

    /**
     * 清空缓存目录
     */
    fun clearCache() {
        // deleteRoot true clears files in every subfolder of the cache dir; the folders themselves
        // stay.
        clearDirectory(getCacheDir(), true)
    }

    /** Empties the folder that getImagePath files images into, keeping the folder. */
    fun clearImageCache() {
        clearDirectory(resolvePath("/images"), false)
    }

    fun clearSkinDir() {
        clearDirectory(CacheKeys.getSkinDir(), true)
    }

    fun clearUserDir() {
        deleteCacheFile(CacheKeys.getUserCachePath())
    }

    fun clearSongCache() {
        clearDirectory(CacheKeys.getSongCacheDir(), true)
    }

    /**
     * Deletes the files kept straight in the song cache dir (the advert images that getPathByUrl
     * names), leaving its subdirs (the downloaded songs) alone.
     */
    fun clearDataDir() {
        clearDirectory(CacheKeys.getSongCacheDir(), false)
    }

    /**
     * 清空指定目录（仅限缓存目录或根目录下）
     */
    fun clearDirectory(path: String, deleteRoot: Boolean) {
        // Paths outside both the cache dir and the root dir are ignored without a message; the
        // test compares the path strings by prefix.
        val cacheRoot = getCacheDir()
        if (path.startsWith(cacheRoot) || path.startsWith(getRootDir())) {
            try {
                val dir = File(path)
                // A regular file is deleted; for a folder only its files are deleted, and no
                // folder is ever removed by this method.
                if (dir.isFile) {
                    dir.delete()
                } else {
                    dir.listFiles()?.let { children ->
                        if (children.isNotEmpty()) {
                            children.forEach { child ->
                                if (child.isFile) {
                                    child.delete()
                                } else if (deleteRoot) {
                                    // Subfolders are entered only with deleteRoot true; with false
                                    // they are skipped, so only the top-level files go.
                                    clearDirectory(child.absolutePath, true)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 清空本地临时目录
     */
    fun clearLocalTemp() {
        clearDirectory(resolvePath("/song_list/local_temp"), true)
    }

    /**
     * 清空上传临时目录
     */
    fun clearUploadTemp() {
        clearDirectory(resolvePath("/song_list/upload_temp"), true)
    }

    /**
     * 删除歌曲缓存
     */
    fun removeSongCache(songId: String?) {
        if (!songId.isNullOrEmpty()) {
            // Both the cached work under song_works and the copy under heroOK/catchsong are
            // removed; a null or empty id does nothing.
            deleteFile(getSongWorksPath(songId))
            try {
                deleteFile(resolveHeroPath("/catchsong/$songId"))
            } catch (_: Exception) {}
        }
    }

    /**
     * 删除文件
     */
    fun deleteFile(path: String?): Boolean {
        var deleted = false
        if (!path.isNullOrEmpty()) {
            try {
                val file = File(path)
                // Only existing regular files are deleted; folders, missing paths and errors all
                // give false.
                if (file.exists() && file.isFile) {
                    deleted = file.delete()
                    AppLog.logChunked("file", "删除文件$path")
                }
            } catch (_: Exception) {
            }
        }
        return deleted
    }

    /**
     * 拷贝文件
     */
    fun copyFile(from: String, to: String) {
        var input: FileInputStream? = null
        var output: FileOutputStream? = null
        try {
            // A missing source returns quietly without touching the destination.
            if (!File(from).exists()) return
            input = FileInputStream(from)
            val buffer = ByteArray(1024)
            // Any existing destination is removed before it is opened for writing.
            deleteFile(to)
            output = FileOutputStream(to)
            var length: Int
            while (input.read(buffer).also { length = it } != -1) {
                output.write(buffer, 0, length)
            }
            output.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            // If the destination had been opened, the partial copy is deleted on error.
            if (output != null) deleteFile(to)
        } finally {
            try {
                input?.close()
            } catch (_: Exception) {}
            try {
                output?.close()
            } catch (_: Exception) {}
        }
    }

    /**
     * 确保文件、目录及父目录存在
     */
    fun createFileWithDirs(path: String): File {
        val file = File(path)
        if (!file.exists()) {
            // A trailing slash marks a folder, which is created with its parents; otherwise only
            // the parent folders are made and the file itself is not created.
            if (path.endsWith("/")) {
                file.mkdirs()
            } else {
                val parent = file.parentFile
                if (parent == null || !parent.exists()) {
                    parent?.mkdirs()
                    AppLog.logKlog("checkFileDirs mkdirs:$path")
                }
            }
        }
        return file
    }

    /**
     * 在工作线程下载图片，并在主线程回调
     */
    private fun downloadDrawable(
        url: String,
        callback: (String, Drawable?) -> Unit
    ) {
        var drawable: Drawable? = null
        try {
            // Any failure leaves drawable null, which still reaches the callback.
            drawable = NetworkClient().downloadDrawable(url)
        } catch (_: Exception) {}
        // The in-flight mark is cleared before the callback is posted, so a new request for the
        // same URL is accepted from then on.
        synchronized(getCacheMap()) { getCacheMap().remove(url) }
        getMainHandler().post { callback.invoke(url, drawable) }
    }

    /**
     * 在工作线程下载文件，有回调时在主线程回调
     */
    private fun downloadFile(
        url: String,
        path: String,
        callback: ((String, String, Boolean) -> UInt)?
    ) {
        var ok = false
        try {
            // Exceptions count as failure; a given callback is posted to the main thread with the
            // outcome, and its UInt result is discarded.
            ok = downloadTo(url, path)
        } catch (_: Exception) {}
        synchronized(getCacheMap()) { getCacheMap().remove(url) }
        callback?.let {
            getMainHandler().post { it.invoke(url, path, ok) }
        }
    }

    /**
     * 是否可以写外部存储
     */
    private fun canWriteExternal(): Boolean {
        // Below Android 11 there is no all-files permission to check, so external writing is
        // treated as allowed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            true
        }
    }

    /**
     * 拼接 HeroOK 根目录
     */
    fun getHeroOkPath(): String {
        // getStoragePath ends with a slash, so heroOK is appended straight onto the chosen storage
        // folder.
        return "${getStoragePath()}heroOK"
    }

    private fun resolveHeroPath(path: String?): String? {
        // A leading slash is not doubled: "a/b" and "/a/b" both become <heroOK>/a/b; null or empty
        // gives null.
        return if (path.isNullOrEmpty()) {
            null
        } else if (path.startsWith("/")) {
            "${getHeroOkPath()}$path"
        } else {
            "${getHeroOkPath()}/$path"
        }
    }

    /**
     * 读取文件内容为 UTF-8 文本
     */
    fun readTextFromPath(path: String): String? {
        // The path is placed under the root dir, then read with decryption and decoded as UTF-8.
        return readUtf8String(getInternalPath(path))
    }

    /**
     * 获取内部存储完整路径
     */
    fun getInternalPath(path: String?): String {
        return if (path.isNullOrEmpty()) "" else resolveRootPath(path)
    }

    /**
     * 判断内部存储文件是否存在
     */
    fun fileExistsAt(path: String): Boolean {
        return fileExists(resolveRootPath(path))
    }

    private fun resolveRootPath(path: String): String {
        var result = path
        // A path already starting with the root dir is kept as is; otherwise it is joined with
        // exactly one slash, and every result is logged.
        if (!path.startsWith(getRootDir())) {
            result = if (path.startsWith("/")) "${getRootDir()}$path" else "${getRootDir()}/$path"
        }
        AppLog.logKlog("checkPath res:$result")
        return result
    }

    /**
     * 获取歌曲作品文件路径
     */
    fun getSongWorksPath(id: String?): String {
        return if (id.isNullOrEmpty()) "" else resolvePath("/song_works/$id")
    }

    /**
     * 读取字节
     */
    fun readBytes(path: String): ByteArray? {
        // Bytes come back decrypted when KCryptor.isEncrypted reports them so, matching saveBytes,
        // which writes through the encrypting path.
        val resolved = resolveCachePath(path)
        return if (resolved.isNotEmpty()) {
            readDecryptedBytes(resolved)
        } else {
            null
        }
    }

    /**
     * 保存字节
     */
    fun saveBytes(path: String?, data: ByteArray?) {
        if (data == null || path.isNullOrEmpty()) return
        val resolved = resolveCachePath(path)
        if (resolved.isNotEmpty()) {
            // encrypt is true, so bytes saved here are stored encrypted unless they already test
            // as encrypted.
            writeFile(resolved, data, true)
        }
    }

    /**
     * 读取文本文件（UTF-8）
     */
    fun readText(path: String): String? {
        return readUtf8String(resolvePath(path))
    }

    /**
     * 保存文本文件（UTF-8）
     */
    fun saveText(path: String?, text: String?) {
        if (text == null || path.isNullOrEmpty()) return
        // The text is encoded as UTF-8 and stored encrypted through saveBytes; readText reverses
        // both steps.
        val bytes = text.toByteArray(Charsets.UTF_8)
        saveBytes(path, bytes)
    }

    /**
     * 加密写入字节到内部存储路径
     */
    fun saveBytesToCache(path: String?, data: ByteArray) {
        if (path.isNullOrEmpty()) return
        // Unlike saveBytes this resolves under the root dir, and the data is read back with
        // readBytesAt.
        writeFile(resolveRootPath(path), data, true)
    }

    /**
     * 判断缓存路径文件是否存在
     */
    fun fileExistsAtPath(path: String): Boolean {
        val resolved = resolveCachePath(path)
        return resolved.isNotEmpty() && fileExists(resolved)
    }

    /**
     * 拼接缓存目录下的完整路径
     */
    private fun resolveCachePath(path: String): String {
        var result = path
        // The test is contains rather than startsWith, so a path holding the cache dir text
        // anywhere is returned unchanged; otherwise "images/x" and "/images/x" both become
        // <cache>/images/x.
        if (!path.contains(getCacheDir())) {
            result = if (path.startsWith("/")) "${getCacheDir()}$path" else "${getCacheDir()}/$path"
        }
        return result
    }

    /**
     * Public name for resolveCachePath; the cache-relative getters in this object build their
     * paths through it.
     */
    fun resolvePath(path: String): String {
        return resolveCachePath(path)
    }

    /**
     * 判断文件是否过期，并尝试删除过期文件
     */
    fun isExpired(path: String?, thresholdMs: Long): Boolean {
        // Returns true for a null path, a missing file, or one whose age has reached thresholdMs,
        // and deletes the file in that last case.
        var expired = true
        if (path == null) return expired
        val resolved = resolveCachePath(path)
        if (resolved.isNotEmpty()) {
            try {
                val file = File(resolved)
                if (!file.exists()) {
                    return expired
                }
                // abs makes a future modification time count by its distance from now; with
                // thresholdMs 86,400,000, a file changed 7,200,000 ms ago is not expired.
                val age = abs(System.currentTimeMillis() - file.lastModified())
                if (age >= thresholdMs) {
                    file.delete()
                    return expired
                }
            } catch (ignored: Exception) {}
            // An exception while checking falls through to here, so it reports not expired.
            expired = false
        }
        return expired
    }

    /**
     * 获取文件最后修改时间
     */
    fun getFileLastModified(path: String?): Long {
        // Missing, empty or unreadable paths report the current time, so they look freshly
        // modified; getLastModified reports 0 instead.
        var modified = System.currentTimeMillis()
        if (path.isNullOrEmpty()) return modified
        try {
            val file = File(path)
            if (file.exists()) {
                modified = file.lastModified()
            }
        } catch (ignored: Exception) {
            modified = System.currentTimeMillis()
        }
        return modified
    }

    /**
     * 读取缓存路径文件的最后修改时间
     */
    fun getLastModified(path: String?): Long {
        // The path is resolved under the cache dir; a missing file or any error gives 0.
        if (path == null) return 0L
        val resolved = resolveCachePath(path)
        var modified = 0L
        if (resolved.isNotEmpty()) {
            try {
                val file = File(resolved)
                if (file.exists()) {
                    modified = file.lastModified()
                }
            } catch (ignored: Exception) {}
        }
        return modified
    }

    /**
     * 获取文件绝对路径：有外部存储权限且旧路径文件存在时用旧路径，否则用内部存储路径
     */
    fun getAbsolutePath(path: String?): String {
        AppLog.logKlog("AbsolutePath path:$path")
        var result = ""
        if (path != null && path.isNotEmpty()) {
            AppLog.logKlog("AbsolutePath path not empty")
            // The heroOK copy is used only where external writing is allowed and the file already
            // exists there; otherwise the name is resolved under the root dir.
            if (canWriteExternal()) {
                AppLog.logKlog("AbsolutePath get oldPath")
                try {
                    val candidate = resolveHeroPath(path)
                    if (candidate != null && fileExists(candidate)) {
                        result = candidate
                    }
                } catch (_: Exception) {}
            }
            if (result.isEmpty()) {
                AppLog.logKlog("AbsolutePath internalPath")
                result = getInternalPath(path)
            }
        }
        AppLog.logKlog("AbsolutePath res:$result")
        return result
    }

    /**
     * 判断文件是否存在
     */
    fun fileExists(path: String?): Boolean {
        // Empty, null or failing checks all give false.
        var exists = false
        if (!path.isNullOrEmpty()) {
            try {
                exists = File(path).exists()
            } catch (ignored: Exception) {}
        }
        return exists
    }

    /**
     * 列举指定目录下的文件列表
     */
    fun listFiles(path: String?): Array<File>? {
        var files: Array<File>? = null
        if (!path.isNullOrEmpty()) {
            try {
                // listFiles returns null when the path is not a folder, and that null is passed
                // on.
                files = File(path).listFiles()
            } catch (ignored: Exception) {}
        }
        return files
    }

    /**
     * 读取文件字节，若已加密则解密
     */
    fun readDecryptedBytes(path: String?): ByteArray? {
        var result: ByteArray? = null
        if (path == null) return result
        try {
            if (fileExists(path)) {
                // The file is read in one call sized by available(), then decrypted only when
                // KCryptor.isEncrypted matches; any error is logged and gives null.
                val input = FileInputStream(File(path))
                val length = input.available()
                val buffer = ByteArray(length)
                input.read(buffer, 0, length)
                input.close()
                result = if (KCryptor.isEncrypted(buffer)) {
                    KCryptor.decrypt(buffer)
                } else {
                    buffer
                }
            }
        } catch (exception: Exception) {
            AppLog.logKlog("dataCache--->>> getData err:${exception.localizedMessage}")
        }
        return result
    }

    /**
     * 读取文件原始字节
     */
    fun readOriginalBytes(path: String?): ByteArray? {
        var result: ByteArray? = null
        if (path == null) return result
        try {
            val file = File(path)
            if (file.exists()) {
                // Same read as readDecryptedBytes, but the bytes are returned as stored, with no
                // decryption.
                val input = FileInputStream(file)
                val length = input.available()
                val buffer = ByteArray(length)
                input.read(buffer, 0, length)
                input.close()
                result = buffer
            }
        } catch (exception: Exception) {
            AppLog.logKlog("dataCache--->>> getOrgData err:${exception.localizedMessage}")
        }
        return result
    }

    /**
     * 读取内部存储文件字节
     */
    fun readBytesAt(path: String): ByteArray? {
        // Resolved under the root dir rather than the cache dir; counterpart of saveBytesToCache.
        val resolved = resolveRootPath(path)
        return if (resolved.isNotEmpty()) {
            readDecryptedBytes(resolved)
        } else {
            null
        }
    }

    fun readUtf8String(path: String?): String? {
        var result: String? = null
        if (path == null) return result
        // Decrypts when needed, then decodes as UTF-8; a missing file gives null.
        val bytes = readDecryptedBytes(path)
        if (bytes != null) {
            result = String(bytes, Charsets.UTF_8)
        }
        return result
    }

    /**
     * 异步加载网络图片
     */
    fun loadImageAsync(url: String?, callback: (String, Drawable?) -> Unit) {
        if (url.isNullOrEmpty()) return
        // Check and mark happen under one lock, so of two calls for the same URL only the first
        // queues a download; the second returns and its callback is not kept.
        synchronized(getCacheMap()) {
            if (getCacheMap().containsKey(url)) return
            getCacheMap()[url] = "1"
        }
        // Runs on the pool; downloadDrawable posts the result back to the main thread.
        getExecutor().submit {
            downloadDrawable(url, callback)
        }
    }

    /**
     * 异步下载文件
     */
    @JvmOverloads
    fun downloadAsync(
        url: String?,
        path: String?,
        callback: ((String, String, Boolean) -> UInt)? = null
    ) {
        if (url.isNullOrEmpty() || path.isNullOrEmpty()) return
        synchronized(getCacheMap()) {
            // Same in-flight rule as loadImageAsync: a second call for a URL still downloading is
            // dropped even if its path differs.
            if (getCacheMap().containsKey(url)) return
            getCacheMap()[url] = "1"
        }
        getExecutor().submit {
            downloadFile(url, path, callback)
        }
    }

    /**
     * 下载到指定路径
     */
    fun downloadTo(urlStr: String?, path: String?): Boolean {
        AppLog.logKlog("DataCacheUtil    download     start")
        var ok = false
        if (path != null) {
            try {
                // Parent folders are made, and any old file is replaced by an empty one before the
                // transfer starts.
                val file = createFileWithDirs(path)
                file.delete()
                file.createNewFile()
                // The URL goes through NetworkClient.normalizeUrl first; the second argument is
                // passed as false.
                val conn = NetworkClient.openConnection2(
                    NetworkClient.normalizeUrl(urlStr),
                    false
                )
                val input = conn.inputStream
                input.use {
                    val output = FileOutputStream(file)
                    output.use {
                        val buffer = ByteArray(1024)
                        var len: Int
                        // Copied in 1,024-byte chunks until read returns -1; use closes both
                        // streams even if a write throws.
                        while (input.read(buffer).also { len = it } != -1) {
                            output.write(buffer, 0, len)
                        }
                        output.flush()
                        output.close()
                    }
                    input.close()
                }
                // true is set only after the full copy; any exception returns false.
                ok = true
            } catch (_: Exception) {}
        }
        return ok
    }

    fun writeFile(absolutePath: String?, bytes: ByteArray, encrypt: Boolean): Boolean {
        var ok = false
        if (!absolutePath.isNullOrEmpty()) {
            try {
                val file = createFileWithDirs(absolutePath)
                // Any old file is deleted and recreated before writing.
                file.delete()
                file.createNewFile()
                val output = FileOutputStream(file)
                output.use {
                    if (encrypt) {
                        // Bytes that KCryptor.isEncrypted already reports as encrypted are written
                        // as given, so data passed in again is not encrypted twice.
                        if (KCryptor.isEncrypted(bytes)) {
                            output.write(bytes, 0, bytes.size)
                        } else {
                            val encrypted = KCryptor.encrypt(bytes)
                            output.write(encrypted, 0, encrypted.size)
                        }
                    } else {
                        // encrypt false writes the bytes unchanged, as copyAssetToCache does.
                        output.write(bytes, 0, bytes.size)
                    }
                    output.flush()
                    output.close()
                }
                ok = true
            } catch (exception: Exception) {
                AppLog.logKlog("dataCache--->>> saveData err:${exception.localizedMessage}")
                ok = false
            }
        }
        return ok
    }

    /**
     * 加密保存文本到指定完整路径
     */
    fun saveTextEncrypted(absolutePath: String?, content: String): Boolean {
        // An empty path returns false without writing.
        if (!absolutePath.isNullOrEmpty()) {
            val bytes = content.toByteArray(Charsets.UTF_8)
            return writeFile(absolutePath, bytes, true)
        }
        return false
    }

    /**
     * 保存奖励列表版本
     */
    fun saveRewardListVersion(version: String): Boolean {
        // writeFile also creates missing parent folders, so the version file's folder exists after
        // a successful save.
        if (!fileExists(resolvePath("/reward_temp/reward_list"))) {
            createFileDir(resolvePath("/reward_temp/reward_list"))
        }
        // Stored encrypted; getRewardListVersion decrypts it on read.
        return saveTextEncrypted(resolvePath("/reward_temp/reward_list/reward_list_version"), version)
    }

    /**
     * 读取文本文件（指定编码）
     */
    fun readTextWithEncoding(path: String?, encoding: String? = null): String? {
        // A null encoding means UTF-8; a given name is trimmed before lookup.
        val charsetName = encoding?.trim { it <= ' ' } ?: "utf-8"
        var text: String? = null
        try {
            // A missing file is raised as an exception, logged, and turned into a null result.
            if (path == null || !fileExists(path)) {
                throw Exception("path not exists")
            }
            val input = FileInputStream(path)
            var bytes = input.use { it.readBytes() }
            // Decrypted only when KCryptor.isEncrypted matches, so plain files are read the same
            // way.
            if (KCryptor.isEncrypted(bytes)) {
                bytes = KCryptor.decrypt(bytes)
            }
            text = String(bytes, Charset.forName(charsetName))
            input.close()
        } catch (exception: Exception) {
            AppLog.logChunked("Exception  happen   ${exception.stackTraceToString()}", exception.message)
        }
        return text
    }

    /**
     * 检测常用编码
     */
    private fun detectCharset(data: ByteArray?): String? {
        var detected: String? = null
        if (data == null) return detected
        // Tried in this order with strict decoders; the first charset that decodes all bytes
        // without error wins, so pure ASCII is always reported as UTF-8.
        val candidates = listOf("UTF-8", "GBK", "UTF-16")
        for (charsetName in candidates) {
            try {
                val decoder = Charset.forName(charsetName).newDecoder()
                decoder.onMalformedInput(CodingErrorAction.REPORT)
                decoder.onUnmappableCharacter(CodingErrorAction.REPORT)
                decoder.decode(ByteBuffer.wrap(data))
                detected = charsetName
            } catch (_: Exception) {}
            // No match returns null, which leads readLrcText to use the caller's encoding.
            if (detected != null) break
        }
        return detected
    }

    /**
     * 读取歌词文本（自动检测编码）
     */
    fun readLrcText(path: String?, encoding: String?): String? {
        var text: String? = null
        if (!path.isNullOrEmpty()) {
            try {
                val bytes = readDecryptedBytes(path)
                val detected = detectCharset(bytes)
                AppLog.logChunked("lrcCode", "文本编码$detected")
                // A detected charset overrides the encoding argument.
                val charsetName = detected ?: encoding
                val reader = BufferedReader(CharArrayReader(ByteUtils.decodeBytes(bytes, charsetName)))
                val builder = StringBuffer("")
                while (true) {
                    val line = reader.readLine() ?: break
                    builder.append(line)
                    // Every line, the last one too, is rejoined with CRLF, so mixed line endings
                    // come out uniform.
                    builder.append("\r\n")
                }
                reader.close()
                text = builder.toString()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
        return text
    }

    /**
     * 获取歌词文件路径
     */
    @JvmOverloads
    fun getLrcPath(songId: String?, tempLrc: Boolean = false): String {
        var path = ""
        if (!songId.isNullOrEmpty()) {
            // "42" gives <cache>/lrc/42.lrc, and with tempLrc <cache>/lrc/42.lrc.templrc; a null
            // or empty id gives "".
            path = resolvePath("/lrc/$songId.lrc")
            if (tempLrc) {
                path = "$path.templrc"
            }
        }
        return path
    }

    /**
     * 确保目录存在
     */
    fun createDir(path: String?) {
        if (path == null) return
        try {
            val dir = File(path)
            if (!dir.exists()) {
                // Unlike createFileDir this creates the path itself along with its parents.
                dir.mkdirs()
            }
        } catch (e: Exception) {
            AppLog.logKlog("createDir path:$path err:${e.localizedMessage}")
        }
    }

    /**
     * 复制 assets 到缓存路径
     */
    fun copyAssetToCache(assetsName: String, path: String) {
        try {
            val context = HeroApplication.getInstance().applicationContext
            // The asset is read in one call sized by available() and written under the cache dir
            // without encryption; errors are only logged.
            val data = context.assets.open(assetsName).use { input ->
                val output = ByteArrayOutputStream()
                val length = input.available()
                val buffer = ByteArray(length)
                input.read(buffer, 0, length)
                output.write(buffer, 0, length)
                output.flush()
                val bytes = output.toByteArray()
                output.close()
                bytes
            }
            writeFile(resolveCachePath(path), data, false)
        } catch (exception: Exception) {
            AppLog.logKlog("dataCache--->>> saveAssetsToCache err:${exception.localizedMessage}")
        }
    }

    /**
     * 读取优化后的 URL 映射
     */
    fun loadOptimisedUrls(): Map<String, String> {
        // The file is read with readText, so it is decrypted when encrypted.
        val json = readText(CacheKeys.getOptimisedUrlsPath())
        AppLog.logChunked("url", "loadOptimisedUrls:$json")
        val map = hashMapOf<String, String>()
        if (json != null) {
            try {
                val root = JSONObject(json)
                // Expected shape: a "list" array of objects whose "p" field becomes the key and
                // "u" field the value.
                if (!root.isNull("list")) {
                    val list = root.getJSONArray("list")
                    val count = list.length()
                    // Entries are added as the loop goes, so a parse error part way through
                    // returns those read before it.
                    for (i in 0 until count) {
                        val item = list.getJSONObject(i)
                        if (!item.isNull("p") && !item.isNull("u")) {
                            val key = item.getString("p")
                            val value = item.getString("u")
                            // Entries with a missing or blank field are skipped, and a later
                            // duplicate key overwrites the earlier one.
                            if (TextUtil.isNotBlank(key) && TextUtil.isNotBlank(value)) {
                                map[key] = value
                            }
                        }
                    }
                }
            } catch (_: Exception) {}
        }
        return map
    }

    /**
     * 加密写入 hero_ok_dt 文件
     *
     * @param timestamp 要写入的文本
     */
    fun saveOkTimestamp(timestamp: String?) {
        if (timestamp != null) {
            var output: FileOutputStream? = null
            try {
                // Written to the app's private files dir via openFileOutput, replacing the
                // previous content; the text is always encrypted.
                output = HeroApplication.getInstance().openFileOutput("hero_ok_dt", Context.MODE_PRIVATE)
                val encrypted = KCryptor.encrypt(timestamp.toByteArray(Charsets.UTF_8))
                output.write(encrypted)
                output.flush()
            } catch (exception: FileNotFoundException) {
                exception.printStackTrace()
            } catch (exception: IOException) {
                exception.printStackTrace()
            } finally {
                try {
                    output?.close()
                } catch (exception: IOException) {
                    exception.printStackTrace()
                }
            }
        }
    }

    /**
     * 读取并解密 hero_ok_dt 文件
     *
     * @return 文件中的文本，失败时为 null
     */
    fun readOkTimestamp(): String? {
        var text: String? = null
        var input: FileInputStream? = null
        try {
            val buffer = ByteArray(1024)
            // Read in 1,024-byte chunks so content of any length is collected.
            input = HeroApplication.getInstance().openFileInput("hero_ok_dt")
            val output = ByteArrayOutputStream()
            var count = input.read(buffer, 0, 1024)
            while (count != -1) {
                output.write(buffer, 0, count)
                count = input.read(buffer, 0, 1024)
            }
            val data = output.toByteArray()
            output.close()
            // Decrypted without an isEncrypted check, since saveOkTimestamp always encrypts; a
            // missing file or any error gives null.
            val decrypted = KCryptor.decrypt(data)
            text = String(decrypted, Charsets.UTF_8)
        } catch (ignored: IOException) {
        } catch (ignored: Exception) {
        } finally {
            try {
                input?.close()
            } catch (ignored: IOException) {}
        }
        return text
    }

    /**
     * URL 加后缀后取 MD5
     */
    fun md5Url(url: String?): String {
        if (url == null || url.trim { it <= ' ' }.isEmpty()) return ""
        // The suffix "encrypt" is appended before hashing, so names made here differ from
        // encodeUrlName for the same URL; each getter must keep the scheme its files were written
        // with.
        return app.pay.Md5Util.md5("${url}encrypt", "UTF-8")
    }

    /**
     * 处理 URL 文件名
     */
    fun encodeUrlName(url: String?): String {
        if (url == null || url.trim { it <= ' ' }.isEmpty()) return ""
        // No suffix here; md5Url is the other naming scheme.
        return Md5Util.stringMd5(url)
    }

    /**
     * 获取不含扩展名的文件名，文件不存在时返回 null
     */
    fun getFileNameNoExt(fullPath: String?): String? {
        var result: String?
        try {
            val file = File(fullPath)
            // A path that does not exist, or a null path that makes File throw, gives null.
            if (!file.exists()) {
                return null
            }
            result = file.name
        } catch (ignored: Throwable) {
            return null
        }

        return try {
            // Cuts at the last dot: "song.mp3" gives "song", "a.b.c" gives "a.b", ".hidden" gives
            // "", and a name with no dot is returned whole.
            if (result!!.lastIndexOf(".") != -1) {
                result.substring(0, result.lastIndexOf("."))
            } else {
                result
            }
        } catch (exception: Exception) {
            null
        } catch (ignored: Throwable) {
            result
        }
    }

    /**
     * 重命名文件
     *
     * @param oldName 旧文件名
     * @param newName 新文件名
     */
    fun renameFile(oldName: String, newName: String) {
        if (oldName.isNotEmpty() && newName.isNotEmpty()) {
            // Both names are placed under the cache dir before the move.
            moveFile(resolveCachePath(oldName), resolveCachePath(newName))
        }
    }

    /**
     * 移动文件
     *
     * @param fromFullName 原文件名
     * @param toFullName 目标文件名
     */
    fun moveFile(fromFullName: String, toFullName: String) {
        val fromFile = File(fromFullName)
        val toFile = File(toFullName)
        if (fromFile.exists()) {
            if (toFile.exists()) { //先删除旧文件
                toFile.delete()
            }
            // The result of renameTo is not returned to the caller.
            fromFile.renameTo(toFile)
        }
    }

    fun getTitleAnimPath(url: String?): String {
        var path = ""
        if (!url.isNullOrEmpty()) {
            // Uses md5Url, as do getCarAnimPath, getGiftIconPath and getFontPath; the other URL
            // getters here use encodeUrlName.
            path = resolvePath("/title_anim/${md5Url(url)}")
        }
        return path
    }

    fun getCarAnimPath(url: String?): String {
        var path = ""
        if (!url.isNullOrEmpty()) {
            path = resolvePath("/car_animation/${md5Url(url)}")
        }
        return path
    }

    fun getFigureAnimPath(url: String?): String {
        var path = ""
        if (!url.isNullOrEmpty()) {
            path = resolvePath("/figure/anim/${encodeUrlName(url)}")
        }
        return path
    }

    fun getCarImagesPath(url: String?): String {
        var path = ""
        if (!url.isNullOrEmpty()) {
            path = resolvePath("/car_images/${encodeUrlName(url)}")
        }
        return path
    }

    fun getHonorPath(url: String?): String {
        var path = ""
        if (!url.isNullOrEmpty()) {
            path = resolvePath("/honor/${encodeUrlName(url)}")
        }
        return path
    }

    fun getGiftIconPath(url: String?) :String{
        var path = ""
        if (!url.isNullOrEmpty()) {
            path = resolvePath("/gift_icon/${md5Url(url)}")
        }
        return path
    }

    fun getFigureBgPath(url: String?): String {
        // Unlike the other URL getters, a null or empty url returns the folder itself instead of
        // "".
        var path = resolvePath("/figure/bg")
        if (!url.isNullOrEmpty()) {
            path = path + "/${encodeUrlName(url)}"
        }
        return path
    }

    fun getFigureTypePath(url: String?): String {
        // As in getFigureBgPath, a null or empty url gives the type folder itself.
        var path = resolvePath("/figure/type")
        if (!url.isNullOrEmpty()) {
            path = path + "/${encodeUrlName(url)}"
        }
        return path
    }

    fun getFigureImagePath(url: String?): String {
        var path = ""
        if (!url.isNullOrEmpty()) {
            path = resolvePath("/figure/image/${encodeUrlName(url)}")
        }
        return path
    }

    fun getDefaultImagePath(defaultId: Int, url: String?): String? {
        if (url != null) {
            val encodeUrl = encodeUrlName(url)
            // The song default icon selects the song icon folder from CacheKeys; any other id
            // selects the images folder in the cache dir. A null url gives null.
            return if (defaultId == R.drawable.song_default_icon) {
                getDataDirPath(encodeUrl)
            } else {
                getImagePath(encodeUrl)
            }
        }
        return null
    }

    fun getDataDirPath(name: String?): String {
        // Joined onto CacheKeys.getSongIconDir, not resolved under the cache dir.
        return if (name.isNullOrEmpty()) "" else "${CacheKeys.getSongIconDir()}/$name"
    }

    fun getImagePath(name: String?): String {
        // clearImageCache empties this folder.
        return if (name.isNullOrEmpty()) "" else resolvePath("/images/$name")
    }

    fun getAppImagePath(url: String?): String {
        var path = ""
        if (!url.isNullOrEmpty()) {
            path = getImagePath(encodeUrlName(url))
        }
        return path
    }

    fun getAlbumPath(uid: String?, small: Boolean): String {
        var path = ""
        if (!uid.isNullOrEmpty()) {
            // Small and large versions share the uid and differ only by the _s or _l suffix.
            val name = if (small) {
                uid + "_s"
            } else {
                uid + "_l"
            }
            path = resolvePath("${"/album/"}$name")
        }
        return path
    }

    fun getAlbumPathByUrl(url: String?, small: Boolean): String {
        var path = ""
        if (!url.isNullOrEmpty()) {
            val uid = encodeUrlName(url)
            path = getAlbumPath(uid, small)
        }
        return path
    }

    fun getLiveMorePath(url: String?): String {
        var path = ""
        if (!url.isNullOrEmpty()) {
            path = resolvePath("/live_more/${encodeUrlName(url)}")
        }
        return path
    }

    fun getTalentPath(name: String?): String {
        return if (name != null && name.isNotEmpty()) resolvePath("/talent/$name") else ""
    }

    fun getTalentPathByUrl(url: String?): String {
        return if (url == null || url.isEmpty()) "" else getTalentPath(encodeUrlName(url))
    }

    fun getStorePath(url: String?, tag: String): String {
        var path = ""
        if (!url.isNullOrEmpty()) {
            // tag is placed directly before the hash with no separator, so it acts as a name
            // prefix inside the store folder.
            path = resolvePath("/store/$tag${encodeUrlName(url)}")
        }
        return path
    }

    /**
     * 判断文件大于要求大小的文件是否存在
     *
     * @param path 文件路径
     * @param size 存在文件大小字节数，数字精确到字节
     */
    fun isFileAtLeast(path: String?, size: Int): Boolean {
        var result = false
        if (!path.isNullOrEmpty()) {
            try {
                val file = File(path)
                // The bound is inclusive, so size 0 only tests existence.
                if (file.exists() && file.length() >= size) {
                    result = true
                }
            } catch (ignored: Exception) {}
        }
        return result
    }

    /**
     * 获取歌单使用日志文件路径，并确保其目录存在
     *
     * @return String
     */
    fun getUseLogContent(): String {
        val path = getInternalPath("/AppUseLog/SongListUseInfo/use_log.d")
        // Only the parent folders are made; the log file itself is not created.
        createFileWithDirs(path)
        return path
    }

    /**
     * 删除默认文件
     */
    fun deleteDefaultFile() {
        deleteFile(CacheKeys.getDefaultFilePath())
    }

    /**
     * 解压
     *
     * @param srcPath 解压源文件
     * @param decpath 解压保存目录
     * @param unZipPsd 解压码
     */
    fun unzipFile(srcPath: String?, decpath: String, unZipPsd: String?) {
        var ins: ZipInputStream? = null
        var out: FileOutputStream? = null
        try {
            val archive = ZipFile(srcPath)
            if (archive.isEncrypted()) {
                archive.setPassword(unZipPsd)
            }
            val fileHeaders = archive.getFileHeaders()
            // The separator is appended here, but isInsideDir compares canonical paths, which drop
            // it.
            val baseDir = File(decpath + System.getProperty("file.separator"))
            val size = fileHeaders.size
            for (i in 0 until size) {
                val fileHeader = fileHeaders[i] as FileHeader?
                if (fileHeader == null) {
                    System.err.println("fileheader is null. Shouldn't be here")
                    continue
                }
                // Each entry path is decpath, the platform separator and the entry name as stored
                // in the archive.
                val targetPath = decpath + System.getProperty("file.separator") + fileHeader.getFileName()
                val targetFile = File(targetPath)
                // Entries whose canonical path falls outside decpath, such as names with "../",
                // are skipped with a message instead of being written.
                if (!isInsideDir(baseDir, targetFile)) {
                    System.err.println("entry outside target dir: ${fileHeader.getFileName()}")
                    continue
                }
                // Folder entries are created; file entries get their parent folders made first,
                // then are copied in 4,096-byte chunks.
                if (fileHeader.isDirectory()) {
                    targetFile.mkdirs()
                } else {
                    val parentDir = targetFile.parentFile
                    if (!parentDir.exists()) {
                        parentDir.mkdirs()
                    }
                    ins = archive.getInputStream(fileHeader)
                    out = FileOutputStream(targetFile)
                    val buff = ByteArray(4096)
                    var readLen = 0
                    while (ins.read(buff).also { readLen = it } != -1) {
                        out.write(buff, 0, readLen)
                    }
                    // Each entry's streams are closed before the next entry, so the finally block
                    // only matters for those open when an error stopped the loop.
                    ins.close()
                    out.close()
                    // Copies the attributes stored in the entry header onto the written file.
                    UnzipUtil.applyFileAttributes(fileHeader, targetFile)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                ins?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun isInsideDir(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        // The separator is added so a sibling such as /d2/x is not accepted for base /d, while /d
        // itself and /d/x are.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath == basePath || targetPath.startsWith(prefix)
    }

    fun getLoadingInfoPath(name: String?): String {
        return if (name.isNullOrEmpty()) "" else getInternalPath("/appLoadingInfo/$name")
    }

    /**
     * Stored straight in the song cache folder, whose top-level files clearDataDir deletes.
     */
    fun getPathByUrl(url: String?): String {
        var path = ""
        if (!url.isNullOrEmpty()) {
            val name = encodeUrlName(url!!)
            path = "${CacheKeys.getSongCacheDir()}/$name"
        }
        return path
    }

    fun getBgFilesDir(): String {
        return getInternalPath("/bgFiles")
    }

    fun getBgFileName(bgId: String): String {
        // getBgFilePath builds the same name inside bgFiles.
        return "bg_$bgId.bg"
    }

    fun getBgFilePath(bgId: String?): String {
        return if (bgId != null) getInternalPath("/bgFiles/bg_$bgId.bg") else ""
    }

    fun getEffectPath(effectId: Int): String {
        // Effect 7 gives live_effects/effect_7.ant under the cache dir; the id is not range
        // checked.
        return resolvePath("/live_effects/effect_$effectId.ant")
    }

    fun getFontPath(url: String?): String {
        var path = ""
        if (!url.isNullOrEmpty()) {
            // Placed under CacheKeys.getFontDir and named with md5Url.
            path = "${CacheKeys.getFontDir()}/${md5Url(url!!)}"
        }
        return path
    }

    /**
     * The pool, handler and map are each made on first use through these getters.
     */
    private fun getExecutor(): ExecutorService {
        return executorLazy.value
    }

    private fun getMainHandler(): Handler {
        return handlerLazy.value
    }

    private fun getCacheMap(): HashMap<String, String> {
        return cacheMapLazy.value
    }

    // The members below are names that callers use for the ones above.
    fun canCache() = checkStorageAvailable()

    /**
     * getLrcPath with tempLrc false.
     */
    fun getLrcPathSimple(songId: String?) = getLrcPath(songId)

    fun downloadWithoutCallback(url: String?, path: String?) = downloadAsync(url, path)

    fun getUrlFileName(url: String?) = getFileNameFromUrl(url)

    fun buildUrl(url: String?) = getAppImagePath(url)

    fun getCachePath(url: String?) = getAppImagePath(url)

    fun getAvatarPath(url: String?) = getAppImagePath(url)

    /** The image cache path of url; a true create also makes its folder. */
    @JvmOverloads
    fun getCachePathForUrl(url: String?, create: Boolean = false): String {
        val path = getAppImagePath(url)
        // Creates the images folder that will hold the file, not the file itself.
        if (create && path.isNotEmpty()) createDir(File(path).parent)
        return path
    }

    fun toCachePath(url: String?, create: Boolean) = getCachePathForUrl(url, create)

    /** The path, under dir, that a download of url is stored at. */
    fun toLocalPath(url: String?, dir: String?) =
        if (url.isNullOrEmpty()) "" else "$dir/${encodeUrlName(url)}"

    fun savePath(path: String) = resolvePath(path)

    /**
     * name is joined with a leading slash, so "a/b" becomes <cache>/a/b.
     */
    fun getFilePath(name: String) = resolvePath("/$name")

    fun readCache(path: String) = readText(path)

    fun getSoundEffectPath(effectId: Int) = getEffectPath(effectId)

    fun copyAsset(assetsName: String, path: String) = copyAssetToCache(assetsName, path)
}
