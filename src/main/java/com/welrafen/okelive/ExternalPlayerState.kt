/*
 * The closed set of external player states passed to native code as integers.
 */
package com.welrafen.okelive

sealed interface ExternalPlayerState {
    object None : ExternalPlayerState
    object UnStarted : ExternalPlayerState
    object Playing: ExternalPlayerState
    object Paused: ExternalPlayerState
    object Buffering: ExternalPlayerState
}
