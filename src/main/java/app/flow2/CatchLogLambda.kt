/*
 * Logs a caught flow error at debug level, then passes that same throwable to the supplied
 * handler.
 */
package app.flow2

import app.crypto.logDebugThrowable
import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<*>.CatchLogLambda(
    _error: Throwable,
    handler: suspend (Throwable) -> Unit
) {
    AppLogger.logDebugThrowable(_error) { "collectSafely flow catch" }
    handler(_error)
}
