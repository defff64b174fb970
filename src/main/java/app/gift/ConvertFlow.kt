/*
 * Passes each upstream value through the repository's ensureComplete, casts the result to
 * HonorInfo and emits it downstream. Collecting this flow collects the input once, and a
 * ConvertCollector forwards each value in order.
 */
package app.gift

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ConvertFlow(private val input: Flow<Any?>, private val repository: RemoteRepository) : Flow<HonorInfo> {
    override suspend fun collect(collector: FlowCollector<HonorInfo>) {
        input.collect(
            ConvertCollector(
                collector,
                repository
            )
        )
    }

    private class ConvertCollector(private val output: FlowCollector<HonorInfo>, private val repository: RemoteRepository) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {

            // ensureComplete is called with the repository as receiver scope. A result that is not
            // a HonorInfo makes the cast throw ClassCastException, which ends the collection.
            val input = with(repository) { value.ensureComplete() as HonorInfo }

            output.emit(input)
        }
    }
}
