/*
 * Player states delivered to OkePlayerListener callbacks.
 */
package com.welrafen.okelive

sealed interface OkePlayerState {
    object Close: OkePlayerState
    object Play: OkePlayerState
    object Pause: OkePlayerState
    object Buffering: OkePlayerState
}
