/*
 * Maps a LiveSong's user fields into a RoomUser returned as ExtendedSong, and adds QueueUser
 * helpers for a car flag and a signed-in-user check.
 */
package com.app.hero.ui.page.live.utils

import app.core.CurrentUser
import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import com.welrafen.okelive.QueueUser

private fun buildSongModel(song: LiveSong): ExtendedSong {
    return RoomUser(
        song.uid,
        song.userName,
        song.userAvatar,
        song.rank,
        song.level2
    )
}

fun toSongModel(song: LiveSong): ExtendedSong {
    return buildSongModel(song)
}

fun QueueUser.vehicle(): Byte {
    // The Byte is 1 when the user has a car, otherwise -1.
    return if (haveCar) 0x01 else -1
}

fun QueueUser.isSelf(): Boolean {
    return CurrentUser.isSelf(userId)
}
