package youtube.player

/**
 * Receives the YouTubePlayer once it has reported ready.
 */
interface YouTubePlayerInitListener {
    fun onYouTubePlayerReady(youTube: YouTubePlayer)
}
