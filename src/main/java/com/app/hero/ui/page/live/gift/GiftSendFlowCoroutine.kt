/*
 * Captures every argument of the view model's checkAndSendGift when it is built and forwards them
 * unchanged once stage runs, so the call can happen later.
 */
package com.app.hero.ui.page.live.gift

import app.gift.GiftInfo
import com.app.hero.model.LiveSong
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.LiveInfo
import kotlinx.coroutines.CoroutineScope

class GiftSendFlowCoroutine(
    private val model: LiveGiftViewModel,
    private val fromUser: Boolean,
    private val info: LiveInfo,
    private val gift: GiftInfo,
    private val count: Int,
    private val user: UserInfo?,
    private val song: LiveSong?
) {
    suspend fun stage(scope: CoroutineScope) {
        model.checkAndSendGift(fromUser, info, gift, count, user, song)
    }
}
