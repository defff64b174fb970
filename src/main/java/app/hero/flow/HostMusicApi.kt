/*
 * Wraps a room's host music endpoints on top of the inherited remote-repository helpers: each
 * method resolves an endpoint URL, builds query parameters and fetches one response. The category
 * lookup hands back its Flow for the caller to collect, and favoriting posts through a RequestFlow
 * whose body is parsed and then closed. The list and audio-URL lookups take the first emitted
 * response, convert it to a Result, and log and wrap any exception instead of throwing. Gson maps
 * the short serialized keys onto the nested response types.
 */
package app.hero.flow

import app.binding.AppRemoteRepository
import app.download3.DownloadParam
import app.download3.DownloadResult
import app.download3.FileCopier
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.network.NetworkLogger
import app.network.buildQueryParams
import com.app.hero.model.ApiResponse
import com.app.hero.model.PagedResponse
import com.app.hero.repository.RemoteRepository
import dispatch.DispatcherProvider
import app.hero.decorate.RequestFlow
import okhttp3.internal.closeQuietly
import kotlinx.coroutines.flow.map
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.first

open class HostMusicApi : AppRemoteRepository() {
    /**
     * Every constructor parameter has a default, so Kotlin also generates a no-arg constructor;
     * Gson can use it, leaving any key absent from the JSON at its default value.
     */
    data class Category(@SerializedName("a1") val id: Int = 0, @SerializedName("a2") val title: String = "")

    data class HostRecommCategory(
        @SerializedName("a") val list: List<Category> = listOf(),
        @SerializedName("b") val selId: Int = 0
    ) : ApiResponse()

    data class Music(
        @SerializedName("b1") val id: String = "0",
        @SerializedName("b2") val name: String = "",
        @SerializedName("b3") val singer: String = "",
        @SerializedName("b4") val tag: String = "",
        @SerializedName("b5") val attribute: String = "",
        @SerializedName("b6") val duration: Int = 0,
        @SerializedName("b7") val playCount: String = "",
        @SerializedName("b8") val iconUrl: String = ""
    )

    /**
     * Both list lookups deserialize into this type. The item list and next page stay private and
     * are reached only through the PagedResponse overrides.
     */
    data class MusicList(
        @SerializedName("a") val songDataUrlPrefix: String = "",
        @SerializedName("b") private val data: List<Music> = listOf(),
        @SerializedName("c") private val nextPage: Int = 0,
    ) : PagedResponse<Music>() {
        override fun getItems(): List<Music> = data

        override fun getNextPage(): Int = nextPage
    }

    data class UrlResult(@SerializedName("a") val url: String) : ApiResponse()

    /**
     * flowOn moves only the upstream request onto the background dispatcher; the caller still
     * collects on its own context. This lookup reads an UNENCRYPTED body, while the list and URL
     * lookups use AUTO.
     */
    fun getHostRecommCategories(roomId: Int): Flow<HostRecommCategory> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_HOST_RECOMM_CATEGORY)
        val params = buildQueryParams {
            putParam("roomId", roomId)
        }
        return getData<HostRecommCategory>(url, params, config = RemoteRepository.DataFormat.UNENCRYPTED)
            .flowOn(DispatcherProvider.background())
    }

    /**
     * roomId, songId and op are sent unchanged as query parameters.
     */
    fun favoriteHostSong(roomId: Int, songId: String, op: Int): Flow<ApiResponse> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.FAVORITE_HOST_SONG)
        val params = buildQueryParams {
            putParam("roomId", roomId)
            putParam("songId", songId)
            putParam("op", op)
        }
        // The post request starts from the parameters and is sent to the url
        return RequestFlow(flowOf(params), true, this, url, null, null)
            .map { body ->
                try {
                    // Parsing as the base ApiResponse reads only the common fields; there is no
                    // payload type for this call.
                    parseResponse(body, RemoteRepository.DataFormat.UNENCRYPTED, ApiResponse::class.java)
                } finally {
                    // Runs in finally so the body is closed even when parsing throws. closeQuietly
                    // swallows errors raised while closing.
                    body.closeQuietly()
                }
            }
            .map { it.ensureComplete() }
            .flowOn(DispatcherProvider.background())
    }

    suspend fun getHostFavoriteSongList(roomId: Int, page: Int, pageSize: Int): Result<MusicList> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_HOST_FAVORITE_SONG_LIST)
        val params = buildQueryParams {
            putParam("roomId", roomId)
            putParam("page", page)
            putParam("pageSize", pageSize)
        }
        // Every Exception is caught here, including the NoSuchElementException that first() throws
        // if the flow completes without emitting. The failure comes back as Result.failure rather
        // than being thrown.
        return try {
            // first() takes the single response and then cancels the upstream flow.
            val response = getData<MusicList>(url, params, config = RemoteRepository.DataFormat.AUTO)
                .flowOn(DispatcherProvider.background())
                .first()
            response.asResult()
        } catch (e: Exception) {
            // Logs the resolved URL but not the parameters, so failures for different rooms or
            // pages produce the same message.
            NetworkLogger.logError(e, "get $url")
            Result.failure(e)
        }
    }

    /**
     * Follows the same fetch-first-then-wrap pattern as the favorite list, adding cateId to select
     * the category.
     */
    suspend fun getHostSongListByCategory(
        roomId: Int, cateId: Int, page: Int, pageSize: Int
    ): Result<MusicList> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_HOST_SONG_LIST_BY_CATEGORY_ID)
        val params = buildQueryParams {
            putParam("roomId", roomId)
            putParam("cateId", cateId)
            putParam("page", page)
            putParam("pageSize", pageSize)
        }
        return try {
            val response = getData<MusicList>(url, params, config = RemoteRepository.DataFormat.AUTO)
                .flowOn(DispatcherProvider.background())
                .first()
            response.asResult()
        } catch (e: Exception) {
            NetworkLogger.logError(e, "get $url")
            Result.failure(e)
        }
    }

    suspend fun getHostSongAudioUrl(roomId: Int, songId: String): Result<UrlResult> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_HOST_SONG_AUDIO_URL)
        val params = buildQueryParams {
            putParam("roomId", roomId)
            putParam("songId", songId)
        }
        return try {
            val response = getData<UrlResult>(url, params, config = RemoteRepository.DataFormat.AUTO)
                .flowOn(DispatcherProvider.background())
                .first()
            response.asResult()
        } catch (e: Exception) {
            NetworkLogger.logError(e, "get $url")
            Result.failure(e)
        }
    }

    /**
     * Identical to getHostSongAudioUrl except for the endpoint it resolves.
     */
    suspend fun getV1HostSongAudioUrl(roomId: Int, songId: String): Result<UrlResult> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_V1_HOST_SONG_AUDIO_URL)
        val params = buildQueryParams {
            putParam("roomId", roomId)
            putParam("songId", songId)
        }
        return try {
            val response = getData<UrlResult>(url, params, config = RemoteRepository.DataFormat.AUTO)
                .flowOn(DispatcherProvider.background())
                .first()
            response.asResult()
        } catch (e: Exception) {
            NetworkLogger.logError(e, "get $url")
            Result.failure(e)
        }
    }

    /**
     * Unlike the other lookups, the URL comes from resolveUrl rather than resolveApiUrl, and userId
     * is a Long rather than an Int.
     */
    suspend fun getRecMp3Url(userId: Long, songId: String, roomId: Int): Result<UrlResult> {
        val url = UrlConfig.resolveUrl(ApiEndpoint.GET_REC_MP3)
        val params = buildQueryParams {
            // Unlike the other lookups, this adds platform, channel and client version from
            // AppRemoteRepository's shared values, and sends the song id under the key "id".
            putParam("platform", AppRemoteRepository.platform)
            putParam("channel_id", AppRemoteRepository.channelId)
            putParam("client_version", AppRemoteRepository.clientVersion)
            putParam("user_id", userId)
            putParam("id", songId)
            putParam("roomId", roomId)
        }
        return try {
            val response = getData<UrlResult>(url, params, config = RemoteRepository.DataFormat.AUTO)
                .flowOn(DispatcherProvider.background())
                .first()
            response.asResult()
        } catch (e: Exception) {
            NetworkLogger.logError(e, "get $url")
            Result.failure(e)
        }
    }

    /**
     * Packs the arguments into a DownloadParam and returns the inherited fetch result directly.
     * There is no try/catch here, so exceptions from fetch reach the caller instead of being
     * logged and wrapped. handler defaults to null when no FileCopier is supplied.
     */
    suspend fun download(
        url: String,
        saveName: String,
        savePath: String,
        handler: FileCopier? = null,
    ): DownloadResult =
        fetch(DownloadParam(url, saveName, savePath, handler))
}
