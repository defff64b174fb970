/*
 * Fetches the online KTV room lists and the room-enter history from remote endpoints, and maps
 * each JSON reply into a list model whose getItems() yields RoomItem rows. Each suspend fetch
 * builds a query object and sends it through the inherited postString or getData. It takes only
 * the first emission and turns it into a Result, logging any thrown exception and wrapping it as a
 * failure instead of rethrowing. RoomFlow and SharedRoomFlow are flow wrappers that rewrite or
 * parse each upstream response as it is collected, so their work runs again on every collection.
 */
package com.app.hero.ui.live.list

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import app.network.DelegatingResponseBody
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.binding.AppRemoteRepository
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.network.NetworkLogger
import app.network.buildQueryParams
import app.network.query
import app.net.BaseUserQueryParams
import com.app.hero.model.ApiResponse
import com.app.hero.model.CurrencyType
import com.app.hero.model.UrlResolver
import com.app.hero.repository.RemoteRepository.DataFormat
import com.google.gson.annotations.SerializedName
import com.app.hero.model.GSON
import retrofit2.Response
import kotlinx.coroutines.flow.first

class OnlineKTVRepository : AppRemoteRepository() {
    /**
     * CommonRoomList and RecommendRoomList differ only in element type; both read their rows from
     * key r.
     */
    data class CommonRoomList(
        @field:SerializedName("r") val data: List<CommonRoomItem> = emptyList()
    ) : OnlineKtvItemBase() {
        override fun getItems(): List<RoomItem> = data
    }

    data class RecommendRoomList(
        @field:SerializedName("r") val data: List<RecommendRoomItem> = emptyList()
    ) : OnlineKtvItemBase() {
        override fun getItems(): List<RoomItem> = data
    }

    data class FavorRoomItem(
        @field:SerializedName("i") override val id: Int = 0,
        @field:SerializedName("n") override val name: String = "",
        @field:SerializedName("u") override val icon: String? = null,
        @field:SerializedName("c") override val onlineCount: Int = 0,
        @field:SerializedName("e") override val lock: Int? = null,
        @field:SerializedName("f") override val pay: Int? = null,
        @field:SerializedName("g") override val payType: CurrencyType = CurrencyType.Diamond,
        @field:SerializedName("h") override val payPrice: Long = 0L,
        @field:SerializedName("j") override val promoting: Int? = null,
        @field:SerializedName("notice") override val notice: String = "",
        @field:SerializedName("sing_name") override val singName: String? = null,
        @field:SerializedName("userList") override val userList: List<OnlineKTVRoomUser>? = null,
    ) : RoomItem

    data class FavorRoomList(
        @field:SerializedName("r") private val prefix: String? = null,
        @field:SerializedName("l") private val _list: List<FavorRoomItem> = emptyList(),
    ) : OnlineKtvItemBase() {
        /**
         * Recomputed on every read: each entry's icon is joined with the shared prefix through
         * UrlResolver, with a null icon passed as an empty string. Each entry is replaced by a new
         * copy, so _list itself stays untouched.
         */
        val data: List<RoomItem>
            get() = _list.map {
                val url = UrlResolver.resolveUrl(prefix, it.icon ?: "")
                it.copy(icon = url)
            }

        override fun getItems(): List<RoomItem> = data
    }

    /**
     * Unlike the fetches below, this returns the flow itself, with no first() and no catch, so any
     * error reaches whoever collects it.
     */
    fun getDeleteRoomEnterHistory(userId: String): Flow<ApiResponse> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.DEL_ROOM_ENTER_HISTORY)
        val params = buildQueryParams {
            query(UserIdQuery(userId))
        }
        return postString<ApiResponse>(url, params, false, DataFormat.UNENCRYPTED)
    }

    suspend fun getRecommendRoomList(
        userId: String,
        page: Int,
        pageSize: Int,
    ): Result<OnlineKtvItemBase> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_RECOMM_ROOM_LIST)
        val params = buildQueryParams {
            query(RecommendQuery(userId, page, pageSize))
        }
        return try {
            // first() takes just the first emission; an empty flow makes it throw
            // NoSuchElementException, which the catch turns into a failure. This is the only fetch
            // here that uses DataFormat.AUTO.
            postString<RecommendRoomList>(url, params, true, DataFormat.AUTO).first().asResult()
        } catch (e: Exception) {
            NetworkLogger.logError(e, "post $url")
            Result.failure(e)
        }
    }

    suspend fun getSysRoomList(
        page: Int,
        pageSize: Int,
    ): Result<OnlineKtvItemBase> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_SYS_ROOM_LIST)
        val params = buildQueryParams {
            query(SysPageQuery(page, pageSize))
        }
        return try {
            // The only fetch sent with getData and without a user id.
            getData<CommonRoomList>(url, params, config = DataFormat.UNENCRYPTED).first().asResult()
        } catch (e: Exception) {
            NetworkLogger.logError(e, "get $url")
            Result.failure(e)
        }
    }

    suspend fun getUserRoomEnterHistory(userId: String, page: Int, pageSize: Int): Result<OnlineKtvItemBase> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_USER_ROOM_ENTER_HISTORY)
        val params = buildQueryParams {
            query(UserPageQuery(userId, page, pageSize))
        }
        return try {
            // Enter history and collections share the FavorRoomList shape, so both get prefixed
            // icon URLs.
            postString<FavorRoomList>(url, params, true, DataFormat.UNENCRYPTED).first().asResult()
        } catch (e: Exception) {
            NetworkLogger.logError(e, "post $url")
            Result.failure(e)
        }
    }

    suspend fun getCollectionRoomList(
        userId: String, page: Int, pageSize: Int
    ): Result<OnlineKtvItemBase> {
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.GET_COLECTION_ROOM_LIST)
        val params = buildQueryParams {
            query(PagedQuery(userId, page, pageSize))
        }
        return try {
            postString<FavorRoomList>(url, params, true, DataFormat.UNENCRYPTED).first().asResult()
        } catch (e: Exception) {
            NetworkLogger.logError(e, "post $url")
            Result.failure(e)
        }
    }

    /**
     * page carries no SerializedName key, unlike page in the other queries.
     */
    private data class RecommendQuery(
        @field:SerializedName("userid") override val userId: String,
        val page: Int,
        @field:SerializedName("number") val pageSize: Int
    ) : BaseUserQueryParams()

    /**
     * UserPageQuery and PagedQuery serialize to the same userid, page and number keys.
     */
    private data class UserPageQuery(
        @field:SerializedName("userid") override val userId: String,
        @field:SerializedName("page") val page: Int,
        @field:SerializedName("number") val pageSize: Int
    ) : BaseUserQueryParams()

    private data class PagedQuery(
        @field:SerializedName("userid") override val userId: String,
        @field:SerializedName("page") val page: Int,
        @field:SerializedName("number") val pageSize: Int
    ) : BaseUserQueryParams()

    /**
     * No userid key; this implements BaseQueryParams directly rather than BaseUserQueryParams.
     */
    private data class SysPageQuery(
        @field:SerializedName("page") val page: Int,
        @field:SerializedName("number") val pageSize: Int
    ) : app.net.BaseQueryParams


    /**
     * Wraps a downstream collector and rewrites each response before passing it on, stamping type,
     * page and hasMore into the parsed room list.
     */
    class RoomCollector(
        private val collector: FlowCollector<Response<ResponseBody>>,
        private val cache: Boolean,
        protected val repository: RemoteRepository,
        private val type: String,
        private val page: Int?,
        private val hasMore: Boolean?
    ) : FlowCollector<Response<ResponseBody>> {

        override suspend fun emit(value: Response<ResponseBody>) {
            collector.emit(value.to(type, page, hasMore, cache, repository))
        }

        /**
         * Mutates rooms in place: icons are cleared, and each line break in a notice becomes a
         * space, so a two-line notice shows as one line.
         */
        private fun cleanRoomData(data: RoomList) {
            data.rooms.forEach { room ->
                room.icon = null
                room.notice = room.notice.replace("\n", " ")
            }
        }

        private fun Response<ResponseBody>.to(
            type: String,
            page: Int?,
            hasMore: Boolean?,
            cache: Boolean,
            repository: RemoteRepository
        ): Response<ResponseBody> {
            // Failed responses pass through unchanged; a successful one must carry a body, or
            // body()!! throws.
            if (!this.isSuccessful) {
                return this
            }

            // Parsing always uses DataFormat.AUTO, and only a BaseModel result takes the cache
            // flag.
            val roomListResult = repository.parseResponse(body()!!, DataFormat.AUTO, RoomList::class.java)
            if(roomListResult is BaseModel){
                roomListResult.setCache(cache)
            }
            roomListResult.type = type

            // page and hasMore overwrite the parsed values only when given; null keeps what the
            // server sent.
            if (page != null) {
                roomListResult.currentPage = page
            }

            if (hasMore != null) {
                roomListResult.hasMore = hasMore
            }

            cleanRoomData(roomListResult)
            // The cleaned list is serialized back to JSON and handed to ResponseBody reflection
            // under dataString, and the returned response is what the downstream collector
            // receives.
            val newBody = ResponseReflect.setBodyField(this, "dataString", GSON.toJson(roomListResult))
            return newBody
        }
    }

    class RoomFlow(
        private val flow: Flow<*>,
        private val cache: Boolean,
        private val repository: RemoteRepository,
        private val type: String,
        private val page: Int?,
        private val hasMore: Boolean?
    ) : Flow<Response<ResponseBody>> {
        /**
         * The unchecked cast relies on the upstream emitting Response<ResponseBody>; each collect
         * wraps the caller's collector in a fresh RoomCollector.
         */
        override suspend fun collect(collector: FlowCollector<Response<ResponseBody>>) {
            (flow as Flow<Response<ResponseBody>>).collect(RoomCollector(collector, cache, repository, type, page, hasMore))
        }

    }

    /**
     * Turns an upstream of raw ResponseBody values into parsed CommonRoomList objects using the
     * given DataFormat.
     */
    class SharedRoomFlow(
        private val flow: Flow<*>,
        private val repository: RemoteRepository,
        private val requestConfig: RemoteRepository.DataFormat
    ) : Flow<CommonRoomList> {
        override suspend fun collect(collector: FlowCollector<CommonRoomList>) {
            flow.collect(SharedRoomCollector(collector, repository, requestConfig))
        }

        class SharedRoomCollector(
            private val collector: FlowCollector<CommonRoomList>, private val repository: RemoteRepository,
            private val requestConfig: RemoteRepository.DataFormat
        ) : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                // Upstream must emit only ResponseBody; any other element throws ClassCastException
                // here.
                val response = value as ResponseBody
                val result: CommonRoomList
                try {
                    result = repository.parseResponse(response, requestConfig, CommonRoomList::class.java)
                    // Only a DelegatingResponseBody marks the result as cached; other bodies leave
                    // the cache flag as parsing set it.
                    if (result is BaseModel && response is DelegatingResponseBody) {
                        result.setCache(true)
                    }
                } finally {
                    // 只有当最终返回类型不是 ResponseBody 时，才关闭原始响应
                    if (CommonRoomList::class.java != ResponseBody::class.java) {
                        response.closeQuietly()
                    }
                }
                collector.emit(result)
            }

        }
    }
}
