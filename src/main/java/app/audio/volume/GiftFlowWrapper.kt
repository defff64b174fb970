/*
 * Wraps a gift flow so each collector receives only gifts that pass the positive-count filter.
 */
package app.audio.volume

import com.app.hero.ui.page.live.utils.LiveGift
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GiftFlowWrapper(private val flow:Flow<LiveGift>):Flow<LiveGift> {
    override suspend fun collect(collector: FlowCollector<LiveGift>) {
        flow.collect(PositiveGiftFilter(collector))
    }
}
