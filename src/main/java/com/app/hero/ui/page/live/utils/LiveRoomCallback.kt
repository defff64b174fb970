/*
 * Defines the callbacks a live room raises when users join, change role, request songs or change
 * mute, plus a companion factory returning a LiveRoomUserManager built from Android Resources.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong

interface LiveRoomCallback {
    fun onUserJoined(roomUser: ExtendedSong)
    fun onUserRoleChanged(roomUser: ExtendedSong, roomUserOp: ExtendedSong?)
    fun onSongRequested(roomSong: LiveSong, roomUser: ExtendedSong)
    fun onUserMuteChanged(loginId: String, mute: Boolean)

    companion object {
        fun createManager(resources: Resources): LiveRoomCallback {
            return LiveRoomUserManager(resources)
        }
    }
}
