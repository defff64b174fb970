package com.app.hero.ui.page.live

import com.app.hero.model.LiveSong
import core.isSelf
import app.hero.util.PageTransition

/**
 * True when the state is Fade and the song is absent or not isSelf
 */
internal class LiveSongFilter {
    suspend operator fun invoke(state: PageTransition, song: LiveSong?): Boolean {
        // A null song or isSelf() not true passes; any state other than Fade fails.
        return state == PageTransition.Fade && song?.isSelf() != true
    }
}
