/*
 * Implements NetworkService and ResultStream by sending each call to one of three Retrofit APIs
 * and passing the Response through handleResult, so callers get either a body or an exception.
 * Byte payloads are sent as application/octet-stream. A forceNetwork flag becomes -1 for true and
 * 0 for false and is passed as the last int argument of the cache-aware calls. Download streaming,
 * one-shot fetches and resets are forwarded to a Downloader built on the same service that
 * putBytes uses.
 */
package app.network

import app.download3.ApiService
import app.download3.DownloadParam
import app.download3.DownloadResult
import app.download3.DownloadState
import app.download3.Downloader
import app.download3.ResponseHandler
import app.download3.ResultStream
import kotlinx.coroutines.flow.SharedFlow
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException
import retrofit2.Response

internal class NetworkClient(
    private val networkService: CacheApi,
    private val downloadService: ApiService,
    private val streamingService: HeaderCacheApi
) : NetworkService, ResultStream {

    private val downloadManager = Downloader(downloadService)

    /**
     * Error bodies go to ResponseHandler.handleErrorBody first, its result is ignored, and an
     * HttpException carrying the whole response is always thrown for non-2xx codes.
     */
    private fun handleResult(result: Response<ResponseBody>): ResponseBody {
        return if (result.isSuccessful()) {
            unwrapBody(result)
        } else {
            result.errorBody()?.let { ResponseHandler.handleErrorBody(it) }
            throw HttpException(result)
        }
    }

    private fun unwrapBody(r: Response<ResponseBody>): ResponseBody {
        // A successful response without a body yields an empty body with no media type, so callers
        // never receive null.
        val originalBody = r.body() ?: return ByteArray(0).toResponseBody(null)
        var body = originalBody
        if (r.raw().body == null) return body
        val cacheResponse = r.raw().networkResponse
        // if the raw response contains no network response or 304, check for the header
        if (cacheResponse == null || cacheResponse.code == 304) {
            val cacheControl = r.headers()["M-Cache-Control"]
            if (!cacheControl.isNullOrEmpty()) {
                // An absent or empty M-Cache-Control header leaves the body as returned; only
                // cached or 304 responses carrying it are wrapped.
                body = DelegatingResponseBody(originalBody)
            }
        }
        return body
    }

    private fun octetStreamType(): MediaType {
        return "application/octet-stream".toMediaType()
    }

    override suspend fun fetchWithRetry(url: String, params: Map<String, Any>, maxAge: Int, forceNetwork: Boolean): ResponseBody {
        // The -1 or 0 flag is passed as the offset argument of getWithParams, beside maxAge.
        return getWithParams(url, params, maxAge, with(HttpUtil) { forceNetwork.toFlagInt() })
    }

    override suspend fun postBytes(url: String, bytes: ByteArray): ResponseBody {
        // Unlike putBytesWithRetry, this sends no max-age or flag values.
        return handleResult(networkService.postWithBody(url, bytes.toRequestBody(octetStreamType())))
    }

    override suspend fun putBytesWithRetry(url: String, bytes: ByteArray, maxAge: Int, forceNetwork: Boolean): ResponseBody {
        return handleResult(
            networkService.postWithCacheControl(
                url, bytes.toRequestBody(octetStreamType()),
                maxAge, with(HttpUtil) { forceNetwork.toFlagInt() }
            )
        )
    }

    override suspend fun putBytes(url: String, bytes: ByteArray): ResponseBody {
        // Goes through the download service rather than networkService.
        return handleResult(downloadService.submit(url, bytes.toRequestBody(octetStreamType())))
    }

    override suspend fun deleteWithRetry(url: String, maxAge: Int, forceNetwork: Boolean): ResponseBody {
        // Routed to getRange, so the request is made by networkService.getWithMaxAge with the flag
        // in the offset position.
        return getRange(url, maxAge, with(HttpUtil) { forceNetwork.toFlagInt() })
    }

    override suspend fun fetchMap(url: String, params: Map<String, Any>): ResponseBody {
        // Uses the streaming service, whereas postMap sends the same arguments to
        // networkService.getWithHeaders.
        return handleResult(streamingService.getWithHeaders(url, params))
    }

    override suspend fun postMap(url: String, params: Map<String, Any>): ResponseBody {
        return handleResult(networkService.getWithHeaders(url, params))
    }

    override suspend fun putMap(url: String, params: Map<String, Any>): ResponseBody {
        return handleResult(networkService.postForm(url, params))
    }

    override suspend fun deleteRequest(url: String): ResponseBody {
        return handleResult(networkService.get(url))
    }

    suspend fun getRange(url: String, maxAge: Int, offset: Int): ResponseBody {
        return handleResult(networkService.getWithMaxAge(url, maxAge, offset))
    }

    suspend fun getWithParams(url: String, params: Map<String, Any>, maxAge: Int, offset: Int): ResponseBody {
        return handleResult(networkService.getWithCacheControl(url, params, maxAge, offset))
    }

    /**
     * Returns the Downloader's SharedFlow for this parameter; reset(tag) below is also passed
     * straight to the Downloader.
     */
    override fun stream(param: DownloadParam): SharedFlow<DownloadState> {
        return downloadManager.stream(param)
    }

    override suspend fun fetchOnce(param: DownloadParam): DownloadResult {
        return downloadManager.fetchOnce(param)
    }

    override fun reset(tag: Any) {
        downloadManager.reset(tag)
    }
}
