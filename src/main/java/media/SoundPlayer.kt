package media

import android.media.MediaPlayer

/** The one player of the live room's sounds; stop ends and frees what is playing. */
class SoundPlayer private constructor() {
    private var player: MediaPlayer? = null

    @Synchronized
    fun stop() {
        player?.let {
            runCatching { it.stop() }
            it.release()
        }
        player = null
    }

    companion object {
        private val shared by lazy { SoundPlayer() }

        @JvmStatic
        fun getInstance(): SoundPlayer = shared
    }
}
