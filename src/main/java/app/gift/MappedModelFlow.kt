package app.gift

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow 运算符：映射（扩展 Flow，结果为 FreeGiftCount）。
 *
 * 将源数据流的每一项交给仓库转换后再发射，
 * 类似于 Kotlin 的 Flow.map {} 运算符。
 *
 * @param source 源数据流
 * @param repository 负责转换数据的仓库
 */
class MappedModelFlow(
    private val source: Flow<Any?>,
    private val repository: RemoteRepository
) : Flow<FreeGiftCount> {
    override suspend fun collect(collector: FlowCollector<FreeGiftCount>) {
        // Mapping and the downstream emit run inside the source's emit, so each item is fully
        // handled before the next arrives. Any exception stops the source and reaches the caller
        // of collect.
        source.collect(
            MappedModelCollector(collector, repository)
        )
    }

    /**
     * 映射结果收集器（内部类）。
     *
     * 该类适配接收到的数据，
     * 应用数据转换方法后再转发给下游。
     *
     * @param T 源数据类型
     * @param collector 下游流收集器
     * @param repository 负责转换数据的仓库
     */
    class MappedModelCollector<T>(
        private val collector: FlowCollector<FreeGiftCount>,
        private val repository: RemoteRepository
    ) : FlowCollector<T> {
        /**
         * 接收并处理发射项。
         *
         * 该方法将发射项转换为 FreeGiftCount，并转发给下游。
         *
         * @param value 来自源流的发射项
         */
        override suspend fun emit(value: T) {
            // 转换为 FreeGiftCount
            val transformed = with(repository) { value.ensureComplete() as FreeGiftCount }
            
            // 将转换后的数据转发给下游流程
            collector.emit(transformed)
        }
    }
}
