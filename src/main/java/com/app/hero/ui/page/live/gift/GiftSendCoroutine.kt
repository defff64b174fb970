/*
 * Prepares a gift send: it resolves the recipient and their song, records analytics events, then
 * hands everything to the view model's checkAndSendGift.
 */
package com.app.hero.ui.page.live.gift

import app.factory.AnalyticsEvent
import app.factory.putInt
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
        // With no explicit user, the value of the current-song flow becomes the recipient, and it
        // may be a LiveSong.
        val user = userInfo ?: model.okeLive.observeCurrentSong()?.value
        // A LiveSong recipient is its own song, other users are looked up by userId, and no
        // recipient means no song.
        val song = when (user) {
            is LiveSong -> user
            null -> null
            else -> model.okeLive.getUserSong(user.userId)
        }
        model.logManager.track(AnalyticsEvent.TrackEvent.LiveSendGift) {
            putInt(AnalyticsEvent.EventParam.ROOM_ID, model.roomId)
            // A missing recipient is logged with an empty user id.
            putString(AnalyticsEvent.EventParam.USER_ID, user?.userId ?: "")
            putInt(AnalyticsEvent.EventParam.ITEM_ID, gift.id)
            putInt(AnalyticsEvent.EventParam.ITEM_COUNT, count)
        }
        // Private rooms log a second event with the same parameters.
        if (model.liveInfo.isPrivateRoom) {
            model.logManager.track(AnalyticsEvent.TrackEvent.PrivateRoomSendGift) {
                putInt(AnalyticsEvent.EventParam.ROOM_ID, model.roomId)
                putString(AnalyticsEvent.EventParam.USER_ID, user?.userId ?: "")
                putInt(AnalyticsEvent.EventParam.ITEM_ID, gift.id)
                putInt(AnalyticsEvent.EventParam.ITEM_COUNT, count)
            }
        }
        // The first argument is true only when a user was passed in, not when one came from the
        // current song.
        model.checkAndSendGift(userInfo != null, model.liveInfo, gift, count, user, song)
    }
}
