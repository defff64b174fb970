package app.gift3

import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.overlay.MediaPlayerWrapper
import app.overlay.PlayerStateListener
import app.util2.JsonUtil
import org.json.JSONObject

/**
 * Handles a single song: resolves its play URL and plays it
 */
class SongPlayer() : PlayerStateListener {
    private var songKey: Long = 0
    private var pendingSeek: Double = 0.0

    private var mediaPlayer: MediaPlayerWrapper? = null

    fun getSongKey(): Long = songKey

    fun getCurrentPosition(): Double {
        // The player reports milliseconds, so 2500 ms becomes 2.5 seconds; with no player this is
        // 0.0.
        return (mediaPlayer?.getCurrentPosition() ?: 0) * 0.001
    }

    fun getDuration(): Double {
        return (mediaPlayer?.getDuration() ?: 0) * 0.001
    }

    @Synchronized
    fun playSong(songId: String, key: Long, type: Int, position: Double) {
        this.songKey = key
        this.pendingSeek = position
        // resolve the play URL off the main thread
        Thread {
            // The key is captured now; the worker plays only if songKey still equals it, so a
            // later playSong or release drops this result.
            fetchAndPlay(songId, type, this, key)
        }.start()
    }

    override fun onPrepared() {
        mediaPlayer?.let { player ->
            // Seek to the requested position if playback is not already there
            if (pendingSeek > 0.0) {
                // Seconds to milliseconds, e.g. 12.5 becomes 12500; pendingSeek is cleared below
                // so it applies once.
                val targetMs = (pendingSeek * 1000).toInt()
                val currentMs = player.getCurrentPosition()
                if (currentMs != targetMs) {
                    player.seekTo(targetMs)
                }
            }
        }
        pendingSeek = 0.0
        mediaPlayer?.start()
    }

    override fun onError() {
        release()
    }

    override fun onStart() {
    }

    override fun onComplete() {
        release()
    }

    @Synchronized
    fun release() {
        // Zero makes any in-flight fetch for a nonzero key skip playback.
        songKey = 0
        mediaPlayer?.let {
            it.stop()
            it.release()
        }
        mediaPlayer = null
    }

    /**
     * The key check and the player are taken under the lock that release holds; the blocking
     * prepare runs outside it, and a player released meanwhile ignores the new source.
     */
    private fun playUrl(url: String, key: Long) {
        val player = synchronized(this) {
            if (songKey != key) return
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayerWrapper(this)
            }
            mediaPlayer!!
        }
        player.stop()
        player.setDataSource(url)
    }

    /**
     * HTTP fetch + JSON parse to resolve the playable URL, then play it.
     */
    private fun fetchAndPlay(songId: String, type: Int, player: SongPlayer, key: Long) {
        val client = NetworkClient()
        try {
            val urlString = UrlConfig.resolveUrl(ApiEndpoint.GET_KTV_MUSIC_PLAY_URL)+"?a="+songId+"&b="+type
            val responseStream = client.sendGet2(urlString)
            // A null response throws here and is caught below; a blank one is ignored.
            val result = responseStream!!.trim()

            if (!result.isEmpty()) {
                val jsonObject = JSONObject(responseStream)
                // Playback needs "o" present and equal to 0 plus a nonempty "a"; otherwise nothing
                // plays.
                if (!jsonObject.isNull("o") && JsonUtil.getJsonInt(jsonObject, "o") == 0) {
                    val url = JsonUtil.getJsonString(jsonObject, "a") ?: ""
                    if (url.isNotEmpty()) {
                        // Only play if this is still the current song
                        player.playUrl(url, key)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
