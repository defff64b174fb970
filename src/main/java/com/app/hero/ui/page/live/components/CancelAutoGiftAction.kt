/*
 * Negative-button action of the auto gift dialog, which sends the gift batch through the panel
 * without passing the flag.
 */
package com.app.hero.ui.page.live.components

import app.gift.GiftInfo

internal class CancelAutoGiftAction(
    private val panel: GiftPanel,
    private val gift: GiftInfo,
    private val unitPrice: Int,
    private val bonus: Int
) : Function0<Unit> {
    override fun invoke() {
        // The trailing flag keeps its default value
        panel.sendGiftBatch(gift, unitPrice, bonus)
    }
}
