/*
 * Single-method callback that is handed a YouTubePlayer; as a fun interface it can be passed as a
 * Kotlin lambda.
 */
package youtube.player

fun interface YouTubePlayerInitListener {
    fun onYouTubePlayerReady(youTube: YouTubePlayer)
}
