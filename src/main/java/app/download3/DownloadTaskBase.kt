package app.download3

import okhttp3.ResponseBody
import retrofit2.Response
import kotlin.coroutines.Continuation

/**
 * A transfer step: [download] writes the response of [DownloadRequest] to its file and returns
 * 0 when it finished, 1 when it stopped early.
 */
internal abstract class DownloadTaskBase : TransferJob {

    /** Bytes read from the response stream per read. */
    protected val bufferSize: Long = 8 * 1024L

    abstract suspend fun download(
        request: DownloadRequest,
        response: Response<ResponseBody>,
        progress: (suspend (current: Long, total: Long) -> Unit)?
    ): Int

    /** [onTick] is the caller's suspend (current, total) callback, as Java sees it. */
    @Suppress("UNCHECKED_CAST")
    override suspend fun run(
        req: DownloadRequest,
        res: Response<ResponseBody>,
        onTick: Function3<in Long, in Long, in Continuation<in Unit>, out Any?>
    ): Int = download(req, res, onTick as suspend (Long, Long) -> Unit)
}
