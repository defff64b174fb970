/*
 * Maps the current song to its song id as a Long, giving null when the song is null.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveCurrentSong

object CurrentSongIdMapper : (LiveCurrentSong?) -> Long? {
    override fun invoke(p1: LiveCurrentSong?): Long? {
        return p1?.songId?.toLong()
    }
}
