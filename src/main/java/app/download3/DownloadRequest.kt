package app.download3

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException
import kotlin.coroutines.Continuation

/**
 * One download: [start] queues it on the engine and [status] reports its states, [execute]
 * runs it at once and returns the result.
 */
class DownloadRequest(
    private val scope: CoroutineScope,
    val url: String,
    val tag: Any,
    override val saveName: String,
    override val savePath: String,
    handler: FileCopier,
    val engine: DownloadEngine,
) : DownloadTarget {

    /** Moves the finished shadow file to the target file. */
    val copier: FileCopier = handler

    private val state = MutableSharedFlow<DownloadState>(replay = 1, extraBufferCapacity = 64)
    private var job: Job? = null

    fun status(): SharedFlow<DownloadState> = state

    /** Hands the request to the engine's queue; a worker runs [process] when its turn comes. */
    fun start() {
        state.tryEmit(DownloadState.Idle)
        scope.launch { engine.queue.delete(this@DownloadRequest) }
    }

    /** Downloads and reports each state on [status]. */
    suspend fun process() {
        val running = scope.launch { execute() }
        job = running
        running.join()
    }

    /** Stops the download; the state becomes [DownloadState.Cancelled]. */
    fun cancel() {
        job?.cancel()
        state.tryEmit(DownloadState.Cancelled)
    }

    /**
     * Fetches [url], lets the engine's dispatcher pick a one-piece or segmented transfer, and
     * returns the saved file, or the failure.
     */
    suspend fun execute(): DownloadResult {
        return try {
            val response = engine.fetchResponse(url, DownloadDefaults.defaultHeaders)
            if (!response.isSuccessful) {
                response.errorBody()?.let { ResponseHandler.handleErrorBody(it) }
                throw HttpException(response)
            }
            val downloading = DownloadState.Downloading()
            val onTick: suspend (Long, Long) -> Unit = { current, total ->
                downloading.update(total, current)
                state.emit(downloading)
            }
            @Suppress("UNCHECKED_CAST")
            val code = engine.dispatcher.execute(this, response)
                .run(this, response, onTick as Function3<Long, Long, Continuation<Unit>, Any?>)
            if (code == 0) {
                val file = ResponseHandler.resolveSourceFile(this)
                state.emit(DownloadState.Succeed(file))
                DownloadResult.success(tag, file)
            } else {
                state.emit(DownloadState.Cancelled)
                DownloadResult.failure(tag, CancellationException("Download cancelled"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            state.emit(DownloadState.Error(e))
            DownloadResult.failure(tag, e)
        }
    }
}
