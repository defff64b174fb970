/*
 * Turns a public chat message and its attached data into a display item. The sender is looked up
 * through the SDK and flagged when that sender's uid is in the given list.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.MessageType
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import app.entity.LivePublicChatMsgWithUser

class AudienceItemLambda(
    private val sdk: OkeLiveSdk,
    private val uids: List<Long>
) : suspend (LivePublicChatMsgWithUser) -> LivePublicChatMsgItem {
    override suspend fun invoke(recv: LivePublicChatMsgWithUser): LivePublicChatMsgItem {
        // System messages and messages without a sender fall back to the current status.
        val user = when {
            recv.msg.type == MessageType.SYSTEM
                    || recv.msg.sendUserId == 0L -> sdk.currentStatus
            else -> sdk.fetchUser(recv.msg.sendUserId, recv.data) ?: sdk.currentStatus
        }
        val uid = user.uid
        // A uid of zero or below is never flagged, even if the list contains it.
        return LivePublicChatMsgItem(recv.msg, user, 0L < uid && uids.contains(uid))
    }
}
