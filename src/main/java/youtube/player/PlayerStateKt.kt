/*
 * Reports whether a player state is PLAYING; every other state, including BUFFERING, yields false.
 */
package youtube.player

fun YouTubePlayer.PlayerState.isPlaying(): Boolean {
    return this == YouTubePlayer.PlayerState.PLAYING
}
