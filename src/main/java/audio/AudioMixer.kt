package audio

/**
 * The live room's mix levels. The voice volume (0..1) is the one set when a recording opens,
 * taken from the room's playback volume.
 */
object AudioMixer {
    @Volatile
    var voiceVolume: Float = 1f
        private set

    @JvmStatic
    fun setVoiceVolume(volume: Float) {
        voiceVolume = volume.coerceIn(0f, 1f)
    }
}
