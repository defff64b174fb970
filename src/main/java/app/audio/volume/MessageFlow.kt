/*
 * Adapts a gift flow into a flow of gift messages, converting each gift as it is collected.
 */
package app.audio.volume

import app.gift2.GiftMessage
import com.app.hero.ui.page.live.utils.LiveGift
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MessageFlow(private val flow:Flow<LiveGift>):Flow<GiftMessage>{

    override suspend fun collect(collector: FlowCollector<GiftMessage>) {
        flow.collect(MessageMapper(collector))
    }
}
