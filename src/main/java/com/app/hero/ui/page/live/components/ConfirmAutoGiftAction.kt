/*
 * Positive-button action of the auto gift dialog, which sends the gift batch through the panel
 * with the final flag set to true.
 */
package com.app.hero.ui.page.live.components

import app.gift.GiftInfo

internal class ConfirmAutoGiftAction(
    private val panel: GiftPanel,
    private val gift: GiftInfo,
    private val unitPrice: Int,
    private val bonus: Int
) : Function0<Unit> {
    override fun invoke() {
        panel.sendGiftBatch(gift, unitPrice, bonus, true)
    }
}
