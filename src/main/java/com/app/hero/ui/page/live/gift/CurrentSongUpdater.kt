/*
 * Stores the given current song in the gift view model's UI state, replacing any earlier one.
 */
package com.app.hero.ui.page.live.gift

import com.app.hero.ui.page.live.utils.LiveCurrentSong
import kotlinx.coroutines.flow.update

internal suspend fun CurrentSongUpdater(model: LiveGiftViewModel, song: LiveCurrentSong) {
    val state = model.uiState
    state.update { it.copy(liveSong = song) }
}
