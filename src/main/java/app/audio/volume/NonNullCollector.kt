/*
 * Forwards the gift flow from each decorate view state, dropping states whose flow is null.
 */
package app.audio.volume

import app.hero.decorate.DecorateViewState
import com.app.hero.ui.page.live.utils.LiveGift
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonNullCollector(private val collector: FlowCollector<Flow<LiveGift>>):FlowCollector<DecorateViewState>{
    override suspend fun emit(value: DecorateViewState){
        val liveGift = value.liveGift
        // Null flows are skipped, so the downstream collector never receives null.
        if(liveGift != null) {
            collector.emit(liveGift)
        }
    }
}
