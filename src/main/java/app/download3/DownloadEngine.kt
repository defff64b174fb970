/*
 * Groups what a download needs: the API service, 5 MiB chunks, a concurrency limit, the selector
 * that picks a transfer job, and a task queue that by default runs five workers in the given
 * scope.
 */
package app.download3

import kotlinx.coroutines.CoroutineScope

/**
 * 下载引擎：协调分块下载、请求排队
 */
class DownloadEngine(
    coroutineScope: CoroutineScope,
    private val service: ApiService,
    val chunkSize: Long = 5 * 1024L * 1024L,
    val maxConcurrent: Int = 5,
    val dispatcher: RequestExecutor = DownloadStrategySelector,
    val queue: EntityRepository = TaskQueue(coroutineScope, 5)
) {
    suspend fun fetchResponse(url: String, headers: Map<String, String>) = service.query(url, headers)
}
