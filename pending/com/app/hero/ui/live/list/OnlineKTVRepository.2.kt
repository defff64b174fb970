// Piece of OnlineKTVRepository (RoomCollector, RoomFlow): they read a room-list model (RoomList,
// RemoteRepository.parseAs, ResponseReflect, LiveGsonManager) that the build does not have, and
// nothing calls them; they stay out until that model comes in.
package com.app.hero.ui.live.list

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import app.network.DelegatingResponseBody
import okhttp3.ResponseBody as Response2
import okhttp3.internal.closeQuietly
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.binding.AppRemoteRepository
import app.net.ApiEndpoint as HeroUrlEnum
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
import kotlinx.coroutines.flow.first

class OnlineKTVRepository {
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
                roomListResult.setCache(cache)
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


}
