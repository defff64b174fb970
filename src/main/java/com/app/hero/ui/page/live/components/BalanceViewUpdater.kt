/*
 * Writes one balance snapshot into the integral popup: coin, diamond and welfare diamond amounts.
 */
package com.app.hero.ui.page.live.components

import android.view.View
import com.app.hero.model.CurrencyType
import app.gift.FreeGiftCount
import app.hero.util.setPriceText

// 更新余额显示视图（金币、钻石、福利钻石）
internal class BalanceViewUpdater(
    private val popup: GiftPanel.IntegralPopup,
) : suspend (FreeGiftCount) -> Unit {
    override suspend fun invoke(value: FreeGiftCount) {
        popup.binding.run {
            coin.setPriceText(CurrencyType.Coin, value.coin)
            diamond.setPriceText(CurrencyType.Diamond, value.diamond)
            // Welfare diamond is visible only for a strictly positive amount; zero or less hides
            // it, though its text is still set below.
            welfareDiamond.visibility = if (0L < value.welfareDiamond) View.VISIBLE else View.GONE
            welfareDiamond.setPriceText(CurrencyType.WelfareDiamond, value.welfareDiamond)
        }
    }
}
