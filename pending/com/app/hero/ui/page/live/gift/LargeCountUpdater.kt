package com.app.hero.ui.page.live.gift

import giftmodel.createCustomCount
import kotlinx.coroutines.flow.update
import viewmodel.viewStateOf

internal object LargeCountUpdater {
    suspend fun emitLargeCount(model: LiveGiftViewModel, count: Int) {
        val state = model.viewStateOf()
        // The large custom entry comes first, followed by the fixed presets 500, 100, 50 and 20.
        state.update { it.copy(largeCountList = listOf(createCustomCount(count, true), 500, 100, 50, 20)) }
    }
}
