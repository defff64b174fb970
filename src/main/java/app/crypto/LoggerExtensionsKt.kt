package app.crypto

import logging.AppLogger

/**
 * The message lambda runs only when level() is positive, so building the string costs nothing
 * otherwise.
 */
inline fun AppLogger.logDebug(crossinline lazyMessage: () -> String) {
    if (level() <= 0) return
    d(lazyMessage())
}

inline fun AppLogger.logDebugThrowable(
    t: Throwable,
    crossinline lazyMessage: () -> String
) {
    if (level() <= 0) return
    d(t, lazyMessage())
}

inline fun AppLogger.logInfo(crossinline lazyMessage: () -> String) {
    if (level() <= 0) return
    i(lazyMessage())
}

inline fun AppLogger.logWarn(crossinline lazyMessage: () -> String) {
    if (level() <= 0) return
    w(lazyMessage())
}

inline fun AppLogger.logWarnThrowable(t: Throwable, crossinline lazyMessage: () -> String) {
    if (level() <= 0) return
    w(t, lazyMessage())
}

/**
 * Unlike the others, this has no level() check, so the lambda always runs.
 */
inline fun AppLogger.logAtLevel(level: Int, crossinline lazyMessage: () -> String) {
    log(level, lazyMessage())
}
