/*
 * Feeds LivePayEvent values into the activity: emit forwards to handleEvent, which passes only a
 * Payment event's payable to updateGiftPrice and ignores every other event.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.FlowCollector

internal class SongEventCollector(private val activity: LiveActivity) : FlowCollector<LivePayEvent> {

    override suspend fun emit(value: LivePayEvent) {
        handleEvent(value)
    }

    suspend fun handleEvent(event: LivePayEvent) {
        if (event is LivePayEvent.Payment) {
            activity.updateGiftPrice(event.payable)
        }
    }
}
