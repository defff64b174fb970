package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong

/** Plays the room's songs that this client sings. */
interface RoomPlayer {
    /** Gets the song ready once the room has picked it to be sung now. */
    fun prepareSing(song: LiveSong)

    /** The song could not be started; [message] says why. */
    fun prepareFailed(song: LiveSong, message: String)

    fun stopCurrent()

    suspend fun release()
}
