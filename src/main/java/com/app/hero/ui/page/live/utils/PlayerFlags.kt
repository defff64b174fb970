package com.app.hero.ui.page.live.utils

/**
 * Loads a file by path and switches shuffle and looping modes.
 */
interface PlayerFlags {
    fun loadFile(path: String)
    fun isShuffle(): Boolean
    fun setShuffle(value: Boolean)
    fun setLooping(value: Boolean)
}
