/*
 * Keeps the calling coroutine in a polling loop over the pack gifts and asks the view model to
 * reload pack gifts once any gift's lastExpire is zero or less.
 */
package com.app.hero.ui.page.live.gift

import app.gift.PackGift
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class ExpiredGiftWatcher(
    private val giftsByPackId: Map<Int, PackGift>,
    private val model: LiveGiftViewModel
) {
    // Checks once a second until a gift has expired, then reloads
    suspend fun watch(scope: CoroutineScope) {
        while (true) {
            // Cancellation ends the loop without any reload.
            if (!scope.isActive) {
                return
            }
            // An empty map never matches, so only cancellation ends the loop.
            if (!giftsByPackId.values.any { it.lastExpire <= 0L }) {
                delay(1000L)
            } else {
                model.loadPackGifts()
                return
            }
        }
    }
}
