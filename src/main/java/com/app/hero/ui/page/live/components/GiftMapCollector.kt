/*
 * Forwards only the gift map from each gift view state to the downstream collector, passing on
 * every map even when it is unchanged.
 */
package com.app.hero.ui.page.live.components

import app.gift.GiftInfo
import app.gift.LiveGiftViewState
import kotlinx.coroutines.flow.FlowCollector

class GiftMapCollector(
    private val upstream: FlowCollector<Map<Int, GiftInfo>>
) : FlowCollector<LiveGiftViewState> {
    override suspend fun emit(value: LiveGiftViewState) {
        upstream.emit(value.giftMap)
    }
}
