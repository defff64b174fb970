/*
 * Adapts NetworkService to a suspend function that sends the URL and parameters through fetchMap
 * and returns the raw ResponseBody.
 */
package app.hero.flow

import app.network.NetworkService
import okhttp3.ResponseBody

class StreamingFunction(
    private val service: NetworkService,
) : suspend (String, Map<String, Any>) -> ResponseBody {
    override suspend fun invoke(
        url: String,
        queryParams: Map<String, Any>,
    ): ResponseBody = service.fetchMap(url, queryParams)
}
