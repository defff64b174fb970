/*
 * Turns each upstream path string into one ResponseBody by picking a client call from which
 * optional settings are present, then emits the response downstream before the next path is taken.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector
import app.network.QueryParams

internal class RequestCollector(
    private val collector: FlowCollector<ResponseBody>,
    private val queryParams: QueryParams?,
    private val retryCount: Int?,
    private val repository: RemoteRepository,
    private val flag: Boolean?
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A value that is not a String throws ClassCastException.
        val path = value as String

        // With both query parameters and a retry count, the retrying fetch is used; a null flag
        // counts as false.
        val response = if (queryParams != null && retryCount != null) {
            repository.client.fetchWithRetry(path, queryParams, retryCount, flag ?: false)
        } else if (queryParams != null) {
            // The request method registered for the path picks the service call
            if (repository.resolveMethod(path) == RemoteRepository.Method.Streaming) {
                repository.client.fetchMap(path, queryParams)
            } else {
                repository.client.postMap(path, queryParams)
            }
        } else {
            // Without query parameters the path goes to a delete call, which retries only when
            // retryCount is set.
            if (retryCount != null) {
                repository.client.deleteWithRetry(path, retryCount, flag ?: false)
            } else {
                repository.client.deleteRequest(path)
            }
        }

        collector.emit(response)
    }
}
