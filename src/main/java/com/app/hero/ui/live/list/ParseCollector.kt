/*
 * Parses each upstream ResponseBody into a CommonRoomList through repository.parseResponse with
 * the given DataFormat, then forwards it. The body is closed in a finally block before the result
 * is emitted. A parse failure therefore still releases the body, and the exception propagates
 * without reaching downstream.
 */
package com.app.hero.ui.live.list

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import kotlinx.coroutines.flow.FlowCollector
import app.network.DelegatingResponseBody

class ParseCollector(
    private val downstream: FlowCollector<OnlineKTVRepository.CommonRoomList>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.DataFormat,
) : FlowCollector<ResponseBody> {
    override suspend fun emit(value: ResponseBody) {
        val parsed = try {
            val result =
                repository.parseResponse(value, config, OnlineKTVRepository.CommonRoomList::class.java)
            // Results parsed from a DelegatingResponseBody are flagged with setCache(true).
            if (result is BaseModel && value is DelegatingResponseBody) {
                result.setCache(true)
            }
            result
        } finally {
            // The body is closed unless the raw body itself is the requested type
            if (OnlineKTVRepository.CommonRoomList::class.java != ResponseBody::class.java) {
                value.closeQuietly()
            }
        }
        downstream.emit(parsed)
    }
}
