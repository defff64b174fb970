/*
 * Cold flow that sends each upstream ByteSource to url through RequestFlowCollector and emits each
 * ResponseBody. The encrypt, retries and retryFlag settings decide how each request is sent.
 */
package app.hero.decorate

import app.network.ByteSource
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RequestFlow(
    private val flow: Flow<ByteSource>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val url: String,
    private val retries: Int?,
    private val retryFlag: Boolean?,
) : Flow<ResponseBody> {

    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        // A new collector is built for every collect call, carrying the same settings.
        val flowCollector = RequestFlowCollector(
            collector,
            encrypt,
            repository,
            url,
            retries,
            retryFlag,
        )

        flow.collect(
            flowCollector
        )
    }
}
