/*
 * Cold flow that maps each gift view state to whether a live song is set, wrapping the collector
 * on every collection.
 */
package com.app.hero.ui.page.live.components

import app.gift.LiveGiftViewState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanFlowWrapper(
    private val flow: Flow<LiveGiftViewState>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(BooleanFlowCollector(collector))
    }
}
