package com.app.hero.ui.page.live

import okhttp3.ResponseBody as Response2
import app.network.NetworkService

internal class StreamingReference(
    private val receiver: NetworkService,
) : suspend (String, Map<String, Any?>) -> Response2 {
    /**
     * Forwards both arguments unchanged to the held NetworkService.
     */
    override suspend fun invoke(callName: String, params: Map<String, Any?>): Response2 {
        return receiver.fetchMap(callName, params)
    }
}
