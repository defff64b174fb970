/*
 * Collects the gift view model's event flow into a StateHandler; the Lazy view model is resolved
 * only when run is called.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.gift.LiveGiftViewModel

class GiftCollectionJob(
    private val giftViewModel: Lazy<LiveGiftViewModel>,
    private val activity: LiveActivity
) {
    suspend fun run() {
        giftViewModel.value.eventFlow.collect(
            StateHandler(activity)
        )
    }
}
