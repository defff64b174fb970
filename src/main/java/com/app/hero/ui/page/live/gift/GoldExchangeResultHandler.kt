/*
 * Handles the result of exchanging diamonds for coins. On failure it calls onFailed, shows a
 * prompt alert whose text depends on the result code, and returns. On success it runs block, then
 * adjusts the cached counts.
 */
package com.app.hero.ui.page.live.gift

import com.app.hero.ui.R
import app.gift.ExchangeCoinResult
import kotlinx.coroutines.flow.update
import app.flow3.AlertProperties

internal suspend fun GoldExchangeResultHandler(
    result: ExchangeCoinResult,
    block: suspend () -> Unit,
    model: LiveGiftViewModel,
    onFailed: () -> Unit,
    diamondCost: Int,
    coinReward: Int,
) {
    if (!result.isSuccess) {
        onFailed()
        val message: String = when (result.code) {
            0 -> model.getStringFor(R.string.exch_gold_succ)
            2 -> {
                val lackDiamond = result.lackDiamond
                // For code 2, the alert shows the missing diamond amount when it is known, or else
                // a generic shortage message.
                if (null != lackDiamond) {
                    model.getFormattedStringFor(R.string.exch_gold_lack1, lackDiamond)
                } else {
                    model.getStringFor(R.string.exch_gold_lack2)
                }
            }
            else -> {
                model.getStringFor(R.string.exch_gold_fail)
            }
        }
        model.requestAlertFor(
            AlertProperties(
                    titleRes = R.string.dia_prompt_str,
                    confirmRes = R.string.dia_ok_str,
                    text = message
            )
        )
        return
    }
    block.invoke()
    model.uiState.update {
        val giftCount = it.freeGiftCount
        // Example: coin 10, diamond 50, coinReward 100 and diamondCost 10 give coin 110 and
        // diamond 40. A null freeGiftCount stays null.
        it.copy(
                freeGiftCount = giftCount?.copy(coin = giftCount.coin + coinReward, diamond = giftCount.diamond - diamondCost)
        )
    }
}
