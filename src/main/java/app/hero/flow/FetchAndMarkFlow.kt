/*
 * Wraps a ResponseBody flow so that each body is parsed into a HostMusicApi.UrlResult by
 * FetchAndMarkCollector. Each collect call collects the source again with a new collector.
 */
package app.hero.flow

import okhttp3.ResponseBody
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FetchAndMarkFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.DataFormat,
) : Flow<HostMusicApi.UrlResult> {
    override suspend fun collect(collector: FlowCollector<HostMusicApi.UrlResult>) {
        source.collect(FetchAndMarkCollector(collector, repository, config))
    }
}
