package app.hero.flow

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect re-runs source and pipes every value through a fresh TransformCollector.
 */
class TransformFlow(
    private val source: Flow<Any?>,
    private val repository: RemoteRepository,
) : Flow<HostMusicApi.UrlResult> {
    override suspend fun collect(collector: FlowCollector<HostMusicApi.UrlResult>) {
        source.collect(TransformCollector(collector, repository))
    }
}
