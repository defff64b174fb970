/*
 * Redraws the panel's send button from the current gift and auto gift state. It chooses the
 * two-line label, attaches or removes the long-press handler, and stores in the button's tag
 * whether auto gifts are pending.
 */
package com.app.hero.ui.page.live.components

import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import androidx.core.text.buildSpannedString
import com.app.hero.ui.R
import app.flow3.spToPx
import app.gift.GiftInfo
import app.gift.LiveAutoGifts
import app.gift.autoGiftsEnable
import kotlinx.coroutines.flow.FlowCollector

internal class GiftButtonCollector(private val panel: GiftPanel) : FlowCollector<Pair<GiftInfo?, LiveAutoGifts?>> {
    override suspend fun emit(value: Pair<GiftInfo?, LiveAutoGifts?>) {
        val (first, second) = value
        // A null state or one with a negative index counts as zero pending. For example, pending 3
        // with a non-negative index stays 3.
        val pending = second?.takeIf { !it.isIndexNegative }?.pending ?: 0
        // When no gift is selected, auto gifting is treated as allowed.
        val autoEnabled = first == null || first.autoGiftsEnable
        val button = panel.binding.firstButton
        // Long press starts auto gifting only while none are pending
        button.setOnLongClickListener(if (autoEnabled && pending <= 0) panel else null)
        // The tag is a Boolean that is true only when auto gifting is allowed and gifts are
        // pending.
        panel.binding.firstButton.tag = (autoEnabled && pending > 0)
        val text = buildSpannedString {
            append(panel.getString(if (pending > 0) R.string.live_gift_auto_gifts_5 else R.string.send_gift_1))
            if (autoEnabled) {
                append("\n")
                val start = length
                // The second line shows the pending count, or the long-press hint when nothing is
                // pending.
                append(if (pending > 0) panel.getString(R.string.live_gift_auto_gifts_6, pending) else panel.getString(R.string.long_press_to_auto_gift))
                // Second line is drawn in a smaller size
                setSpan(AbsoluteSizeSpan(panel.requireContext().spToPx(8f)), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        panel.binding.firstButton.text = text
    }
}
