/*
 * Emits each value after the repository's ensureComplete. A result that is not a UserDecorate,
 * null included, throws before anything is emitted.
 */
package app.hero.decorate

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

class RemoteFlowTransformCollector<T>(
    private val collector: FlowCollector<UserDecorate>,
    private val repository: RemoteRepository,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit(with(repository) { value.ensureComplete() as UserDecorate })
    }

}
