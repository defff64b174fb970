/*
 * Rebuilds the auto-gift count choices: the custom count, flagged as auto, comes first, then the
 * presets 500, 100, 50 and 20.
 */
package com.app.hero.ui.page.live.gift

import app.gift.createCustomCount
import kotlinx.coroutines.flow.update

internal object LargeCountUpdater {
    suspend fun emitLargeCount(model: LiveGiftViewModel, count: Int) {
        val state = model.uiState
        state.update { it.copy(autoGiftsCounts = listOf(createCustomCount(count, true), 500, 100, 50, 20)) }
    }
}
