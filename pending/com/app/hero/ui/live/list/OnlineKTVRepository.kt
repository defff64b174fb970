package com.app.hero.ui.live.list

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import app.network.DelegatingResponseBody
import httpcore.Response2
import httputil.ResponseCloser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnlineKTVRepository(
) {

    /**
     * Rewrites each successful room-list response before handing it to the wrapped collector;
     * failed responses pass through unchanged.
     */
    class RoomCollector(
        private val collector: FlowCollector<Response2>,
        private val cache: Boolean,
        protected val repository: RemoteRepository,
        private val type: String,
        private val page: Int?,
        private val hasMore: Boolean?
    ) : FlowCollector<Response2> {

        override suspend fun emit(value: Response2) {
            collector.emit(value.to(type, page, hasMore, cache, repository))
        }

        private fun cleanRoomData(data: RoomList) {
            // Clears each icon and turns line breaks in notice into spaces, e.g. "a\nb" becomes "a
            // b".
            data.rooms.forEach { room ->
                room.icon = null
                room.notice = room.notice.replace("\n", " ")
            }
        }

        private fun Response2.to(
            type: String,
            page: Int?,
            hasMore: Boolean?,
            cache: Boolean,
            repository: RemoteRepository
        ): Response2 {
            if (!this.isSuccessful) {
                return this
            }

            val roomListResult = RemoteRepository.parseAs(repository, this, RoomList::class.java).data
            if(roomListResult is BaseModel){
                roomListResult.isCache = cache
            }
            roomListResult.type = type

            // A null page or hasMore keeps whatever value was parsed from the response.
            if (page != null) {
                roomListResult.currentPage = page
            }

            if (hasMore != null) {
                roomListResult.hasMore = hasMore
            }

            // The re-serialized list replaces the dataString field, so downstream readers see the
            // type, page, hasMore and cache overrides.
            val newBody = ResponseReflect.setBodyField(this, "dataString", LiveGsonManager.toJson(roomListResult))
            cleanRoomData(roomListResult)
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
    ) : Flow<Response2> {
        /**
         * Wraps the collector anew on every collect, so each collection applies the same fixed
         * type, page and hasMore.
         */
        override suspend fun collect(collector: FlowCollector<Response2>) {
            flow.collect(RoomCollector(collector, cache, repository, type, page, hasMore))
        }

    }


    class SharedRoomFlow(
        private val flow: Flow<*>,
        private val repository: RemoteRepository,
        private val requestConfig: RemoteRepository.RequestConfig
    ) : Flow<CommonRoomList> {
        override suspend fun collect(collector: FlowCollector<CommonRoomList>) {
            flow.collect(SharedRoomCollector(collector, repository, requestConfig))
        }

        class SharedRoomCollector(
            private val collector: FlowCollector<CommonRoomList>, private val repository: RemoteRepository,
            private val requestConfig: RemoteRepository.RequestConfig
        ) : FlowCollector<Any> {
            override suspend fun emit(value: Any) {
                // Upstream must emit only Response2; any other element throws ClassCastException
                // here.
                val response = value as Response2
                val result: CommonRoomList
                // The response is closed even when parsing throws, and always before the result
                // reaches the downstream collector.
                try {
                    result = RemoteRepository.parseAs(repository, response, requestConfig, CommonRoomList::class.java)
                    // Responses that are DelegatingResponseBody count as cached; only BaseModel
                    // results can carry that flag.
                    if (result is BaseModel && response is DelegatingResponseBody) {
                        result.isCache = true
                    }
                } finally {
                    // 只有当最终返回类型不是 Response2 时，才关闭原始响应
                    if (CommonRoomList::class.java != Response2::class.java) {
                        ResponseCloser.close(response)
                    }
                }
                collector.emit(result)
            }

        }
    }

}
