/*
 * Asks the repository to download resources for a live gift, passing its gift-map entry, or null
 * when giftId is null or not in the map.
 */
package com.app.hero.ui.page.live.gift

import com.app.hero.ui.page.live.utils.LiveGift

class GiftSendAction(
    private val model: LiveGiftViewModel,
    private val liveGift: LiveGift
) {
    suspend fun run() {
        model.repository.downloadGiftRes(
            liveGift,
            liveGift.giftId?.let { model.viewStateFlow.value.giftMap[it] }
        )
    }
}
