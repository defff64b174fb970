/*
 * Formats a claimed Reward's price text, empty when unclaimed, builds a Reward from a currency and
 * amount, and gives each currency's counterpart, with Diamond and Coin swapped.
 */
package com.app.hero.model

import android.content.res.Resources
import com.app.hero.ui.R

fun Reward.formatPayText(resources: Resources): String {
    return if (isClaimed) {
        // amount is passed to getString, so it is a string resource id.
        resources.getString(R.string.priceFormat, timestamp, resources.getString(amount))
    } else {
        ""
    }
}

private fun invertPayType(payType: CurrencyType): CurrencyType {
    return when (payType) {
        CurrencyType.Diamond -> CurrencyType.Coin
        CurrencyType.Coin -> CurrencyType.Diamond
        CurrencyType.WelfareDiamond -> CurrencyType.WelfareDiamond
    }
}

fun createPayInfo(payType: CurrencyType, amount: Long): Reward {
    return PayableImpl(payType, amount)
}

fun CurrencyType.getInvertedPayType(): CurrencyType {
    return invertPayType(this)
}
