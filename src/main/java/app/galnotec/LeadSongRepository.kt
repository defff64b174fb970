/*
 * Fetches lead-song info for a room and starts file downloads through helpers inherited from
 * AppRemoteRepository. enqueueDownload wraps its arguments in a DownloadParam and hands it to
 * streamRequest, returning the SharedFlow of download states. Its FileMoveCallback moves the
 * finished file into place and decrypts it. cancel stops downloads by the same tag.
 * getLeadSongInfo returns a flow that builds one request, parses the body into a GuideSongRecord,
 * closes the body and calls ensureComplete, all on the IO dispatcher.
 */
package app.galnotec

import app.binding.AppRemoteRepository
import app.download3.DownloadParam
import app.download3.DownloadState
import app.download3.FileCopier
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.network.DelegatingResponseBody
import app.network.buildQueryParams
import app.network.QueryParams
import app.util2.FileCrypter
import com.app.hero.model.ApiResponse
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import dispatch.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import com.google.gson.annotations.SerializedName

class LeadSongRepository : AppRemoteRepository() {

    /**
     * The tag given here is the key that cancel later uses to stop this download.
     */
    fun enqueueDownload(
        scope: CoroutineScope,
        url: String,
        path: String,
        name: String,
        tag: Any,
    ): SharedFlow<DownloadState> {

        val param =
            DownloadParam(
                url = url,
                saveName = name,
                savePath = path,
                handler = FileMoveCallback(),
                scope = scope,
                tag = tag,
            )

        return streamRequest(param)
    }

    /**
     * Nothing is sent until the returned flow is collected, since it starts from flowOf(url), and
     * each collection makes a new request.
     */
    fun getLeadSongInfo(
        userId: Long,
        songId: String,
        roomId: Int,
    ): Flow<GuideSongRecord> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.KTV_ROOM_LEAD_SONG_INFO)
        val query: QueryParams? =
            buildQueryParams {
                putParam("userId", userId)
                putParam("songId", songId)
                // recordId is always sent as 0; the other three params come from the arguments.
                putParam("recordId", 0)
                putParam("roomId", roomId)
            }
        // Both are fixed to null, so the retry branches never run: the request takes the query
        // branch, or deleteRequest when buildQueryParams yields null.
        val cacheTime: Int? = null
        val cacheFirst: Boolean? = null
        val dataFormat = RemoteRepository.DataFormat.UNENCRYPTED

        // Because of flowOn(IO), the request, parsing and ensureComplete run on the IO dispatcher,
        // while the collector keeps its own context.
        return flowOf(url)
            .map { requestUrl ->
                if (query != null && cacheTime != null) {
                    client.fetchWithRetry(requestUrl, query, cacheTime, true == cacheFirst)
                } else if (query != null) {
                    // Streaming endpoints go through the streaming call, everything else through a plain GET
                    val request =
                        if (resolveMethod(requestUrl) == RemoteRepository.Method.Streaming) client::fetchMap
                        else client::postMap
                    request(requestUrl, query)
                } else if (cacheTime != null) {
                    client.deleteWithRetry(requestUrl, cacheTime, true == cacheFirst)
                } else {
                    client.deleteRequest(requestUrl)
                }
            }
            .map { body ->
                try {
                    parseResponse(body, dataFormat, GuideSongRecord::class.java).also { result ->
                        if (result is BaseModel && body is DelegatingResponseBody) {
                            // Only results read through a DelegatingResponseBody are flagged with
                            // setCache(true); other results are not touched here.
                            result.setCache(true)
                        }
                    }
                } finally {
                    // The raw body is only handed on when it is the requested type itself
                    if ((GuideSongRecord::class.java as Class<*>) != ResponseBody::class.java) {
                        // GuideSongRecord is not ResponseBody, so the body is always closed here,
                        // even when parsing throws.
                        body.closeQuietly()
                    }
                }
            }
            .map { it.ensureComplete() }
            .flowOn(DispatcherProvider.IO)
    }

    /**
     * Passes the tag given to enqueueDownload on to cancelByTag.
     */
    fun cancel(
        tag: Any
    ) {
        this.cancelByTag(tag)
    }

    /**
     * Renames shadow to real, then decrypts in place at real's absolute path, so the decrypt must
     * follow the rename.
     */
    class FileMoveCallback : FileCopier {
        override fun copy(
            shadow: File,
            real: File,
        ) {
            shadow.renameTo(real)
            FileCrypter.decryptFileInPlace(real.absolutePath)
        }
    }

    /**
     * Gson fills each field from the short JSON key named in its SerializedName.
     */
    data class GuideSongRecord
    constructor(
        @SerializedName("a") val url: String = "",
        @SerializedName("f") val total: Long = 0L,
        @SerializedName("vr") val version: Long? = 0L,
        @SerializedName("i") val isSetPublicGalnoTec: Int? = 1,
    ) : ApiResponse()
}
