package app.flow2

import app.crypto.logDebugThrowable
import app.log.AppLogger
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<*>.CatchLogLambda(
    _error: Throwable,
    handler: suspend (Throwable) -> Unit
) {
    // Logging comes before the handler so the error is recorded even if the handler throws.
    logDebugThrowable(AppLogger.logger, _error) { "collectSafely flow catch" }
    handler(_error)
}
