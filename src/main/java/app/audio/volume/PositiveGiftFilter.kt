package app.audio.volume

import com.app.hero.ui.page.live.utils.LiveGift
import com.app.hero.ui.page.live.utils.RoomPopupContent
import kotlinx.coroutines.flow.FlowCollector

class PositiveGiftFilter(private val collector: FlowCollector<LiveGift>): FlowCollector<LiveGift> {
    override suspend fun emit(value: LiveGift){
        // Other popup types, or a popup without a gift or count, count as 0 and are dropped.
        val content = (value.popupContent as? RoomPopupContent.Gift)
        // Only gifts whose popup carries a positive count are passed on
        val lightGift = (content?.giftMsg?.count ?: 0) > 0
        if(lightGift) {
            collector.emit(value)
        }
    }
}
