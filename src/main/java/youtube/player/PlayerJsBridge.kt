package youtube.player

import android.webkit.JavascriptInterface
import logging.AppLogger

class PlayerJsBridge(private val listener: BridgeListener) {

    /**
     * values() builds a new array on each call; lazy keeps one array for repeated lookups.
     */
    private val stateValues by lazy { YouTubePlayer.PlayerState.values() }
    private val errorValues by lazy { YouTubePlayer.PlayerError.values() }

    @JavascriptInterface
    fun onDuration(duration: Float) {
        AppLogger.d("onDuration: $duration")
        listener.onDuration3(duration)
    }

    @JavascriptInterface
    fun onError(error: Int) {
        AppLogger.d("onError: $error")
        // First entry with a matching code wins; unmatched codes map to UNKNOWN
        val errorState = errorValues.find { it.value == error } ?: YouTubePlayer.PlayerError.UNKNOWN
        listener.onError(errorState)
    }

    @JavascriptInterface
    fun onMute(isMuted: Boolean) {
        AppLogger.d("onMute: $isMuted")
        listener.onMute3(isMuted)
    }

    @JavascriptInterface
    fun onPlayerReady() {
        AppLogger.d("onPlayerReady: ")
        listener.onPlayerReady2()
    }

    @JavascriptInterface
    fun onStateChange(state: Int) {
        AppLogger.d("onStateChange: $state")
        // Unmatched codes, such as 4, fall back to UN_STARTED.
        val playerState = stateValues.find { it.value == state } ?: YouTubePlayer.PlayerState.UN_STARTED
        listener.onStateChange(playerState)
    }

    @JavascriptInterface
    fun onVideoLoadedFraction(fraction: Float) {
        AppLogger.d("onVideoLoadedFraction: $fraction")
        listener.onVideoLoadedFraction3(fraction)
    }

    @JavascriptInterface
    fun onVolume(volume: Int) {
        AppLogger.d("onVolume: $volume")
        listener.onVolume3(volume)
    }

    @JavascriptInterface
    fun onCurrentTime(second: Float) {
        listener.onCurrentTime3(second)
    }

    @JavascriptInterface
    fun onLog(log: String) {
        AppLogger.d("onLog: $log")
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
