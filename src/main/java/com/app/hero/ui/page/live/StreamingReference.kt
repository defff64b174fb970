/*
 * Adapts NetworkService.fetchMap into a suspend function value, forwarding the call name and
 * parameter map unchanged and returning its ResponseBody.
 */
package com.app.hero.ui.page.live

import okhttp3.ResponseBody
import app.network.NetworkService

internal class StreamingReference(
    private val receiver: NetworkService,
) : suspend (String, Map<String,Any>) -> ResponseBody {
    override suspend fun invoke(callName: String, params: Map<String,Any>): ResponseBody {
        return receiver.fetchMap(callName, params)
    }
}
