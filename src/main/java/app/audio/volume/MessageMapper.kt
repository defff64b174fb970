/*
 * Converts each gift into a gift message and forwards it downstream.
 */
package app.audio.volume

import app.gift2.GiftMessage
import com.app.hero.ui.page.live.LiveRoomMapper
import com.app.hero.ui.page.live.utils.LiveGift
import com.app.hero.ui.page.live.utils.LiveMessage
import kotlinx.coroutines.flow.FlowCollector

class MessageMapper(private val collector: FlowCollector<GiftMessage>):FlowCollector<LiveGift>{

    override suspend fun emit(value: LiveGift) {
        // Each gift must be a live message for the cast to succeed.
        val message = with(LiveRoomMapper) { (value as LiveMessage).toExtendedSongItem() }
        collector.emit(message)
    }
}
