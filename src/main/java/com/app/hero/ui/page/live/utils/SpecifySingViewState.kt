package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong

/**
 * Holds a song, its seconds left and an optional error message to show.
 */
data class SpecifySingViewState(
    val liveSong: LiveSong,
    val remainTime: Int = 0,
    val errorTips: String? = null,
)
