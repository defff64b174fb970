/*
 * Reacts to each combined pair from the gift panel. A positive first value shows the integral
 * popup at the anchor view, picks either the message or the group view, and dismisses the popup
 * three seconds later. When group is chosen it also fills text1 with the second value and starts
 * balance collection.
 */
package com.app.hero.ui.page.live.components

import android.view.View
import app.gift.FreeGiftCount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

// 收到正值时显示弹窗并更新内容，3 秒后关闭弹窗
internal class CountdownMessageHandler(
    private val popup: GiftPanel.IntegralPopup,
    private val view: View,
    private val onShown: () -> Unit,
    private val scope: CoroutineScope,
    private val balance: Flow<FreeGiftCount>,
) : suspend (Pair<Long, Long>) -> Unit {
    override suspend fun invoke(pair: Pair<Long, Long>) {
        pair.let { giftCount: Pair<Long, Long> ->
            if (giftCount.first <= 0) {
                return
            }
            if (!popup.isShowing) {
                popup.showAtAnchor(view)
            }
            // Runs for every positive pair, even when the popup was already showing.
            onShown()
            popup.binding.run {
                // The high 32 bits of first pick the view: 1L shl 32 shows message, 5 shows
                // group.
                message.visibility = if ((giftCount.first shr 32).toInt() > 0) View.VISIBLE else View.GONE
                group.visibility = if (message.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                if (group.visibility == View.VISIBLE) {
                    text1.text = giftCount.second.toString()
                    // Launched in the passed scope, so neither the three-second dismissal nor
                    // collectLatest cancels it.
                    scope.launch {
                        BalanceCollector(balance, popup)()
                    }
                }
            }
            // Under collectLatest a newer pair cancels this wait, so dismiss does not run for the
            // older pair.
            delay(3000)
            popup.dismiss()
        }
    }
}
