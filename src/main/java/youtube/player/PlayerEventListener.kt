/*
 * Callback contract for player state changes and errors, delivered as enum values instead of raw
 * integer codes.
 */
package youtube.player

interface PlayerEventListener {
    fun onStateChange(state: YouTubePlayer.PlayerState)
    fun onError(error: YouTubePlayer.PlayerError)
}
