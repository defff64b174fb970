/*
 * Plays gift sounds through one SoundPool, using a bundled asset sound per gift or a versioned
 * downloaded file that takes its place. The constructor maps gift ids to bundled sounds from an
 * asset JSON. updateGiftSound records a url and version per gift and starts a background download
 * when the cached file is missing or stale. playGift loads a cached file whose version matches and
 * plays it, falling back to the bundled sound. The version of each finished download is stored in
 * PrefsHelper under an MD5 key.
 */
package app.gift3

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import app.live.honor.LiveSoundVolumeDb
import app.util2.DataCacheUtil
import app.util2.Md5Util
import app.util2.PrefsHelper
import app.util2.SongFileUtils
import com.app.hero.ui.context.HeroApplication
import org.json.JSONArray
import org.json.JSONObject
import java.util.Hashtable

class GiftSoundManager {
    /**
     * Gift id to its sounds, filled from the asset map in init and changed by updateGiftSound.
     */
    private val soundMap: Hashtable<String, GiftSound> = Hashtable()
    private val loadingFlags: Hashtable<String, Int> = Hashtable()

    private var soundPool: SoundPool? = null

    init {
        var filename = "gift_sounds/giftSound.plist"
        val plistData = SongFileUtils.readAssetText(filename)
        // Parsed outside the try, so a malformed asset map makes the constructor throw.
        val plistObj = JSONObject(plistData)

        val mapSize = plistObj.length()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val builder = SoundPool.Builder()
            builder.setMaxStreams(2)
            val sound_attr = AudioAttributes.Builder()
            sound_attr.setLegacyStreamType(AudioManager.STREAM_MUSIC)
            builder.setAudioAttributes(sound_attr.build())
            soundPool = builder.build()
        } else {
            soundPool = SoundPool(4, AudioManager.STREAM_MUSIC, 0)
        }

        val context = HeroApplication.getInstance()
        try {
            for (i in 0..<mapSize) {
                val key = plistObj.names().get(i) as String
                val item = plistObj.getJSONObject(key)
                val gs = GiftSound()
                gs.name = item.get("name") as String
                val files: JSONArray = item.get("sound") as JSONArray
                val fileSize = files.length()
                for (j in 0..<fileSize) {
                    filename = "gift_sounds/${files.get(j)}"

                    // result is null only without a pool, so with a pool the first listed file
                    // goes into sfxId and the loop stops. An asset that fails to open throws out
                    // of both loops, leaving later gifts unmapped.
                    val result: Int? =
                        context.getAssets().openFd(filename).use { afd -> soundPool?.load(afd, 1) }

                    if (result != null) {
                        gs.sfxId = result
                        break
                    }
                }
                soundMap.put(key, gs)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun playGift(giftId: String) {
        val gs = soundMap.get(giftId)
        if (gs != null) {
            // The MD5 key names the cached file and is also the prefs key holding that file's
            // downloaded version.
            val key = Md5Util.stringMd5("gift_sound_" + (giftId))
            val locPath = DataCacheUtil.getLiveAnimPath(key)
            // Loads a cached file at most once. For example, gs.version 3 with prefs 3 loads it,
            // while prefs 2 goes to the else branch and downloads again; version 0 accepts any
            // cached file.
            if (gs.soundId == 0 && DataCacheUtil.fileExists(locPath) &&
                (gs.version == 0 || PrefsHelper.getIntPref(key, 0) == gs.version)) {
                val result: Int? = soundPool?.load(locPath, 1)
                if (result == null || result == 0) {
                    DataCacheUtil.deleteFile(locPath)
                } else {
                    gs.soundId = result
                }
            } else {
                // Also reached when soundId is already set. This call still plays with the ids it
                // has now.
                val locVer = PrefsHelper.getIntPref(key, 0)
                if (!DataCacheUtil.fileExists(locPath) || locVer != gs.version) {
                    downloadSound(key, locPath, gs.url, gs.version)
                }
            }
            var soundId = gs.sfxId
            if (gs.soundId != 0) {
                soundId = gs.soundId
            }
            // The downloaded sound wins over the bundled one. Volume is reread on every play and
            // used for both channels, with no loop and normal rate.
            if (soundId != 0) {
                val volume = LiveSoundVolumeDb().loadVolumes()
                soundPool?.play(soundId, volume.giftVolume, volume.giftVolume, 0, 0, 1f)
            }
        }
    }

    /**
     * A version of 0 or less drops the whole gift entry, bundled sound included. A new version
     * unloads the loaded sound so playGift reloads from the new file. A gift absent from the
     * assets gets an entry with sfxId 0, which stays silent until its download loads.
     */
    fun updateGiftSound(gId: String, soundUrl: String?, soundVersion: Int) {
        if (soundVersion > 0) {
            var gs = soundMap.get(gId)
            if (gs == null) {
                gs = GiftSound()
                soundMap.put(gId, gs)
            }
            if (gs.version != soundVersion && gs.soundId != 0) {
                soundPool?.unload(gs.soundId)
                gs.soundId = 0
            }
            gs.url = soundUrl
            gs.version = soundVersion
            val locKey = Md5Util.stringMd5("gift_sound_" + (gId))
            val locPath = DataCacheUtil.getLiveAnimPath(locKey)
            val locVer = PrefsHelper.getIntPref(locKey, 0)
            if (!DataCacheUtil.fileExists(locPath) || locVer != gs.version) {
                downloadSound(locKey, locPath, gs.url, gs.version)
            }
        } else {
            soundMap.remove(gId)
        }
    }

    /**
     * sfxId is the bundled sound and soundId the downloaded one; 0 means not loaded.
     */
    class GiftSound {
        var version: Int = 0
        var url: String? = null
        var soundId: Int = 0
        var sfxId: Int = 0
        var name: String? = null
    }

    /**
     * Does nothing without a url or while the key's download is running. The file goes to a temp
     * path, is read back through readDecryptedBytes and written to locPath. Its version is stored
     * only once that file exists, and playGift and updateGiftSound compare against that stored
     * version.
     */
    private fun downloadSound(key: String, locPath: String, url: String?, fVersion: Int) {
        if (url != null) {
            val iflag = loadingFlags.get(key)
            if (iflag == null || iflag != 1) {
                loadingFlags.put(key, 1)
                Thread {
                    try {
                        val tmpPath = locPath + "_tmp"
                        val downloaded = DataCacheUtil.downloadTo(url, tmpPath)
                        if (downloaded) {
                            val data: ByteArray? =
                                DataCacheUtil.readDecryptedBytes(tmpPath)
                            if (data != null) {
                                DataCacheUtil.writeFile(locPath, data, false)
                                if (DataCacheUtil.fileExists(locPath)) {
                                    PrefsHelper.putIntPref(key, fVersion)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        loadingFlags.remove(key)
                    }
                }.start()
            }
        }
    }

    companion object {
        private var current: GiftSoundManager? = null

        val instance: GiftSoundManager
            get() {
                if (current == null) {
                    current = GiftSoundManager()
                }
                return current as GiftSoundManager
            }

        /**
         * Releases the current instance's sound pool and drops it, so the next getInstance loads
         * the bundled sounds afresh.
         */
        @JvmStatic
        fun reset() {
            current?.soundPool?.release()
            current = null
        }
    }
}
