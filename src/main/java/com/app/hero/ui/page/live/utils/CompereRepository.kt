/*
 * Declares what a compere needs: preparing, stopping and releasing a session, managing a media
 * queue and playlist, and playing background music by id, with state published as a StateFlow.
 */
package com.app.hero.ui.page.live.utils

import app.model2.MediaItem
import kotlinx.coroutines.flow.StateFlow

interface CompereRepository {
    suspend fun prepareSession()
    suspend fun stopSession()
    suspend fun releaseResources()
    suspend fun removeQueueItem(id: Int)
    suspend fun releaseSession()
    fun setPlaylist(items: List<MediaItem>)
    fun stopMessenger()
    fun observeState(): StateFlow<CompereState>
    fun addItem(item: MediaItem)
    fun removeItem(id: String)
    fun comperePlayBGM(id: String, force: Boolean = false)
    fun clearQueue()
}
