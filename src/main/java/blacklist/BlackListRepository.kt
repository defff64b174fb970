/*
 * Wraps two blacklist requests, add and remove, as flows. Each builds query data from two IDs,
 * sends it through the inherited requestResult on the IO dispatcher, and maps the response to an
 * ApiResult carrying a localized message. The Resources instance supplies those messages.
 */
package blacklist

import android.content.res.Resources
import app.crypto.toIntOrZero
import app.net.ApiEndpoint
import app.net.UrlConfig.resolveUrl as getUrl
import app.network.buildQueryData
import com.app.hero.model.ApiResponse
import com.app.hero.model.ApiResult
import com.app.hero.model.ApiResult.ApiResultHelper.isSuccess
import com.app.hero.repository.RemoteRepository
import com.app.hero.repository.RemoteRepository2
import com.app.hero.ui.R
import dispatch.DispatcherProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class BlackListRepository(private val resources: Resources) : RemoteRepository2() {

    /**
     * Unlike delBlackList, a non-empty server message passes through unchanged, and only a blank
     * one is replaced by the local success or failure text.
     */
    fun addBlackList(loginId: String, userId: String): Flow<ApiResult> {
        return requestResult(
            getUrl(ApiEndpoint.ADD_BLACK_LIST),
            buildQueryData {
                // Fields go in loginId then userId order, while delBlackList sends them in the
                // reverse order.
                setLength(loginId.toIntOrZero())
                setLength(userId.toIntOrZero())
            },
            ApiResponse::class.java,
            RemoteRepository.DataFormat.SPLIT_CODE
        ).flowOn(DispatcherProvider.io()).map { data ->
            if (data.message.isNotEmpty()) {
                //有消息--直接返回
                data
            } else {
                if (!isSuccess(data)) {
                    ApiResult.failure(data.code, resources.getString(R.string.add_blacklist_fail))
                } else {
                    ApiResult.success(resources.getString(R.string.add_blacklist_succ))
                }
            }
        }
    }

    /**
     * The server's message is always replaced here, and a failure keeps the response code.
     */
    fun delBlackList(loginId: String, userId: String): Flow<ApiResult> {
        return requestResult(
            getUrl(ApiEndpoint.DEL_BLACK_LIST),
            buildQueryData {
                setLength(userId.toIntOrZero())
                setLength(loginId.toIntOrZero())
            },
            ApiResponse::class.java,
            RemoteRepository.DataFormat.SIMPLE_CODE
        ).flowOn(DispatcherProvider.io()).map { data ->
            if (!isSuccess(data)) {
                ApiResult.failure(data.code, resources.getString(R.string.remove_blacklist_fail))
            } else {
                ApiResult.success(resources.getString(R.string.remove_blacklist_succ))
            }
        }
    }

}
