/*
 * Plays short sound effects through one shared SoundPool. Remote effects are downloaded into the
 * effect cache directory, decrypted into a temporary .mp3 and loaded into the pool, and init also
 * registers every file already in the cache. Three maps are shared across threads: effects holds
 * per-file load state keyed by the cached file path, namedSoundIds maps a default effect's
 * toString to its sample id, and streamIds maps a sample id to its latest stream id. Load results
 * come back through onEffectLoaded. init must run before anything can load, and release clears all
 * state and the temp directory.
 */
package app.gift3

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.app.hero.ui.context.HeroApplication
import app.live.honor.LiveSoundVolumeDb
import app.error.NetworkException
import app.model2.SongInfo
import app.net.NetworkClient
import app.util2.CacheKeys
import app.util2.AppLog
import app.util2.DataCacheUtil
import app.util2.TextUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.Hashtable

/**
 * Callers reach the shared instance through get(); setInstance can replace it, and the maps below
 * belong to whichever instance is current.
 */
class SoundEffectManager {
    companion object {
        private var instance: SoundEffectManager? = null
        @JvmStatic()
        fun getInstance(): SoundEffectManager? {
            return Companion.instance
        }
        @JvmStatic()
        fun setInstance(instance : SoundEffectManager) {
            Companion.instance = instance
        }

        /**
         * Creates the instance on the first call and returns the same object on later calls until
         * setInstance replaces it.
         */
        fun get() : SoundEffectManager {
            if (getInstance() == null) {
                setInstance(SoundEffectManager())
            }
            return getInstance()!!
        }
    }

    /**
     * Stays null until init and again after release; loadEffect returns early while it is null.
     */
    private var soundPool: SoundPool? = null
    /**
     * Keyed by the cached download path, which loadEffect receives as name. SongInfo.status holds
     * the pool sample id, and progress is 1 while loading, 2 when loaded and -1 on failure.
     */
    private var effects = Hashtable<String, SongInfo>()
    private val namedSoundIds = Hashtable<String, Int>()
    /**
     * Only the most recent stream per sample is kept, since each play overwrites the entry.
     */
    private val streamIds = Hashtable<Int, Int>()

    /**
     * Buffers the whole stream in memory, then writes it in one call; any failure is logged and
     * leaves filePath as writeFile left it.
     */
    private fun createFile(inputStream : InputStream, filePath : String) {
        DataCacheUtil.createFileDir(filePath)
        try {
            val outputStream = ByteArrayOutputStream()
            val bytes = ByteArray(1024)
            var len : Int
            while ((inputStream.read(bytes).also { len = it }) != -1) {
                outputStream.write(bytes, 0, len)
            }
            val data = outputStream.toByteArray() // 转为二进制数组
            inputStream.close()
            outputStream.close()
            DataCacheUtil.writeFile(filePath, data, true)
        } catch (e : Exception) {
            AppLog.logChunked("ktv_quiz", "saveTempEffect error:", e.printStackTrace())
        }
    }

    /**
     * Downloads host into mPath2 in two steps: the body is written to mPath2.tmp and then moved,
     * so mPath2 only appears after a full write.
     */
    private fun downEffect(host : String, mPath2 : String) {
        val path2Temp = "${mPath2}.tmp"
        AppLog.logChunked("ktv_quiz", "downloadEffectFile:", mPath2, "\nurl:", host)
        // A leftover .tmp beside an existing file means an earlier move did not finish, so the
        // download runs again instead of trusting the file.
        if (DataCacheUtil.fileExists(mPath2) &&
                !DataCacheUtil.fileExists(path2Temp)) return
        var mUrl = host
        var openConnection : HttpURLConnection? = null
        var openInput : InputStream? = null

        try {
            // When offline, the thrown NetworkException is caught below and only logged, so
            // nothing is written.
            if (!NetworkClient.isNetworkAvailable()) {
                throw NetworkException()
            }
            DataCacheUtil.createFileDir(mPath2)

            mUrl = NetworkClient.normalizeUrl(mUrl)

            val mConnection : HttpURLConnection = NetworkClient.openConnection2(mUrl, false)
            openConnection = mConnection
            mConnection.requestMethod = "GET"
            mConnection.setRequestProperty("Accept", "*/*")
            mConnection.connectTimeout = NetworkClient.connectTimeout
            mConnection.readTimeout = NetworkClient.readTimeout

            val input = mConnection.inputStream
            openInput = input

            val bao = ByteArrayOutputStream()
            val buf = ByteArray(1024)
            var len : Int
            while ((input.read(buf).also { len = it }) != -1) {
                bao.write(buf, 0, len)
            }

            var value2 = bao.toByteArray()
            DataCacheUtil.writeFile(path2Temp, value2, true)
            DataCacheUtil.moveFile(path2Temp, mPath2)
            input.close()
            bao.close()
            mConnection.disconnect()

            AppLog.logChunked("ktv_quiz", "downloadEffectFile:", mPath2, " success!")
        } catch (e : Exception) {
            AppLog.logChunked("ktv_quiz", "downloadEffectFile:", mPath2, " err:", e.printStackTrace())
        } finally {
            // The finally block closes the stream and disconnects on both the success and failure
            // paths; a close error here is swallowed.
            try {
                openInput?.close()
            } catch (e : Exception) {
            }
            openConnection?.disconnect()
        }
    }

    /**
     * Registers the cached file name and loads its decrypted copy path into the pool. The returned
     * sample id is stored so onEffectLoaded can match the completion callback back to this entry.
     */
    private fun loadEffect(trackId : Int, name : String, path : String) {
        AppLog.logChunked("ktv_quiz", "loadEffect 0:", trackId, ",path:", path, "\nname:", name)
        if (soundPool == null) return
        var effectData : SongInfo? = effects[name]
        if (effectData == null) {
            effectData = SongInfo.fromPath(name)
            // If SongInfo cannot be built from the cached name, both the cached file and the
            // decrypted copy are deleted and nothing is loaded.
            if (effectData == null) {
                DataCacheUtil.deleteFile(path)
                DataCacheUtil.deleteFile(name)
                return
            }
            effectData.trackId = trackId
            effects[name] = effectData
        }
        AppLog.logChunked("ktv_quiz", "loadEffect 1:", trackId, ",path:", path, "\nname:", name, ",effect:", effectData)
        // Marks the entry as loading, which makes playCachedEffect return 0 rather than reload it,
        // and points name at the decrypted file that later cleanup deletes.
        effectData.progress = 1
        effectData.name = path

        // The decrypted copy is rebuilt from the cached file only when it is missing, for example
        // after playCachedEffect deleted it before reloading.
        if (!DataCacheUtil.fileExists(path) && DataCacheUtil.fileExists(name)) {
            try {
                var decryptBytes : ByteArray? = DataCacheUtil.readDecryptedBytes(name)
                if (decryptBytes != null) {
                    DataCacheUtil.createFileDir(path)
                    DataCacheUtil.writeFile(path, decryptBytes, false)
                }
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }

        val id = soundPool!!.load(path, 1)
        effectData.status = id
        AppLog.logChunked("ktv_quiz", "loadEffect 2:", trackId, ",path:", path, ",sampleId:", effectData.status)

        // Each registration replaces the previous listener, but every registration routes to
        // onEffectLoaded, so completions from earlier loads are still handled.
        soundPool!!.setOnLoadCompleteListener { _, sampleId, status ->
            onEffectLoaded(sampleId, status)
        }
    }

    // 音效加载完成回调
    private fun onEffectLoaded(sampleId : Int, status : Int) {
        // Iterates over a snapshot copy of the entries so background threads can change effects
        // while it loops. The first entry whose status equals sampleId is updated, and the method
        // returns without checking default effects.
        for (entry in synchronized(effects) { effects.entries.toList() }) {
            val key = entry.key
            val value = entry.value
            if (sampleId == value.status) {
                // 加载完毕
                AppLog.logChunked("ktv_quiz", "loadEffect:", value.name, ",sampleId:", sampleId, ",status:", status)
                // A completion counts as success only when the pool reports status 0 and the
                // sample id is positive; on failure the entry is dropped and its decrypted file
                // deleted, so the next play loads it again.
                if (status == 0 && sampleId > 0) { // 成功
                    value.progress = 2
                } else {
                    value.progress = -1
                    effects.remove(key)
                    DataCacheUtil.deleteFile(value.name)
                }
                return
            }
        }
        // 默认音效
        if (status == 0 && sampleId > 0) {
            // A default effect only starts loading on its first request, so it is played here as
            // soon as it finishes loading, at the stored reward volume.
            for (entry in namedSoundIds.entries) {
                val value = entry.value
                if (value == sampleId) {
                    val volume = LiveSoundVolumeDb().loadVolumes().rewardVolume
                    val stmId = soundPool?.play(sampleId, volume, volume, 1, 0, 1f) ?: 0
                    if (stmId != 0) {
                        streamIds[sampleId] = stmId
                    }
                    break
                }
            }
        }
    }

    // 设置按下特效
    fun setPressedEffect(url: String, version: Int) {
        // Looks for the entry flagged isFirst. A matching version skips the work, and otherwise a
        // background thread downloads, decrypts and loads the new file with vel and trackId 0.
        AppLog.logChunked("ktv_quiz", "setPressedEffect url:", url, ",ver:", version)
        var firstEffect : SongInfo? = null
        var load = true
        for (entry in synchronized(effects) { effects.entries.toList() }) {
            val value = entry.value
            if (value.isFirst) {
                firstEffect = value
                if (value.version == version) {
                    // 不加载了
                    load = false
                }
                break
            }
        }
        if (load) {
            Thread {
                try {
                    // With vel 0 and version 2, the cache path is
                    // effectCacheDir/<md5Url(url)>_0_2, and the temp path below adds .mp3 under
                    // tempEffectDir.
                    val memberCacheDir = buildEffectPath(url, 0, version, false)
                    if (!DataCacheUtil.fileExists(memberCacheDir)) {
                        this@SoundEffectManager.downEffect(url, memberCacheDir)
                    }

                    val decryptBytes = DataCacheUtil.readDecryptedBytes(memberCacheDir)
                    if (decryptBytes != null) {
                        val tempDir = buildEffectPath(url, 0, version, true)

                        DataCacheUtil.createFileDir(tempDir)
                        DataCacheUtil.writeFile(tempDir, decryptBytes, false)
                        // The old first effect is removed by its path and both of its files are
                        // deleted before the replacement is loaded.
                        if (firstEffect != null) {
                            effects.remove(firstEffect.path)
                            DataCacheUtil.deleteFile(firstEffect.path)
                            DataCacheUtil.deleteFile(firstEffect.name)
                        }
                        loadEffect(0, memberCacheDir, tempDir)
                    }
                } catch (e: Exception) {
                    AppLog.logChunked("ktv_quiz", "setPressedEffect err:", e.printStackTrace())
                }

            }.start()
        }
    }

    /**
     * soundId is a sample id, not a stream id. It stops the stream recorded for it, and does
     * nothing if none was recorded.
     */
    fun stopEffect(soundId: Int) {
        val streamId = streamIds.get(soundId) ?: 0
        if (streamId != 0) {
            soundPool?.stop(streamId)
        }
    }

    /**
     * Must run before any play or load call, because the pool is created here. The pool allows 2
     * simultaneous streams on Lollipop and later and 4 on older releases.
     */
    fun init() {
        AppLog.logChunked("ktv_quiz", "initEffects")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val builder = SoundPool.Builder()
            //传入音频数量
            builder.setMaxStreams(2)
            //AudioAttributes是一个封装音频各种属性的方法
            val attrBuilder = AudioAttributes.Builder()
            //设置音频流的合适属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
            builder.setAudioAttributes(attrBuilder.build())
            soundPool = builder.build()
        } else {
            soundPool = SoundPool(4, AudioManager.STREAM_MUSIC, 0)
        }

        // 初始化本地音效
        Thread {
            try {
                // Registers each cached file in turn on a background thread.
                val node = File(CacheKeys.effectCacheDir() + "/")
                if (node.exists() && node.isDirectory()) {
                    val fileArray = node.listFiles()
                    if (fileArray != null && fileArray.isNotEmpty()) {
                        for (file in fileArray) {
                            if (file.isFile()) {
                                initLocalEffect(file)
                                // Pauses 500 ms after each file, so ten cached files take about
                                // five seconds to register.
                                Thread.sleep(500)
                            }
                        }
                    }
                }
            } catch (e : Exception) {
                AppLog.logChunked("ktv_quiz", "initEffects error:", e.printStackTrace())
            }
        }.start()
    }

    /**
     * Builds an entry from a cached file, writes its decrypted copy under tempEffectDir and loads
     * that copy into the pool.
     */
    private fun initLocalEffect(file : File) {
        val velPath = file.path
        AppLog.logChunked("ktv_quiz", "initLocalEffect file:", velPath)
        var info = SongInfo.fromPath(velPath)
        if (info != null) {
            effects[velPath] = info
            // The substring keeps the leading slash, so for .../abc_3_2 the result is
            // tempEffectDir/abc_3_2.mp3, the same path buildEffectPath gives for a temp file.
            val name = velPath.substring(velPath.lastIndexOf("/"))
            val tempPath = TextUtil.concat(CacheKeys.tempEffectDir(), name, ".mp3")
            AppLog.logChunked("ktv_quiz", "initLocalEffect tempPath:", tempPath)
            var inputStream = FileInputStream(file)
            // createFile first copies the raw bytes to tempPath; when readDecryptedBytes returns
            // data, the next line overwrites it with the decrypted bytes.
            createFile(inputStream, tempPath)
            DataCacheUtil.readDecryptedBytes(velPath)?.let { DataCacheUtil.writeFile(tempPath, it, false) }
            // trackId is the track id, the same value playEffect compares with effectId.
            loadEffect(effects[velPath]!!.trackId, velPath, tempPath)
        } else {
            file.deleteOnExit()
        }
    }

    /**
     * Both forms share the md5Url(host)_vel_version stem. The temp form sits under tempEffectDir
     * with an .mp3 suffix, and the cache form sits under effectCacheDir with no suffix.
     */
    private fun buildEffectPath(host : String, vel : Int, effectVersion : Int, isTemp : Boolean) : String {
        return if (isTemp) {
            TextUtil.concat(CacheKeys.tempEffectDir(), "/", DataCacheUtil.md5Url(
                    host), "_", vel, "_", effectVersion, ".mp3")
        } else {
            TextUtil.concat(CacheKeys.effectCacheDir(), "/", DataCacheUtil.md5Url(
                    host), "_", vel, "_", effectVersion)
        }
    }

    /**
     * Returns the sample id that started playing, the default effect's id, or 0. It never blocks
     * on a download: a missing file plays the default now and fetches the effect for a later call.
     */
    fun playEffect(url : String, effectId : Int, version : Int, defEffect : Any?) : Int {
        AppLog.logChunked("ktv_quiz", "playEffect effectId:", effectId, ",ver:", version, ",url:", url)
        val tempPath = buildEffectPath(url, effectId, version, true)
        val memberCacheDir = buildEffectPath(url, effectId, version, false)
        if (DataCacheUtil.fileExists(memberCacheDir)) {
            var eId = 0
            eId = playCachedEffect(effectId, memberCacheDir, tempPath)
            // The default is used whenever the cached effect did not play, including while it is
            // still loading.
            if (eId <= 0 && defEffect != null) {
                eId = playDefaultEffect(defEffect)
            }
            return eId
        } else {
            var eId = 0
            // 播放默认音效
            if (defEffect != null) {
                eId = playDefaultEffect(defEffect)
            }
            // 下载
            Thread {
                try {
                    if (!DataCacheUtil.fileExists(memberCacheDir)) {
                        downEffect(url, memberCacheDir)
                    }
                    val decryptBytes = DataCacheUtil.readDecryptedBytes(memberCacheDir)
                    if (decryptBytes != null) {

                        DataCacheUtil.createFileDir(tempPath)
                        DataCacheUtil.writeFile(tempPath, decryptBytes, false)

                        // Before loading, the first entry with the same trackId but another
                        // version has its files deleted and its entry removed, so each track id
                        // keeps one version.
                        for (entry in synchronized(effects) { effects.entries.toList() }) {
                            val value = entry.value
                            if (value.trackId != effectId || version == value.version) {
                                continue
                            }
                            // 删除旧版本
                            DataCacheUtil.deleteFile(value.path)
                            DataCacheUtil.deleteFile(value.name)
                            effects.remove(value.path)
                            break
                        }
                        loadEffect(effectId, memberCacheDir, tempPath)
                    }
                } catch (e : Exception) {
                    AppLog.logChunked("ktv_quiz", "playEffect err:", e.printStackTrace())
                }
            }.start()
            return eId
        }
    }

    /**
     * Returns the sample id when playback starts. While loading it returns 0, and for a missing,
     * unloaded or failed entry it drops the entry, deletes the decrypted copy and loads again,
     * also returning 0.
     */
    private fun playCachedEffect(eID : Int, path : String, path2 : String) : Int {
        val effectData = effects[path]
        if (effectData != null && effectData.status != 0) {
            AppLog.logChunked("ktv_quiz", "playEffect id:", eID, ", eId", effectData.status,
                    ", loaded:", effectData.progress)
            if (effectData.progress == 2) {
                val stmId = playSoundId(effectData.status)
                if (stmId != 0) {
                    return effectData.status
                }
            } else if (effectData.progress == 1) {
                // 加载中
                return 0
            }
        }
        // 重新加载
        effects.remove(path)
        DataCacheUtil.deleteFile(path2)
        loadEffect(eID, path, path2)
        return 0
    }

    /**
     * Plays a default effect given as a raw resource id (Int) or an asset path (String), keyed by
     * toString, so Int 5 and String "5" share one slot.
     */
    fun playDefaultEffect(defEffect: Any): Int {
        // 默认音效
        var eId = namedSoundIds[defEffect.toString()] ?: 0
        if (eId != 0) {
            val volume = LiveSoundVolumeDb().loadVolumes().rewardVolume
            val stmId = soundPool?.play(eId, volume, volume, 1, 0, 1f) ?: 0
            if (stmId != 0) {
                streamIds[eId] = stmId
            }
        } else {
            var loadId = 0
            // On the first request this only starts the load and returns its id; the sound is
            // played by onEffectLoaded once loading completes.
            if (defEffect is Int) {
                loadId = soundPool?.load(HeroApplication.getInstance().applicationContext, defEffect, 1) ?: 0
            } else if (defEffect is String) {
                // The asset descriptor is closed by use once the pool has taken it.
                loadId = HeroApplication.getInstance().applicationContext.assets.openFd(defEffect)
                    .use { afd -> soundPool?.load(afd, 1) } ?: 0
            }
            if (loadId > 0) {
                namedSoundIds[defEffect.toString()] = loadId
                soundPool?.setOnLoadCompleteListener { _, sampleId, status ->
                    onEffectLoaded(sampleId, status)
                }
                eId = loadId
            }
        }
        return eId
    }

    /**
     * Plays once at the stored reward volume on both channels, with priority 1, no loop and normal
     * rate. It returns the stream id: 0 if the pool could not play and -1 if there is no pool.
     */
    private fun playSoundId(soundId : Int) : Int {
        if (soundPool != null) {
            AppLog.logChunked("ktv_quiz", "播放音效", soundId)
            val volume = LiveSoundVolumeDb().loadVolumes().rewardVolume
            val steamId = soundPool!!.play(soundId, volume, volume, 1, 0, 1.0f)
            if (steamId != 0) {
                streamIds.put(soundId, steamId)
            }
            return steamId
        }
        return -1
    }

    /**
     * Plays only the first entry flagged isFirst. A zero stream id triggers a background rebuild
     * of that entry from its cached file.
     */
    fun playPressedGiftEffect() {
        AppLog.logChunked("ktv_quiz", "playPressedGiftEffect")
        for (entry in synchronized(effects) { effects.entries.toList() }) {
            val value = entry.value
            if (value.isFirst) {
                val stmId = playSoundId(value.status)
                if (stmId == 0) {
                    Thread {
                        try {
                            val path = value.path
                            effects.remove(path)
                            DataCacheUtil.deleteFile(value.name)
                            initLocalEffect(File(path))
                        } catch (e: Exception) {
                            AppLog.logChunked("ktv_quiz", "initPressedGiftEffect error:", e.printStackTrace())
                        }
                    }.start()
                }
                break
            }
        }
    }

    /**
     * Same as playEffect with no default effect, so nothing is heard until the download and load
     * finish.
     */
    fun play(url: String, effectId: Int, version: Int) {
        playEffect(url, effectId, version, null)
    }

    /**
     * After this, loads are skipped until init builds a new pool, and the decrypted copies are
     * gone, so loadEffect recreates them from the cache.
     */
    fun release() {
        AppLog.logChunked("ktv_quiz", "GiftEffectManager release")
        soundPool?.release()
        soundPool = null
        effects.clear()
        namedSoundIds.clear()
        streamIds.clear()
        DataCacheUtil.removeCache(CacheKeys.tempEffectDir())
    }
}
