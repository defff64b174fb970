package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong

/** Acts on room events on the screen: plays gift effects and says when a song's room is full. */
interface LiveActionHandler {
    fun playEffect(message: LiveMessage)

    fun isFull(song: LiveSong, isMuted: Boolean): Boolean
}
