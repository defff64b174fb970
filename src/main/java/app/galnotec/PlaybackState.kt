/*
 * Models playback as four singleton states plus Progress, which carries an integer progress value.
 */
package app.galnotec

interface PlaybackState {
    object Idle : PlaybackState

    object Stopped : PlaybackState

    object Paused : PlaybackState

    object Finished : PlaybackState

    class Progress
    constructor(
        val progress: Int
    ) : PlaybackState
}
