package handleResultMessage

/**
 * The app-wide switches behind FeatureFlags' defaults: d() is the video switch, b() the audio one.
 * Rooms sing with audio; video stays off unless a room's own flag turns it on.
 */
object FeatureConfig {
    fun d(): Boolean = false

    fun b(): Boolean = true
}
