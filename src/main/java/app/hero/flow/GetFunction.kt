package app.hero.flow

import app.network.NetworkService
import okhttp3.ResponseBody as Response2

/**
 * Matches StreamingFunction's function type so callers can pick either at runtime.
 */
class GetFunction(
    private val service: NetworkService,
) : suspend (String, Map<String, Any>) -> Response2 {
    override suspend fun invoke(
        url: String,
        queryParams: Map<String, Any>,
    ): Response2 = service.postMap(url, queryParams)
}
