package app.download3

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

/**
 * Helpers for download responses and the files a download writes.
 */
internal object ResponseHandler {

    /** A body sent with a content encoding (gzip …) has no byte ranges to split. */
    fun isCompressed(response: Response<*>): Boolean {
        val encoding = response.headers()["Content-Encoding"]
        return !encoding.isNullOrEmpty() && !encoding.equals("identity", ignoreCase = true)
    }

    /** Length of the body in bytes, -1 when the server does not tell. */
    fun contentLength(response: Response<*>): Long =
        response.headers()["Content-Length"]?.toLongOrNull()
            ?: (response.body() as? ResponseBody)?.contentLength() ?: -1L

    /** True when the server takes Range requests (a 206 answer or "Accept-Ranges: bytes"). */
    fun acceptsRanges(response: Response<*>): Boolean =
        response.code() == 206 || response.headers()["Accept-Ranges"].equals("bytes", ignoreCase = true)

    fun resolveSourceFile(target: DownloadTarget): File = File(target.savePath, target.saveName)

    fun directoryOf(target: DownloadTarget): File = File(target.savePath)

    fun shadowFileOf(file: File): File = File(file.parentFile, file.name + ".download")

    fun tmpFileOf(file: File): File = File(file.parentFile, file.name + ".tmp")

    /** Segments are [chunkSize] long, the whole body when it is shorter. */
    fun resolveSegmentSize(response: Response<*>, chunkSize: Long): Long =
        minOf(chunkSize, contentLength(response)).coerceAtLeast(1L)

    /** Closes the body (or error body) of a response that will not be read further. */
    fun release(response: Response<*>) {
        (response.body() as? ResponseBody)?.close()
        response.errorBody()?.close()
    }

    /** An error body is not read: it is closed so that its connection goes back to the pool. */
    fun handleErrorBody(body: ResponseBody) {
        body.close()
    }

    fun truncate(file: File) {
        file.parentFile?.mkdirs()
        RandomAccessFile(file, "rw").use { it.setLength(0) }
    }

    fun preallocate(file: File, length: Long) {
        file.parentFile?.mkdirs()
        RandomAccessFile(file, "rw").use { it.setLength(length) }
    }

    /** Maps [size] bytes of [file] from [offset] for writing. */
    fun mapBuffer(file: File, offset: Long, size: Long): MappedByteBuffer =
        RandomAccessFile(file, "rw").use { it.channel.map(FileChannel.MapMode.READ_WRITE, offset, size) }

    /** Runs [block] on every item on [dispatcher], at most [maxConcurrent] at a time. */
    suspend fun <T, R> runConcurrently(
        items: List<T>,
        dispatcher: CoroutineDispatcher,
        maxConcurrent: Int,
        block: suspend (T) -> R
    ): List<R> = coroutineScope {
        val permits = Semaphore(maxConcurrent)
        items.map { async(dispatcher) { permits.withPermit { block(it) } } }.awaitAll()
    }
}
