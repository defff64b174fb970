/*
 * Models the live singing area as one of three cases: no content, a figure-show image paired with
 * its song, or a current-song flow with an optional player and lm state.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.app.hero.ui.page.live.utils.LmState
import app.model6.ImageConfig
import kotlinx.coroutines.flow.StateFlow
import youtube.player.YouTubePlayerView2

sealed interface LiveSingContent {
    object NoSingContent : LiveSingContent
    /**
     * LiveSong members are delegated to song, which stays private.
     */
    data class FigureShow(
        val figureShow: ImageConfig,
        private val song: LiveSong
    ) : LiveSingContent, LiveSong by song
    data class SongContent(
        val liveSong: StateFlow<LiveCurrentSong?>,
        val ytPlayer: YouTubePlayerView2?,
        val lmState: StateFlow<LmState>?
    ) : LiveSingContent {
        override fun toString(): String =
            "Song(liveSong=" + liveSong + ", ytPlayer=" + ytPlayer + ", lmState=" + lmState + ")"
    }
}
