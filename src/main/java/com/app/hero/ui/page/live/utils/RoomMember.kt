package com.app.hero.ui.page.live.utils

import com.app.hero.model.ExtendedSong

/** A user of the room's member list; active while the user is still in the room. */
class RoomMember(val user: ExtendedSong, private val inRoom: (Long) -> Boolean) {
    fun isActive(): Boolean = inRoom(user.uid)
}
