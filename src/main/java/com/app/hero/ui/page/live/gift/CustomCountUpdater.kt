/*
 * Rebuilds the gift count choices as the custom count first, then the fixed presets 99, 66, 10 and
 * 1.
 */
package com.app.hero.ui.page.live.gift

import app.gift.createCustomCount
import kotlinx.coroutines.flow.update

internal object CustomCountUpdater {
    suspend fun emitCount(model: LiveGiftViewModel, count: Int) {
        val state = model.uiState
        state.update { it.copy(giftCounts = listOf(createCustomCount(count, false), 99, 66, 10, 1)) }
    }
}
