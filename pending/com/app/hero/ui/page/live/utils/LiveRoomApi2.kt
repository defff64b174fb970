package com.app.hero.ui.page.live.utils

/**
 * The live-room SDK as the room's view models receive it (OkeLiveSdk.get / initialize): the whole
 * LiveSdk surface, with the playback controls and room callbacks that OkeLiveSdk implements.
 */
interface LiveRoomApi2 : LiveSdk, PlaybackControl, LiveRoomListener {
    /** The background-music player's state; null until a player exists. */
    fun observeBgMusicState(): kotlinx.coroutines.flow.StateFlow<CompereState>?
}
