/*
 * Wraps an upstream flow so that, on each collect, every value is turned into the stage for id by
 * a new FileCacheFlowCollector.
 */
package app.hero.decorate

import com.app.hero.ui.page.live.RoomStageBG
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FileCacheFlow(
    private val flow: Flow<Any?>,
    private val id: Int,
    private val repository: RoomDecorateRepository,
) : Flow<RoomStageBG?> {

    override suspend fun collect(collector: FlowCollector<RoomStageBG?>) {
        flow.collect(
            FileCacheFlowCollector(
                collector,
                id,
                repository,
            )
        )
    }

}
