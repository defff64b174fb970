/*
 * Contract for an external player driven by a time position in seconds.
 */
package com.welrafen.okelive

interface OkeExternalPlayer {
    fun play(seconds: Float)
    fun pause(seconds: Float)
    fun seek(seconds: Float)
}
