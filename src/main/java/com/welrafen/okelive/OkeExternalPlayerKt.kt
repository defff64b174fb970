/*
 * Maps each external player state to its native integer; UnStarted is -1, not the next positive
 * code.
 */
package com.welrafen.okelive

fun ExternalPlayerState.getNativeValue(): Int {
    return when (this) {
        ExternalPlayerState.None -> 0
        ExternalPlayerState.UnStarted -> -1
        ExternalPlayerState.Playing -> 1
        ExternalPlayerState.Paused -> 2
        ExternalPlayerState.Buffering -> 3
    }
}
