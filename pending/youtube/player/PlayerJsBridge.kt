package youtube.player

import android.webkit.JavascriptInterface
import nl.AppLogger

class PlayerJsBridge(private val listener: BridgeListener) {

    /**
     * values() builds a new array on each call; lazy keeps one array for repeated lookups.
     */
    private val stateValues by lazy { YouTubePlayer.PlayerState.values() }
    private val errorValues by lazy { YouTubePlayer.PlayerError.values() }

    @JavascriptInterface
    fun onDuration(duration: Float) {
        AppLogger.log("onDuration: $duration")
        listener.onDuration3(duration)
    }

    @JavascriptInterface
    fun onError(error: Int) {
        AppLogger.log("onError: $error")
        // First entry with a matching code wins; unmatched codes map to UNKNOWN
        val errorState = errorValues.find { it.value == error } ?: YouTubePlayer.PlayerError.UNKNOWN
        listener.onError5(errorState)
    }

    @JavascriptInterface
    fun onMute(isMuted: Boolean) {
        AppLogger.log("onMute: $isMuted")
        listener.onMute3(isMuted)
    }

    @JavascriptInterface
    fun onPlayerReady() {
        AppLogger.log("onPlayerReady: ")
        listener.onPlayerReady2()
    }

    @JavascriptInterface
    fun onStateChange(state: Int) {
        AppLogger.log("onStateChange: $state")
        // Unmatched codes, such as 4, fall back to UN_STARTED.
        val playerState = stateValues.find { it.value == state } ?: YouTubePlayer.PlayerState.UN_STARTED
        listener.onStateChange3(playerState)
    }

    @JavascriptInterface
    fun onVideoLoadedFraction(fraction: Float) {
        AppLogger.log("onVideoLoadedFraction: $fraction")
        listener.onVideoLoadedFraction3(fraction)
    }

    @JavascriptInterface
    fun onVolume(volume: Int) {
        AppLogger.log("onVolume: $volume")
        listener.onVolume3(volume)
    }

    @JavascriptInterface
    fun onCurrentTime(second: Float) {
        listener.onCurrentTime3(second)
    }

    @JavascriptInterface
    fun onLog(log: String) {
        AppLogger.log("onLog: $log")
    }

    interface BridgeListener : PlayerEventListener {
        fun onCurrentTime3(time: Float)
        fun onVideoLoadedFraction3(fraction: Float)
        fun onMute3(isMuted: Boolean)
        fun onVolume3(volume: Int)
        fun onPlayerReady2()
        fun onDuration3(duration: Float)
    }
}
