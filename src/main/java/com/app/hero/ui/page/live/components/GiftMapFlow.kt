/*
 * Cold flow exposing just the gift map of a gift view state flow. Each collection collects the
 * source again through the map collector.
 */
package com.app.hero.ui.page.live.components

import app.gift.GiftInfo
import app.gift.LiveGiftViewState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GiftMapFlow(private val originalFlow: Flow<LiveGiftViewState>)
    : Flow<Map<Int, GiftInfo>> {
    override suspend fun collect(collector: FlowCollector<Map<Int, GiftInfo>>) {
        originalFlow.collect(GiftMapCollector(collector))
    }
}
