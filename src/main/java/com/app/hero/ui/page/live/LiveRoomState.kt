package com.app.hero.ui.page.live

/** Whether this client has joined the live room. */
data class LiveRoomState(val joined: Boolean = false) {
    fun isJoined(): Boolean = joined
}
