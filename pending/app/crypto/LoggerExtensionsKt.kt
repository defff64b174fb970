package app.crypto

import nl.a_2

/**
 * The message lambda runs only when j() is positive, so building the string costs nothing
 * otherwise.
 */
inline fun a_2.a_3.logDebug(crossinline lazyMessage: () -> String) {
    if (j() <= 0) return
    a(lazyMessage())
}

inline fun a_2.a_3.logDebugThrowable(
    t: Throwable,
    crossinline lazyMessage: () -> String
) {
    if (j() <= 0) return
    d(t, lazyMessage())
}

inline fun a_2.a_3.logInfo(crossinline lazyMessage: () -> String) {
    if (j() <= 0) return
    e(lazyMessage())
}

inline fun a_2.a_3.logWarn(crossinline lazyMessage: () -> String) {
    if (j() <= 0) return
    g(lazyMessage())
}

inline fun a_2.a_3.logWarnThrowable(t: Throwable, crossinline lazyMessage: () -> String) {
    if (j() <= 0) return
    i(t, lazyMessage())
}

/**
 * Unlike the others, this has no j() check, so the lambda always runs.
 */
inline fun a_2.a_3.logAtLevel(level: Int, crossinline lazyMessage: () -> String) {
    f(level, lazyMessage())
}
