package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.CoroutineScope

/** Announces a room notice (fans joined, room followed, level ups) to the room's command flow. */
class LoadAvatarLambda(
    private val msg: LiveMessage,
    private val sdk: OkeLiveSdk
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Fill in a missing avatar before the message is emitted.
        if (msg.sendUserIcon.isNullOrEmpty()) {
            // A missing or non-numeric uid becomes null instead of throwing.
            val user = msg.sendUserId?.toLongOrNull()?.let { sdk.userCache.fetchUser(it) }
            msg.sendUserIcon = user?.userAvatar
        }
        // Emitted even when no avatar was found.
        sdk.publishEvent(msg)
    }
}
