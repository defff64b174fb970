package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.CoroutineScope

class LoadAvatarLambda(
    private val msg: RoomMsg,
    private val sdk: OkeLiveSdk
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Fill in a missing avatar before the message is emitted.
        if (msg.avatar.isNullOrEmpty()) {
            // A missing or non-numeric uid becomes null instead of throwing.
            val user = sdk.fetchUserFor(sdk.songRepository, msg.uid?.toLongOrNull())
            msg.avatar = user?.userAvatar
        }
        // Emitted even when no avatar was found.
        sdk.msgFlow.emit(msg)
    }
}
