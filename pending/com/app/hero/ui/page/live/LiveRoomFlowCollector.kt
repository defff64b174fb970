package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector
import app.network.QueryParams

/**
 * Inner collector that requests each upstream URL through the network service and emits the response.
 * The call used depends on whether params and retries are given.
 */
class LiveRoomFlowCollector(
    private val collector: FlowCollector<ResponseBody>,
    private val params: QueryParams?,
    private val retries: Int?,
    private val repository: RemoteRepository,
    private val enabled: Boolean?
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Every upstream item must be a String URL; any other value throws ClassCastException
        // here.
        val url = value as String
        // Branch order matters: params plus retries goes first, so the retry fetch wins over the
        // POST/GET choice.
        val response = when {
            params != null && retries != null -> {
                // A null enabled is passed as false.
                repository.client.fetchWithRetry(url, params, retries, enabled ?: false)
            }
            params != null -> {
                // Only the method resolved for the URL decides between the streaming call and GET.
                val requestAction = if (repository.resolveMethod(url) == RemoteRepository.Method.Streaming) {
                    StreamingReference(repository.client)::invoke
                } else {
                    RepoGetReference(repository.client)::invoke
                }
                requestAction.invoke(url, params)
            }
            retries != null -> {
                repository.client.deleteWithRetry(url, retries, enabled ?: false)
            }
            else -> repository.client.deleteRequest(url)
        }
        collector.emit(response)
    }
}
