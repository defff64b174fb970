/*
 * Transform step that, for each gift view state, forwards every value of its auto gift flow to the
 * collector and suspends until that flow completes.
 */
package com.app.hero.ui.page.live.components

import app.gift.LiveAutoGifts
import app.gift.LiveGiftViewState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class GiftStateFlowLambda : suspend (FlowCollector<LiveAutoGifts?>, LiveGiftViewState) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<LiveAutoGifts?>,
        state: LiveGiftViewState
    ) {
        collector.emitAll(state.autoGiftsState)
    }
}
