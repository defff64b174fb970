package app.gift3

import android.widget.Button
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.live.LiveMainActivity
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import app.gift2.SongInfo2
import app.download2.AccountDbManager
import app.download2.LocalSongLoader
import app.util2.AppLog
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.live2.LiveRoomManager
import java.nio.charset.Charset
import java.util.Vector

/**
 * Turns host-mode queue callbacks into UI changes: it enables or disables the stop, previous and
 * next buttons, pauses or resumes background music, and sends the current song's lyrics into the
 * live room when the logged-in user owns that song.
 */
class HostModeListener(activity: LiveMainActivity) {

    /**
     * Called on the UI thread from onStartSing, after the buttons are updated and background music
     * is paused.
     */
    interface Delegate {
        fun onHostModeStartSing(song: QueueSong?)
    }

    /**
     * All button, background-music and delegate work goes through this activity's runOnUiThread,
     * so while it is null those steps are skipped.
     */
    private var mainActivity: LiveMainActivity? = activity

    private var listener: Delegate? = null

    fun setListener(aDelegate: Delegate?) {
        listener = aDelegate
    }
    // 当前唱的歌曲
    var currentSong: SongInfo2? = null
        private set

    private var stopButton: Button? = null
    private var prevButton: Button? = null
    private var nextButton: Button? = null


    /**
     * Replaced as a whole on each list change rather than updated item by item.
     */
    private val queueSongs: Vector<QueueSong> = Vector()



    fun onSongAdd(song: QueueSong?, user: QueueUser?) {
        AppLog.logKlog("onHostModeSongAdd:" + song?.songData?.size)
    }

    fun onSongListChanged(songs: Array<QueueSong>?) {
        // The list is cleared first so it mirrors only the newest snapshot; a null array leaves it
        // empty.
        queueSongs.removeAllElements()
        if (songs != null) {
            queueSongs.addAll(songs)
        }
        AppLog.logKlog("onHostModeSongListChanged:" + songs?.size)
    }

    fun onSpecifySing(song: QueueSong?) {
        AppLog.logKlog("onHostModeSpecifySing:" + song?.iid)
        mainActivity?.runOnUiThread { enableControlsForSong(song) }
    }

    fun onStartSing(song: QueueSong?) {
        AppLog.logKlog("onHostModeStartSing:" + song?.iid + " mainActivity:" + (mainActivity != null))

        // This must be set before loadLyric, which reads currentSong to choose the lyric source.
        currentSong = LiveRoomManager.getInstance().parseSong(song)

        loadLyric()

        mainActivity?.runOnUiThread {
            prevButton?.isEnabled = false
            nextButton?.isEnabled = false
            stopButton?.isEnabled = true

            // Background music is paused only while the user is self-presenting; stop and next
            // resume it under the same check.
            if (LiveRoomManager.getInstance().isSelfPresenting) {
                LiveRoomManager.getInstance().pauseBgm()
            }

            // 触发外部回调
            listener?.onHostModeStartSing(song)
        }
    }

    private fun loadLyric() {
        this.currentSong ?: return

        // Lyrics are only sent for a song of the logged-in user
        if(this.currentSong!!.liveId != AccountDbManager.getInstance().currentUserId) {
            return
        }
        try {
            var songId:String?= null
            var lrcPath:String? = null
            songId = this.currentSong?.songId
            // sourceType 3 gets its lyric format from LocalSongLoader and needs no path,
            // sourceType 2 uses the storage path resolver, and every other type uses
            // DataCacheUtil.
            if (this.currentSong?.sourceType == 3) {
                this.currentSong?.lrcType = LocalSongLoader.getInstance().getSongLyricFormat(songId)
                // Local lyrics are read by song id, so no file path is needed
                lrcPath = ""
            } else if (this.currentSong?.sourceType == 2) {
                lrcPath = CacheKeys.FileStorage.pathResolver.resolveLrcPath(songId)
            } else {
                lrcPath = DataCacheUtil.getLrcPath(songId)
            }
            // Both a song id and a path are needed; when either is null, nothing is read or sent.
            if (songId != null && lrcPath != null) {
                val lrcStr = readLyricFile(songId, lrcPath)
                if (lrcStr != null) {
                    onLyricReady(lrcStr)
                    // Sending is posted to the main thread, and sendLyricBytes reads currentSong
                    // again when it runs, so a song cleared in between sends nothing.
                    HeroApplication.postToMainThread {
                        sendLyricBytes(lrcStr)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure here is only printed, and no lyrics are sent.
            e.printStackTrace()
        }
    }

    fun onLyricReady(lrcStr: String) {
        // Does nothing with the loaded lyrics text
    }

    /**
     * The text is always encoded as UTF-8 here, whatever encoding the file was read with.
     */
    private fun sendLyricBytes(lrcStr: String) {
        val utf8 = Charset.forName("UTF-8")
        val bytes = lrcStr.toByteArray(utf8)

        val song = currentSong ?: return
        val liveId = song.liveId!!.toLong()

        LiveRoomManager.getInstance().sendLyricData(bytes, song.createTime!!, liveId)
    }

    private fun readLyricFile(tmpSongId: String, tmpLrcPath: String): String? {
        var lrcText: String? = null

        // sourceType 3 ignores lrcType. For other songs, lrcType 0, 1 or 6 is read as GB2312 and
        // 2, 3 or 5 as UTF-8; any other value, such as 4, returns null, so no lyrics are sent.
        if (currentSong?.sourceType == 3) {
            lrcText = LocalSongLoader.getInstance().loadLyricText(tmpSongId)
        } else if (currentSong?.lrcType == 0 || currentSong?.lrcType == 1 || currentSong?.lrcType == 6) {
            lrcText = DataCacheUtil.readLrcText(tmpLrcPath, "GB2312")
        } else if (currentSong?.lrcType == 2 || currentSong?.lrcType == 5) {
            lrcText = DataCacheUtil.readLrcText(tmpLrcPath, "UTF-8")
        } else if (currentSong?.lrcType == 3) {
            lrcText = DataCacheUtil.readLrcText(tmpLrcPath, "UTF-8")
        }
        return lrcText
    }

    fun onSpecifySingTimeout(tmpSong: QueueSong?) {
        currentSong = null

        AppLog.logKlog("onHostModeSpecifySingTiemout:" + tmpSong?.iid)
        mainActivity?.runOnUiThread {
            prevButton?.isEnabled = false
            nextButton?.isEnabled = false
            stopButton?.isEnabled = false
        }
    }

    /**
     * This undoes onStartSing: all three buttons are disabled and background music resumes if the
     * user is self-presenting.
     */
    fun onStopSing(song: QueueSong?) {
        AppLog.logKlog("onHostModeStopSing:" + song?.iid)
        mainActivity?.runOnUiThread {
            prevButton?.isEnabled = false
            nextButton?.isEnabled = false
            stopButton?.isEnabled = false

            if (LiveRoomManager.getInstance().isSelfPresenting) {
                LiveRoomManager.getInstance().resumeBgm()
            }
        }
        // Clearing after the UI block is posted is harmless, because that block does not read
        // currentSong.
        currentSong = null
    }

    fun onNextSong(song: QueueSong?, top: QueueUser?) {
        AppLog.logKlog("onHostModeNextSong:" + song?.iid)
        mainActivity?.runOnUiThread {
            prevButton?.isEnabled = false
            nextButton?.isEnabled = false
            stopButton?.isEnabled = false

            if (LiveRoomManager.getInstance().isSelfPresenting) {
                LiveRoomManager.getInstance().resumeBgm()
            }
        }
        currentSong = null
    }

    fun onGiveUpSing(song: QueueSong?) {
        currentSong = null

        AppLog.logKlog("onHostModeGiveupSing:" + song?.iid)
        mainActivity?.runOnUiThread {
            prevButton?.isEnabled = false
            nextButton?.isEnabled = false
            stopButton?.isEnabled = false
        }
    }

    /**
     * Previous and next are enabled and stop stays disabled until onStartSing enables it.
     */
    private fun enableControlsForSong(song: QueueSong?) {
        this.prevButton?.isEnabled = true
        this.nextButton?.isEnabled = true
        this.stopButton?.isEnabled = false

        // The logged-in user's own song starts right away
        val shouldPlayDirectly = song != null && song.userId == AccountDbManager.getInstance().currentUserId.toLong()
        if (shouldPlayDirectly) {
            LiveRoomManager.getInstance().startHostSing()
        }
    }
}
