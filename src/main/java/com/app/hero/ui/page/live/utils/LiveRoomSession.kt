/*
 * Declares a room session that exposes LmState as a StateFlow, is started and released, handles
 * LiveMessage input, toggles mute, and adds or removes users and request users. The companion
 * factory always builds a LiveSongRoom.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import kotlinx.coroutines.flow.StateFlow

interface LiveRoomSession {
    fun observeState(): StateFlow<LmState>
    fun start()
    fun setMute(mute: Boolean)
    fun handleMessage(msg: LiveMessage)
    fun addUser(user: ExtendedSong)
    fun addRequestUser(user: ExtendedSong)
    fun removeRequestUser(user: ExtendedSong)
    fun updateLmStatus(iid: Long, lmOn: Boolean)
    fun removeLmUser(user: ExtendedSong)
    fun release()

    companion object {
        // Widens the Byte lmMaxCount to Int with its sign kept, so -1 stays -1. Passes the initial
        // user and request lists and the callback straight to LiveSongRoom.
        fun create(
            liveSong: LiveSong,
            lmMaxCount: Byte,
            lmOn: Boolean,
            lmUser: List<ExtendedSong>,
            lmRequestUser: List<ExtendedSong>,
            messageManager: LiveRoomCallback,
        ): LiveRoomSession = LiveSongRoom(
            lmSong = liveSong,
            lmMaxCount = lmMaxCount.toInt(),
            lmOn = lmOn,
            _lmUser = lmUser,
            _lmRequestUser = lmRequestUser,
            messageManager = messageManager,
        )
    }
}
