/*
 * A flow collector that checks each emitted value for an embedded failure; when one is found, it
 * is logged at debug level and sent to onError instead of collect.
 */
package app.flow2

import app.crypto.logDebugThrowable
import logging.AppLogger
import com.app.hero.model.ApiResult
import com.app.hero.model.toThrowable
import kotlinx.coroutines.flow.FlowCollector

// Routes failed results to onError and passes every other value to collect.
class SafeCollector<T>(
    private val collect: suspend (T?) -> Unit,
    private val onError: suspend (Throwable) -> Unit
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        val failure = when {
            // A successful kotlin Result is not unwrapped, so collect receives the Result object
            // itself.
            value is kotlin.Result<*> && value.isFailure -> value.exceptionOrNull()
            value is ApiResult && value.isValid -> value.toThrowable()
            else -> null
        }
        if (failure != null) {
            AppLogger.logDebugThrowable(failure) { "collectSafely collect exceptionOrNull" }
            onError(failure)
        } else {
            collect(value)
        }
    }
}
