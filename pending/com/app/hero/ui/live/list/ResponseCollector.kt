package com.app.hero.ui.live.list

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector
import app.network.QueryParams

class ResponseCollector(
    private val downstream: FlowCollector<ResponseBody>,
    private val params: QueryParams?,
    private val retries: Int?,
    private val repository: RemoteRepository,
    private val useCache: Boolean?,
) : FlowCollector<String> {
    /**
     * Each emitted path makes exactly one request. The first matching branch wins, so params
     * together with retries always takes the retry fetch.
     */
    override suspend fun emit(value: String) {
        val result = when {
            params != null && retries != null -> repository.client
                .fetchWithRetry(value, params, retries, useCache == true)
            params != null -> {
                val service = repository.client
                    // Without retries, GET paths go through FetchMapRef and every other method
                    // through PostMapRef.
                    if (repository.resolveMethod(value) == com.app.hero.repository.RemoteRepository.Method.Streaming) {
                        val fetchMapFn = FetchMapRef(service)
                        fetchMapFn(value, params)
                    } else {
                        val postMapFn = PostMapRef(service)
                        postMapFn(value, params)
                    }
                }
            // With no params, the path is sent as a delete, retried only when retries is set.
            retries != null -> repository.client
                .deleteWithRetry(value, retries, useCache == true)
            else -> repository.client.deleteRequest(value)
        }
        downstream.emit(result)
    }
}
