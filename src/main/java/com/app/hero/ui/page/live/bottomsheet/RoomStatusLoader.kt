/*
 * Shows the user-info sheet for a member, with its blacklist flag read from the chat channel's
 * blocked-user record for userId.
 */
package com.app.hero.ui.page.live.bottomsheet

import com.app.hero.ui.page.live.RoomMemberInfo
import app.bottomsheet.BottomSheetContent
import com.app.hero.ui.page.live.utils.ChatChannel

internal suspend fun roomStatusLoader(
    model: LiveBottomSheetViewModel,
    member: RoomMemberInfo,
    userId: String
) {
    val inBlackList = ChatChannel.isUserBlocked(userId)
    model.showContent(BottomSheetContent.LiveUserInfo(member, inBlackList))
}
