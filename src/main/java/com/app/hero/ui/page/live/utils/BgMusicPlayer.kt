/*
 * Declares the contract for a background-music player: a StateFlow exposes its CompereState,
 * suspend methods load, resume, release and set volume, and plain methods control playback and the
 * MediaItem playlist.
 */
package com.app.hero.ui.page.live.utils

import app.model2.MediaItem
import kotlinx.coroutines.flow.StateFlow

interface BgMusicPlayer {
    fun getBgMusicState(): StateFlow<CompereState>

    suspend fun releaseBgMusic()

    suspend fun resumeBgMusic()

    fun playBgMusic(f: String?, force: Boolean = false)

    fun onBgMusicChangedEnd(aBgId: String?)

    fun onGetBgMusicFileNameCallBack(aBgId: String?): String?

    suspend fun loadBgMusic()

    fun removeBgMusic(id: Int)

    suspend fun setVolume(id: Int)

    fun getBgMusicFileName(id: Int): String?

    fun removeItem(id: String)

    fun pause()

    fun release()

    suspend fun clearPlaylist()
    fun addItem(item: MediaItem)
    fun setPlaylist(list: List<MediaItem>)
    fun stop()
}
