package app.gift

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow 运算符：映射（扩展 Flow）。
 *
 * 将源数据流的每一项交给仓库转换后再发射，
 * 类似于 Kotlin 的 Flow.map {} 运算符。
 *
 * @param source 源数据流
 * @param repository 负责转换数据的仓库
 */
class MappedFlow(
    private val source: Flow<Any?>,
    private val repository: RemoteRepository
) : Flow<ExchangeCoinResult> {
    /**
     * 收集映射后的流数据。
     *
     * 该方法拦截源数据流的发射，应用数据转换方法。
     *
     * @param collector 下游流收集器
     */
    override suspend fun collect(collector: FlowCollector<ExchangeCoinResult>) {
        // Each source item is mapped and emitted before the next one is taken, so order is kept
        // and a slow downstream holds up the source. An exception from mapResult or downstream
        // ends the whole collection.
        source.collect(
            MappedCollector(collector, repository)
        )
    }

    /**
     * 映射收集器（内部类）。
     *
     * 该类适配接收到的数据，
     * 应用数据转换方法后再转发给下游。
     *
     * @param T 源数据类型
     * @param collector 下游流收集器
     * @param repository 负责转换数据的仓库
     */
    class MappedCollector<T>(
        private val collector: FlowCollector<ExchangeCoinResult>,
        private val repository: RemoteRepository
    ) : FlowCollector<T> {
        /**
         * 接收并处理发射项。
         *
         * 该方法将发射项转换为 ExchangeCoinResult，并转发给下游。
         *
         * @param value 来自源流的发射项
         */
        override suspend fun emit(value: T) {
            // 转换为 ExchangeCoinResult
            val transformed = with(repository) { value.ensureComplete() as ExchangeCoinResult }
            
            // 将转换后的数据转发给下游流程
            collector.emit(transformed)
        }
    }
}
