package app.hero.flow

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps every incoming string to one UrlResult through the repository.
 */
class TransformCollector(
    private val collector: FlowCollector<HostMusicApi.UrlResult>,
    private val repository: RemoteRepository,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        collector.emit(RemoteRepository.mapResult(repository, value))
    }
}
