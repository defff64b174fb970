/*
 * Robolectric tests of Downloader. Each test builds a Downloader whose ApiService comes from a
 * ClientConfig with an application interceptor that answers every request from a byte array, so no
 * network is used. The interceptor records each Range header into ranges, which the tests compare
 * with the split they expect. fetchOnce returns a DownloadResult, and stream emits DownloadState
 * values.
 */
package app.download3

import app.network.ClientConfig
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Downloads through the real Retrofit download service; the last interceptor serves the bytes. */
@RunWith(RobolectricTestRunner::class)
class DownloaderTest {

    @get:Rule val folder = TemporaryFolder()
    /**
     * The interceptor may run on several threads during a segmented fetch, so it adds to this list
     * inside synchronized.
     */
    private val ranges = mutableListOf<String>()

    /** Serves [data], honouring "Range: bytes=a-b" with a 206 when [rangeable]. */
    private fun downloader(data: ByteArray, rangeable: Boolean, code: Int = 200): Downloader {
        val answer = Interceptor { chain ->
            val range = chain.request().header("Range")
            synchronized(ranges) { ranges += range.orEmpty() }
            // A Range header is required here. An open end such as "bytes=0-" becomes the last
            // index, so 20,000 bytes requested with "bytes=0-" serve indices 0 to 19999.
            val (from, to) = range!!.removePrefix("bytes=").split("-")
                .let { it[0].toInt() to (it[1].toIntOrNull() ?: (data.size - 1)) }
            // The end argument of copyOfRange is exclusive, hence to + 1.
            val part = data.copyOfRange(from, to + 1)
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(if (code != 200) code else if (rangeable) 206 else 200).message("m")
                .header("Content-Length", part.size.toString())
                .apply { if (rangeable) header("Accept-Ranges", "bytes") }
                .body(part.toResponseBody("application/octet-stream".toMediaType())).build()
        }
        val config = ClientConfig("http://localhost/").apply { addApplicationInterceptor(answer) }
        return Downloader(config.create(ApiService::class.java))
    }

    private fun param(name: String) = DownloadParam("http://localhost/f/$name", name, folder.root.path)

    @Test
    fun smallFileIsSavedInOnePiece() = runBlocking {
        val data = ByteArray(20_000) { it.toByte() }
        val result = downloader(data, rangeable = true).fetchOnce(param("a.bin"))
        val file = File(folder.root, "a.bin")
        assertEquals(DownloadResult.success("http://localhost/f/a.bin", file), result)
        assertArrayEquals(data, file.readBytes())
        // The 20,000-byte file took a single open-ended request and left no .download file behind.
        assertEquals(listOf("bytes=0-"), ranges)
        assertFalse(File(folder.root, "a.bin.download").exists())
    }

    @Test
    fun largeRangeableFileIsFetchedInSegmentsAndJoined() = runBlocking {
        // The file is 6,291,459 bytes. The expected ranges are a "bytes=0-" request, then
        // 0-5242879 (the first 5 MiB) and 5242880-6291458 for the rest; they are compared as a
        // set, so their order does not matter.
        val data = ByteArray(6 * 1024 * 1024 + 3) { (it * 31).toByte() }
        val result = downloader(data, rangeable = true).fetchOnce(param("big.bin"))
        val file = File(folder.root, "big.bin")
        assertTrue(result is DownloadResult.Success)
        assertArrayEquals(data, file.readBytes())
        assertEquals(setOf("bytes=0-", "bytes=0-5242879", "bytes=5242880-6291458"), ranges.toSet())
        // No .tmp file is left once the segments are joined.
        assertFalse(File(folder.root, "big.bin.tmp").exists())
    }

    @Test
    fun httpErrorFailsAndStreamReportsError() = runBlocking {
        val downloader = downloader(ByteArray(10), rangeable = false, code = 404)
        assertTrue(downloader.fetchOnce(param("x.bin")) is DownloadResult.Failure)
        // The 5000 ms timeout makes a stream that never emits Error fail the test instead of
        // hanging it.
        val state = withTimeout(5000) { downloader.stream(param("y.bin")).first { it is DownloadState.Error } }
        // The Error carries a retrofit2.HttpException whose code is the 404 that was served.
        assertEquals(404, ((state as DownloadState.Error).throwable as retrofit2.HttpException).code())
        // The failed fetch leaves no file at the target path.
        assertFalse(File(folder.root, "x.bin").exists())
    }
}
