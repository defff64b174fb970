/*
 * Collects the upstream ResponseBody flow into an ItemCollector built with the downstream
 * collector, repository and format. The UserDecorate values emitted therefore come from
 * ItemCollector.
 */
package app.hero.decorate

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RepositoryFlowCollector(
    private val flow: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val requestConfig: RemoteRepository.DataFormat,
    ) : Flow<UserDecorate> {

    override suspend fun collect(collector: FlowCollector<UserDecorate>) {
        flow.collect(
           ItemCollector(
                collector,
                repository,
                requestConfig,
            )
        )
    }
}
