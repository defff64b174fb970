package com.app.hero.ui.page.live.utils

/**
 * The live-room SDK as the room's view models receive it (OkeLiveSdk.get / initialize): the whole
 * LiveSdk surface, with the playback controls and room callbacks that OkeLiveSdk implements.
 */
interface LiveRoomSdk : LiveSdk, PlaybackControl, LiveRoomListener {
    /** The background-music player's state; null until a player exists. */
    fun observeBgMusicState(): kotlinx.coroutines.flow.StateFlow<CompereState>?

    /** Plays the compere's ambient tone [id] unless it is already the active one. */
    suspend fun playAmbientTone(id: Int)

    /** Steps the background music to its next loop mode and saves it. */
    suspend fun switchLoopMode()

    /** Pauses the background music when it plays, else plays it (the first song if none is current). */
    suspend fun toggleBgMusic()
}
