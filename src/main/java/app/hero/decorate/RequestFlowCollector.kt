/*
 * Turns each ByteSource into one call on repository.client and forwards the returned ResponseBody.
 * Unencrypted QueryParams are sent as a map. Any other source becomes bytes, processed first when
 * encrypt is set, then sent with retries, as a put for Upload urls, or as a post.
 */
package app.hero.decorate

import app.network.ByteSource
import app.network.QueryParams
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.FlowCollector

class RequestFlowCollector(
    private val collector: FlowCollector<ResponseBody>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val url: String,
    private val retries: Int?,
    private val retryFlag: Boolean?,
) : FlowCollector<ByteSource> {

    override suspend fun emit(value: ByteSource) {
        // The map path is taken only when encrypt is false, because encryption works on bytes.
        val response = if (!encrypt && value is QueryParams) {
            repository.client
                .putMap(url, value)
        } else {
            val data = value.toBytes()
                .let { src ->
                    if (encrypt) {
                        repository.process(src)
                    } else {
                        src
                    }
                }
            when {
                // With no retry count, the url's resolved method chooses put for Upload and post
                // for everything else.
                retries == null -> {
                    if (repository.resolveMethod(url) == RemoteRepository.Method.Upload) {
                        repository.client
                            .putBytes(url, data)
                    } else {
                        repository.client
                            .postBytes(url, data)
                    }
                }

                else -> {
                    // A null retryFlag is passed as false.
                    repository.client
                        .putBytesWithRetry(url, data, retries, retryFlag == true)
                }
            }
        }

        collector.emit(response)
    }
}
