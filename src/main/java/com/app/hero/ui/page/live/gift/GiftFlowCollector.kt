/*
 * Passes auto-gift values on to a downstream collector and keeps the latest non-null one in a
 * shared ref, so a null can first replay that value before the clear goes out.
 */
package com.app.hero.ui.page.live.gift

import app.gift.LiveAutoGifts
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class GiftFlowCollector(
    private val ref: Ref.ObjectRef<LiveAutoGifts?>,
    private val downstream: FlowCollector<LiveAutoGifts?>
) : FlowCollector<LiveAutoGifts?> {
    override suspend fun emit(value: LiveAutoGifts?) {
        if (value != null) {
            downstream.emit(value)
            // The ref is written only after downstream.emit returns.
            ref.element = value
        } else {
            // Show the last value once more with remind = -1 before clearing it
            if (ref.element != null) {
                downstream.emit(ref.element!!.copy(remind = -1))
                // The remind = -1 copy stays current for one second before null replaces it.
                delay(1000L)
            }
            downstream.emit(null)
            ref.element = null
        }
    }
}
