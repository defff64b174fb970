package com.app.hero.ui.page.live.bottomsheet

import com.app.hero.ui.page.live.RoomMemberInfo
import app.bottomsheet.BottomSheetContent

internal suspend fun roomStatusLoader(
    model: LiveBottomSheetViewModel,
    member: RoomMemberInfo,
    roomId: String
) {
    val inBlackList = model.okeLive.checkRoomState(roomId)
    // Builds a new user-info sheet from the room-level check result.
    model.dispatchContent0(BottomSheetContent.LiveUserInfo(member, inBlackList))
}
