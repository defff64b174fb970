package app.hero.decorate

import app.binding.PreferenceStore
import app.network.DelegatingResponseBody
import app.network.NetworkService
import app.network.QueryMap
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class RoomDecorateRepository {
    private fun loadScUrlPair(): Flow<Pair<String, Int>> = flow {
        // first() takes only the value stored now and ignores later changes.
        val urlHost = PreferenceStore.observe(key = "key_sc_url", initialValue = "").first()
        val version = PreferenceStore.observe(key = "key_ktv_sc_version", initialValue = 0).first()
        // The arguments are named, so the pair is (url host, version) even though version is
        // written first.
        emit(Pair(second = version, first = urlHost))
    }

    private fun scQuery(a: String, b: Int) = QueryMap {
        put("a", a)
        put("b", b)
    }

    private fun versionQuery(version: Int) = QueryMap {
        put("version", version)
    }

    private fun requestOf(service: NetworkService, streaming: Boolean) =
        if (streaming) service::streaming else service::get

    private val Flow<RemoteSCCfg>.readDataStore: Flow<SCCfg> get() = map {
        // If two entries share a songId, associateBy keeps only the last one.
        SCCfg(siteImageUrl = it.siteImageUrl, sc = it.scs.associateBy { it.songId })
    }

    private fun Flow<ResponseBody>.fetchAndMark(
        repository: RemoteRepository,
        requestConfig: RemoteRepository.RequestConfig,
    ): Flow<RoomDecorateBgList> {
        return map { body ->
            val result: Any = try {
                RemoteRepository.parse(repository, body, requestConfig, RoomDecorateBgList::class.java).also {
                    // Marking needs both a BaseModel result and a DelegatingResponseBody body.
                    if (it is BaseModel && body is DelegatingResponseBody) it.setMarked(true)
                }
            } finally {
                // The body is left open only when it is itself the requested result type
                if ((RoomDecorateBgList::class.java as Class<*>) != ResponseBody::class.java) {
                    body.closeQuietly()
                }
            }
            // This cast throws if parse returned any other type.
            result as RoomDecorateBgList
        }
    }

    private fun Flow<Any?>.convert(repository: RemoteRepository): Flow<RoomDecorateBgList> {
        return map { RemoteRepository.convert(repository, it) }
    }
}
