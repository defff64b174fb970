/*
 * Coroutine helpers: an await that logs and swallows exceptions, and launch shortcuts that choose
 * Main, Default or the scope's own dispatcher.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * Any Exception, CancellationException included, yields null; onError only builds the log message,
 * and when it is null nothing is logged.
 */
suspend inline fun <T> Deferred<T>.awaitOrNull(noinline onError: (() -> Any?)?): T? = try {
    this.await()
} catch (e: Exception) {
    onError?.let { AppLogger.d(e, "awaitOrNull: ${it()}") }
    null
}

fun CoroutineScope.launchInScope(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job {
    return launch(Dispatchers.Main, start, block)
}

fun CoroutineScope.launchDefault(
    block: suspend CoroutineScope.() -> Unit,
): Job {
    return launch(Dispatchers.Default, block = block)
}

fun CoroutineScope.launchWithDefaults(
    block: suspend CoroutineScope.() -> Unit,
): Job {
    return launch(block = block)
}
