/*
 * Defines the player contract: loading by video id, play, pause, stop and seek controls, read-only
 * mute, duration and time values, and listener registration. It also defines enums that pair each
 * player state and error with the integer code used to look it up.
 */
package youtube.player

interface YouTubePlayer {

    fun loadVideoById(
        videoId: String,
        startSeconds: Float = 0F,
        endSeconds: Float = 0F
    )

    fun playVideo()

    fun pauseVideo()

    val isMuted: Boolean

    val duration: Float

    val currentTime: Float

    fun seekTo(seconds: Float, allowSeekAhead: Boolean = true)

    fun stopVideo(clear: Boolean = true)

    fun addListener(listener: PlayerEventListener): Boolean

    enum class PlayerState(val value: Int) {
        UN_STARTED(-1),
        ENDED(0),
        PLAYING(1),
        PAUSED(2),
        BUFFERING(3),
        CUED(5)
    }

    /**
     * Several entries share a code, for example -6 twice and -2 three times, so a lookup by value,
     * as in the bridge, always yields the earliest of them.
     */
    enum class PlayerError(val value: Int) {
        INVALID_PARAMETER_IN_REQUEST(2),

        HTML_5_PLAYER(5),

        VIDEO_NOT_FOUND(100),

        VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER1(101),
        VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER2(150),

        UNKNOWN(-100),

        NET_ERR_TIME_OUT(-101),
        NET_ERR_CONNECTION_CLOSED(-6),
        NET_ERR_CONNECTION_ABORTED(-6),
        NET_ERR_NAME_NOT_RESOLVED(-2),
        NET_ERR_ADDRESS_UNREACHABLE(-2),
        NET_ERR_INTERNET_DISCONNECTED(-2),
        NET_ERR_CONNECTION_TIMED_OUT(-8),
        NET_ERR_FAILED(-1)
    }

}
