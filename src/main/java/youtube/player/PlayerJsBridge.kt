/*
 * Receives player events from JavaScript running in a WebView and logs most of them. Integer state
 * and error codes become enum values, and each event is forwarded to the single BridgeListener
 * supplied at construction. Log messages are the exception: they are only written to the app log.
 * BridgeListener extends PlayerEventListener with callbacks for time, load progress, mute, volume,
 * readiness and duration, so one implementation receives everything this bridge emits.
 */
package youtube.player

import android.webkit.JavascriptInterface
import logging.AppLogger

class PlayerJsBridge(private val listener: BridgeListener) {

    /**
     * Cached on first use so that each lookup does not allocate a fresh array through values().
     */
    private val stateValues by lazy { YouTubePlayer.PlayerState.values() }
    private val errorValues by lazy { YouTubePlayer.PlayerError.values() }

    /**
     * The page's JavaScript invokes these methods on a WebView background thread, so the listener
     * callbacks also run off the main thread.
     */
    @JavascriptInterface
    fun onDuration(duration: Float) {
        AppLogger.d("onDuration: $duration")
        listener.onDuration(duration)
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
        listener.onMute(isMuted)
    }

    @JavascriptInterface
    fun onPlayerReady() {
        AppLogger.d("onPlayerReady: ")
        listener.onPlayerReady()
    }

    @JavascriptInterface
    fun onStateChange(state: Int) {
        AppLogger.d("onStateChange: $state")
        // Codes with no matching entry, such as 4, fall back to UN_STARTED instead of failing.
        val playerState = stateValues.find { it.value == state } ?: YouTubePlayer.PlayerState.UN_STARTED
        listener.onStateChange(playerState)
    }

    @JavascriptInterface
    fun onVideoLoadedFraction(fraction: Float) {
        AppLogger.d("onVideoLoadedFraction: $fraction")
        listener.onVideoLoadedFraction(fraction)
    }

    @JavascriptInterface
    fun onVolume(volume: Int) {
        AppLogger.d("onVolume: $volume")
        listener.onVolume(volume)
    }

    /**
     * Forwarded without logging, unlike the other callbacks.
     */
    @JavascriptInterface
    fun onCurrentTime(second: Float) {
        listener.onCurrentTime(second)
    }

    /**
     * Only logged; nothing reaches the listener.
     */
    @JavascriptInterface
    fun onLog(log: String) {
        AppLogger.d("onLog: $log")
    }

    interface BridgeListener : PlayerEventListener {
        fun onCurrentTime(time: Float)
        fun onVideoLoadedFraction(fraction: Float)
        fun onMute(isMuted: Boolean)
        fun onVolume(volume: Int)
        fun onPlayerReady()
        fun onDuration(duration: Float)
    }
}
