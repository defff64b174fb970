/*
 * Adapts a boolean collector into a collector of gift view states, emitting true whenever the
 * state has a live song.
 */
package com.app.hero.ui.page.live.components

import app.gift.LiveGiftViewState
import kotlinx.coroutines.flow.FlowCollector

class BooleanFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<LiveGiftViewState> {
    override suspend fun emit(value: LiveGiftViewState) {
        collector.emit(value.liveSong != null)
    }
}
