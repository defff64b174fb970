/*
 * Wraps a receiver as a suspend function of a path and a parameter map. Its invoke casts the
 * receiver to NetworkService and returns the ResponseBody from postMap.
 */
package app.gift

import app.network.NetworkService
import kotlin.jvm.internal.FunctionReferenceImpl
import okhttp3.ResponseBody

/** NetworkService.get 的函数引用。 */
class GetRefUser(receiver: Any?) : FunctionReferenceImpl(
    3,
    receiver,
    NetworkService::class.java,
    "get",
    "get(Ljava/lang/String;Ljava/util/Map;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend (String, Map<String, Any>) -> Any? {
    override suspend fun invoke(p1: String, p2: Map<String, Any>): ResponseBody {
        return (receiver as NetworkService).postMap(p1, p2)
    }
}
