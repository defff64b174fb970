/*
 * Turns a flow of raw reply bodies into ad-point data. Nothing runs until collected; each
 * collection wraps the downstream collector in a MappedCollector, which runs every body through
 * the repository's check and passes on the result.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 用仓库的结果映射把上游的每个值转换为 RoomAdPointInfo。

internal class RoomAdPointFlow(
    private val upstream: Flow<ResponseBody>,
    private val repository: RemoteRepository,
) : Flow<RoomAdPointInfo> {
    override suspend fun collect(collector: FlowCollector<RoomAdPointInfo>) {
        upstream.collect(MappedCollector(collector, repository))
    }

    private class MappedCollector(
        private val collector: FlowCollector<RoomAdPointInfo>,
        private val repository: RemoteRepository,
    ) : FlowCollector<ResponseBody> {
        /**
         * A body that maps to any other type throws ClassCastException here, so nothing is emitted
         * for it and the collection ends.
         */
        override suspend fun emit(value: ResponseBody) {
            // Unlike ModelFlow, this collector does not close the response itself.
            val mapped = with(repository) { value.ensureComplete() as RoomAdPointInfo }
            // Values reach the downstream collector one per body, in upstream order.
            collector.emit(mapped)
        }
    }
}
