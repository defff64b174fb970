package com.app.hero.ui.page.live.gift

import giftmodel.createCustomCount
import kotlinx.coroutines.flow.update
import viewmodel.viewStateOf

internal object CustomCountUpdater {
    suspend fun emitCount(model: LiveGiftViewModel, count: Int) {
        val state = model.viewStateOf()
        // The custom entry always comes first, followed by the fixed presets 99, 66, 10 and 1.
        state.update { it.copy(giftCountList = listOf(createCustomCount(count, false), 99, 66, 10, 1)) }
    }
}
