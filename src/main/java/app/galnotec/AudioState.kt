/*
 * Models audio settings as three singleton states plus Volume and Visibility, which carry values.
 */
package app.galnotec

interface AudioState {
    object Muted : AudioState

    object Unmuted : AudioState

    object Looping : AudioState

    class Volume
    constructor(
        val volume: Float
    ) : AudioState

    class Visibility
    constructor(
        val isPublic: Boolean
    ) : AudioState
}
