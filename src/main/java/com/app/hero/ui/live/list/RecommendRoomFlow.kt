/*
 * Turns each response body from an upstream flow into a RecommendRoomList. The inner Collector
 * casts the value to ResponseBody and parses it through the repository with the given data format.
 * Models read from a DelegatingResponseBody are marked as cached, and the body is closed before
 * the parsed result is emitted downstream.
 */
package com.app.hero.ui.live.list

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.network.DelegatingResponseBody
import okhttp3.internal.closeQuietly

internal class RecommendRoomFlow(
    private val flow: Flow<Any?>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.DataFormat
) : Flow<OnlineKTVRepository.RecommendRoomList> {

    /**
     * A fresh Collector wraps the downstream collector on each collection, so repeated collections
     * share no state.
     */
    override suspend fun collect(collector: FlowCollector<OnlineKTVRepository.RecommendRoomList>) {
        flow.collect(Collector(collector, repository, config))
    }

    private class Collector<T>(
        private val downstream: FlowCollector<T>,
        private val repository: RemoteRepository,
        private val config: RemoteRepository.DataFormat
    ) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            // Upstream must emit ResponseBody values; anything else fails here with ClassCastException
            // before parsing starts.
            val response = value as ResponseBody
            val mapped: Any?
            try {
                mapped = repository.parseResponse(response, config, OnlineKTVRepository.RecommendRoomList::class.java)
                // Models parsed from a cached body are flagged as such
                if (mapped is BaseModel && response is DelegatingResponseBody) {
                    mapped.setCache(true)
                }
            } finally {
                // The target class is not ResponseBody, so this check always passes and the body
                // is closed even when parsing throws.
                if (OnlineKTVRepository.RecommendRoomList::class.java != ResponseBody::class.java) {
                    response.closeQuietly()
                }
            }
            downstream.emit(mapped as T)
        }
    }
}
