package app.hero.flow

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps every incoming value to one UrlResult through the repository.
 */
class TransformCollector(
    private val collector: FlowCollector<HostMusicApi.UrlResult>,
    private val repository: RemoteRepository,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        collector.emit(with(repository) { value.ensureComplete() as HostMusicApi.UrlResult })
    }
}
