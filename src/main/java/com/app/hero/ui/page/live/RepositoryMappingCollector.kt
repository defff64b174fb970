/*
 * Runs each element through the repository's ensureComplete extension and emits the result as
 * EnterRoomResult?; a result of any other type makes the cast throw.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

class RepositoryMappingCollector<T>(
    private val target:FlowCollector<EnterRoomResult?>,
    private val repository:RemoteRepository
):FlowCollector<Any?>{
    override suspend fun emit(value:Any?){
        target.emit(with(repository) { value.ensureComplete() as EnterRoomResult? })
    }
}
