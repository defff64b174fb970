package galnotec

import app.galnotec.PlaybackState

/**
 * The lead-song panel's state: the download/playback phase, the lead volume, whether the lead is
 * public, and whether the room has a public lead song that makes going public possible.
 */
data class GalnoTecState(
    val playbackState: PlaybackState,
    val progress: Float,
    val accompaniment: Boolean,
    val isPublicGalnoTec: Boolean = false,
) {
    /** The lead is on (its file is in place) only while the state is Paused. */
    val isEnabled: Boolean get() = playbackState == PlaybackState.Paused

    /** Switching to public is allowed only when the room has a public lead song. */
    fun canToggle(): Boolean = isPublicGalnoTec
}
