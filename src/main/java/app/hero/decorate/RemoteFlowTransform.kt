/*
 * Cold flow that passes each upstream value through the repository's ensureComplete via
 * RemoteFlowTransformCollector and emits the result as a UserDecorate.
 */
package app.hero.decorate

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemoteFlowTransform(
    private val flow: Flow<Any?>,
    private val repository: RemoteRepository,
) : Flow<UserDecorate> {

    override suspend fun collect(collector: FlowCollector<UserDecorate>) {

        flow.collect(
            RemoteFlowTransformCollector(
                collector,
                repository,
            )
        )

    }

}
