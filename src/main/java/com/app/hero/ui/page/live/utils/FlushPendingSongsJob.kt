package com.app.hero.ui.page.live.utils

import coroutines.DelayHelper2

internal suspend fun flushPendingSongs(delayMs: Long, sdk: OkeLiveSdk) {
    DelayHelper2.delay(delayMs)
    // Applying and clearing under one lock keeps entries added between the two steps from being
    // dropped.
    synchronized(sdk.userMap) {
        if (sdk.userMap.isNotEmpty()) {
            sdk.timeline.applyUpdates(sdk.userMap)
            sdk.userMap.clear()
        }
    }
}
