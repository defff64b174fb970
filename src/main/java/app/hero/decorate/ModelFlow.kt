/*
 * Chains a ModelFlowCollector onto a ResponseBody flow, so each body is parsed into an ApiResponse
 * with the same repository and format.
 */
package app.hero.decorate

import com.app.hero.model.ApiResponse
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold Flow that parses each upstream ResponseBody into an ApiResponse using requestConfig.
 */
class ModelFlow(
    private val flow: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val requestConfig: RemoteRepository.DataFormat,
) : Flow<ApiResponse> {

    /**
     * Each collect builds a fresh collector, so separate collections share no collector state.
     */
    override suspend fun collect(collector: FlowCollector<ApiResponse>) {

        flow.collect(
            ModelFlowCollector(
                collector,
                repository,
                requestConfig,
            )
        )
    }

}
