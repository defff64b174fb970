package com.app.hero.ui.page.live.gift

import app.factory.AnalyticsEvent
import app.factory.AnalyticsLogger
import app.gift.GiftInfo
import com.app.hero.model.LiveSong
import com.app.hero.model.UserInfo

class GiftSendCoroutine(
    private val userInfo: UserInfo?,
    private val model: LiveGiftViewModel,
    private val gift: GiftInfo,
    private val count: Int
) {
    suspend fun stage() {
        // A passed userInfo takes precedence over the current user state; if both are null, user
        // and song stay null.
        val user = userInfo ?: model.liveController.userState.value
        val song = when (user) {
            is LiveSong -> user
            null -> null
            else -> model.liveController.findSong(user.userId)
        }
        model.logger.logEvent(AnalyticsEvent.Gift.SEND) {
            AnalyticsLogger.putParam(this, AnalyticsEvent.EventParam.ROOM_ID, model.roomId)
            this[AnalyticsEvent.EventParam.USER_ID] = user?.userId ?: ""
            AnalyticsLogger.putParam(this, AnalyticsEvent.EventParam.ITEM_ID, gift.id)
            AnalyticsLogger.putParam(this, AnalyticsEvent.EventParam.ITEM_COUNT, count)
        }
        // Private rooms also log a HonorGift event with the same parameters.
        if (model.currentRoom.isPrivateRoom) {
            model.logger.logEvent(AnalyticsEvent.HonorGift.SEND) {
                AnalyticsLogger.putParam(this, AnalyticsEvent.EventParam.ROOM_ID, model.roomId)
                this[AnalyticsEvent.EventParam.USER_ID] = user?.userId ?: ""
                AnalyticsLogger.putParam(this, AnalyticsEvent.EventParam.ITEM_ID, gift.id)
                AnalyticsLogger.putParam(this, AnalyticsEvent.EventParam.ITEM_COUNT, count)
            }
        }
        // The first flag is true only when the caller passed userInfo, not when the user came from
        // user state.
        model.handleGiftFor(userInfo != null, model.currentRoom, gift, count, user, song)
    }
}
