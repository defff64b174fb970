package handleResultMessage

/**
 * The app-wide switches behind FeatureFlags' defaults: the video switch and the audio one.
 * Rooms sing with audio; video stays off unless a room's own flag turns it on.
 */
object FeatureConfig {
    fun isVideoEnabled(): Boolean = false

    fun isAudioEnabled(): Boolean = true
}
