/*
 * Extension properties that decide which gifts allow auto-gifting and whether a tab sits at index
 * Int.MAX_VALUE or one below it.
 */
package app.gift

import com.app.hero.model.CurrencyType

/**
 * A Diamond gift priced 999 qualifies; at 1000 it does not.
 */
val GiftInfo.autoGiftsEnable: Boolean
    get() = !this.isHonorGift && !this.virtualCurrency && !this.isFreeGift && this.payPrice > 0 &&
            (this.currency == CurrencyType.Coin || (this.currency == CurrencyType.Diamond && this.payPrice < 1000))

// Gift ids 140 and 141 stand for virtual currency.
private val GiftInfo.virtualCurrency: Boolean
    get() = 140 == this.id || 141 == this.id

val TabItem.isMaxIndex: Boolean
    get() = this.index == Int.MAX_VALUE

val TabItem.isPenultimateIndex: Boolean
    get() = this.index == Int.MAX_VALUE - 1
