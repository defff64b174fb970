/*
 * Waits the given number of seconds, then saves the room-entry history for the current account and
 * room, logging a failure rather than throwing it.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.delay
import logging.AppLogger

internal suspend fun HistorySaver(remainingSeconds: Int, model: LiveViewModel){
    // Seconds are widened to Long milliseconds, so 90 becomes 90000.
    delay(remainingSeconds * 1000L)
    val result = LiveViewModel.getRepository(model).saveRoomEnterHistory(
        LiveViewModel.getAccountId(model),
        LiveViewModel.getRoomIdOf(model)
    )
    result.exceptionOrNull()?.let { throwable ->
        AppLogger.d(throwable, "saveRoomEnterHistory")
    }
}
