package com.app.hero.ui.page.live.utils

/** One-off actions the room asks its screen to show. */
sealed interface RoomAction {
    /** Our own song was handed on to another user: the screen thanks them. */
    object OtherSong : RoomAction
}
