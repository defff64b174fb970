/*
 * Turns each ResponseBody from the source into a FreeGiftCount, using the repository's
 * parseResponse with the given DataFormat. It then closes the body and emits the model downstream.
 * The flow only connects the source to a ParsedModelCollector, and that collector's emit does all
 * parsing and cleanup for each item.
 */
package app.gift

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import app.network.DelegatingResponseBody
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow 运算符：解析响应（扩展 Flow）。
 *
 * 将源数据流中的网络响应解析为 FreeGiftCount 后发射给下游。
 *
 * @param source 源数据流
 * @param repository 负责解析响应的仓库
 * @param requestConfig 解析响应时使用的请求配置
 */
class ParsedModelFlow(
    private val source: Flow<Any?>,
    private val repository: RemoteRepository,
    private val requestConfig: RemoteRepository.DataFormat
) : Flow<FreeGiftCount> {
    override suspend fun collect(collector: FlowCollector<FreeGiftCount>) {
        source.collect(
            ParsedModelCollector(collector, repository, requestConfig)
        )
    }

    /**
     * 模型化收集器（内部类）。
     *
     * 该类将接收到的网络响应解析为数据，
     * 解析后关闭响应体，再转发给下游。
     *
     * @param T 源数据类型（网络响应）
     * @param collector 下游流收集器
     * @param repository 负责解析响应的仓库
     */
    class ParsedModelCollector<T>(
        private val collector: FlowCollector<FreeGiftCount>,
        private val repository: RemoteRepository,
        private val requestConfig: RemoteRepository.DataFormat
    ) : FlowCollector<T> {
        /**
         * 接收响应，解析为数据后转发给下游。
         *
         * @param rawResponse 来自源流的发射项（网络响应）
         */
        override suspend fun emit(rawResponse: T) {
            var detachedResponse: ResponseBody? = null
            // The try/finally closes the body whether parsing returns or throws. An exception
            // leaves emit, so nothing is emitted for that item.
            val rawData = try {
                // 网络响应解析为 FreeGiftCount
                @Suppress("UNCHECKED_CAST")
                val response = rawResponse as ResponseBody
                // This is set only after the cast succeeds, so an item that is not a ResponseBody
                // throws ClassCastException and leaves nothing to close.
                detachedResponse = response
                repository.parseResponse(response, requestConfig, FreeGiftCount::class.java).also { parsedData ->
                    // 响应体为 DelegatingResponseBody 时，将模型标记为缓存数据
                    if (parsedData is BaseModel && response is DelegatingResponseBody) {
                        // Only a BaseModel parsed from a DelegatingResponseBody is flagged as
                        // cache; every other pairing leaves the flag unchanged.
                        parsedData.setCache(true)
                    }
                }
            } finally {
                // The two classes differ, so the body is closed after each parse, and closeQuietly
                // drops any error raised while closing.
                if (FreeGiftCount::class.java != ResponseBody::class.java) {
                    detachedResponse?.closeQuietly()
                }
            }
            
            // 将解析后的数据转发给下游流程
            collector.emit(rawData)
        }
    }
}
