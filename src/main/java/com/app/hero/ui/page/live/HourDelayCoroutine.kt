package com.app.hero.ui.page.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun hourDelayCoroutine() {
    // delay takes milliseconds, so this suspends for 3.6 seconds.
    delay(3600)
}

/** hourDelayCoroutine as a coroutine block, for launch. */
class HourDelayCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = hourDelayCoroutine()
}
