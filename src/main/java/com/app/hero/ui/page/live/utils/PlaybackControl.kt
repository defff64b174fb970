/*
 * Extends VolumeControl with pause state, position and sound effect settings. Most are Float
 * getter and setter pairs; key and transpose use Int.
 */
package com.app.hero.ui.page.live.utils

interface PlaybackControl : VolumeControl {
    fun isPaused(): Boolean
    fun getKey(): Int
    fun setPosition(value: Float)
    fun getGain(): Float
    fun setGain(value: Float)
    fun getReverb(): Float
    fun setReverb(value: Float)
    fun setVolume(volume: Float)
    fun setTranspose(value: Int)
    fun isMuted(): Boolean
    fun setMuted(value: Boolean)
    fun getTempo(): Float
    fun setTempo(value: Float)
    fun getPitch(): Float
    fun setPitch(value: Float)
}
