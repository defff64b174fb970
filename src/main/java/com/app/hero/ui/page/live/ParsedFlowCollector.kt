package com.app.hero.ui.page.live

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import com.app.hero.repository.RemoteRepository.DataFormat
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import kotlinx.coroutines.flow.FlowCollector
import app.network.DelegatingResponseBody

/**
 * Inner collector that parses raw API responses into [LiveInfo] and closes the response bodies.
 */
class ParsedFlowCollector(
    private val collector: FlowCollector<LiveInfo>,
    private val repository: RemoteRepository,
    private val config: DataFormat
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Upstream items must be ResponseBody responses, or the cast throws.
        val response = value as ResponseBody
        val parsed = try {
            repository.parseResponse(response, config, LiveInfo::class.java).apply {
                // The cache flag is set only for BaseModel results parsed from a
                // DelegatingResponseBody.
                if (this is BaseModel && response is DelegatingResponseBody) {
                    setCache(true)
                }
            }
        } finally {
            if (LiveInfo::class.java != ResponseBody::class.java) {
                response.closeQuietly()
            }
        }
        collector.emit(parsed)
    }
}
