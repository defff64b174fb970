/*
 * Streams the body on the IO dispatcher through a bufferSize buffer into the shadow file, feeding
 * progress the running byte count, and runs the copier only after every stream is closed.
 */
package app.download3

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Downloads the whole body in one piece into the shadow file, then hands it to the request's
 * copier. Returns 0 when finished, 1 when cancelled on the way.
 */
internal class SimpleDownloadTask : DownloadTaskBase() {

    override suspend fun download(
        request: DownloadRequest,
        response: Response<ResponseBody>,
        progress: (suspend (current: Long, total: Long) -> Unit)?
    ): Int = withContext(Dispatchers.IO) {
        val file = ResponseHandler.resolveSourceFile(request)
        val shadowFile = ResponseHandler.shadowFileOf(file)
        val directory = ResponseHandler.directoryOf(request)
        if (!directory.exists()) directory.mkdirs()
        // Content-Length or the body's own length, else -1, which progress then receives as the
        // total.
        val total = ResponseHandler.contentLength(response)
        val body = response.body() ?: throw RuntimeException("Request failed!")
        var current = 0L
        body.use {
            it.byteStream().use { input ->
                shadowFile.outputStream().use { output ->
                    val buffer = ByteArray(bufferSize.toInt())
                    var read = input.read(buffer)
                    while (read != -1) {
                        // Checked before each write; returning 1 here leaves the shadow file
                        // partial and skips the copy, while the use blocks still close the
                        // streams.
                        if (!currentCoroutineContext().isActive) return@withContext 1
                        output.write(buffer, 0, read)
                        // With full 8192-byte reads, a 20000-byte body reports 8192, 16384, then
                        // 20000.
                        current += read
                        progress?.invoke(current, total)
                        read = input.read(buffer)
                    }
                }
            }
        }
        request.copier.copy(shadowFile, file)
        0
    }
}
