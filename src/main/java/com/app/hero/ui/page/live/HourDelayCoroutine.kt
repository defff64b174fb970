package com.app.hero.ui.page.live

import kotlinx.coroutines.delay

suspend fun hourDelayCoroutine() {
    // delay takes milliseconds, so this suspends for 3.6 seconds.
    delay(3600)
}
