/*
 * Parses each ResponseBody into an ApiResponse through the repository. It sets the cache flag when
 * the body is a DelegatingResponseBody, closes the body, then emits the model.
 */
package app.hero.decorate

import app.network.DelegatingResponseBody
import com.app.hero.model.ApiResponse
import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import kotlinx.coroutines.flow.FlowCollector

class ModelFlowCollector(
    private val collector: FlowCollector<ApiResponse>,
    private val repository: RemoteRepository,
    private val requestConfig: RemoteRepository.DataFormat,
) : FlowCollector<ResponseBody> {

    override suspend fun emit(value: ResponseBody) {
        val response = try {
            val model =
                repository.parseResponse(
                    value,
                    requestConfig,
                    ApiResponse::class.java
                )

            // The flag is set only when both checks hold, so plain bodies and non-BaseModel
            // results are left unchanged.
            if (model is BaseModel && value is DelegatingResponseBody) {
                model.setCache(true)
            }

            model

        } finally {
            // This runs whether or not parsing throws, so the body is closed before any exception
            // propagates and before the model is emitted.
            if (ApiResponse::class.java != ResponseBody::class.java) {
                value.closeQuietly()

            }
        }

        collector.emit(response)
    }

}
