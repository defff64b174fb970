package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.CoroutineScope

/** Announces a room notice (fans joined, room followed, level ups) to the room's command flow. */
class MessageJob(
    private val message: LiveMessage,
    private val sdk: OkeLiveSdk,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        sdk.publishEvent(message)
    }
}
