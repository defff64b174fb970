package app.core

import ej.c
import ej.d1_2
import ej.n0_2
import ej.p0_2
import ej.u0_2
import ej.z1_2
import logging.AppLogger

/**
 * Any Exception becomes null; onError is evaluated only for the log message, and only when given.
 */
suspend inline fun <T> u0_2<T>.awaitOrNull(onError: (() -> Any?)?): T? = try {
    this.T()
} catch (e: Exception) {
    onError?.let { AppLogger.d(e, "awaitOrNull: ${it()}") }
    null
}

fun n0_2.launchInScope(
    start: p0_2 = p0_2.DEFAULT,
    block: suspend n0_2.() -> Unit,
): z1_2 {
    return c(d1_2.b(), start, block)
}
