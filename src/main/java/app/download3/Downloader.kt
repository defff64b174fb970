/*
 * Front end for downloads that acts as its own coroutine scope. It lazily builds one engine whose
 * queue starts its workers in that scope, and it turns each param into a request that is awaited
 * once, exposed as a state flow, or cancelled by tag.
 */
package app.download3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * 媒体下载器，具备协程调度、分块下载等功能
 */
class Downloader(downloadService: ApiService): ResultStream, CoroutineScope {

    private val engine: DownloadEngine by lazy { DownloadEngine(this, downloadService) }

    /**
     * Runs asynchronously: it takes the tagged request out of the queue and cancels it, and an
     * unknown tag does nothing.
     */
    override fun reset(tag: Any) {
        launch { engine.queue.load(tag)?.cancel() }
    }

    override suspend fun fetchOnce(param: DownloadParam): DownloadResult = createTask(param).execute()

    /**
     * Reuses the flow of a request already queued under the same tag, so repeated calls share one
     * download; only when none is queued is a new request created and started.
     */
    override fun stream(param: DownloadParam): SharedFlow<DownloadState> = engine.queue.wrap(param.tag)?.status() ?: createTask(param).apply { start() }.status()

    private fun createTask(k: DownloadParam) = DownloadRequest(
        scope = k.scope ?: this,
        url = k.url,
        tag = k.tag,
        saveName = k.saveName,
        savePath = k.savePath,
        handler = k.handler ?: FileMover,
        engine = engine)

    /**
     * SupervisorJob keeps one failing child from cancelling the others.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

}
