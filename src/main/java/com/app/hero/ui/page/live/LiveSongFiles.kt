package com.app.hero.ui.page.live

import com.app.hero.model.LiveSong
import com.app.hero.model.getSafeId

/** The local files of live room songs. */
object LiveSongFiles {
    /** The name of the song's downloaded audio: its id; null for a song without one (type 3). */
    fun toSongFile(song: LiveSong): String? = song.getSafeId().takeUnless { it == "-1" }
}
