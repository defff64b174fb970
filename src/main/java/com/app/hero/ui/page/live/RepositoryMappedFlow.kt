/*
 * On each collect, passes every source element through RepositoryMappingCollector, which emits the
 * repository's ensureComplete result cast to EnterRoomResult?.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RepositoryMappedFlow(
    private val source:Flow<Any?>,
    private val repository:RemoteRepository
):Flow<EnterRoomResult?>{
    override suspend fun collect(collector:FlowCollector<EnterRoomResult?>){
        source.collect(RepositoryMappingCollector<Any?>(collector,repository))
    }
}
