/*
 * Checks how SafeCollector routes what is emitted. Failed ApiResult and kotlin.Result values reach
 * the error callback as throwables. A successful ApiResult and a plain value reach the collect
 * callback unchanged and in order.
 */
package app.flow2

import com.app.hero.model.AppException
import com.app.hero.model.ApiResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SafeCollectorTest {

    @Test
    fun failedResultsGoToOnErrorAndEverythingElseToCollect() = runBlocking {
        val collected = mutableListOf<Any?>()
        val errors = mutableListOf<Throwable>()
        val collector = SafeCollector<Any>({ collected += it }, { errors += it })

        val ok = ApiResult.success("fine")
        collector.emit(ok)
        collector.emit(ApiResult.failure(3, "busy"))
        // A failed kotlin.Result hands over its own exception. The failed ApiResult above arrives
        // as an AppException instead.
        collector.emit(kotlin.Result.failure<Int>(IllegalStateException("x")))
        collector.emit("plain")

        assertEquals(listOf(ok, "plain"), collected)
        assertTrue(errors[0] is AppException)
        assertTrue(errors[1] is IllegalStateException)
        assertEquals(2, errors.size)
    }
}
