/*
 * Treats each source item as a request path and sends one request per item through the
 * repository's client. Each ResponseBody is emitted downstream in source order.
 */
package app.gift

import com.app.hero.repository.RemoteRepository
import app.network.QueryParams
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow 运算符：对每个请求地址发起网络请求，并将响应发射给下游。
 *
 * 根据是否携带 QueryParams 与 limit 选择不同的请求方式。
 */
class QueryFetchFlow(
    private val source: Flow<Any?>,
    private val params: QueryParams?,
    private val limit: Int?,
    private val repository: RemoteRepository,
    private val streamFlag: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        source.collect(
            object : FlowCollector<Any?> {
                override suspend fun emit(value: Any?) {
                    val method = value as String
                    // Branches are tried in order, so params together with limit always use
                    // fetchWithRetry, even for a Streaming method. A null streamFlag counts as
                    // false.
                    val response = when {
                        params != null && limit != null -> repository
                            .client
                            .fetchWithRetry(method, params, limit, streamFlag == true)
                        // For example, with params set, limit null and the path resolving to
                        // Streaming, the request goes to fetchMap; any other method with params
                        // goes to postMap.
                        params != null && repository.resolveMethod(method) == RemoteRepository.Method.Streaming ->
                            StreamingRefUser(repository.client)
                                .invoke(method, params)
                        params != null -> GetRefUser(repository.client)
                            .invoke(method, params)
                        // Without params, a limit selects deleteWithRetry; with neither, a plain
                        // deleteRequest is sent.
                        limit != null -> repository
                            .client
                            .deleteWithRetry(method, limit, streamFlag == true)
                        else -> repository.client.deleteRequest(method)
                    }
                    collector.emit(response)
                }
            }
        )
    }
}
