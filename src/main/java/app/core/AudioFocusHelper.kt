package app.core

import android.content.Context
import android.media.AudioManager

/**
 * Holds the music-stream audio focus for one listener at a time: register requests the focus for
 * the listener, unregister gives it back.
 */
class AudioFocusHelper(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private var listener: AudioFocusListener? = null

    fun isRegistered(): Boolean = listener != null

    @Suppress("DEPRECATION")
    fun register(listener: AudioFocusListener) {
        this.listener = listener
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    @Suppress("DEPRECATION")
    fun unregister() {
        val current = listener ?: return
        listener = null
        audioManager.abandonAudioFocus(current)
    }
}
