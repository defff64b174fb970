/*
 * Applies a completed blacklist change by sending the result message, updating the chat channel's
 * user flag, and refreshing the top sheet.
 */
package com.app.hero.ui.page.live.bottomsheet

import com.app.hero.model.ApiResult
import app.bottomsheet.BottomSheetContent
import com.app.hero.ui.page.live.utils.ChatChannel

internal suspend fun blacklistChangeHandler(
    model: LiveBottomSheetViewModel,
    userId: String,
    inBlackList: Boolean,
    item: ApiResult
) {
    val s = item.message
    model.suspendSendText(s)
    ChatChannel.setUserFlag(userId, inBlackList)
    val first = model.viewStateFlow.value.sheetContents.firstOrNull()
    // Empty stacks or other sheet types are left unchanged.
    if (first !is BottomSheetContent.LiveUserInfo) return
    model.showContent(
        first.copy(
            inBlackList = inBlackList
        )
    )
}
