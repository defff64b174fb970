package com.app.hero.ui.page.live.utils

import app.entity.LivePublicChatMsg
import kotlinx.coroutines.CoroutineScope

/** Stores a room message in the room's public chat, where the audience list pages it from. */
class BuildChatMessageJob(
    private val message: LiveMessage,
    private val sdk: OkeLiveSdk,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        sdk.liveDao.saveUsers(
            arrayOf(
                LivePublicChatMsg(
                    roomId = sdk.roomId,
                    type = message.type,
                    content = message.content,
                    keyArrays = message.keyArrays,
                    keyColorArrays = message.keyColorArrays,
                    keyLinkArrays = message.keyLinkArrays,
                    giftUrl = message.giftUrl,
                    carUrl = message.carUrl,
                    carName = message.carName,
                    carId = message.carId,
                    drivingCarId = message.drivingCarId,
                    // Ids that are missing or not numeric are stored as 0.
                    sendUserId = message.sendUserId?.toLongOrNull() ?: 0L,
                    rcvUserId = message.rcvUserId?.toLongOrNull() ?: 0L,
                )
            )
        )
    }
}
