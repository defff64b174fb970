package app.gift

import kotlinx.coroutines.sync.Mutex
import logging.AppLogger

/**
 * The mutex starts locked, so lockOrNull suspends until unlockOrNull releases it.
 */
data class LiveAutoGifts(
    val gift: GiftInfo,
    val times: Int = 0,
    val pending: Int = 0,
    val cat: Int = 0,
    val idx: Int = 0,
    val remind: Int = 0,
    val mutex: Mutex = Mutex(true),
) {
    val isIndexNegative get() = idx < 0

    // The panel's confirm dialog hands its remind choice on; a positive one keeps asking
    val needConfirm: Boolean get() = remind > 0

    // Releases the mutex if held; logs and returns null on failure
    fun unlockOrNull(): Unit? = try {
        // The isLocked check avoids unlocking a free mutex, which throws; other unlock failures
        // are logged and yield null.
        if (mutex.isLocked) mutex.unlock()
        Unit
    } catch (e: Exception) {
        AppLogger.d(e, "runOrNull runOrNull")
        null
    }

    // Suspends until the mutex is acquired; logs and returns null on failure
    suspend fun lockOrNull(): Unit? = try {
        mutex.lock()
        Unit
    } catch (e: Exception) {
        AppLogger.d(e, "runOrNull runOrNull")
        null
    }
}
