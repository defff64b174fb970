/*
 * Forwards the ids the DAO observes for the current song's timestamp into the collector; a null
 * song or timestamp emits one empty list instead.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class CurrentSongFlowLambda(
    private val sdk: OkeLiveSdk
) : suspend (FlowCollector<List<*>>, LiveCurrentSong?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<*>>, recv: LiveCurrentSong?) = collector.emitAll(
        recv ?. timestamp ?. let(sdk.itemDao()::observeIdsByIid) ?: flowOf(listOf())
    )
}
