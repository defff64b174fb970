/*
 * Waits five minutes (300,000 ms), then starts observing room events for the model again.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit

internal suspend fun RetryDelay(model: LiveViewModel, throwable: Throwable) {
    val delayMs = TimeUnit.MINUTES.toMillis(5)
    delay(delayMs)
    LiveViewModel.observeRoomEventsOf(model)
}
