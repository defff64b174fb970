/*
 * Waits delayMs, then, while holding the lock on sdk.userMap, applies any pending entries to the
 * timeline as one batch and empties the map.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.delay

internal suspend fun flushPendingSongs(delayMs: Long, sdk: OkeLiveSdk) {
    delay(delayMs)
    synchronized(sdk.userMap) {
        if (sdk.userMap.isNotEmpty()) {
            sdk.timeline.applyUpdates(sdk.userMap)
            sdk.userMap.clear()
        }
    }
}
